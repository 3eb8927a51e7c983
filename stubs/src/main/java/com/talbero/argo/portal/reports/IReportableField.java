package com.talbero.argo.portal.reports;

/** Stand-in for the host framework: a reportable field and how a web service may update entities through it. */
public interface IReportableField {

    boolean getCanUseForUpdating();

    String getFinderMethod();

    String getUpdateMethod();
}
