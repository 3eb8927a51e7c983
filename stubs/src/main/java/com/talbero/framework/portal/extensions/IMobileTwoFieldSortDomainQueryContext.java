package com.talbero.framework.portal.extensions;

/** Stand-in for the host framework. */
public interface IMobileTwoFieldSortDomainQueryContext {
}
