package cases;

/**
 * Whether an event refers to a single case or to several cases.
 */
public enum CaseKind {
    SINGLE,
    MULTIPLE
}
