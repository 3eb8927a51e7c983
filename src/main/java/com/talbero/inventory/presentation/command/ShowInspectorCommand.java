/*
 * Opens the INV055 variform, passes the command's arguments straight through, and returns null
 * whatever that command produces.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ShowInspectorCommand extends AbstractBaseCommand {
    public ShowInspectorCommand() { }

    public Object execute(@Nullable Map<String, Object> inArguments) {
        VariformUiCommand cmd = new VariformUiCommand("INV055");
        cmd.execute(inArguments);
        return null;
    }
}
