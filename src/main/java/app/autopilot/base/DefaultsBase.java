/*
 * Abstract context-holding base that declares, without implementing, the SDK's fixed event names,
 * its endpoint URLs, an encoded key and a rule-key test. Every getter is marked non-null, so a
 * subclass has to return a value even when nothing is configured.
 */
package app.autopilot.base;

import androidx.annotation.NonNull;

import base.ContextHolder;

/**
 * The SDK's fixed event names, endpoint URLs and key rules.
 */
public abstract class DefaultsBase extends ContextHolder {

    /**
     * Subclasses decide which keys count as rule keys; callers must pass a non-null key.
     */
    public abstract boolean isRuleKey(@NonNull String key);

    @NonNull
    public abstract String getEncodedKey();

    @NonNull
    public abstract String getConfigUrl();

    @NonNull
    public abstract String getEventUrl();

    @NonNull
    public abstract String getAudienceUrl();

    @NonNull
    public abstract String getUserPropertyUrl();

    @NonNull
    public abstract String getTestUrl();

    @NonNull
    public abstract String getTestResultUrl();

    @NonNull
    public abstract String getReportUrl();

    @NonNull
    public abstract String getUploadUrl();

    @NonNull
    public abstract String getActiveEventName();

    @NonNull
    public abstract String getRemoteConfigEventName();

    @NonNull
    public abstract String getAppCloseEventName();

    @NonNull
    public abstract String getAppOpenEventName();

    @NonNull
    public abstract String getTestEventName();

    @NonNull
    public abstract String getTestSentEventName();
}
