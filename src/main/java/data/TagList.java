/*
 * Wraps a list of PropertyDefinition objects, keeping and returning the list reference given to
 * the constructor.
 */
package data;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * List of property definitions.
 */
public class TagList {
    @NonNull
    private final List<PropertyDefinition> definitions;

    public TagList(@NonNull List<PropertyDefinition> definitions) {
        this.definitions = definitions;
    }

    @NonNull
    public List<PropertyDefinition> getDefinitions() {
        return definitions;
    }
}
