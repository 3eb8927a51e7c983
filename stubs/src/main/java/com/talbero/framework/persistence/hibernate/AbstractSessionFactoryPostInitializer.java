package com.talbero.framework.persistence.hibernate;

/** Stand-in for the host framework. */
public abstract class AbstractSessionFactoryPostInitializer {
}
