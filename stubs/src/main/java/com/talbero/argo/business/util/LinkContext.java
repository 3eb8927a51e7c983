package com.talbero.argo.business.util;

/** Stand-in for the host framework: LinkContext. */
public abstract class LinkContext {
}
