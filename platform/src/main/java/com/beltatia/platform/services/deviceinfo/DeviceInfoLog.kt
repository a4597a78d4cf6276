package com.beltatia.platform.services.deviceinfo

import com.beltatia.platform.utilities.logging.ServiceLog

/**
 * [ServiceLog] for the DeviceInfo service, tagged "DeviceInfo".
 */
/**
     * Single shared instance; the private constructor keeps the tag fixed.
     */
object DeviceInfoLog : ServiceLog("DeviceInfo")
