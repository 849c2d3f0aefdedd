/*
 * An immutable pair of a nullable parameter name and an int index. ParamSet holds these in a map
 * with String keys.
 */
package topic;

import androidx.annotation.Nullable;

/**
 * A named parameter and its index.
 */
public class Param {
    @Nullable
    private final String name;
    private final int index;

    public Param(@Nullable String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
