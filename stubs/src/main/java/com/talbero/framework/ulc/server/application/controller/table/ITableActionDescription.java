package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.view.table.TableViewOption;

/** Stand-in for the host framework: how a table action is shown (label, shortcut, place). */
public interface ITableActionDescription {
    ITableActionDescription deriveWithConstraint(UserAction inRelativeTo, TableViewOption inOption);
}
