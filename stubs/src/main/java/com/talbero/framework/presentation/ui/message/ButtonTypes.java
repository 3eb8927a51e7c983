package com.talbero.framework.presentation.ui.message;

/** Stand-in for the host framework: the button sets of option dialogs; the first is the default answer. */
public enum ButtonTypes {
    OK(ButtonType.OK), OK_CANCEL(ButtonType.OK, ButtonType.CANCEL), YES_NO(ButtonType.YES, ButtonType.NO),
    YES_NO_CANCEL(ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);

    private final ButtonType[] _buttons;

    ButtonTypes(ButtonType... inButtons) {
        _buttons = inButtons;
    }

    public ButtonType getDefaultButton() {
        return _buttons[0];
    }
}
