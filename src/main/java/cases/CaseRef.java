/*
 * An immutable value that holds the topic id, case id and topic TagType identifying one case.
 * Every field may be null, and the getters return the fields exactly as they were given.
 */
package cases;

import androidx.annotation.Nullable;

import topic.TagType;

/**
 * Reference to one case of a topic, as carried by an event.
 */
public class CaseRef {
    @Nullable
    private final String topicId;
    @Nullable
    private final String caseId;
    /**
     * Uses the same TagType enum as the topicType field of TopicConfig.
     */
    @Nullable
    private final TagType topicType;

    public CaseRef(@Nullable String topicId, @Nullable String caseId, @Nullable TagType topicType) {
        this.topicId = topicId;
        this.caseId = caseId;
        this.topicType = topicType;
    }

    @Nullable
    public String getTopicId() {
        return topicId;
    }

    @Nullable
    public String getCaseId() {
        return caseId;
    }

    @Nullable
    public TagType getTopicType() {
        return topicType;
    }
}
