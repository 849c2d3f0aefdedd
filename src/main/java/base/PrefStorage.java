/*
 * An abstract key-value store for SDK state that gets its Context through ContextHolder.attach.
 * Reads go through getValue with a TypeToken naming the expected type, and writes are batched in a
 * PrefEditor from createEditor until apply() is called.
 */
package base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Key-value storage of the SDK's own state.
 */
public abstract class PrefStorage extends ContextHolder {

    public abstract boolean initSilentMode();

    @NonNull
    public abstract PrefEditor createEditor();

    @Nullable
    public abstract <T> T getValue(@NonNull String key, @NonNull TypeToken<T> typeToken);

    /**
     * Collects changes until apply().
     */
    public abstract static class PrefEditor {
        public abstract void apply();

        @NonNull
        public abstract <T> PrefEditor putValue(@NonNull String key, @Nullable T value);
    }
}
