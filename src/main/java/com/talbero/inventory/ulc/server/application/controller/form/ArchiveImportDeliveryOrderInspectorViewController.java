/*
 * Shows a read-only inspector for one archived import delivery order, identified by the gkey
 * passed to the constructor. defineFields lists the metafields to load, obtainFreshValues reads
 * them into _values and pushes the order's flex fields into every sub panel, and fillPanes lays
 * out an icon pane (pane 0) and a details pane (pane 1). getTitle, fillPanes and
 * configureInspectorView all read _values, so they rely on obtainFreshValues having filled it. The
 * actions button is disabled and the toolbar stripped from the header, leaving the inspector
 * without actions.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveImportDeliveryOrderUnitsInspectorPanel;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Archive Import Delivery Order pane inspector controller
 *
 */
public class ArchiveImportDeliveryOrderInspectorViewController extends AbstractArgoInspectorViewController {

	public ArchiveImportDeliveryOrderInspectorViewController(final Serializable inArIdoGkey) {
		super();
		_arIdoGkey = inArIdoGkey;
		_view = new ArgoInspectorView("INVA020");
	}

	@Nullable
	@Override
	protected String getTitle() {
		// The title is a translated text with the order id filled in as its single argument.
		return ViewHelper.getTranslation(InventoryPropertyKeys.ARCHIVED_IDO_INSPECTOR_SPECIFIC_TITLE,
				new Object[] {_values.getFieldValue(InventoryArchiveField.AR_IDO_ID)});
	}

	@Override
	protected void configureInspectorView() {
		super.configureInspectorView();
		// Walks the component tree built by super.configureInspectorView: the first child of the
		// root border pane, then that pane's first child, a box pane whose third child is removed.
		// Each cast and index relies on that exact layout, so a change there gives a
		// ClassCastException or an index error.
		ULCBorderLayoutPane pane = (ULCBorderLayoutPane) _view.getComponent();
		ULCComponent [] components = pane.getComponents();
		ULCBorderLayoutPane upperPaneComponents = (ULCBorderLayoutPane)components[NORTH];
		ULCComponent [] upperPane = upperPaneComponents.getComponents();
		ULCBoxPane northComponent = (ULCBoxPane) upperPane[NORTH];
		ULCComponent rightComponent = northComponent.getComponents()[2];

		// Toolbar should not be added as action menu button is disabled.
		northComponent.remove(rightComponent);
		// If the order id is null, String.valueOf puts the text "null" on the clipboard.
		this.setClipboardCopyString(String.valueOf(_values.getFieldValue(InventoryArchiveField.AR_IDO_ID)));
	}

	@Override
	protected void defineFields() {

		// COMPLEX_ID is added so the complex's id, reached through the complex reference, is
		// loaded with the order's own fields for the details pane.
		_fields = new MetafieldIdList();
		_fields.add(InventoryArchiveField.AR_IDO_ID);
		_fields.add(InventoryArchiveField.AR_IDO_LINE_ID);
		_fields.add(InventoryArchiveField.AR_IDO_IB_CV_ID);
		_fields.add(InventoryArchiveField.AR_IDO_IB_CV_GKEY);
		_fields.add(InventoryArchiveField.AR_IDO_DOC_PROVIDED_BY);
		_fields.add(InventoryArchiveField.AR_IDO_DOC_PROVIDED_DATE);
		_fields.add(InventoryArchiveField.AR_IDO_IS_DOC_PROVIDED);
		_fields.add(InventoryArchiveField.AR_IDO_OB_CARRIER_OPERATOR_ID);
		_fields.add(InventoryArchiveField.AR_IDO_EXPIRY_DATE);
		_fields.add(InventoryArchiveField.AR_IDO_ISSUE_DATE);
		_fields.add(InventoryArchiveField.AR_IDO_ORIGINAL_GKEY);
		_fields.add(InventoryArchiveField.AR_IDO_RETURN_TO_LOCATION);
		_fields.add(InventoryArchiveField.AR_IDO_COMPLEX);
		_fields.add(COMPLEX_ID);
	}

	@Override
	protected void fillPanes() {
		fillIdoIconPane();
		fillDetailsPane();
	}

	@Override
	protected void createSubPanels() {
		addSubPanel(new ArchiveImportDeliveryOrderUnitsInspectorPanel(_arIdoGkey));
	}

	@Override
	protected void obtainFreshValues() {
		// Values are loaded again on each call, so the panes and the title show the data as it was
		// at the last refresh.
		_values = ViewHelper.getEntityFieldValues("ArchiveImportDeliveryOrder", _arIdoGkey, _fields, false);
		ValueHolder flexFields = getAllFlexFieldsFromDB();
		// With a null gkey no flex fields are read and the sub panels keep whatever flex values
		// they already had.
		if (flexFields != null) {
			for (Object subPanel : _subPanels) {
				// Every entry in _subPanels is cast, so only AbstractInspectorPanel instances may
				// be added there.
				AbstractInspectorPanel subpane = (AbstractInspectorPanel) subPanel;
				subpane.refreshFlexFields(flexFields);
			}
		}
	}

	@Override
	protected void createActionsMenuItems() {
		// Disabling the button pairs with the toolbar removal in configureInspectorView, so the
		// inspector offers no actions.
		_view.getActionsButton().setEnabled(false);
	}


	@Nullable
	private ValueHolder getAllFlexFieldsFromDB() {
		if (_arIdoGkey == null) {
			return null;
		}
		ValueObject flexFields = getFlexFields("INVA002", "ArchiveImportDeliveryOrder", _arIdoGkey);
		// The primary key entry is removed from the flex-field values before they are handed to
		// the sub panels.
		flexFields.unsetFieldValue(MetafieldId.PRIMARY_KEY);
		return flexFields;
	}

	private void fillDetailsPane() {
		_view.setPaneTitle(1, InventoryPropertyKeys.IDO_DETAILS);
		_view.addFieldToPane(1, COMPLEX_ID, _values, true);
		_view.addFieldToPane(1, InventoryArchiveField.AR_IDO_LINE_ID, _values, true);
		_view.addFieldToPane(1, InventoryArchiveField.AR_IDO_ISSUE_DATE, _values, true);
		_view.addFieldToPane(1, InventoryArchiveField.AR_IDO_IS_DOC_PROVIDED, _values, true);
		_view.addFieldToPane(1, InventoryArchiveField.AR_IDO_EXPIRY_DATE, _values, true);
		_view.addFieldToPane(1, InventoryArchiveField.AR_IDO_RETURN_TO_LOCATION, _values, true);
		_view.addFieldToPane(1, InventoryArchiveField.AR_IDO_IB_CV_ID, _values, true);
		// Flex fields of the unit field group are appended after the fixed fields, and the filler
		// row below comes last.
		_view.addFlexFieldsByGroup("INVA002", "ArchiveImportDeliveryOrder", _arIdoGkey,
								   1, ArgoPropertyKeys.FIELD_GROUP_UNIT);
		_view.addFillerRow(1);
	}

	private void fillIdoIconPane() {
		ULCIcon icon = ArgoIcons.EQUIPMENT_ORDER_87x53_NORMAL.getIcon();
		ULCLabel iconLabel = new ULCLabel(icon);
		PropertyKey key = InventoryPropertyKeys.ARCHIVED_IDO_IMG_PANE_TITLE;

		_view.setPaneTitle(0, key);
		_view.addComponent(0, 2,
						   ULCBoxPane.BOX_CENTER_TOP, iconLabel);
		_view.addFieldToPane(0, InventoryArchiveField.AR_IDO_ID, _values, true);
	}

	/**
	 * Used as an index into component arrays (first child), not as a border layout position.
	 */
	public final static int NORTH = 0;
	private static MetafieldId COMPLEX_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryArchiveField.AR_IDO_COMPLEX, ArgoField.CPX_ID);
	private MetafieldIdList _fields;
	private ValueObject _values;
	private Serializable _arIdoGkey;
}
