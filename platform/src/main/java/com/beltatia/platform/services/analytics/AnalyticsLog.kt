package com.beltatia.platform.services.analytics

import com.beltatia.platform.utilities.logging.ServiceLog

/** The [ServiceLog] for the analytics service; every analytics log line goes through it. */
object AnalyticsLog : ServiceLog("Analytics")
