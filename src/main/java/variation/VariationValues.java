/*
 * Wraps a variation's value list by reference, giving its size, indexed access and an unmodifiable
 * view of the whole list.
 */
package variation;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Read-only list of the values of a variation.
 */
public class VariationValues<T> {
    @NonNull
    private final List<T> values;

    public VariationValues(@NonNull List<T> values) {
        this.values = values;
    }

    public int size() {
        return values.size();
    }

    public T get(int index) {
        return values.get(index);
    }

    @NonNull
    public List<T> getAll() {
        // Callers cannot change the values through this view, but changes to the wrapped list
        // still show in it.
        return Collections.unmodifiableList(values);
    }
}
