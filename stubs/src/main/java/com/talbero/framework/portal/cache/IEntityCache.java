package com.talbero.framework.portal.cache;

/** Stand-in for the host framework. */
public interface IEntityCache {
}
