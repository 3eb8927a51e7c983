package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: the labels of a field; with no label resources, the field id. */
public class MetafieldPresentationUtils {
    public static String getFieldLongName(MetafieldId inField) {
        return inField == null ? null : inField.getFieldId();
    }

    public static String getFieldShortName(MetafieldId inField) {
        return getFieldLongName(inField);
    }

    public static String getDescription(MetafieldId inField) {
        return getFieldLongName(inField);
    }
}
