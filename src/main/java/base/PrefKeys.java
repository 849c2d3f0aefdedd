/*
 * Supplies the preference key names under which the SDK's stored state is written and read.
 * Subclasses provide every key except the device id key, which has a fixed default here. Each
 * string serves as a storage key, so two methods that return the same string would name the same
 * stored slot and overwrite each other's value.
 */
package base;

import androidx.annotation.NonNull;

/**
 * The names under which the SDK's state is stored.
 */
public abstract class PrefKeys {

    /**
     * This method is not abstract, so subclasses inherit this fixed name unless they override it.
     * Changing the string leaves any value stored under the old name unreachable through this key.
     */
    @NonNull
    public String deviceIdKey() {
        return "KEY_DEVICE_ID";
    }

    @NonNull
    public abstract String userRequestRefreshConfigKey();

    @NonNull
    public abstract String userRequestRefreshConfigVersionKey();

    @NonNull
    public abstract String newInitialUserKey();

    @NonNull
    public abstract String lastAppVersionKey();

    @NonNull
    public abstract String lastAppVersionCodeKey();

    @NonNull
    public abstract String isolatedSdkVersionOfLastLaunchKey();

    @NonNull
    public abstract String lastRequestTimestampKey();

    @NonNull
    public abstract String lastServerSideUserPropertyKey();

    @NonNull
    public abstract String lastUpgradeTimeKey();

    @NonNull
    public abstract String hasLogActiveTodayKey();

    @NonNull
    public abstract String loginAccountsKey();

    @NonNull
    public abstract String eventsSampleStatusKey();

    @NonNull
    public abstract String serverTimeOffsetKey();

    @NonNull
    public abstract String sharedLastAppVersionKey();

    @NonNull
    public abstract String autoPilotConfigVersionKey();

    @NonNull
    public abstract String sdkVersionOfLastLaunchKey();

    @NonNull
    public abstract String timerGetIntervalKey();

    @NonNull
    public abstract String connectivityStatusChangedGetIntervalKey();

    @NonNull
    public abstract String customAudienceChangedGetIntervalKey();

    @NonNull
    public abstract String customUserPropertyMetasKey();

    @NonNull
    public abstract String eventSampleRatioKey();

    @NonNull
    public abstract String cacheFakeMainAppCloseKey();

    @NonNull
    public abstract String firstGrantGdprTimeKey();

    @NonNull
    public abstract String sdkVersionOfFirstLaunchKey();

    @NonNull
    public abstract String installDayTimeKey();

    @NonNull
    public abstract String firstLoginAppVersionKey();

    @NonNull
    public abstract String firstLoginAppVersionCodeKey();

    @NonNull
    public abstract String firstLoginTimestampKey();

    @NonNull
    public abstract String gdprConsentStatusKey();
}
