/*
 * Saves and reads the device id in the private SharedPreferences file named below. save writes
 * with apply(), which updates the in-memory preferences at once and writes to disk asynchronously.
 * A following read in the same process therefore sees the new value.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the device id in a preferences file of its own.
 */
public final class DeviceIdUtils {
    private static final String PREFS_NAME = "PREFS_AUTO_PILOT_DEVICE";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceIdUtils() {
    }

    public static void save(@NonNull Context context, @NonNull String deviceId) {
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    @Nullable
    public static String read(@NonNull Context context) {
        // Returns null when no id has been saved yet.
        return prefs(context).getString(KEY_DEVICE_ID, null);
    }

    @NonNull
    private static SharedPreferences prefs(@NonNull Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
