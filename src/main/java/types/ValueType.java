package types;

import androidx.annotation.NonNull;

import model.ImeiInfo;
import property.UserProperties;

/**
 * Kind of a typed value, with the Java class that holds it.
 */
public enum ValueType {
    STRING(String.class),
    DOUBLE(Double.class),
    BOOLEAN(Boolean.class),
    INTEGER(Integer.class),
    USER_PROPERTIES(UserProperties.class),
    LONG(Long.class),
    IMEI_INFO(ImeiInfo.class);

    @NonNull
    private final Class<?> valueClass;

    ValueType(@NonNull Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    @NonNull
    public Class<?> getValueClass() {
        return valueClass;
    }
}
