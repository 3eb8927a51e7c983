package com.talbero.framework.business.atoms;

/** Stand-in for the host framework. */
public class MetricLevelEnum {
}
