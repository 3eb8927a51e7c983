package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.value.AtomLovValue;
import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: the list of all atoms of an atom class. */
public class AtomizedEnumLov extends BasicLov {
    public AtomizedEnumLov(Class inAtomClass) {
        this(inAtomClass, Style.STYLE_DEFAULT);
    }

    public AtomizedEnumLov(Class inAtomClass, Style inStyle) {
        for (Object atom : AtomizedEnum.getEnumList(inAtomClass)) {
            addLovEntry(new AtomLovValue((AtomizedEnum) atom, inStyle));
        }
    }
}
