package com.talbero.framework.ulc.server.application.view;

import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host framework: a row of buttons by user action. */
public class ButtonView {
    private final Map<UserAction, ULCButton> _buttons = new LinkedHashMap<UserAction, ULCButton>();
    private final ULCBoxPane _pane = new ULCBoxPane(true);

    public ButtonView(int inGap) {
    }

    public void addButton(UserAction inAction, ULCButton inButton) {
        _buttons.put(inAction, inButton);
        _pane.add(inButton);
    }

    public ULCComponent getComponent() {
        return _pane;
    }
}
