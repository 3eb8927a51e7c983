package com.talbero.framework.business.model;

/** Stand-in for the host framework. */
public abstract class AbstractPurgeManager {
}
