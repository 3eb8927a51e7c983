package com.talbero.framework.ulc.server.application.view;

import com.ulcjava.base.application.util.ULCIcon;

/** Stand-in for the host framework: loads a desktop icon by resource name. */
public class IconFactory {
    public static ULCIcon getIcon(String inName) {
        return IconId.getInstance(inName).getIcon();
    }
}
