package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.controller.AttachEquipmentFormController;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * This command handles the Submit action on the attach equipment dialog.
 *
 */
@SuppressWarnings ("serial")
public class AttachEquipmentSubmitFormCommand extends SubmitFormCommand {
	/* (non-Javadoc)
	 @see com.talbero.framework.presentation.ui.command.SubmitFormCommand#submit(java.lang.String,
		java.io.Serializable, com.talbero.framework.portal.FieldChanges)
	 */

	@Override
	@NotNull
	public BizResponse submit(final String inEntityName,
							  final Serializable inEntityGkey,
							  final FieldChanges inOutFieldChanges) {
		final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

		// The unit key always comes from the controller, replacing any unit value the form changes
		// held.
		inOutFieldChanges.setFieldChange(UnitField.UE_UNIT,((AttachEquipmentFormController)getFormController()).getUnitGkey());
		mapAttachFields(inOutFieldChanges);
		// All changes go as one crud operation on "Unit" with no primary keys, sent under the
		// invAttachEquipment request.
		final CrudOperation crudoperation = new CrudOperation(null, 2, "Unit", inOutFieldChanges, null);
		request.addCrudOperation(crudoperation);

		return CrudDelegate.executeBizRequest(request, "invAttachEquipment");
	}

	/**
	 * The attach form's fields as the attach API reads them (also for the desktop attached-equipment table's attach form).
	 */
	@NotNull
	public static FieldChanges mapAttachFields(final FieldChanges inOutFieldChanges) {
		// When a generated role is given but no non-primary role, the generated role's value is moved to the non-primary role.
		if (inOutFieldChanges.hasFieldChange(InventoryBizMetafield.UE_GENERATED_ROLE)
				&& !inOutFieldChanges.hasFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE)){
			inOutFieldChanges.setFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE,inOutFieldChanges.getFieldChange(InventoryBizMetafield.UE_GENERATED_ROLE).getNewValue());
			// Removed so only the non-primary role is submitted, not both fields.
			inOutFieldChanges.removeFieldChange(InventoryBizMetafield.UE_GENERATED_ROLE);
		}
		// The form names the equipment by the primary equipment id; the attach API reads it as the unit's equipment id.
		if (inOutFieldChanges.hasFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL)) {
			inOutFieldChanges.setFieldChange(UnitField.UNIT_EQ_ID_FULL, inOutFieldChanges.getFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL).getNewValue());
			inOutFieldChanges.removeFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
		}
		return inOutFieldChanges;
	}
}
