package com.talbero.framework.purge;

/** Stand-in for the host framework. */
public interface IPurgeManagerTestCase {
}
