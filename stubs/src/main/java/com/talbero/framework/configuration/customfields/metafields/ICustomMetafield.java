package com.talbero.framework.configuration.customfields.metafields;

/** Stand-in for the host framework. */
public interface ICustomMetafield {
}
