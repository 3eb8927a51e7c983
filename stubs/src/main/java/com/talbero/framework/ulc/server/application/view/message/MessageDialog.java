package com.talbero.framework.ulc.server.application.view.message;

import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: desktop message dialogs; passed to the client-independent one (logged). */
public class MessageDialog {
    public static void showMessageDialog(Object inMessages, PropertyKey inHeader, PropertyKey inTitle) {
        com.talbero.framework.presentation.ui.message.MessageDialog.showMessageDialog(inMessages, inHeader, inTitle);
    }

    public static void showMessageDialog(Object inParent, Object inMessages, PropertyKey inHeader, PropertyKey inTitle) {
        com.talbero.framework.presentation.ui.message.MessageDialog.showMessageDialog(inParent, inMessages, inHeader, inTitle);
    }
}
