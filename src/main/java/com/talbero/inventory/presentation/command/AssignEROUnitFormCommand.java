/*
 * Opens the variform for assigning a booking to the selected units, INV105 unless another id is
 * given. Before opening it, execute sends the selected unit facility visit keys to the
 * "invValidateUfvsForDefiningBkgNbr" business request. If no severe messages come back and a query
 * result exists, the line operator key, the order-item-not-unique flag and the primary equipment
 * class are read from row 0. These are stored as command attributes. The form opens only when a
 * line operator key was found; otherwise execute returns null without showing it.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This UI command executes when user clicks on unit/card with group icon.
 * If selected units are not validated it happens on (selected units) UFVs level - returns error messages window.
 * If validation passes than it calls variform INV105 to assign booking.
 */
@SuppressWarnings("serial")
public class AssignEROUnitFormCommand extends VariformUiCommand {


	/**
	 * Lets the same validation guard a different variform than the default INV105.
	 */
	public AssignEROUnitFormCommand(@NotNull String inVariformId) {
		super(inVariformId);
	}

	public AssignEROUnitFormCommand() {
		super("INV105");
	}

	@Override
	public Object execute(@Nullable Map<String, Object> inArguments) {// calls bizRequest to validate units for assigning booking and sets some attributes..
		// Validation must run first because it fills _lineGkey and the attributes the variform
		// reads.
		validateUnitsAndSetLineGkey(getSourceAsArray());
		return  _lineGkey != null ? super.execute(inArguments) : null;
	}

	private void validateUnitsAndSetLineGkey(final Serializable[] inPrimaryKeys) {
		// Both fields are reset on every run, so a key left over from an earlier execution cannot
		// open the form.
		_lineGkey = null;
		_lineOrderItemNotUnique = false;
		BizRequest req = new BizRequest(getRequestContext().getUserContext());
		req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), inPrimaryKeys);
		BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateUfvsForDefiningBkgNbr");
		// The result is read only when displayMessagesIfNeeded returns false. When it returns
		// true, the severe messages are shown under the booking-problem title and the form stays
		// closed.
		if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
			QueryResult result = response.getQueryResult();
			if (result != null) {
				// Only the first row is read; its values stand for the whole selection.
				_lineGkey = (Serializable)result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
				Boolean notUnique = (Boolean)result.getValue(0, ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
				// A null flag keeps the false set above rather than storing null.
				if (null != notUnique){
					_lineOrderItemNotUnique = notUnique;
				}
				_eqClass = (EquipClassEnum)result.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);

				// The attributes are set even when the line operator key is null, but in that case
				// execute does not open the form.
				setAttribute(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(),_lineGkey);
				setAttribute(UnitField.UFV_PRIMARY_EQ_CLASS.getFieldId(),_eqClass);
				setAttribute(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE.getFieldId(),_lineOrderItemNotUnique);
			}
		}
	}

	/**
	 * Filled from row 0 of the validation result; these fields only carry values from validation
	 * to the attributes.
	 */
	private EquipClassEnum  _eqClass;
	private Serializable _lineGkey;
	private Boolean _lineOrderItemNotUnique;
	public final static String BEAN_ID = "assignEROUnitFormCommand";

}
