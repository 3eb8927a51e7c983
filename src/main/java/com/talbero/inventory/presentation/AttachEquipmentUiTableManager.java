package com.talbero.inventory.presentation;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.form.ApiNameDeleteSubmitter;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * additional methods  overridden from DefaultSharedUiTableManager.
 *
 */
@SuppressWarnings("deprecated")
@Deprecated
public class AttachEquipmentUiTableManager extends DefaultSharedUiTableManager {

	/**
	 * Overridden to disable the VIEW action.
	 */
	public boolean isGrantedBySecurity(UserAction inAction) {
		// Returning false here suppresses the VIEW action for every user, before any security
		// check; all other actions defer to the superclass.
		if (FrameworkUserActions.VIEW.equals(inAction)) {
			return false;	
		}
		return super.isGrantedBySecurity(inAction);
	}
	
	/**
	 * Overridden to store the equipment class of the first selected unit in the request context
	 * under the equipment role field id.
	 *
	 * @param inSerializableList
	 */
	public void onSelectionChanged(List<Serializable> inSerializableList) {
		// An empty selection leaves the request-context attribute as it was.
		if(inSerializableList.isEmpty()) {
			return;        
		}
		// Every selected key must be a Long, or the cast throws ClassCastException. Only the first
		// key is used afterwards.
		Long[] gkeys = new Long[inSerializableList.size()];
		for(int index = 0; index < inSerializableList.size(); index++) {
			gkeys[index] = (Long) inSerializableList.get(index);
		}
		EquipClassEnum eqClass =
				(EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("Unit", gkeys[0], UnitField.UE_EQUIP_CLASS);
		// A unit with no equipment class leaves any earlier value in the request context in place.
		if (eqClass != null) {
			PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), eqClass);
		}
	}

	/**
	 * Overridden to display only the equipment related to the unit of the parent UFV.
	 */
	public DataQuery createQuery() {
		// Adds to the superclass query instead of replacing it, so its fields and predicates are
		// kept.
		DomainQuery query = (DomainQuery) super.createQuery();
		query.addDqPredicate(PredicateFactory.eq(UnitField.UFV_RELATED_UNIT, getUnitGkey()));	
		return query;
	}

	/**
	 * Builds a delete form that detaches the selected equipment.
	 */
	protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
		// The standard delete form is reused, but the prompt and title say "detach". Submission
		// calls the invDetachEquipment API instead of a plain delete.
		ShowDeleteFormCommand showDelFrmCmd = new ShowDeleteFormCommand(inFormId);
		showDelFrmCmd.setPromptMessage(InventoryPropertyKeys.PROMPT__DETACH_ITEMS);
		showDelFrmCmd.setTitleMessage(InventoryPropertyKeys.LABEL_ACTION_DETACH);
		DeleteFormDataCommand delFrmDataCmd = new DeleteFormDataCommand();
		delFrmDataCmd.setSubmitter(new ApiNameDeleteSubmitter("invDetachEquipment"));
		showDelFrmCmd.setDeleteCommand(delFrmDataCmd);
		return showDelFrmCmd;
	}

	/**
	 * Retrieves the UFV Key from the source of the parent command.
	 *
	 * @return the primary key of the UFV GKey.
	 */
	private Serializable getUfvGkey() {
		// Requires a parent VariformUiCommand whose "source" attribute holds at least one key.
		// With no such parent the empty list makes get(0) throw IndexOutOfBoundsException.
		List<Serializable> gkeys = new ArrayList<Serializable>();
		Object parent = this.getAttribute("parent");
		if (parent != null && parent instanceof VariformUiCommand) {
			VariformUiCommand parentCommand = (VariformUiCommand) parent;
			gkeys = (List) parentCommand.getAttribute("source");
		}
		return gkeys.get(0);
	}

	/**
	 *
	 * @return the primary key of the Unit of the UFV.
	 */
	private Serializable getUnitGkey() {
		// The UFV key is resolved to its unit key, so the table filters on the unit rather than on
		// the visit.
		return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
	}

}
