package com.wisdom.alliance.base.data.topic.x;

/**
 * Where a resource is located.
 */
public enum ResourceType {
    LOCAL,
    REMOTE
}
