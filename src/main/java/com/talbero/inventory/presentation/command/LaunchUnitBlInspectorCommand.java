/*
 * Opens the bill of lading inspector as a non-modal dialog for the bill chosen in a unit's bill of
 * lading table. The visit key and the selected row come from the table manager passed under
 * sourceTableSharedUiManager. The first selected row's bill number, and its line operator if
 * present, are used to look up the bill's key through invFindBillOfLadingGkey. The dialog opens on
 * that one key.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.UnitBillOfLadingUiTableManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the BlInspector form.
 */
public class LaunchUnitBlInspectorCommand extends AbstractBaseCommand {
	public static final String BEAN_ID = "launchUnitGoodsBlCommand";

	public Object execute(@Nullable Map<String, Object> inArguments) {
		getSourceAsArray();

		// The arguments must hold a UnitBillOfLadingUiTableManager under
		// sourceTableSharedUiManager; its source primary key is the unit facility visit key.
		Serializable ufvGkey = ((UnitBillOfLadingUiTableManager) inArguments
				.get("sourceTableSharedUiManager")).getSourcePrimaryKey();

		String selectedBLNbr = null;
		String lineOperator = null;

		List<ValueHolder> currentSelection = ((UnitBillOfLadingUiTableManager) inArguments
				.get("sourceTableSharedUiManager")).getCurrentSelection();
		// Only the first selected row counts. With no selection, both values stay null and the
		// dialog is given a null key.
		if (currentSelection != null && currentSelection.size() > 0) {
			ValueHolder vo = currentSelection.get(0);
			selectedBLNbr = (String) vo.getFieldValue(InventoryBizMetafield.BILL_OF_LADING_NBR);
			if (vo.isFieldPresent(InventoryBizMetafield.BILL_OF_LADING_LINE_OPERATOR_ID)) {
				lineOperator = (String) vo.getFieldValue(InventoryBizMetafield.BILL_OF_LADING_LINE_OPERATOR_ID);
			}
		}
		final VariformUiCommand command = new VariformUiCommand("BILL_OF_LADING_INSPECTOR");
		command.setAttribute("destination", DestinationEnum.DIALOG);
		command.setAttribute("modalDialog", false);
		command.execute((String) inArguments.get("entityname"), new Serializable[]{getBlGkey(ufvGkey, selectedBLNbr, lineOperator)});

		return null;
	}

	/**
	 * Returns null without a server call when no bill number was selected; the line operator may
	 * be null and is sent as is.
	 */
	private Serializable getBlGkey(final Serializable inUfvGkey, final String inSelectedBLNbr, final String inLineOperator) {
		Serializable blGkey = null;
		Serializable unitGkey = (Serializable) FrameworkPresentationUtils
				.getEntityFieldValue("UnitFacilityVisit", inUfvGkey, UnitField.UFV_UNIT_GKEY);
		if (inSelectedBLNbr != null) {
			final BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
			req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), inUfvGkey);
			req.setParameter(InventoryBizMetafield.BILL_OF_LADING_NBR.getFieldId(), inSelectedBLNbr);
			req.setParameter(InventoryBizMetafield.BILL_OF_LADING_LINE_OPERATOR_ID.getFieldId(), inLineOperator);
			final BizResponse res = CrudDelegate.executeBizRequest(req, "invFindBillOfLadingGkey");
			blGkey = (Serializable) res.getReturnValue();
		}
		return blGkey == null ? null : blGkey;
	}
}
