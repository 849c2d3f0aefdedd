/*
 * Wraps a map from String keys to raw AppConfig.TypedValue entries. The given map reference is
 * kept, so later changes to that map show through getValues.
 */
package property;

import androidx.annotation.NonNull;

import model.AppConfig;

import java.util.Map;

/**
 * Typed values keyed by name.
 */
public class PropertyMap {
    @NonNull
    private final Map<String, AppConfig.TypedValue> values;

    public PropertyMap(@NonNull Map<String, AppConfig.TypedValue> values) {
        this.values = values;
    }

    @NonNull
    public Map<String, AppConfig.TypedValue> getValues() {
        return values;
    }
}
