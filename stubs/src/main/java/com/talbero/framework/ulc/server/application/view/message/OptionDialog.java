package com.talbero.framework.ulc.server.application.view.message;

import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: desktop option dialogs; passed to the client-independent one (logged). */
public class OptionDialog {
    public static void showError(PropertyKey inPrompt, Object[] inParms, PropertyKey inTitle) {
        com.talbero.framework.presentation.ui.message.OptionDialog.showError(inPrompt, inParms, inTitle);
    }

    public static void showError(PropertyKey inPrompt, PropertyKey inTitle) {
        com.talbero.framework.presentation.ui.message.OptionDialog.showError(inPrompt, inTitle);
    }

    public static void showQuestion(PropertyKey inPrompt, PropertyKey inTitle, ButtonTypes inButtons, AbstractCarinaOptionCommand inCommand) {
        com.talbero.framework.presentation.ui.message.OptionDialog.showQuestion(inPrompt, inTitle, inButtons, inCommand);
    }
}
