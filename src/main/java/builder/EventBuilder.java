/*
 * Collects the fields of an Event through chained setters, each of which returns this, and build()
 * passes them to the Event constructor. The name and case kind are fixed at construction. rowId
 * stays null unless setRowId is called, timestamp defaults to 0 and needToFix defaults to false.
 * Cases accumulate in call order, and build() hands Event a fresh copy of that list.
 */
package builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cases.CaseKind;
import cases.CaseRef;
import event.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for {@link Event}.
 */
public class EventBuilder {
    @Nullable
    private final String name;
    @Nullable
    private final CaseKind caseKind;
    /**
     * Grows with each addCase call in call order. Duplicates are kept, because nothing checks for
     * them.
     */
    @NonNull
    private final List<CaseRef> cases = new ArrayList<>();
    /**
     * Boxed so that an unset row id reaches Event as null rather than 0.
     */
    @Nullable
    private Integer rowId;
    @Nullable
    private String id;
    private boolean needToFix;
    @Nullable
    private String sessionId;
    @Nullable
    private Double value;
    private long timestamp;
    @Nullable
    private String source;

    public EventBuilder(@Nullable String name, @Nullable CaseKind caseKind) {
        this.name = name;
        this.caseKind = caseKind;
    }

    @NonNull
    public EventBuilder addCase(@NonNull CaseRef caseRef) {
        cases.add(caseRef);
        return this;
    }

    @NonNull
    public EventBuilder setRowId(int rowId) {
        this.rowId = rowId;
        return this;
    }

    @NonNull
    public EventBuilder setId(@Nullable String id) {
        this.id = id;
        return this;
    }

    @NonNull
    public EventBuilder setNeedToFix(boolean needToFix) {
        this.needToFix = needToFix;
        return this;
    }

    @NonNull
    public EventBuilder setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    @NonNull
    public EventBuilder setValue(@Nullable Double value) {
        this.value = value;
        return this;
    }

    @NonNull
    public EventBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @NonNull
    public EventBuilder setSource(@Nullable String source) {
        this.source = source;
        return this;
    }

    @NonNull
    public Event build() {
        // Because Event gets a copied list, cases added to this builder afterwards do not change
        // an Event that was already built. The builder can then go on to build further events.
        return new Event(rowId, id, name, caseKind, new ArrayList<>(cases), timestamp, sessionId, value,
                needToFix, source);
    }
}
