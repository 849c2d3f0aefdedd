/*
 * Supplies the autopilot values that DefaultsBase asks its subclasses for: a test for rule keys,
 * an encoded key built from the context, the service endpoint URLs and a set of fixed event names.
 * The URL getters hold nothing themselves; each call asks the AutopilotSettingsProvider singleton
 * again, so a value changed there is seen on the next call.
 */
package app.autopilot.config;

import androidx.annotation.NonNull;

import app.autopilot.base.DefaultsBase;
import app.config.AutopilotKeyEncoder;

public class AutopilotDefaults extends DefaultsBase {
    @Override
    public boolean isRuleKey(@NonNull String key) {
        // Case-sensitive prefix test: "rule_1" and "rules" both count as rule keys, while "Rule_1"
        // and "my_rule" do not.
        return key.startsWith("rule");
    }

    @Override
    @NonNull
    public String getEncodedKey() {
        return AutopilotKeyEncoder.encode(getContext());
    }

    @Override
    @NonNull
    public String getConfigUrl() {
        return AutopilotSettingsProvider.getInstance().getConfigUrl();
    }

    @Override
    @NonNull
    public String getEventUrl() {
        return AutopilotSettingsProvider.getInstance().getEventUrl();
    }

    @Override
    @NonNull
    public String getAudienceUrl() {
        return AutopilotSettingsProvider.getInstance().getAudienceUrl();
    }

    @Override
    @NonNull
    public String getUserPropertyUrl() {
        return AutopilotSettingsProvider.getInstance().getUserPropertyUrl();
    }

    @Override
    @NonNull
    public String getTestUrl() {
        return AutopilotSettingsProvider.getInstance().getTestUrl();
    }

    @Override
    @NonNull
    public String getTestResultUrl() {
        return AutopilotSettingsProvider.getInstance().getTestResultUrl();
    }

    @Override
    @NonNull
    public String getReportUrl() {
        return AutopilotSettingsProvider.getInstance().getReportUrl();
    }

    @Override
    @NonNull
    public String getUploadUrl() {
        return AutopilotSettingsProvider.getInstance().getUploadUrl();
    }

    @Override
    @NonNull
    public String getActiveEventName() {
        // The event names from here down are fixed literals, returned the same whatever the
        // context or settings.
        return "active";
    }

    @Override
    @NonNull
    public String getRemoteConfigEventName() {
        return "get_remote_config";
    }

    @Override
    @NonNull
    public String getAppCloseEventName() {
        return "main_app_close";
    }

    @Override
    @NonNull
    public String getAppOpenEventName() {
        return "main_app_open";
    }

    @Override
    @NonNull
    public String getTestEventName() {
        return "test";
    }

    @Override
    @NonNull
    public String getTestSentEventName() {
        return "test_sent";
    }
}
