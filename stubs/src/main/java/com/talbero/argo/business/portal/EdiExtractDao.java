package com.talbero.argo.business.portal;

/** Stand-in for the host framework: EdiExtractDao. */
public class EdiExtractDao {
}
