package com.talbero.framework.portal.context.server;

/** Stand-in for the host framework. */
public interface ILifecycleService {
}
