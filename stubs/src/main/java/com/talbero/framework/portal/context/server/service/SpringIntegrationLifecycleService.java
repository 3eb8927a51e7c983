package com.talbero.framework.portal.context.server.service;

/** Stand-in for the host framework. */
public class SpringIntegrationLifecycleService {
}
