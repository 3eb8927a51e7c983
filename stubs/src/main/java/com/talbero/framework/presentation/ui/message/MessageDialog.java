package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.util.internationalization.PropertyKey;
import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework: shows messages (a message collector, a violation or user
 * messages) to the user; here they are logged, nothing is shown.
 */
public class MessageDialog {
    private static final Logger LOGGER = Logger.getLogger(MessageDialog.class);

    public static void showMessageDialog(Object inMessages, PropertyKey inHeader, PropertyKey inTitle) {
        showMessageDialog(null, inMessages, inHeader, inTitle);
    }

    public static void showMessageDialog(Object inParent, Object inMessages, PropertyKey inHeader, PropertyKey inTitle) {
        Object messages = inMessages instanceof Object[] ? java.util.Arrays.asList((Object[]) inMessages) : inMessages;
        LOGGER.info(inTitle + ": " + inHeader + " " + messages);
    }
}
