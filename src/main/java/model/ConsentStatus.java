package model;

/**
 * User consent state.
 */
public enum ConsentStatus {
    NOT_SET,
    GRANTED,
    DENIED
}
