package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.util.KeyStroke;

/** Stand-in for the host framework: an entity command with its label, icon, key and enabling rules. */
public abstract class AbstractUiEntityCommand extends AbstractEntityCommand {
    private final PropertyKey _label;

    protected AbstractUiEntityCommand(PropertyKey inLabel, IconId inIconId, KeyStroke inKeyStroke, boolean inEnabledForOne,
                                      boolean inEnabledForMany) {
        _label = inLabel;
    }

    public PropertyKey getLabel() {
        return _label;
    }
}
