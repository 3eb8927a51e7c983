package com.talbero.framework.presentation.metafields;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.context.RequestContext;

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

    public static String getFieldLongName(RequestContext inContext, MetafieldId inField) {
        return getFieldLongName(inField);
    }

    public static String getFieldShortName(RequestContext inContext, MetafieldId inField) {
        return getFieldLongName(inField);
    }

    public static String getDescription(MetafieldId inField, RequestContext inContext) {
        return getFieldLongName(inField);
    }
}
