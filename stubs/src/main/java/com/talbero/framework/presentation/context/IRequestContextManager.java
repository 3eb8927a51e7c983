package com.talbero.framework.presentation.context;

/** Stand-in for the host framework: sets and clears the request context of the current thread. */
public interface IRequestContextManager {
    void setContext(RequestContext inContext);

    void clearContext();
}
