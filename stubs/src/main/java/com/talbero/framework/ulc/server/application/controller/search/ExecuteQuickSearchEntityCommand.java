package com.talbero.framework.ulc.server.application.controller.search;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

/** Stand-in for the host framework: the quick search of a table (see ExecuteFilterSearchEntityCommand). */
public class ExecuteQuickSearchEntityCommand extends ExecuteFilterSearchEntityCommand {
    public ExecuteQuickSearchEntityCommand(ITableViewController inTableViewController, MetafieldIdList inQueryFields,
                                           MetafieldIdList inOtherFields) {
        super(inTableViewController, inQueryFields, inOtherFields);
    }
}
