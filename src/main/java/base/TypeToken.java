package base;

import androidx.annotation.NonNull;

/**
 * Names the type of a value that a store is asked for.
 */
public final class TypeToken<T> {
    private final Class<T> type;

    public TypeToken(@NonNull Class<T> type) {
        this.type = type;
    }

    @NonNull
    public Class<T> getType() {
        return type;
    }
}
