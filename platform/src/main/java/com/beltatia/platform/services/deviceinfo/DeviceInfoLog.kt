package com.beltatia.platform.services.deviceinfo

import com.beltatia.platform.utilities.logging.ServiceLog

/**
 * [ServiceLog] for the DeviceInfo service: one shared instance, tagged "DeviceInfo".
 */
object DeviceInfoLog : ServiceLog("DeviceInfo")
