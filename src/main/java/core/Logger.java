/*
 * Static wrappers over android.util.Log: log writes a formatted debug message under the caller's
 * tag.
 */
package core;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The SDK's log output.
 */
public final class Logger {
    /**
     * Only error uses this tag.
     */
    private static final String TAG = "AutoPilot";

    private Logger() {
    }

    public static void log(@NonNull String tag, @NonNull String format, @Nullable Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void error(@NonNull String message) {
        Log.e(TAG, message);
    }
}
