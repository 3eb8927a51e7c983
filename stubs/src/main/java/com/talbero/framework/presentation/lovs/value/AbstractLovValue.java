package com.talbero.framework.presentation.lovs.value;

import com.talbero.framework.presentation.lovs.LovValue;

/** Stand-in for the host framework: an entry of a list of values: a key and a label. */
public abstract class AbstractLovValue implements LovValue {
    private final String _value;
    private final String _label;

    protected AbstractLovValue(String inValue, String inLabel) {
        _value = inValue;
        _label = inLabel;
    }

    public String getValue() {
        return _value;
    }

    public String getSortString() {
        return _label;
    }
}
