/*
 * An immutable pairing of an int version with a map of Param entries under String keys. The map
 * reference is kept as given, and TopicConfig carries one of these as its paramSet.
 */
package topic;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Versioned set of parameters keyed by name.
 */
public class ParamSet {
    private final int version;
    @NonNull
    private final Map<String, Param> params;

    public ParamSet(int version, @NonNull Map<String, Param> params) {
        this.version = version;
        this.params = params;
    }

    public int getVersion() {
        return version;
    }

    @NonNull
    public Map<String, Param> getParams() {
        return params;
    }
}
