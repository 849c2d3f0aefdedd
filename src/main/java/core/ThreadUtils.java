/*
 * Posts a Runnable to the main looper's queue. It runs later on the main thread, even when this is
 * called from the main thread.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Hands work to the main thread.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runOnMainThread(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
