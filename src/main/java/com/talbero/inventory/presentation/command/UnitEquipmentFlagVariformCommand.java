package com.talbero.inventory.presentation.command;

import com.talbero.framework.presentation.command.VariformUiCommand;

import java.io.Serializable;

/**
 * This command deals with equipment flagging. It opens the flag form on the equipment state entity.
 *
 */
@SuppressWarnings("serial")
public class UnitEquipmentFlagVariformCommand extends UnitAdaptiveVariformEntityCommand {

   protected UnitEquipmentFlagVariformCommand() {
      super("EquipmentState");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void innerExecute(String inEntityName, Serializable[] inPrimaryKeys) {
	   // The first key alone is passed as the entity gkey, and all keys go as entityPrimaryKeys,
	   // so the array must not be empty. The form always runs on EquipmentState, whatever
	   // inEntityName holds.
	   VariformUiCommand innerCommand = new VariformUiCommand("ARG057");
	   innerCommand.setAttribute("entityGkey", inPrimaryKeys[0]);
	   innerCommand.setAttribute("entityPrimaryKeys", inPrimaryKeys);
	   innerCommand.setAttribute("entityname", inEntityName);
	   innerCommand.execute("EquipmentState", inPrimaryKeys);
   }

}
