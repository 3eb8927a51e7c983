package com.talbero.framework.business;

/** Stand-in for the host framework. */
public abstract class BaseSessionPea {
}
