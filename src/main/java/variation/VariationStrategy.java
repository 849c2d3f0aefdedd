package variation;

/**
 * How a value is chosen from a variation.
 */
public enum VariationStrategy {
    RANDOM,
    SOLE
}
