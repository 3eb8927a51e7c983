package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.key.LovKey;

/** Stand-in for the host framework: a widget choosing its value from a list of values. */
public interface ICarinaLovWidget extends ICarinaWidget {
    void setLovKey(LovKey inLovKey);

    LovKey getLovKey();

    Lov getLov();

    /** Chooses the only entry of the list, if it has exactly one. */
    void selectSingleChoiceElement();

    void setLovExtraEntry(LovExtraEntry inExtraEntry);
}
