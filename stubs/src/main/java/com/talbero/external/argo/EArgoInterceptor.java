package com.talbero.external.argo;

/** Stand-in for the host framework: the marker of the argo extension interceptors. */
public interface EArgoInterceptor {
}
