package app.config;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the app's package name into the key the SDK identifies itself with.
 */
public final class AutopilotKeyEncoder {

    private AutopilotKeyEncoder() {
    }

    @NonNull
    public static String encode(@NonNull Context context) {
        byte[] bytes = context.getPackageName().getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
