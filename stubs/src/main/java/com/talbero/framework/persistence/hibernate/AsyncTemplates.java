package com.talbero.framework.persistence.hibernate;

/** Stand-in for the host framework. */
public class AsyncTemplates {
}
