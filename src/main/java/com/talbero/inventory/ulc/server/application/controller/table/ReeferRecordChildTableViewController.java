/*
 * Shows reefer records as a child table of a master entity, with the given form variform used to
 * create or edit rows. The filter command takes its field list from the table definition's
 * complex-queryable fields for the current request context, so filtering offers only those fields.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.search.ShowFilterInTableViewEntityCommand;

public class ReeferRecordChildTableViewController extends DefaultVariformChildTableViewController {

	public ReeferRecordChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
		super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
	}

    protected IEntityCommand createFilterCommand() {
        ITableDefinition tableDefinition = getTableDefinition();
        MetafieldIdList complexQueryFields = tableDefinition.getComplexQueryableFields(getRequestContext());
        return new ShowFilterInTableViewEntityCommand(this, complexQueryFields);
    }
}
