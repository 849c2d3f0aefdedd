/*
 * Pairs an int version with a map from String keys to UserProperty entries. Each UserProperty
 * fixes its ContentType at construction and starts with a null value that setValue can replace at
 * any time.
 */
package property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import data.PropertyDefinition;

import java.util.Map;

/**
 * Versioned set of user property values keyed by name.
 */
public class UserProperties {
    @NonNull
    private final Map<String, UserProperty> properties;
    /**
     * Fixed at construction. Nothing here compares or increments it.
     */
    private final int version;

    public UserProperties(@NonNull Map<String, UserProperty> properties, int version) {
        this.properties = properties;
        this.version = version;
    }

    @NonNull
    public Map<String, UserProperty> getProperties() {
        return properties;
    }

    public int getVersion() {
        return version;
    }

    /**
     * One user property value together with its content type.
     */
    public static class UserProperty {
        @NonNull
        private final PropertyDefinition.ContentType contentType;
        /**
         * Not final and starts as null. Nothing checks that a value set here matches contentType.
         */
        @Nullable
        private Object value;

        public UserProperty(@NonNull PropertyDefinition.ContentType contentType) {
            this.contentType = contentType;
        }

        @NonNull
        public PropertyDefinition.ContentType getContentType() {
            return contentType;
        }

        @Nullable
        public Object getValue() {
            return value;
        }

        public void setValue(@Nullable Object value) {
            this.value = value;
        }
    }
}
