/*
 * A single shared ServiceLog for tracking transparency code, constructed with
 * "TrackingTransparency".
 */
package com.beltatia.platform.services.trackingtransparency

import com.beltatia.platform.utilities.logging.ServiceLog

object TrackingTransparencyLog : ServiceLog("TrackingTransparency")
