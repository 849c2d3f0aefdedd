/*
 * Wraps a map of String keys to raw Member objects. The map reference is stored and returned as
 * given, so changes made through getMembers show in this object.
 */
package com.wisdom.alliance.base.data.topic.x;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * A struct value made of named members.
 */
public class MembersValue {
    @NonNull
    private final Map<String, Member> members;

    public MembersValue(@NonNull Map<String, Member> members) {
        this.members = members;
    }

    @NonNull
    public Map<String, Member> getMembers() {
        return members;
    }
}
