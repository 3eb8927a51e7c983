package com.talbero.framework.util.attributes;

/** Stand-in for the host framework. */
public interface IAttributeHolder {
}
