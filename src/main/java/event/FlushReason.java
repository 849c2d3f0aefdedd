package event;

/**
 * Why stored events are being flushed.
 */
public enum FlushReason {
    STORAGE_20,
    SESSION_END,
    ENTER_BACKGROUND,
    SDK_INIT,
    INITIAL_COMPLETED,
    FREQUENT_EVENTS
}
