package com.talbero.framework.query.business;

/** Stand-in for the host framework. */
public class SavedPredicate {
}
