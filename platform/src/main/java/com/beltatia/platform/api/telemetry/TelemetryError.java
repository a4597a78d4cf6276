package com.beltatia.platform.api.telemetry;

import com.beltatia.platform.api.PlatformError;

/**
 * Closed exception hierarchy representing misconfiguration conditions in the
 * Telemetry system.
 */
public abstract class TelemetryError extends IllegalArgumentException implements PlatformError {

    private final String message;

    /**
     * Private, so only the nested classes below can extend this, which keeps the hierarchy closed.
     */
    private TelemetryError(String message) {
        super(message);
        this.message = message;
    }

    /**
     * Returns the message stored at construction, including the key or name appended to it.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Indicates an attempt to create a different metric with the same name
     * as an existing metric.
     */
    public static final class DuplicateMetricName extends TelemetryError {
        private final String metricName;

        public DuplicateMetricName(String metricName) {
            super("Cannot create a different metric with the same name as an existing metric: ".concat(metricName));
            this.metricName = metricName;
        }

        public final String getMetricName() {
            return this.metricName;
        }
    }

    /**
     * Indicates that an event tag reused a context-tag key with a different value.
     */
    public static final class ConflictingTagValue extends TelemetryError {
        private final String tagKey;

        /**
         * The key goes into the message in backticks, for example "Tag `env` conflicts with a
         * context tag under a different value".
         */
        public ConflictingTagValue(String tagKey) {
            super("Tag `" + tagKey + "` conflicts with a context tag under a different value");
            this.tagKey = tagKey;
        }

        public final String getTagKey() {
            return this.tagKey;
        }
    }

    /**
     * Indicates that an event tag attempted to use the key of a default
     * global tag.
     */
    public static final class ReservedTag extends TelemetryError {
        private final String tagKey;

        public ReservedTag(String tagKey) {
            super("Cannot add tag `" + tagKey + "` since it is a default global tag");
            this.tagKey = tagKey;
        }

        public final String getTagKey() {
            return this.tagKey;
        }
    }
}
