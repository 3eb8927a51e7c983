/*
 * Drives a unit-digits form that works against the UnitFacilityVisit entity. getEntityName maps a
 * requested "Unit" entity to "UnitFacilityVisit", and configure passes that name and the entity
 * gkey to setPreSelectedUnit, which derives the selected unit id. initForm builds an Inspect
 * button, configureButtonPane puts it in the left button pane, and its listener opens a non-modal
 * unit inspector on _ufvKey. updateModels broadcasts an update of a UnitFacilityVisit to the UI
 * event managers, and isBookingField and retainFieldValue tell callers which fields keep their
 * values on reset.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.AbstractShowUnitDigitsFormController;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormButtonPlacementEnum;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.ulc.server.application.event.EntityUiEvent;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Provides UFV Entity, and UI widget access to Show Unit Digits forms.
 *
 */
@SuppressWarnings("serial")
public abstract class DefaultShowUnitDigitsFormController extends AbstractShowUnitDigitsFormController {

	/**
	 * Entity name last passed to setPreSelectedUnit, or the raw entityname that getEntityName
	 * found on the parent command, before any Unit-to-UnitFacilityVisit mapping.
	 */
	private String _selectedEntityName;
	/**
	 * Key last passed to setPreSelectedUnit; together with _selectedEntityName it decides how
	 * _selectedUnitId is looked up.
	 */
	private Serializable _selectedPrimaryKey;
	protected String _selectedUnitId;
	/**
	 * Key handed to the unit inspector when the Inspect button is clicked; it is read at click
	 * time, so its value at that moment is what gets used.
	 */
	protected Serializable _ufvKey;
	protected CarinaButton _inspectButton;

	/**
	 * Constructor
	 */
	public DefaultShowUnitDigitsFormController() {
	}

	/**
	 * Constructor
	 *
	 * @param inRequestContext  RequestContext
	 * @param inPresentationHelper IPresentationHelper
	 */
	public DefaultShowUnitDigitsFormController(@NotNull RequestContext inRequestContext, @NotNull IPresentationHelper inPresentationHelper) {
		super(inRequestContext, inPresentationHelper);
	}

	@Override
	public boolean initForm() {
		// configure and configureButtonPane skip the button while this field is null, so it has to
		// be built before they run.
		_inspectButton = PresentationViewHelper.createButton(null, FrameworkIcons.INSPECT_16x16_NORMAL);
		_inspectButton.setName("inspect");
		_inspectButton.setTabindex(-1);
		_inspectButton.setToolTipText(PresentationContextUtils.getRequestContext().getMessageTranslator().getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_BUTTON_TIP));
		return super.initForm();
	}

	/**
	 * Get the base entity gkey, resolved through the UFV's unit gkey when the entity is a unit.
	 */
	@Override
	public Serializable getEntityGkey() {
		Serializable entityGkey = super.getEntityGkey();
		if (entityGkey != null && "Unit".equals(getEntityName())) {
			entityGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
			                                                                           entityGkey, UnitField.UFV_UNIT_GKEY);
		}
		return entityGkey;
	}

	/**
	 * Override to determine if we have a local base entity type behind us calling our variforms.
	 * If this request params contains entityname is a Unit, then we pose as UFV. This case the biz will also pose as UFV.
	 *
	 * @return entity name
	 */
	@Override
	public String getEntityName() {
		String entityName = null;
		// A parent VariformUiCommand takes priority as the source of the entity name; the
		// superclass name is used only when the parent carries no entityname attribute.
		Object parent = getAttribute("parent");
		if (parent != null && parent instanceof VariformUiCommand) {
			VariformUiCommand parentCmd = (VariformUiCommand) parent;
			entityName = (String) parentCmd.getAttribute("entityname");
		}
		if (entityName == null) {
			entityName = super.getEntityName();
		} else {
			// Only a name taken from the parent command is recorded; the superclass fallback
			// leaves _selectedEntityName as it was.
			_selectedEntityName = entityName;
		}
		// Example: a parent entityname of "Unit" is stored as "Unit" in _selectedEntityName but
		// returned as "UnitFacilityVisit", so the variforms work on the visit; any other name, or
		// null, is returned unchanged.
		return "Unit".equals(entityName) ? "UnitFacilityVisit" : entityName;
	}

	/**
	 * Override to get a unit gkey.
	 *
	 * @return primary keys
	 */
	@Override
	public Serializable[] getPrimaryKeys() {
		Serializable[] primaryKeys = super.getPrimaryKeys();
		if (primaryKeys != null && primaryKeys.length > 0 && "Unit".equals(getEntityName())) {
			Serializable[] unitGkeys = new Serializable[primaryKeys.length];
			for (int i = 0; i < primaryKeys.length; i++) {
				unitGkeys[i] = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
				                                                                             primaryKeys[i], UnitField.UFV_UNIT_GKEY);
			}
		}
		// Returns a new array copied from the superclass keys through ArrayUtils.clone, so callers
		// can change it without touching the superclass array; a null array stays null.
		return (Serializable[]) ArrayUtils.clone(primaryKeys);
	}

	/**
	 * Prepare button listeners
	 */
	@Override
    protected void configure() {
        super.configure();

        if (getInspectButton() != null) {
            // Starts disabled; this class never calls setEnabled(true), so enabling the button is
            // left to subclasses or callers.
            getInspectButton().setEnabled(false);
            getInspectButton().addListener(new AbstractCarinaEventListener() {
                protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                    // Opens the INSPECTOR_UNIT variform as a non-modal dialog on the
                    // UnitFacilityVisit keyed by _ufvKey.
                    VariformUiCommand command = new VariformUiCommand("INSPECTOR_UNIT");
                    command.setAttribute("destination", DestinationEnum.DIALOG);
                    command.setAttribute("modalDialog", false);
                    command.execute("UnitFacilityVisit", new Serializable[]{_ufvKey});
                }
            });
        }
		// getEntityName() is evaluated first and already maps "Unit" to "UnitFacilityVisit"; this
		// call then overwrites any _selectedEntityName that getEntityName() recorded.
		setPreSelectedUnit(getEntityName(), getEntityGkey());
    }

	/**
	 * Render extra buttons
	 */
	@Override
    protected void configureButtonPane() {
	    super.configureButtonPane();
	    if (getInspectButton() != null) {
	        // Placed in the left pane under the INV_INSPECT_UFV action; with no button, nothing is
	        // added.
	        getFormButtonView().addButton(ArgoUserActions.INV_INSPECT_UFV, getInspectButton(), FormButtonPlacementEnum.LEFT_PANE);
        }
    }

	public abstract ISubmitFormCommand getCreateUpdateDataCommand();
	
	/**
	 * Stores both values, then derives _selectedUnitId. A null key gives null, a UnitFacilityVisit
	 * key reads UFV_UNIT_ID, and a Unit key reads UE_EQ_ID_FULL. Any other entity name keeps the
	 * previous unit id.
	 */
	public void setPreSelectedUnit(String inSelectedEntityName, Serializable inSelectedPrimaryKey) {
		_selectedEntityName = inSelectedEntityName;
		_selectedPrimaryKey = inSelectedPrimaryKey;
		if (_selectedPrimaryKey == null) {
			_selectedUnitId = null;
		} else if ("UnitFacilityVisit".equals(_selectedEntityName)) {
			_selectedUnitId = (String) FrameworkPresentationUtils.getEntityFieldValue(_selectedEntityName, _selectedPrimaryKey, UnitField.UFV_UNIT_ID);
		} else if ("Unit".equals(_selectedEntityName)) {
			_selectedUnitId = (String) FrameworkPresentationUtils.getEntityFieldValue(_selectedEntityName, _selectedPrimaryKey, UnitField.UE_EQ_ID_FULL);
		}
	}

	/**
	 * Treats the first form widget as the unit id field; an empty widget array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ICarinaWidget getUnitIdWidget() {
		ICarinaWidget[] formWidgets = getFormWidgets();
		return formWidgets[0];
	}

	/**
	 * Also updates the carina models for good measure, basically performing default form processing.
	 * When we have a new UFV, we want to make sure everyone that is listening for Unit/UFV UI events knows about this change.
	 *
	 * @param inPrimaryKey serializable primary key
	 */
	public void updateModels(Serializable inPrimaryKey) {
		// Does nothing for a null key or when there is no UI event manager. The Carina manager is
		// optional, so only the EntityUiEvent may be sent. Both events announce an UPDATE of the
		// one UnitFacilityVisit key.
		if (inPrimaryKey != null && getUiEventManager() != null) {
			EntityUiEvent entityEvent = new EntityUiEvent(this, FrameworkUserActions.UPDATE, "UnitFacilityVisit",
					new Serializable[]{inPrimaryKey});
			getUiEventManager().publishEvent(entityEvent);
			CarinaEntityUIEvent carinaEntityUIEvent = new CarinaEntityUIEvent(this, FrameworkUserActions.UPDATE, "UnitFacilityVisit",
					new Serializable[]{inPrimaryKey});
			if (getCarinaUiEventManager() != null) {
				getCarinaUiEventManager().publishEvent(carinaEntityUIEvent);
			}
		}
	}
	
	/**
	 * Builds a new list on each call; these are the booking-related fields that isBookingField
	 * checks against.
	 */
	private MetafieldIdList getBookingPrepopulateFields() {
		return new MetafieldIdList(new MetafieldId[]{
			InventoryBizMetafield.STOW_KEEP_ORDER_POPULATED,
			InventoryBizMetafield.BKG_AND_ERO,
			UnitField.UNIT_LINE_OPERATOR,
			UnitField.UNIT_CATEGORY,
			UnitField.UNIT_FREIGHT_KIND,
			UnitField.UNIT_RTG_POL,
			UnitField.UNIT_RTG_POD1,
			InventoryBizMetafield.EQO_ITEM,
			UnitField.UNIT_GOODS_AND_CTR_WT_KG,
			InventoryBizMetafield.ERO_NBR
		});
	}
	
	public boolean isBookingField(final MetafieldId inMetafieldId) {
		MetafieldIdList bkgFields = getBookingPrepopulateFields();
		return (bkgFields.contains(inMetafieldId));
	}

	/**
	* Check the metafield for which field need to be reset
	* No need to reset equipment size&type
	* @param inMetafieldId
	* @return true if not intended a reset, otherwise false.
	*/
	public boolean retainFieldValue(final MetafieldId inMetafieldId) {
		// The primary equipment type is always kept; any other field is kept only if it is a
		// booking field, so UNIT_FREIGHT_KIND gives true and a field outside that list gives
		// false.
		if (UnitField.UNIT_PRIMARY_EQTYPE.equals(inMetafieldId)) {
			return true;
		}
		return isBookingField(inMetafieldId);

    }

	public String getSelectedUnitId() {
		return _selectedUnitId;
	}

	public CarinaButton getInspectButton() {
		return _inspectButton;
	}

	public Serializable getUfvKey() {
		return _ufvKey;
	}

	public String getSelectedEntityName() {
		return _selectedEntityName;
	}

	public Serializable getSelectedPrimaryKey() {
		return _selectedPrimaryKey;
	}
}
