package com.talbero.external.framework.beans;

/** Stand-in for the host framework: marks an object customer code may use as a bean. */
public interface EBean {
}
