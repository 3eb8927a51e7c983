package com.talbero.framework.ulc.shared.extension.chart;

/** Stand-in for the host framework: TODO. */
public class SharedJFreeChart {
}
