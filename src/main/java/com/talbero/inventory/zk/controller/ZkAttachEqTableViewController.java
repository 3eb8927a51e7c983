/*
 * Sets up the attach-equipment table: replaceQuery swaps the table model's base query for a fresh
 * one from the table's shared UI manager. doAfterCompose first looks up the freight kind of the
 * first source unit facility visit, restricts creation for BBK, and only then hands off to the
 * superclass composition.
 */
package com.talbero.inventory.zk.controller;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.zk.controller.ArgoDefaultTableController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.controller.IAttachEqTableViewReplaceQueryController;

import java.io.Serializable;
import java.util.List;

import org.zkoss.zk.ui.Component;

public class ZkAttachEqTableViewController extends ArgoDefaultTableController implements IAttachEqTableViewReplaceQueryController {

	/**
	 * Builds a new query through the table's shared UI manager and installs it as the model's base
	 * query; assumes the model is a ZPrimaryKeyQueryTableModel, otherwise the cast throws.
	 */
	@Override
	public void replaceQuery() {
		ZPrimaryKeyQueryTableModel ztablemodel = (ZPrimaryKeyQueryTableModel) getTable().getModel();
		ztablemodel.replaceBaseQuery(getTable().getSharedUiManager().createQuery());
	}

	@Override
	public void doAfterCompose(Component inComp) {
		// The "source" attribute holds primary keys; only the first is used, so with keys [k1, k2]
		// only k1's freight kind is checked, and a null or empty list skips the check entirely.
		List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
		Serializable ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
		if (ufvGkey != null) {
			FreightKindEnum freightKind = (FreightKindEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_FREIGHT_KIND);
			// Comparing from the enum constant means a null freight kind just fails the test
			// instead of throwing.
			if (FreightKindEnum.BBK.equals(freightKind)) {
				getTable().getAddButton().setDisabled(true);
				((IBaseCommand) getTable().getContextMenu().get(FrameworkUserActions.CREATE.getName())).setAttribute("enable", "oneSource");
			}
		}
		// The add button and create command are adjusted before the superclass compose runs, so
		// that setup sees the restricted state.
		super.doAfterCompose(inComp);
	}
}
