/*
 * Purges equipment pools by passing the selected keys, under "entityPrimaryKeys", to a
 * SubmitWithoutFormCommand for "invPoolPurge".
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitWithoutFormCommand;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Command for purging Unit-Specific equipment pools
 *
 */
public class EquipmentPoolPurgeCommand extends AbstractBaseCommand {

    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        // With a null map nothing is submitted. Otherwise the caller's own map is modified by the
        // put and handed to the inner command.
        if (inArguments != null) {
            ISubmitFormCommand innerCommand = new SubmitWithoutFormCommand("invPoolPurge");
            inArguments.put("entityPrimaryKeys", getSourceAsArray());
            innerCommand.execute(inArguments);
        }
        return null;
    }
}
