/*
 * Depends on the form controller being an EventEffectFormController, which supplies the
 * update-field widgets, the break-bulk flag and fallback primary keys. submit adds mutated fields,
 * the primary key and the event flex fields to the form's changes, in that order, then sends one
 * CrudOperation on UnitFacilityVisit keyed by that gkey.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.presentation.controller.EventEffectFormController;
import com.talbero.services.ServicesBizMetafield;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Submits the stuff form for a unit, passing the values of the controller's update-field
 * widgets as mutated fields, and uses the break-bulk stuff API when the controller
 * reports a break-bulk unit.
 *
 */
public class StuffUnitFormCommand extends SubmitFormCommand {


	public StuffUnitFormCommand() {
		super();
	}

	@NotNull
	public BizResponse submit(final String inEntityName, Serializable inEntityGkey, final FieldChanges inOutFieldChanges) {
		// The cast throws ClassCastException when the form uses any other controller type.
		EventEffectFormController sourceController = (EventEffectFormController) getFormController();
		List<ICarinaWidget> updateFieldWidgets = sourceController.getUpdateFieldWidgets();
		boolean isBreakBulk = sourceController.isBreakBulk();

		if (updateFieldWidgets != null && !updateFieldWidgets.isEmpty()) {
			// Maps each widget's metafield id to its value; if two widgets share an id, the later
			// value wins. With no widgets, no mutated-fields entry is added at all.
			Map updateFields = new HashMap();
			for (ICarinaWidget widget : updateFieldWidgets) {
				updateFields.put(widget.getMetafieldId(), widget.getValue());
			}

			inOutFieldChanges.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, updateFields);
		}

		// Fall back to the controller's first primary key
		if (inEntityGkey == null && sourceController.getPrimaryKeys() != null && sourceController.getPrimaryKeys().length > 0) {
			// If neither the gkey nor the controller supplies a key, PRIMARY_KEY is set to null
			// and the operation carries a one-element array holding null.
			inEntityGkey = sourceController.getPrimaryKeys()[0];
		}

		inOutFieldChanges.setFieldChange(MetafieldId.PRIMARY_KEY, inEntityGkey);

		// event flex fields
		Map eventFlexFields = ArgoUtils.getEventFlexFields(inOutFieldChanges);
		inOutFieldChanges.setFieldChange(ServicesBizMetafield.EVENT_FLEX_FIELDS, eventFlexFields);

		BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
		CrudOperation crud = new CrudOperation(null, 4, "UnitFacilityVisit", inOutFieldChanges, new Serializable[]{inEntityGkey});
		request.addCrudOperation(crud);

		// The break-bulk flag is read from the controller at submit time and only selects which
		// API runs the same request.
		String apiName = isBreakBulk ? "invStuffBreakbulk" : "invStuffUnit";
		return CrudDelegate.executeBizRequest(request, apiName);
	}
}
