/*
 * An immutable generic pair of a member name and a value of type T, either of which may be null.
 * MembersValue holds these in a map with String keys.
 */
package com.wisdom.alliance.base.data.topic.x;

import androidx.annotation.Nullable;

/**
 * A named member of a struct value.
 */
public class Member<T> {
    @Nullable
    private final String name;
    @Nullable
    private final T value;

    public Member(@Nullable String name, @Nullable T value) {
        this.name = name;
        this.value = value;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public T getValue() {
        return value;
    }
}
