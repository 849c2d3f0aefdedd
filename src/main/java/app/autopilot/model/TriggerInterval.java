/*
 * Holds three minimum fetch intervals, one per trigger kind, each set once in the constructor.
 */
package app.autopilot.model;

import androidx.annotation.Nullable;

/**
 * Minimum intervals, in seconds, between fetches for each kind of trigger.
 */
public class TriggerInterval {
    /**
     * Boxed Integers let a config leave any interval unset. This class supplies no default, so
     * whoever reads a null here has to handle it.
     */
    @Nullable
    private final Integer customAudience;
    @Nullable
    private final Integer connectivity;
    @Nullable
    private final Integer timer;

    public TriggerInterval(@Nullable Integer customAudience, @Nullable Integer connectivity, @Nullable Integer timer) {
        this.customAudience = customAudience;
        this.connectivity = connectivity;
        this.timer = timer;
    }

    @Nullable
    public Integer getCustomAudience() {
        return customAudience;
    }

    @Nullable
    public Integer getConnectivity() {
        return connectivity;
    }

    @Nullable
    public Integer getTimer() {
        return timer;
    }
}
