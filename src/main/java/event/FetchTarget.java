package event;

/**
 * What triggered a config fetch.
 */
public enum FetchTarget {
    TIMER,
    CONNECTIVITY_CHANGED,
    CUSTOM_AUDIENCE_CHANGED,
    USER_REQUEST
}
