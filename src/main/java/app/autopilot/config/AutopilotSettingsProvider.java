/*
 * Process-wide holder of eight endpoint URLs behind one eagerly created instance. Each URL is read
 * and written through its own getter and setter, with no checks and no locking.
 */
package app.autopilot.config;

import androidx.annotation.NonNull;

/**
 * Holds the endpoint URLs that AutopilotDefaults reads on every call. Each is empty until the host
 * sets it.
 */
public final class AutopilotSettingsProvider {
    /**
     * Created when the class loads, so getInstance() needs no synchronization and every caller
     * shares the same URLs.
     */
    private static final AutopilotSettingsProvider INSTANCE = new AutopilotSettingsProvider();
    /**
     * volatile lets a URL set on one thread be seen by readers on other threads. It makes each
     * field's write visible on its own but gives no atomic update across several URLs.
     */
    private volatile String configUrl = "";
    private volatile String eventUrl = "";
    private volatile String audienceUrl = "";
    private volatile String userPropertyUrl = "";
    private volatile String testUrl = "";
    private volatile String testResultUrl = "";
    private volatile String reportUrl = "";
    private volatile String uploadUrl = "";

    /**
     * Private, so INSTANCE stays the only object.
     */
    private AutopilotSettingsProvider() {
    }

    @NonNull
    public static AutopilotSettingsProvider getInstance() {
        return INSTANCE;
    }

    @NonNull
    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Stores what it is given without trimming or validation, so a URL set without its path is
     * returned as it was set.
     */
    public void setConfigUrl(@NonNull String configUrl) {
        this.configUrl = configUrl;
    }

    @NonNull
    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(@NonNull String eventUrl) {
        this.eventUrl = eventUrl;
    }

    @NonNull
    public String getAudienceUrl() {
        return audienceUrl;
    }

    public void setAudienceUrl(@NonNull String audienceUrl) {
        this.audienceUrl = audienceUrl;
    }

    @NonNull
    public String getUserPropertyUrl() {
        return userPropertyUrl;
    }

    public void setUserPropertyUrl(@NonNull String userPropertyUrl) {
        this.userPropertyUrl = userPropertyUrl;
    }

    @NonNull
    public String getTestUrl() {
        return testUrl;
    }

    public void setTestUrl(@NonNull String testUrl) {
        this.testUrl = testUrl;
    }

    @NonNull
    public String getTestResultUrl() {
        return testResultUrl;
    }

    public void setTestResultUrl(@NonNull String testResultUrl) {
        this.testResultUrl = testResultUrl;
    }

    @NonNull
    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(@NonNull String reportUrl) {
        this.reportUrl = reportUrl;
    }

    @NonNull
    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(@NonNull String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
