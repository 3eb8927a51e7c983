package com.talbero.framework.ulc.server.application.controller.panel;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.ulcjava.base.application.ULCPopupMenu;

import java.io.Serializable;

/** Stand-in for the host framework: the select-action command, which opens a menu of actions. */
public class SelectActionCommand {
    /** A command showing the menu. */
    public static IEntityCommand createEntityCommand(final ULCPopupMenu inMenu) {
        return new IEntityCommand() {
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                inMenu.setVisible(true);
            }
        };
    }
}
