package dorsavan.ads

/**
 * The upload triggers as the analytics API changes them: the values for the next session
 * (TopazManager) and [config], the scheduler of the running one.
 */
object TopazSettings {
    var eventCountThreshold: Int
        get() = TopazManager.eventCountThreshold
        set(value) {
            TopazManager.eventCountThreshold = value
        }

    /** Seconds. */
    var periodicUploadInterval: Long
        get() = TopazManager.uploadInterval
        set(value) {
            TopazManager.uploadInterval = value
        }

    val config: UploadScheduler?
        get() = TopazManager.uploadScheduler
}
