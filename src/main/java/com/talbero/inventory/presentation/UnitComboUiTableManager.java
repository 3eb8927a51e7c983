/*
 * Lists the units tied to a unit facility visit whose key is read from the parent command's
 * "source" list, and replaces the table's delete action with a detach flow. Both paths use
 * getUnitComboValue, which resolves the visit's unit key and unit-combo key with one entity
 * lookup. A visit with a combo shows every unit in that combo; a visit without one shows only its
 * own unit. In both cases, units without equipment are left out. The detach submitter sends one
 * request per selected row to the handler mapped as "invDetachEquipment", passing the visit's unit
 * key each time.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.controller.AttachEqDeleteRefreshQueryUiProcessor;
import com.talbero.inventory.presentation.controller.IAttachEqTableViewReplaceQueryController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnitComboUiTableManager extends DefaultSharedUiTableManager {

	@Override
	public DataQuery createQuery() {
		DomainQuery query = (DomainQuery)super.createQuery();

		UnitComboValue ucValue = getUnitComboValue();
		// Example: a visit whose unit key is 42 and whose combo key is null matches units with no
		// combo and key 42.
		if (ucValue._unitComboGkey == null) {
			// The UFV doesn't have a unit-combo
			// - get units related to this unit directly
			PredicateIntf unitComboIsNull = PredicateFactory.isNull(UnitField.UNIT_COMBO);
			PredicateIntf unitEq = PredicateFactory.eq(UnitField.UNIT_GKEY, ucValue._unitGkey);
			query.addDqPredicate(PredicateFactory.conjunction()
					.add(unitComboIsNull).add(unitEq));
		} else {
			query.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMBO,
					ucValue._unitComboGkey));
		}
		// Added after either branch, so rows without equipment are dropped in both the combo and
		// the single-unit case.
		query.addDqPredicate(PredicateFactory.isNotNull(UnitField.UNIT_EQUIPMENT));
		return query;
	}

	/**
	 * Wires three objects together: the submitter goes into a DeleteFormDataCommand, which goes
	 * into the ShowDeleteFormCommand that is returned. The form keeps its delete mechanics but
	 * shows the detach prompt and title.
	 */
	protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {

		ShowDeleteFormCommand showDelFrmCmd = new ShowDeleteFormCommand(inFormId);
		showDelFrmCmd.setPromptMessage(InventoryPropertyKeys.PROMPT__DETACH_ITEMS);
		showDelFrmCmd.setTitleMessage(InventoryPropertyKeys.LABEL_ACTION_DETACH);

		DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {

			public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
				RequestContext requestContext = PresentationContextUtils.getRequestContext();
				UserContext userContext = requestContext.getUserContext();

				List responses = new ArrayList();

				// Sends one BizRequest per selected key, so the returned array has one response
				// per key, in key order; an empty key array returns an empty array.
				for (int i = 0; i < inPrimaryKeys.length; i++) {
					Serializable primaryKey = inPrimaryKeys[i];
					//delete one at a time.
					BizRequest request = new BizRequest(userContext);
					// The unit key is looked up again from the visit on each pass, not captured
					// when the command is built.
					request.setParameter(InventoryField.UNIT_GKEY.getFieldId(), getUnitComboValue()._unitGkey);
					ApiMapping mapping = ApiMappings.getApiMapping("invDetachEquipment");
					// The request's update target is the handler class and method registered under
					// that mapping name.
					request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());					
					CrudOperation crudOperation =
							new CrudOperation(null, 3, inEntityName, null, new Serializable[]{primaryKey});

					request.addCrudOperation(crudOperation);
					responses.add(CrudDelegate.processBizRequest(request));
				}

				BizResponse[] responsesArray = (BizResponse[])responses.toArray(new BizResponse[responses.size()]);

				return responsesArray;
			}
		};

		DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
		deleteCommand.setSubmitter(deleteSubmitter);
		showDelFrmCmd.setDeleteCommand(deleteCommand);

		ITableController tableController = getTableController();
		// Only controllers of this interface get the processor that runs after a delete. It wraps
		// the delete command's current processor instead of replacing it, and other controllers
		// keep the default.
		if (tableController instanceof IAttachEqTableViewReplaceQueryController) {					
			//Set the controller that needs to be used after delete
			deleteCommand.setDeleteUiProcessor(new AttachEqDeleteRefreshQueryUiProcessor(
					deleteCommand.getDeleteUiProcessor(),
					(IAttachEqTableViewReplaceQueryController)tableController));
		}

		return showDelFrmCmd;
	}

	/**
	 * Needs a parent VariformUiCommand whose "source" list has at least one element; the first
	 * element is taken as the visit key.
	 */
	private Serializable getUfvGkey() {
		List<Serializable> gkeys = new ArrayList<Serializable>();
		Object parent = this.getAttribute("parent");
		if (parent != null && parent instanceof VariformUiCommand) {
			VariformUiCommand parentCommand = (VariformUiCommand) parent;
			gkeys = (List<Serializable>)parentCommand.getAttribute("source");
		}
		return gkeys.get(0);
	}

	/**
	 * Reads both fields in UC_FIELDS from the UnitFacilityVisit in one call and copies them into a
	 * fresh holder on each call.
	 */
	private UnitComboValue getUnitComboValue() {
		ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", getUfvGkey(), UC_FIELDS, false);
		UnitComboValue ucValue = new UnitComboValue();
		ucValue._unitGkey = vao.getFieldLong(UnitField.UFV_UNIT_GKEY);
		ucValue._unitComboGkey = vao.getFieldLong(UnitField.UFV_UNIT_COMBO_GKEY);
		return ucValue;
	}

	/**
	 * Carries the visit's unit key and unit-combo key; a null combo key selects the single-unit
	 * branch of createQuery.
	 */
	private class UnitComboValue {

		Serializable _unitGkey;
		Serializable _unitComboGkey;
	}

	/**
	 * Changes to Unit also mark this table as affected, besides whatever the superclass reports.
	 */
	@Override
	public boolean isAffectedByEntity(String inEntityName) {
		if ("Unit".equals(inEntityName)) {
			return true;
		}
		return super.isAffectedByEntity(inEntityName);
	}

	/**
	 * The two visit fields getUnitComboValue reads: the unit key and the unit-combo key.
	 */
	private static final MetafieldIdList UC_FIELDS = new MetafieldIdList(new MetafieldId[]{
	UnitField.UFV_UNIT_GKEY,
	UnitField.UFV_UNIT_COMBO_GKEY,});

}
