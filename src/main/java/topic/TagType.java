package topic;

/**
 * Lifetime scope of a topic.
 */
public enum TagType {
    LIFE_TIME,
    LOCAL_LIFE_TIME,
    NONE
}
