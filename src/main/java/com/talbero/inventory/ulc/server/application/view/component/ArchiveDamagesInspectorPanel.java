/*
 * Inspector panel showing an archived unit's damage items in child table INVA008, whose master is
 * the damages record linked to that unit. The damages gkey can be passed in. When it is not, it is
 * looked up from the unit when the master key is attached, and the child rows are linked to it
 * through AR_DMGITEM_DMGS.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class ArchiveDamagesInspectorPanel extends AbstractChildTableViewInspectorPanel {

	/**
	 * Construct with the damages primary key already known.
	 *
	 * @param inUeGkey
	 * @param inDmgsGkey
	 */
	public ArchiveDamagesInspectorPanel(Serializable inUeGkey, Serializable inDmgsGkey) {
		// Delegates first, so the child table controller is built before the known damages gkey is
		// stored.
		this(inUeGkey);
		_dmgsGkey = inDmgsGkey;
	}

	/**
	 * Constructor
	 * @param inUeGkey
	 */
	public ArchiveDamagesInspectorPanel(Serializable inUeGkey) {
		super(inUeGkey, null,
			  new ArgoDefaultVariformChildTableViewController("INVA008", null, InventoryArchiveField.AR_DMGITEM_DMGS));
	}
	
	@NotNull
    public ISecurableObject getSecuredObject() {
        // Whether this panel may be seen is governed by the VIEW permission on the INVA008 table
        // variform.
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "INVA008");        
    }


	@Override
	protected void attachMasterPrimaryKey() {

		// Looks the gkey up from the ArchiveUnit only when none was supplied, and the result is
		// kept, so later calls reuse it instead of querying again.
		if (_dmgsGkey == null) {
			_dmgsGkey = (Serializable) ViewHelper.getEntityFieldValue("ArchiveUnit", getPrimaryKey(), InventoryArchiveField.AR_UNIT_EQS_DAMAGES);
		}

		// Set even when the gkey is still null, so the child table always receives the current
		// master key.
		getChildTableViewController().setMasterPrimaryKey(_dmgsGkey);

		// When the unit is known but has no damages record, the child table is disabled.
		if (_dmgsGkey == null && getPrimaryKey() != null) {
			ITableViewController childTableView = (ITableViewController) this.getChildTableViewController();
			childTableView.getTableView().setEnabled(false);       

		}
	}

	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_DAMAGE);
	}
	private Serializable _dmgsGkey;
}
