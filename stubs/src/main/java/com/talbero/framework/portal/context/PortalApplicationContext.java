package com.talbero.framework.portal.context;

/** Stand-in for the host framework. */
public class PortalApplicationContext {
}
