package data;

import androidx.annotation.Nullable;

/**
 * Event name, with an optional topic id, sent along with a fetch request.
 */
public class FetchEvent {
    @Nullable
    private final String eventName;
    @Nullable
    private final String topicId;

    public FetchEvent(@Nullable String eventName, @Nullable String topicId) {
        this.eventName = eventName;
        this.topicId = topicId;
    }

    @Nullable
    public String getEventName() {
        return eventName;
    }

    @Nullable
    public String getTopicId() {
        return topicId;
    }
}
