/*
 * Sends the selected keys to the server in an invRefreshUnit request and returns its response to
 * the caller unchanged.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;

import java.util.Map;

/**
 * Refreshes the selected units.
 *
 */
@SuppressWarnings("serial")
public class UnitRefreshCommand extends AbstractBaseCommand
{
    public static final String BEAN_ID = "unitRefreshCommand";

    @SuppressWarnings("unchecked")
	@Override
    public Object execute(Map<String, Object> inAttributes) {
        final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // Only the primary keys are set on a default-constructed operation; no entity name or
        // field changes are given.
        final CrudOperation crud = new CrudOperation();
        crud.setPrimaryKeys(getSourceAsArray());
        request.addCrudOperation(crud);

        return CrudDelegate.executeBizRequest(request, "invRefreshUnit");
    }
}
