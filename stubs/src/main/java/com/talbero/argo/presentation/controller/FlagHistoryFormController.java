package com.talbero.argo.presentation.controller;

import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: the holds and permissions history of the selected entities;
 * the user picks a flag action ("flagAction" attribute) to apply to their impediments, which its
 * execute button does (getFlagActionButtonListener) instead of saving.
 */
public abstract class FlagHistoryFormController extends ArgoDefaultFormController {
    protected void addSaveButtonListener(CarinaButton inSaveButton) {
        inSaveButton.addListener(getFlagActionButtonListener());
    }

    /** What the execute button does: the subclass opens the form of the flag action. */
    public abstract ICarinaEventListener getFlagActionButtonListener();

    protected FlagActionEnum getFlagAction() {
        return (FlagActionEnum) getAttribute("flagAction");
    }

    /** The impediment values of the selected entities. */
    protected List<ValueObject> getImpedimentValues() {
        List<ValueObject> values = new ArrayList<ValueObject>();
        Serializable[] keys = getPrimaryKeys();
        for (int i = 0; keys != null && i < keys.length; i++) {
            ValueObject value = getEntityImpedimentVao(keys[i]);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /** The impediment values of one entity; a subclass reads them. */
    public ValueObject getEntityImpedimentVao(Serializable inEntityGkey) {
        return null;
    }
}
