package com.talbero.framework.presentation.lovs.factory;

import com.talbero.framework.presentation.lovs.key.LovKey;

/** Stand-in for the host framework: a list-of-values key that depends on a parent value. */
public class ParentDependentLovKey implements LovKey {
    private final String _key;
    private final Object _parentValue;

    public ParentDependentLovKey(String inKey, Object inParentValue) {
        _key = inKey;
        _parentValue = inParentValue;
    }

    public String getKey() {
        return _key;
    }

    public Object getParentValue() {
        return _parentValue;
    }

    public String getFilter() {
        return null;
    }
}
