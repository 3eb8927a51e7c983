package com.talbero.framework.ulc.server.application.util;

import com.ulcjava.base.application.util.KeyStroke;

/** Stand-in for the host framework: desktop client helpers. */
public class CarinaUlcUtilities {
    public static KeyStroke getKeyStroke(int inKeyCode, int inModifiers) {
        return KeyStroke.getKeyStroke(inKeyCode, inModifiers);
    }
}
