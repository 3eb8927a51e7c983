package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the host framework: a list of values holding its entries in order. */
public class BasicLov implements Lov {
    private final List<LovValue> _entries = new ArrayList<LovValue>();

    public void addLovEntry(LovValue inValue) {
        _entries.add(inValue);
    }

    public Collection<LovValue> getCollection(RequestContext inContext, Object inParentValue) {
        return new ArrayList<LovValue>(_entries);
    }

    /** The entry whose value or label is the text (case ignored), or null. */
    public LovValue findValue(RequestContext inContext, String inText) {
        for (LovValue value : getCollection(inContext, null)) {
            if (String.valueOf(value.getValue()).equalsIgnoreCase(inText) || inText.equalsIgnoreCase(value.getSortString())) {
                return value;
            }
        }
        return null;
    }
}
