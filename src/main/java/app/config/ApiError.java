/*
 * Carries a failed request's optional meta code and message, and renders them as a map or as text.
 */
package app.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed request: the server's meta code, when it sent one, and a message.
 */
public class ApiError {
    private final @Nullable Integer metaCode;
    private final @Nullable String message;

    public ApiError(@Nullable Integer metaCode, @Nullable String message) {
        this.metaCode = metaCode;
        this.message = message;
    }

    @NonNull
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Both keys are always put, even when their values are null, which HashMap allows.
        // Consumers therefore see meta_code and error_message present with a null value rather
        // than missing.
        map.put("meta_code", metaCode);
        map.put("error_message", message);
        return map;
    }

    @NonNull
    @Override
    public String toString() {
        return "ApiError{meta_code=" + metaCode + ", error_message=" + message + "}";
    }
}
