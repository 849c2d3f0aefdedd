/*
 * Holds the app key that identifies the app. It also defines TypedValue, an immutable key and
 * value pair tagged with a ValueType.
 */
package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import types.ValueType;

/**
 * App-level settings identified by the app key.
 */
public class AppConfig {
    @NonNull
    private final String appKey;

    public AppConfig(@NonNull String appKey) {
        this.appKey = appKey;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * A keyed value tagged with its value type.
     */
    public static class TypedValue<T> {
        @Nullable
        private final String key;
        @Nullable
        private final T value;
        /**
         * Non-null, unlike the key and value, so every TypedValue states its type even when its
         * value is null.
         */
        @NonNull
        private final ValueType type;

        public TypedValue(@Nullable String key, @Nullable T value, @NonNull ValueType type) {
            this.key = key;
            this.value = value;
            this.type = type;
        }

        @Nullable
        public String getKey() {
            return key;
        }

        @Nullable
        public T getValue() {
            return value;
        }

        @NonNull
        public ValueType getType() {
            return type;
        }
    }
}
