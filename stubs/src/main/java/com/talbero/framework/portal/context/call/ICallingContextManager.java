package com.talbero.framework.portal.context.call;

/** Stand-in for the host framework. */
public interface ICallingContextManager {
}
