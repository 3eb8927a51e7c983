package com.talbero.argo.business.calendar;

/** Stand-in for the host framework: ArgoCalendarMatch. */
public class ArgoCalendarMatch {
}
