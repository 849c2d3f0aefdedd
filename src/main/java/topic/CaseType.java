package topic;

/**
 * Kind of a topic case.
 */
public enum CaseType {
    ABTEST,
    TEXT_RTOT,
    RULE
}
