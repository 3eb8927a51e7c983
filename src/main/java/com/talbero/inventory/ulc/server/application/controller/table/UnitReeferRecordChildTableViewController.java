/*
 * Customises the inherited child-table controller only in how its filter command is made. The
 * filter is a ShowFilterInTableViewEntityCommand bound to this controller, and it offers just the
 * fields that the table definition reports as complex-queryable.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandChildTableViewController;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.ulc.server.application.controller.search.ShowFilterInTableViewEntityCommand;

public class UnitReeferRecordChildTableViewController extends ArgoVariformUiCommandChildTableViewController {
	
	public UnitReeferRecordChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
		super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
	}

	@Override
	protected IEntityCommand createFilterCommand() {
		ITableDefinition tableDefinition = getTableDefinition();
		// The queryable fields are resolved against the current request context each time the
		// filter command is created.
		MetafieldIdList complexQueryFields = tableDefinition.getComplexQueryableFields(getRequestContext());
		return new ShowFilterInTableViewEntityCommand(this, complexQueryFields);
	}

}
