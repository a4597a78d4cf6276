/*
 * One shared ServiceLog for the identification service, named "Identification".
 */
package com.beltatia.platform.services.identification

import com.beltatia.platform.utilities.logging.ServiceLog

object IdentificationLog : ServiceLog("Identification")
