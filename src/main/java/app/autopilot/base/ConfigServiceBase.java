package app.autopilot.base;

import androidx.annotation.NonNull;

import app.autopilot.model.RemoteConfig;
import base.ContextHolder;

/**
 * Loads the config the SDK starts from. initialize() runs before loadConfig().
 */
public abstract class ConfigServiceBase extends ContextHolder {

    public abstract boolean initialize();

    @NonNull
    public abstract RemoteConfig loadConfig();
}
