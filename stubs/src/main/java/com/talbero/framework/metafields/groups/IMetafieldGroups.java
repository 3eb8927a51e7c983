package com.talbero.framework.metafields.groups;

/** Stand-in for the host framework. */
public interface IMetafieldGroups {
}
