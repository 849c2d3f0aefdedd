/*
 * Pairs an optional key with a list of candidate values and the strategy for choosing among them.
 * The constructor wraps the caller's list in VariationValues, which keeps it by reference and
 * hands out only read-only views.
 */
package variation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * A keyed list of candidate values and the strategy for choosing among them.
 */
public class Variation<T> {
    @Nullable
    private final String key;
    @NonNull
    private final VariationValues<T> values;
    @NonNull
    private final VariationStrategy strategy;

    public Variation(@Nullable String key, @NonNull List<T> values, @NonNull VariationStrategy strategy) {
        this.key = key;
        // The list is wrapped, not copied, so later changes the caller makes to the same list show
        // through getValues().
        this.values = new VariationValues<>(values);
        this.strategy = strategy;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @NonNull
    public VariationValues<T> getValues() {
        return values;
    }

    @NonNull
    public VariationStrategy getStrategy() {
        return strategy;
    }
}
