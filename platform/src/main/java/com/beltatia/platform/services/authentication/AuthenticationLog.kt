package com.beltatia.platform.services.authentication

import com.beltatia.platform.utilities.logging.ServiceLog

/**
 * Logger for the Authentication service: one shared instance, under the name "Authentication".
 */
object AuthenticationLog : ServiceLog("Authentication")
