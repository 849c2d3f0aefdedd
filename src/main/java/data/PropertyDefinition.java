/*
 * Describes one user property: its field name, a ContentType parsed from a type name, and the list
 * of allowed SelectValue names. ContentType.fromName maps an incoming string to an enum constant.
 * It falls back to UNKNOWN for null or unrecognised names, so callers always get a non-null type.
 */
package data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Definition of a user property: its field name, content type and allowed values.
 */
public class PropertyDefinition {
    @Nullable
    private final String field;
    @NonNull
    private final ContentType contentType;
    @NonNull
    private final List<SelectValue> selectValues;

    public PropertyDefinition(@Nullable String field, @NonNull ContentType contentType,
                              @NonNull List<SelectValue> selectValues) {
        this.field = field;
        this.contentType = contentType;
        this.selectValues = selectValues;
    }

    @Nullable
    public String getField() {
        return field;
    }

    @NonNull
    public ContentType getContentType() {
        return contentType;
    }

    @NonNull
    public List<SelectValue> getSelectValues() {
        return selectValues;
    }

    /**
     * One allowed value of a property.
     */
    public static class SelectValue {
        @Nullable
        private final String name;

        public SelectValue(@Nullable String name) {
            this.name = name;
        }

        @Nullable
        public String getName() {
            return name;
        }
    }

    /**
     * Kind of value a property holds.
     */
    public enum ContentType {
        STRING("string"),
        NUMBER("number"),
        BOOLEAN("boolean"),
        LEVEL("level"),
        /**
         * Returned by fromName for any name that no other constant matches.
         */
        UNKNOWN("");

        @NonNull
        private final String name;

        ContentType(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public String getName() {
            return name;
        }

        /**
         * Matching is exact and case-sensitive. For example, "string" gives STRING, but "String"
         * or null gives UNKNOWN.
         */
        @NonNull
        public static ContentType fromName(@Nullable String name) {
            if (name != null) {
                for (ContentType type : values()) {
                    // UNKNOWN is excluded from matching and is reached only through the fallback
                    // below.
                    if (type != UNKNOWN && type.name.equals(name)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }
    }
}
