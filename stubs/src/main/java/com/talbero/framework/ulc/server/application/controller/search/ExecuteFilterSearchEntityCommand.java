/*
 * Ignores both field lists; execute only refreshes the table controller given at construction.
 */
package com.talbero.framework.ulc.server.application.controller.search;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

import java.io.Serializable;

/** Stand-in for the host framework: runs a table's search on the given query fields and refreshes it. */
public class ExecuteFilterSearchEntityCommand extends AbstractEntityCommand {
    private final ITableViewController _tableViewController;

    public ExecuteFilterSearchEntityCommand(ITableViewController inTableViewController, MetafieldIdList inQueryFields,
                                            MetafieldIdList inOtherFields) {
        _tableViewController = inTableViewController;
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        _tableViewController.refresh();
    }
}
