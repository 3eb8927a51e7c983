package com.talbero.argo.business.api.report;

/** Stand-in for the host framework: ReportManager. */
public class ReportManager {
}
