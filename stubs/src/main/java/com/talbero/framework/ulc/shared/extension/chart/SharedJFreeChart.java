package com.talbero.framework.ulc.shared.extension.chart;

import com.ulcjava.base.application.util.Color;

/** Stand-in for the host framework: converts desktop colours for JFreeChart. */
public class SharedJFreeChart {
    public static java.awt.Color convertColor(Color inColor) {
        return inColor == null ? null : new java.awt.Color(inColor.getRed(), inColor.getGreen(), inColor.getBlue());
    }
}
