/*
 * Abstract store for one app key's config. attach(Context, AppConfig) binds both, edit() returns
 * an Editor that buffers typed puts until apply(), and get() reads a value back by key and
 * TypeToken.
 */
package app.autopilot.store;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.ContextHolder;
import base.TypeToken;
import model.AppConfig;

/**
 * Key-value store of one app key's config.
 */
public abstract class ConfigStoreBase extends ContextHolder {
    private AppConfig appConfig;

    /**
     * Must run before getAppConfig() is used, since appConfig stays null until this call.
     */
    public void attach(@NonNull Context context, @NonNull AppConfig appConfig) {
        attach(context);
        this.appConfig = appConfig;
    }

    @NonNull
    protected AppConfig getAppConfig() {
        return appConfig;
    }

    @NonNull
    public abstract Editor edit();

    @Nullable
    public abstract <T> T get(@NonNull String key, @NonNull TypeToken<T> type);

    public abstract void release();

    /**
     * Collects changes until apply().
     */
    public abstract static class Editor {
        public abstract void apply();

        @NonNull
        public abstract <T> Editor put(@NonNull String key, @Nullable T value);
    }
}
