/*
 * Backs a shared table of reefer records that is limited to one unit. createQuery takes the
 * parent's query and adds an equality predicate on the record's unit. The unit gkey is found in
 * two steps: getUfvGkey resolves a UnitFacilityVisit gkey from this manager's attributes or its
 * parent's, and getUnitGkey reads that visit's unit gkey.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitReeferRecordUiTableManager extends DefaultSharedUiTableManager {

	@Override
	public DataQuery createQuery() {
		// The base query must be a DomainQuery; any other type makes this cast throw
		// ClassCastException.
		DomainQuery query = (DomainQuery) super.createQuery();
		query.addDqPredicate(PredicateFactory.eq(InventoryField.RFREC_UNIT,getUnitGkey()));
		return query;
	}
	
	private Serializable getUfvGkey() {
		Serializable ufvGkey = null;
		// Only the first element of the 'source' list is used; a null or empty list falls through
		// to the parent lookups.
		List<Serializable> gkeys = (List) getAttribute("source");
		ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
		if (ufvGkey == null) {
			Object parent = getAttribute("parent");
			// A VariformUiCommand parent is tested before an IAttributeHolder parent, and
			// whichever matches supplies its 'source' list in place of gkeys.
			if (parent != null && parent instanceof VariformUiCommand) {
				VariformUiCommand parentCommand = (VariformUiCommand) parent;
				gkeys = (List) parentCommand.getAttribute("source");
			} else if (parent != null && parent instanceof IAttributeHolder) {
				IAttributeHolder parentVh = (IAttributeHolder) parent;
				gkeys = (List) parentVh.getAttribute("source");
			} else if (getAttribute("sourceFormController") != null) {
				FormController sourceFormController = (FormController) getAttribute("sourceFormController");
				Serializable entityGkey = sourceFormController.getEntityGkey();
				if (gkeys == null) {
					gkeys = new ArrayList<>();
				}
				gkeys.add(entityGkey);
			}
			ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
			
		}
		return ufvGkey;
		
	}
	private Serializable getUnitGkey(){
		// If no visit gkey was resolved, null is passed as the key to the field lookup.
		return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",getUfvGkey(), UnitField.UFV_UNIT_GKEY);
	}
}
