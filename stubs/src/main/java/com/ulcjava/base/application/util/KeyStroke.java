package com.ulcjava.base.application.util;

/** Stand-in for ULC: a key with modifiers, bound to a menu item or action. */
public class KeyStroke {
    private final int _keyCode;
    private final int _modifiers;

    private KeyStroke(int inKeyCode, int inModifiers) {
        _keyCode = inKeyCode;
        _modifiers = inModifiers;
    }

    public static KeyStroke getKeyStroke(int inKeyCode, int inModifiers) {
        return new KeyStroke(inKeyCode, inModifiers);
    }
}
