package com.talbero.argo.business.model;

/** Stand-in for the host framework: EdiPostingContext. */
public class EdiPostingContext {
}
