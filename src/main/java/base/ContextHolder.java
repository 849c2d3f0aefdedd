package base;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Holds the Context that a caller hands in with attach(Context) right after creating a component.
 */
public abstract class ContextHolder {
    private Context context;

    public void attach(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    protected Context getContext() {
        return context;
    }
}
