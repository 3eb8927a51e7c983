package com.talbero.framework.ulc.server.application.view;

import com.ulcjava.base.application.util.Color;

/** Stand-in for the host framework: reads a colour given as a name of java.awt.Color or as #rrggbb. */
public class ColorHelper {
    public static Color convertColorFromArbitraryString(String inColorName) {
        java.awt.Color color = null;
        try {
            color = (java.awt.Color) java.awt.Color.class.getField(inColorName).get(null);
        } catch (Exception e) {
            try {
                color = java.awt.Color.decode(inColorName);
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }
}
