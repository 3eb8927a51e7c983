package com.talbero.framework.presentation.lovs;

import com.talbero.framework.presentation.context.RequestContext;

/** Stand-in for the host framework: one entry of a list of values. */
public interface LovValue {
    /** The entry's value as text (a primary key or atom key). */
    String getValue();

    String getSortString();

    /** The entry's value as the field it is picked for takes it (an atom the entry was built from); its text by default. */
    default Object getTypedValue() {
        return getValue();
    }

    /** The label shown for the entry. */
    default String getLabel(RequestContext inContext) {
        return getSortString();
    }
}
