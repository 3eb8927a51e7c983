package com.talbero.argo.presentation;

import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.util.ValueObject;

/** Stand-in for the host framework: a list-of-values key whose entries are the given values. */
public class CustomValuesLovKey implements LovKey {
    private final String _key;
    private final ValueObject[] _values;

    public CustomValuesLovKey(String inKey, ValueObject[] inValues) {
        _key = inKey;
        _values = inValues;
    }

    public String getKey() {
        return _key;
    }

    public String getFilter() {
        return null;
    }

    public ValueObject[] getValues() {
        return _values;
    }
}
