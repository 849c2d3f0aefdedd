/*
 * An immutable holder that pairs a resource's path or URL with its checksum and a ResourceType
 * saying whether the resource is LOCAL or REMOTE.
 */
package com.wisdom.alliance.base.data.topic.x;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A resource path or URL with its checksum and location type.
 */
public class ResourceValue {
    @Nullable
    private final String value;
    @Nullable
    private final String checksum;
    /**
     * This is the only non-null field. The value and checksum may be absent, but a location type
     * must be supplied.
     */
    @NonNull
    private final ResourceType type;

    public ResourceValue(@Nullable String value, @Nullable String checksum, @NonNull ResourceType type) {
        this.value = value;
        this.checksum = checksum;
        this.type = type;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getChecksum() {
        return checksum;
    }

    @NonNull
    public ResourceType getType() {
        return type;
    }
}
