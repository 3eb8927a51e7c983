package com.talbero.framework.presentation.variforms.util;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: helpers over variform definitions. */
public class VariformUtils {
    /** The title key of an inspector's header view; with no variform titles here, the current title. */
    public static PropertyKey getProopertyKeyForHeaderViewTitleBelongingToInspector(RequestContext inContext, String inInspectorId,
                                                                                   String inHeaderVariformId, String inCurrentTitle) {
        return PropertyKeyFactory.valueOf(inCurrentTitle != null ? inCurrentTitle : inHeaderVariformId);
    }
}
