package com.talbero.framework.presentation.internationalization;

import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: translates a key with a given translator. */
public class MessageTranslatorUtils {
    public static String getMessage(MessageTranslator inTranslator, PropertyKey inKey, Object... inParms) {
        return inTranslator.getMessage(inKey, inParms);
    }
}
