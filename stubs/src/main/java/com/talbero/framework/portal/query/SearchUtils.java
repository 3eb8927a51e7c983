package com.talbero.framework.portal.query;

/** Stand-in for the host framework. */
public class SearchUtils {
}
