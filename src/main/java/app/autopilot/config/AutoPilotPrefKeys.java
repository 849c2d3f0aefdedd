/*
 * Supplies the fixed SharedPreferences key names this module uses for each setting the PrefKeys
 * base class asks for; every method returns a constant string and the class holds no state.
 */
package app.autopilot.config;

import androidx.annotation.NonNull;

import base.PrefKeys;

/**
 * The returned strings name data already on disk. Changing one makes values saved under the old
 * name unreachable for code that asks for the key, so existing names should stay as written.
 */
public final class AutoPilotPrefKeys extends PrefKeys {

    @NonNull
    @Override
    public String userRequestRefreshConfigKey() {
        // The refresh flag and its version are kept under two distinct keys, so each can be read
        // or cleared on its own.
        return "prefs_key_has_user_request_refresh_config";
    }

    @NonNull
    @Override
    public String userRequestRefreshConfigVersionKey() {
        return "prefs_key_has_user_request_refresh_config_version";
    }

    @NonNull
    @Override
    public String newInitialUserKey() {
        // Like the GDPR consent key, this one uses an upper-case KEY_ prefix rather than
        // prefs_key_. It has to match stored entries exactly, so it is not normalised.
        return "KEY_NEW_INITIAL_USER";
    }

    @NonNull
    @Override
    public String lastAppVersionKey() {
        return "prefs_key_last_app_version";
    }

    @NonNull
    @Override
    public String lastAppVersionCodeKey() {
        // The app version name and version code have separate keys, so the two values never
        // overwrite each other.
        return "prefs_key_last_app_version_code";
    }

    @NonNull
    @Override
    public String isolatedSdkVersionOfLastLaunchKey() {
        return "prefs_key_isolated_sdk_version_of_last_launch";
    }

    @NonNull
    @Override
    public String lastRequestTimestampKey() {
        return "prefs_key_last_request_timestamp";
    }

    @NonNull
    @Override
    public String lastServerSideUserPropertyKey() {
        return "prefs_key_last_server_side_user_property";
    }

    @NonNull
    @Override
    public String lastUpgradeTimeKey() {
        return "prefs_key_last_upgrade_time";
    }

    @NonNull
    @Override
    public String hasLogActiveTodayKey() {
        return "prefs_key_has_log_active_today";
    }

    @NonNull
    @Override
    public String loginAccountsKey() {
        return "prefs_key_login_accounts";
    }

    @NonNull
    @Override
    public String eventsSampleStatusKey() {
        return "prefs_key_events_sample_status";
    }

    @NonNull
    @Override
    public String serverTimeOffsetKey() {
        return "prefs_key_server_time_offset";
    }

    @NonNull
    @Override
    public String sharedLastAppVersionKey() {
        return "prefs_key_shared_last_app_version";
    }

    @NonNull
    @Override
    public String autoPilotConfigVersionKey() {
        return "prefs_key_auto_pilot_config_version";
    }

    @NonNull
    @Override
    public String sdkVersionOfLastLaunchKey() {
        return "prefs_key_sdk_version_of_last_launch";
    }

    @NonNull
    @Override
    public String timerGetIntervalKey() {
        // Each trigger kind (timer, connectivity change, custom audience change) has its own
        // interval key, so each interval is stored independently.
        return "prefs_key_timer_get_interval";
    }

    @NonNull
    @Override
    public String connectivityStatusChangedGetIntervalKey() {
        return "prefs_key_connectivity_status_changed_get_interval";
    }

    @NonNull
    @Override
    public String customAudienceChangedGetIntervalKey() {
        return "prefs_key_custom_audience_changed_get_interval";
    }

    @NonNull
    @Override
    public String customUserPropertyMetasKey() {
        return "prefs_key_custom_user_property_metas";
    }

    @NonNull
    @Override
    public String eventSampleRatioKey() {
        return "EventSampleRatio";  // 注意这里是异常的
    }

    @NonNull
    @Override
    public String cacheFakeMainAppCloseKey() {
        return "prefs_key_cache_fake_main_app_close";
    }

    @NonNull
    @Override
    public String firstGrantGdprTimeKey() {
        return "prefs_key_first_grant_gdpr_time";
    }

    @NonNull
    @Override
    public String sdkVersionOfFirstLaunchKey() {
        return "prefs_key_sdk_version_of_first_launch";
    }

    @NonNull
    @Override
    public String installDayTimeKey() {
        return "prefs_key_install_day_time";
    }

    @NonNull
    @Override
    public String firstLoginAppVersionKey() {
        return "prefs_key_first_login_app_version";
    }

    @NonNull
    @Override
    public String firstLoginAppVersionCodeKey() {
        // The first-login version code sits under its own key, next to the version name and
        // timestamp keys around it.
        return "prefs_key_first_login_app_version_code";
    }

    @NonNull
    @Override
    public String firstLoginTimestampKey() {
        return "prefs_key_first_login_timestamp";
    }

    @NonNull
    @Override
    public String gdprConsentStatusKey() {
        return "KEY_GDPR_CONSENT_STATUS";   // 注意这里是异常的
    }
}
