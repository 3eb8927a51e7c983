/*
 * Runs the normal form submit, which creates a move history record. It then increments the move
 * count of the unit facility visit through invIncUfvMoveCount, passing the new record's key as
 * mveGkey along with the same field changes.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Updates unit facility visits move count
 */
public class MoveHistorySubmitFormCommand extends SubmitFormCommand {

	@NotNull
	@Override
	public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
		final BizResponse res = super.submit(inEntityName, inEntityGkey, inOutFieldChanges);
		final Serializable mveGkey = res.getCreatedPrimaryKey();
		// When no key was created, the first response is returned unchanged and no count is
		// incremented; otherwise the caller sees only the increment call's response.
		if (mveGkey != null) {
			final BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
			req.setParameter("mveGkey", mveGkey);
			CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", inOutFieldChanges, null);
			req.addCrudOperation(crud);
			return CrudDelegate.executeBizRequest(req, "invIncUfvMoveCount");
		}
		return res;
	}

}
