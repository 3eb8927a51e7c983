package com.talbero.framework.webservice;

/** Stand-in for the host framework. */
public abstract class AbstractWebservice {
}
