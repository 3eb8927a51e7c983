/*
 * Shows archived reefer records as a child table under a master entity, with no create or edit
 * form, since a null form variform id is passed up. Filtering is driven by the complex-queryable
 * fields of the table definition.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.search.ShowFilterInTableViewEntityCommand;

public class ArchiveReeferRecChildTableViewController extends DefaultVariformChildTableViewController {

	public ArchiveReeferRecChildTableViewController(String inTableVariformId, String inMasterRefFieldId) {
		super(inTableVariformId, null, inMasterRefFieldId);
	}

	/**
	 * Create filter command.
	 */
    protected IEntityCommand createFilterCommand() {
        ITableDefinition tableDefinition = getTableDefinition();
        // The field list depends on the request context, so it is worked out again each time a
        // filter command is created.
        MetafieldIdList complexQueryFields = tableDefinition.getComplexQueryableFields(getRequestContext());
        return new ShowFilterInTableViewEntityCommand(this, complexQueryFields);
    }

}
