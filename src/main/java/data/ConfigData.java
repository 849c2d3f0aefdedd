/*
 * An immutable holder of event sampling settings. App events map String keys to SampleEvent flags,
 * topic events map String keys to TopicEvent entries that in turn map to SampleEvent flags, and
 * sampleEventDefault is one extra flag. All maps are stored and returned as given.
 */
package data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Sampling settings for app events and topic events.
 */
public class ConfigData {
    /**
     * The map key and the eventName of the SampleEvent are set separately, so nothing here keeps
     * them equal.
     */
    @NonNull
    private final Map<String, SampleEvent> appEvents;
    /**
     * Likewise, nothing here ties the map key to the topicId inside each TopicEvent.
     */
    @NonNull
    private final Map<String, TopicEvent> topicEvents;
    private final boolean sampleEventDefault;

    public ConfigData(@NonNull Map<String, SampleEvent> appEvents, @NonNull Map<String, TopicEvent> topicEvents,
                      boolean sampleEventDefault) {
        this.appEvents = appEvents;
        this.topicEvents = topicEvents;
        this.sampleEventDefault = sampleEventDefault;
    }

    @NonNull
    public Map<String, SampleEvent> getAppEvents() {
        return appEvents;
    }

    @NonNull
    public Map<String, TopicEvent> getTopicEvents() {
        return topicEvents;
    }

    public boolean isSampleEventDefault() {
        return sampleEventDefault;
    }

    /**
     * Sampling flag for one event name.
     */
    public static class SampleEvent {
        @Nullable
        private final String eventName;
        /**
         * A primitive, unlike eventName, so every entry carries a definite true or false.
         */
        private final boolean sampleEvent;

        public SampleEvent(@Nullable String eventName, boolean sampleEvent) {
            this.eventName = eventName;
            this.sampleEvent = sampleEvent;
        }

        @Nullable
        public String getEventName() {
            return eventName;
        }

        public boolean isSampleEvent() {
            return sampleEvent;
        }
    }

    /**
     * Sampling flags for the events of one topic.
     */
    public static class TopicEvent {
        @Nullable
        private final String topicId;
        /**
         * A nested map of per-event flags for this topic, with the same non-null contract as the
         * appEvents map above.
         */
        @NonNull
        private final Map<String, SampleEvent> eventStatus;

        public TopicEvent(@Nullable String topicId, @NonNull Map<String, SampleEvent> eventStatus) {
            this.topicId = topicId;
            this.eventStatus = eventStatus;
        }

        @Nullable
        public String getTopicId() {
            return topicId;
        }

        @NonNull
        public Map<String, SampleEvent> getEventStatus() {
            return eventStatus;
        }
    }
}
