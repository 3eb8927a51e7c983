package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.value.AtomLovValue;
import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: a list of the given atoms. */
public class AtomizedEnumSubsetLov extends BasicLov {
    public AtomizedEnumSubsetLov(Style inStyle, AtomizedEnum[] inAtoms) {
        for (AtomizedEnum atom : inAtoms) {
            addLovEntry(new AtomLovValue(atom, inStyle));
        }
    }
}
