package com.talbero.framework.presentation.charting.jfree;

/** Stand-in for the host framework: TODO. */
public class ChartDataConverter {
}
