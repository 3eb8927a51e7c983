package com.talbero.framework.ulc.server.extension.chart;

/** Stand-in for the host framework: TODO. */
public class ULCJFreeChart extends com.ulcjava.base.application.ULCComponent {
}
