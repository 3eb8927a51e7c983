package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCPopupMenu;

/** Stand-in for the host framework: a button opening a menu of actions. */
public class ULCDropDownButton extends ULCButton {
    private final ULCPopupMenu _menu = new ULCPopupMenu();

    public ULCPopupMenu getDropDownMenu() {
        return _menu;
    }
}
