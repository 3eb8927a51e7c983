package com.talbero.argo.business.model;

/** Stand-in for the host framework: ArchiveLocPosition. */
public class ArchiveLocPosition {
}
