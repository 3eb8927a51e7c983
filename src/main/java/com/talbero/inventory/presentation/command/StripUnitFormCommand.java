/*
 * Submits the strip-unit form by wrapping the form's field changes in one CrudOperation on
 * UnitFacilityVisit and running it through the invStripUnit API under the current user's context.
 * The entity name and gkey passed to submit are not used, and no primary keys are sent with the
 * changes.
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

public class StripUnitFormCommand extends SubmitFormCommand {
	@NotNull
	public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
		BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
		CrudOperation crud = new CrudOperation(null, 4, "UnitFacilityVisit", inOutFieldChanges, null);
		request.addCrudOperation(crud);
		return CrudDelegate.executeBizRequest(request, "invStripUnit");
	}
}
