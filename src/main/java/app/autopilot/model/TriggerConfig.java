/*
 * Wraps the single TriggerInterval of the fetch-trigger settings. The interval is marked non-null,
 * while each of its own values may be absent.
 */
package app.autopilot.model;

import androidx.annotation.NonNull;

/**
 * Settings for when a config fetch is triggered.
 */
public class TriggerConfig {
    @NonNull
    private final TriggerInterval triggerInterval;

    public TriggerConfig(@NonNull TriggerInterval triggerInterval) {
        this.triggerInterval = triggerInterval;
    }

    @NonNull
    public TriggerInterval getTriggerInterval() {
        return triggerInterval;
    }
}
