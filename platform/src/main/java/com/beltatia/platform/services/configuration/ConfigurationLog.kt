/*
 * One shared ServiceLog for the configuration service, named "Configuration".
 */
package com.beltatia.platform.services.configuration

import com.beltatia.platform.utilities.logging.ServiceLog

object ConfigurationLog : ServiceLog("Configuration")
