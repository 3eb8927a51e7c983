package com.talbero.framework.presentation.internationalization;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Stand-in for the host framework: renders a property key for the user. With no resource bundle
 * here, a key renders as its default format, filled with the parameters ({0}...) or followed by them.
 */
public class MessageTranslator {
    public String getMessage(PropertyKey inKey) {
        return getMessage(inKey, (Object[]) null);
    }

    public String getMessage(PropertyKey inKey, Object... inParms) {
        if (inKey == null) {
            return null;
        }
        String format = inKey.getDefaultFormat() == null ? inKey.getKey() : inKey.getDefaultFormat();
        if (inParms == null || inParms.length == 0) {
            return format;
        }
        if (format.contains("{0")) {
            return MessageFormat.format(format, inParms);
        }
        return format + " " + Arrays.toString(inParms);
    }
}
