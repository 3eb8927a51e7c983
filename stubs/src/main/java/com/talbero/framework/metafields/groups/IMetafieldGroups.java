package com.talbero.framework.metafields.groups;

/** Stand-in for the host framework: the groups a field belongs to; only named by the module (no member is used). */
public interface IMetafieldGroups {
}
