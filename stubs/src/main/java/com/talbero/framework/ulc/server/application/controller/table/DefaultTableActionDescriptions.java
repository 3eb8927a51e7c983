package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: the descriptions of the standard table actions. */
public class DefaultTableActionDescriptions {
    public static final ITableActionDescription DELETE_DESCRIPTION =
            new TableActionDescription("delete", PropertyKeyFactory.valueOf("LABEL_DELETE"), null, null, null, null, null);
}
