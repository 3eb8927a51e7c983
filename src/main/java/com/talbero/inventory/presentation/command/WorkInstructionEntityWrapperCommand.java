/*
 * Runs a command derived from the current user action and request context on behalf of this entity
 * command, which is built for the UnitFacilityVisit entity. The keys are handed on both as
 * attributes and as execute arguments, and a BizViolation raised on the way is shown in a failure
 * dialog.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.presentation.api.IUfvUnitActionHelper;

import java.io.Serializable;

public class WorkInstructionEntityWrapperCommand extends UnitAdaptiveVariformEntityCommand implements IUfvUnitActionHelper {

    protected WorkInstructionEntityWrapperCommand() {
      super("UnitFacilityVisit");
    }

    @Override
    protected void innerExecute(String inEntityName, Serializable[] inPrimaryKeys) {
      try {
        IBaseCommand innerCommand = deriveBaseCommandByUserAction(getUserAction(), getRequestContext());
        // entityGkey takes the first key, so inPrimaryKeys must hold at least one element.
        innerCommand.setAttribute("entityGkey", inPrimaryKeys[0]);
        innerCommand.setAttribute("entityPrimaryKeys", inPrimaryKeys);
        innerCommand.execute(inEntityName, inPrimaryKeys);
        } catch (BizViolation inBizViolation) {
          MessageDialog.showMessageDialog(inBizViolation,
              FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
      }
    }

}
