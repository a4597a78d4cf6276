package com.beltatia.platform.services.authentication

import com.beltatia.platform.utilities.logging.ServiceLog

/* Logger for the Authentication service. */
/**
     * Single shared instance. It passes "Authentication" to ServiceLog as its name.
     */
object AuthenticationLog : ServiceLog("Authentication")
