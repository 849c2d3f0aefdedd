/*
 * An immutable description of one topic case: topic and case ids, the topic's TagType, an optional
 * ParamSet, its variations, two lists of event names and a CaseType. FetchResult carries a list of
 * these. The three lists are non-null and kept by reference, while every other field may be null.
 */
package topic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import variation.Variation;

import java.util.List;

/**
 * Configuration of one case of a topic.
 */
public class TopicConfig {
    @Nullable
    private final String topicId;
    @Nullable
    private final String caseId;
    @Nullable
    private final TagType topicType;
    @Nullable
    private final ParamSet paramSet;
    /**
     * The wildcard lets variations with different type parameters share one list.
     */
    @NonNull
    private final List<Variation<?>> variations;
    /**
     * Kept apart from appEvents below. Both are plain String names, and nothing here links them to
     * the event maps of ConfigData.
     */
    @NonNull
    private final List<String> events;
    @NonNull
    private final List<String> appEvents;
    /**
     * Nullable, so a case may arrive without a kind.
     */
    @Nullable
    private final CaseType caseType;

    public TopicConfig(@Nullable String topicId, @Nullable String caseId, @Nullable TagType topicType,
                       @Nullable ParamSet paramSet, @NonNull List<Variation<?>> variations, @NonNull List<String> events,
                       @NonNull List<String> appEvents, @Nullable CaseType caseType) {
        this.topicId = topicId;
        this.caseId = caseId;
        this.topicType = topicType;
        this.paramSet = paramSet;
        this.variations = variations;
        this.events = events;
        this.appEvents = appEvents;
        this.caseType = caseType;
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

    @Nullable
    public ParamSet getParamSet() {
        return paramSet;
    }

    @NonNull
    public List<Variation<?>> getVariations() {
        return variations;
    }

    @NonNull
    public List<String> getEvents() {
        return events;
    }

    @NonNull
    public List<String> getAppEvents() {
        return appEvents;
    }

    @Nullable
    public CaseType getCaseType() {
        return caseType;
    }
}
