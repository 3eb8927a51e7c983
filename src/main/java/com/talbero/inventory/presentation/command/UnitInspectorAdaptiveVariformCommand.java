/*
 * Opens the INSPECTOR_UNIT variform on the given unit facility visit keys in a non-modal dialog.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;

import java.io.Serializable;

/**
 * Opens the unit inspector in a non-modal dialog.
 *
 */
@SuppressWarnings("serial")
public class UnitInspectorAdaptiveVariformCommand extends UnitAdaptiveVariformEntityCommand {

    protected UnitInspectorAdaptiveVariformCommand() {
        super("UnitFacilityVisit");
    }

    @Override
    protected void innerExecute(String inEntityName, Serializable[] inPrimaryKeys) {
    	VariformUiCommand command = new VariformUiCommand("INSPECTOR_UNIT");
    	command.setAttribute("destination", DestinationEnum.DIALOG);
    	command.setAttribute("modalDialog", false);
    	// The entity name is fixed to UnitFacilityVisit, whatever inEntityName holds.
    	command.execute("UnitFacilityVisit", inPrimaryKeys);
    }
}
