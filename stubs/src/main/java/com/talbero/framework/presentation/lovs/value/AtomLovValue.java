package com.talbero.framework.presentation.lovs.value;

import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: an entry for an atom: its key, labelled by its name. */
public class AtomLovValue extends AbstractLovValue {
    public AtomLovValue(AtomizedEnum inAtom, Style inStyle) {
        super(inAtom.getKey(), inAtom.getName());
    }
}
