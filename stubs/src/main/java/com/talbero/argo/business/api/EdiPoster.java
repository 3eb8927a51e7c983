package com.talbero.argo.business.api;

/** Stand-in for the host framework: the EdiPoster interface. */
public interface EdiPoster {
}
