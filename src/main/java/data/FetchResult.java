/*
 * An immutable bundle of what a fetch returns: a timestamp, sampling ConfigData, the TopicConfig
 * list, the user and device ids, and a list of frequent event names. Every field is nullable, so a
 * caller reading a partial response must check each getter for null.
 */
package data;

import androidx.annotation.Nullable;

import topic.TopicConfig;

import java.util.List;

/**
 * Contents of a successful fetch response.
 */
public class FetchResult {
    /**
     * Boxed Long, so a missing timestamp is null rather than 0.
     */
    @Nullable
    private final Long timestamp;
    @Nullable
    private final ConfigData configData;
    /**
     * This list and frequentEvents are kept by reference exactly as they were passed in.
     */
    @Nullable
    private final List<TopicConfig> topics;
    @Nullable
    private final String apUserId;
    @Nullable
    private final String deviceId;
    @Nullable
    private final List<String> frequentEvents;

    public FetchResult(@Nullable Long timestamp, @Nullable ConfigData configData, @Nullable List<TopicConfig> topics,
                       @Nullable String apUserId, @Nullable String deviceId, @Nullable List<String> frequentEvents) {
        this.timestamp = timestamp;
        this.configData = configData;
        this.topics = topics;
        this.apUserId = apUserId;
        this.deviceId = deviceId;
        this.frequentEvents = frequentEvents;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    @Nullable
    public ConfigData getConfigData() {
        return configData;
    }

    @Nullable
    public List<TopicConfig> getTopics() {
        return topics;
    }

    @Nullable
    public String getApUserId() {
        return apUserId;
    }

    @Nullable
    public String getDeviceId() {
        return deviceId;
    }

    @Nullable
    public List<String> getFrequentEvents() {
        return frequentEvents;
    }
}
