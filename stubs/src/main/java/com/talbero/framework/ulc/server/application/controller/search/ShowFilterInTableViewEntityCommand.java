/*
 * Keeps the controller and fields but never reads them; execute does nothing.
 */
package com.talbero.framework.ulc.server.application.controller.search;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

import java.io.Serializable;

/** Stand-in for the host framework: shows a table's filter fields; nothing is shown here. */
public class ShowFilterInTableViewEntityCommand extends AbstractEntityCommand {
    private final ITableViewController _tableViewController;
    private final MetafieldIdList _fields;

    public ShowFilterInTableViewEntityCommand(ITableViewController inTableViewController, MetafieldIdList inFields) {
        _tableViewController = inTableViewController;
        _fields = inFields;
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
    }
}
