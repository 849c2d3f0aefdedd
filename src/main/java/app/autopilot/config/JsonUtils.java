package app.autopilot.config;

import androidx.annotation.NonNull;

import base.PrefKeys;

/**
 * Gives the key names the autopilot storage is read and written under.
 */
public final class JsonUtils {
    private static final PrefKeys KEYS = new AutoPilotPrefKeys();

    private JsonUtils() {
    }

    @NonNull
    public static PrefKeys keys() {
        return KEYS;
    }
}
