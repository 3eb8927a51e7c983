package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;

import java.util.Collection;

/** Stand-in for the host framework: a list of values a widget offers. */
public interface Lov {
    Collection<LovValue> getCollection(RequestContext inContext, Object inParentValue);

    LovValue findValue(RequestContext inContext, String inText);

    /** The label of the entry of that value, or the value itself when there is none. */
    default String findLabel(RequestContext inContext, String inValue) {
        LovValue value = findValue(inContext, inValue);
        return value == null ? inValue : value.getLabel(inContext);
    }
}
