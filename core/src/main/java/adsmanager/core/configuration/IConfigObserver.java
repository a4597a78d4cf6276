package adsmanager.core.configuration;

/**
 * Observer interface for receiving configuration update notifications.
 *
 * Classes implementing this interface will be notified when the configuration
 * changes.
 */
public interface IConfigObserver {

    /**
     * Called when a new configuration is available.
     *
     *
     * @param config The new configuration.
     *
     */
    void onConfigurationChanged(WildAdsConfig config);
}
