/*
 * Resets the move count on the unit facility visits selected as the command's source, with no
 * form. One CRUD operation on UnitFacilityVisit holds the source keys and goes to the
 * invInitializeUfvMoveCount API, and the response is returned.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Resets the initial move count.
 */
public class InitializeUfvMoveCountCommand extends AbstractNoUiCommand {
	public static String BEAN_ID = "initializeUfvMoveCountCommand";

	public Object execute(@Nullable Map<String, Object> inArguments) {
		final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

		// No field changes are passed, so the API works from the keys alone.
		final CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", null, getSourceAsArray());

		request.addCrudOperation(crud);
		BizResponse crudResponse = CrudDelegate.executeBizRequest(request, "invInitializeUfvMoveCount");
		return crudResponse;
	}
}
