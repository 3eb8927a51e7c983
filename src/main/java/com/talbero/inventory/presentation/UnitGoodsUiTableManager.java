/*
 * Lists goods declarations for the goods record of the unit on a unit facility visit. The goods
 * key is reached through a chain of lookups: first the parent command's "source" list gives the
 * visit key, then the visit gives the unit key, and the unit gives the goods key.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitGoodsUiTableManager extends DefaultSharedUiTableManager {

	@Override
	public DataQuery createQuery() {

		DomainQuery dataQuery = (DomainQuery)super.createQuery();
		
		// Keeps only declarations whose GDSDECL_GOODS equals the unit's goods key.
		dataQuery.addDqPredicate(PredicateFactory.eq(InventoryField.GDSDECL_GOODS, getGdsGkey()));
		
		return dataQuery;
	}





	/**
	 * Expects the parent command's "source" list to hold the visit key first. Only that element is
	 * used; with no such parent, or a null or empty list, there is no visit and the table lists no goods.
	 */
	private Serializable getUfvGkey() {
		List<Serializable> gkeys = new ArrayList<Serializable>();
		Object parent = this.getAttribute("parent");
		if (parent != null && parent instanceof VariformUiCommand) {
			VariformUiCommand parentCommand = (VariformUiCommand) parent;
			gkeys = (List<Serializable>) parentCommand.getAttribute("source");
		}
		// Returns null both when there is no VariformUiCommand parent and when the source list is
		// null or empty.
		return (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
	}

	/**
	 * Each public getter resolves its chain again from the visit key on every call; nothing is
	 * cached.
	 */
	public Serializable getUnitGkey() {
		return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
	}

	public Serializable getGdsGkey() {
		return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), InventoryField.UNIT_GOODS);
	}

	/**
	 * Follows visit, then unit, then goods, then the goods' hazards field.
	 */
	public Serializable getHazardsGkey() {
		return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("GoodsBase", getGdsGkey(), InventoryField.GDS_HAZARDS);
	}

	public Serializable getEqsGkey() {
		return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_PRIMARY_EQS_GKEY);
	}
}
