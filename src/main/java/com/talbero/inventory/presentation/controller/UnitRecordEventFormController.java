/*
 * Record-event form for units whose incoming keys are UnitFacilityVisit keys. initForm goes ahead
 * only when isInCreateMode allows it. On an existing entity opened outside a variform command and
 * not in an undocked window, it launches variform command "ARG178" for that key and returns false.
 * configure stores the converted unit keys as the "baseEntityGkey" attribute before the base setup
 * runs. Those keys come from the primary keys, or from the source when no primary keys are given.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.business.atoms.VariformMenuItemSourceEnablerEnum;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.services.presentation.controller.RecordEventFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Purpose	:   Override for mode of entry for Unit
 */
public class UnitRecordEventFormController extends RecordEventFormController {

    @Override
    public boolean initForm() {
        // Short-circuit: the base initForm never runs when isInCreateMode redirects.
        return isInCreateMode() && super.initForm();
    }

    protected boolean isInCreateMode() {
        // a drilldown outside the variform or an undocked window is redirected to the variform command
        Object obj = getAttribute("parent");
        // instanceof is already false for null, so this holds only for a VariformUiCommand parent.
        boolean isVarifromCmd = (obj != null && obj instanceof VariformUiCommand);
        obj = getAttribute("isUndockedWindow");
        // A missing attribute counts as not undocked.
        Boolean isUndockedWindow = obj != null ? (Boolean) obj : false;
        // Example: gkey set, parent not a variform, not undocked, so redirect; with no gkey the
        // form always stays.
        if (getEntityGkey() != null && !isVarifromCmd && !isUndockedWindow) {
            //only to be allowed thru the variform
            VariformUiCommand cmd = new VariformUiCommand("ARG178");
            cmd.setAttribute("enable", VariformMenuItemSourceEnablerEnum.ONE_SOURCE.getKey());
            // Runs the command on "Event" with the current entity key as its only source.
            cmd.execute("Event", new Serializable[]{getEntityGkey()});
            return false;
        }
        return true;
    }

    @Override
    public void configure() {
        // Set before super.configure so the base setup can read the unit keys.
        setAttribute("baseEntityGkey", getBaseEntityGkey());
        super.configure();
    }

    protected Serializable[] getBaseEntityGkey() {
        List<Serializable> unitGkeyList = null;
        Serializable[] primaryKeys = getPrimaryKeys();
        // A null first key counts as no keys; later entries are not checked.
        if (primaryKeys != null && primaryKeys.length > 0 && primaryKeys[0] != null) {
            unitGkeyList = new ArrayList<Serializable>(primaryKeys.length);
            for (Serializable ufvGkey : primaryKeys) {
                // Each key is mapped in order; a null unit key is added as is.
                Serializable unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_GKEY);
                unitGkeyList.add(unitGkey);
            }
        }

        // Fall back to the source gkeys when no primary keys are given.
        if (unitGkeyList == null || unitGkeyList.isEmpty()) {
            // Example: primary keys null and source [k1, k2] give two unit keys, one per visit.
            List<Serializable> gkeys = getSource();
            if (!gkeys.isEmpty()) {
                unitGkeyList = new ArrayList<Serializable>(gkeys.size());
                for (Serializable ufvGkey : gkeys) {
                    Serializable unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_GKEY);
                    unitGkeyList.add(unitGkey);
                }
            }
        }

        // Returns null when neither the primary keys nor the source yield any key.
        return unitGkeyList == null ? null : unitGkeyList.toArray(new Serializable[unitGkeyList.size()]);
    }


    protected String getServiceableEntityId() {
        return "Unit";
    }
}
