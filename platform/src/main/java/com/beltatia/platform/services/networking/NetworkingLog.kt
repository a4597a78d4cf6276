/*
 * One shared ServiceLog for the networking service, named "Networking".
 */
package com.beltatia.platform.services.networking

import com.beltatia.platform.utilities.logging.ServiceLog

object NetworkingLog : ServiceLog("Networking")
