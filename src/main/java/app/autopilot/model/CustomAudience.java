/*
 * Immutable holder of a custom audience's property definitions. The constructor keeps the list it
 * is passed, not a copy, so later changes to that list show through getProperties().
 */
package app.autopilot.model;

import androidx.annotation.NonNull;

import data.PropertyDefinition;

import java.util.List;

/**
 * Property definitions that make up the custom audience.
 */
public class CustomAudience {
    @NonNull
    private final List<PropertyDefinition> properties;

    public CustomAudience(@NonNull List<PropertyDefinition> properties) {
        this.properties = properties;
    }

    @NonNull
    public List<PropertyDefinition> getProperties() {
        return properties;
    }
}
