/*
 * Immutable value object for the bundled config: every field is final, set once by the constructor
 * and exposed by a getter.
 */
package app.autopilot.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import topic.TopicConfig;

import java.util.List;

/**
 * Configuration read from the bundled config file.
 */
public class RemoteConfig {
    /**
     * The scalar fields and the nested trigger, audience and test-set objects may each be null
     * when the config leaves them out, so callers check before use.
     */
    @Nullable
    private final Integer autopilotId;
    @Nullable
    private final String appKey;
    @Nullable
    private final String jsonId;
    @Nullable
    private final TriggerConfig triggerConfig;
    @Nullable
    private final CustomAudience customAudience;
    /**
     * The two lists are marked non-null, but the constructor does not check this, so whoever
     * builds a RemoteConfig supplies empty lists for absent ones.
     */
    @NonNull
    private final List<String> appEvents;
    @Nullable
    private final TestSets testSets;
    @NonNull
    private final List<TopicConfig> topics;

    /**
     * References are stored as given, with no copying, so a list the caller changes after
     * construction changes this config too.
     */
    public RemoteConfig(@Nullable Integer autopilotId, @Nullable String appKey, @Nullable String jsonId,
                        @Nullable TriggerConfig triggerConfig, @Nullable CustomAudience customAudience,
                        @NonNull List<String> appEvents, @Nullable TestSets testSets,
                        @NonNull List<TopicConfig> topics) {
        this.autopilotId = autopilotId;
        this.appKey = appKey;
        this.jsonId = jsonId;
        this.triggerConfig = triggerConfig;
        this.customAudience = customAudience;
        this.appEvents = appEvents;
        this.testSets = testSets;
        this.topics = topics;
    }

    @Nullable
    public Integer getAutopilotId() {
        return autopilotId;
    }

    @Nullable
    public String getAppKey() {
        return appKey;
    }

    @Nullable
    public String getJsonId() {
        return jsonId;
    }

    @Nullable
    public TriggerConfig getTriggerConfig() {
        return triggerConfig;
    }

    @Nullable
    public CustomAudience getCustomAudience() {
        return customAudience;
    }

    @NonNull
    public List<String> getAppEvents() {
        return appEvents;
    }

    @Nullable
    public TestSets getTestSets() {
        return testSets;
    }

    @NonNull
    public List<TopicConfig> getTopics() {
        return topics;
    }
}
