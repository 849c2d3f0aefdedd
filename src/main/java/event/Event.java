/*
 * An immutable record of one event: row id, id, name, case kind, the CaseRef list, timestamp,
 * session id, value, a needToFix flag and a source. EventBuilder assembles these fields and passes
 * them to the constructor.
 */
package event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cases.CaseKind;
import cases.CaseRef;

import java.util.List;

/**
 * A recorded event together with the cases it refers to.
 */
public class Event {
    /**
     * Boxed, so null marks an event with no row id. EventBuilder passes null unless setRowId was
     * called.
     */
    @Nullable
    private final Integer rowId;
    @Nullable
    private final String id;
    @Nullable
    private final String name;
    @Nullable
    private final CaseKind caseKind;
    /**
     * Stored as the given reference. EventBuilder passes in its own copy, so events it builds do
     * not share a list with the builder.
     */
    @NonNull
    private final List<CaseRef> cases;
    /**
     * A primitive. EventBuilder leaves it at 0 when setTimestamp is not called.
     */
    private final long timestamp;
    @Nullable
    private final String sessionId;
    /**
     * Boxed, so an event can have no value at all rather than 0.0.
     */
    @Nullable
    private final Double value;
    private final boolean needToFix;
    @Nullable
    private final String source;

    public Event(@Nullable Integer rowId, @Nullable String id, @Nullable String name, @Nullable CaseKind caseKind,
                 @NonNull List<CaseRef> cases, long timestamp, @Nullable String sessionId, @Nullable Double value,
                 boolean needToFix, @Nullable String source) {
        this.rowId = rowId;
        this.id = id;
        this.name = name;
        this.caseKind = caseKind;
        this.cases = cases;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.value = value;
        this.needToFix = needToFix;
        this.source = source;
    }

    @Nullable
    public Integer getRowId() {
        return rowId;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public CaseKind getCaseKind() {
        return caseKind;
    }

    @NonNull
    public List<CaseRef> getCases() {
        return cases;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public Double getValue() {
        return value;
    }

    public boolean isNeedToFix() {
        return needToFix;
    }

    @Nullable
    public String getSource() {
        return source;
    }
}
