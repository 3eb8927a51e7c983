package com.talbero.framework.presentation.internationalization;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: translates a key with the current request's translator. */
public class MessageTranslatorUtils {
    public static String getMessage(PropertyKey inKey, Object... inParms) {
        return PresentationContextUtils.getRequestContext().getMessageTranslator().getMessage(inKey, inParms);
    }
}
