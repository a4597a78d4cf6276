/*
 * Holds one shared ServiceLog instance for this service, built with the name Reference.
 */
package com.beltatia.platform.services.reference

import com.beltatia.platform.utilities.logging.ServiceLog

object ReferenceLog : ServiceLog("Reference")
