/*
 * Opens a form for the first item of the parent command's source, refusing to open when no entity
 * key results.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;

public class ReturnToYardFormController extends FormController {

	@Override
	public boolean initForm() {
		VariformUiCommand command = (VariformUiCommand) getAttribute("parent");
		if (command != null) {
			// Only the first source element is used; later selections are ignored.
			setEntityGkey(command.getSourceAsArray()[0]);
		}
		return getEntityGkey() != null && super.initForm();

	}

}
