package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

/**
 * To determine based on if Unit Freight Kind is BBK,
 * some fields and their values are disabled.
 * Also, the Unit Freight Kind cannot be changed from/to BBK.
 */
public class UnitUpdateDetailsEditorFormController extends ArgoDefaultFormController
{

	private Serializable _ufvGkey;
	private Serializable _unitGkey;
	private boolean      _isBbk;

	private FreightKindEnum _oldFreightKind;

	public UnitUpdateDetailsEditorFormController()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean initForm()
	{
		// "source" holds the selected visit gkeys, and only the first is used. A null or empty
		// list leaves _ufvGkey null, and the unit lookup below still runs with that null key.
		List<Serializable> gkeys = (List<Serializable>) getAttribute("source");

		_ufvGkey = gkeys != null && ! gkeys.isEmpty() ? gkeys.get(0) : null;
		_unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
		                                                                          _ufvGkey, UnitField.UFV_UNIT_GKEY);
		return super.initForm();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configure()
	{
		super.configure();

		// Store current (i.e. old) Freight Kind
		_oldFreightKind = (FreightKindEnum) FrameworkPresentationUtils.getEntityFieldValue("Unit",
		                                                                  _unitGkey, InventoryField.UNIT_FREIGHT_KIND);
		// This is fixed from the stored freight kind at load time. Later edits in the widget never
		// change it.
		_isBbk = FreightKindEnum.BBK.equals(_oldFreightKind);

		// Chassis and accessory each get their own equipment type list, as on Update Physical Status.
		EquipClassEnum eqClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, UnitField.UFV_PRIMARY_EQ_CLASS);
		ICarinaLovWidget eqTypeWidget = (ICarinaLovWidget) getFormWidget(UnitField.UFV_PRIMARY_EQTYPE);
		if (eqTypeWidget != null && (EquipClassEnum.CHASSIS.equals(eqClass) || EquipClassEnum.ACCESSORY.equals(eqClass)))
		{
			eqTypeWidget.setLovKey(EquipClassEnum.CHASSIS.equals(eqClass) ? ArgoLovFactory.CHS_EQUIP_TYPE : ArgoLovFactory.ACRY_EQUIP_TYPE);
		}

		// At the form load time, handle disabling / enabling of fields
		enableDisableFieldsForFreightKind();

		// Create Event listener for Freight Kind field (for changed event)
		createFreightKindListener();
	}

	/**
	 * Create Event listener for Freight Kind field:
	 * - Show error, if new Freight Kind value is BBK (or) old Freight Kind value is BBK.
	 * - Reset value in field, if error occurs.
	 *
	 */
	private void createFreightKindListener()
	{
		// If the form has no freight kind widget, no listener is added and no BBK check ever runs.
		ICarinaWidget freightKindWidget = getFormWidget(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND);

		if (freightKindWidget != null)
		{
			freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener()
			{
				/**
				 * Let listener reset field, and display error.
				 * (Don't cancel the changed value).
				 */
				protected void safeValueChanged(CarinaFormValueEvent inEvent)
				{
					// Get Unit Id.
					// Only if Unit Id is known ("becomes known"), proceed ...
					ICarinaWidget unitIdWidget = getFormWidget(UnitField.UFV_UNIT_ID);
					// Edits made while the unit id is empty skip the BBK check entirely.
					String unitIdValue = unitIdWidget == null ? null : (String) unitIdWidget.getValue();

					if (unitIdValue != null)
					{
						// Get new chosen Freight Kind value.
						ICarinaWidget freightKindWidget = getFormWidget(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND);
						FreightKindEnum newFreightKind = (FreightKindEnum) freightKindWidget.getValue();

						// If condition broken, set error. Base error off old (i.e. existing) Freight Kind too.
						if ((FreightKindEnum.BBK.equals(newFreightKind) && !FreightKindEnum.BBK.equals(_oldFreightKind))
								 || (FreightKindEnum.BBK.equals(_oldFreightKind) && !FreightKindEnum.BBK.equals(newFreightKind)))
						{
							// This is reached only when exactly one of the old and new kinds is
							// BBK. Changes between two non-BBK kinds, or from BBK to BBK, pass.
							BizViolation bv = BizViolation.create(InventoryPropertyKeys.UNIT_FREIGHT_KIND_CANNOT_BE_CHANGED_TO_FROM_BBK,
							                                      null);
							// The error is shown first, and then the widget is reset to the stored
							// kind rather than to the previously chosen value.
							MessageDialog.showMessageDialog(bv, null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);

							// Reset back to old value in Freight Kind field.
							freightKindWidget.setValue(_oldFreightKind, true);
						}
					}
				}
			});
		}
	}

	/**
	 * enable / disable fields based on freight kind BBK
	 */
	private void enableDisableFieldsForFreightKind()
	{
		ICarinaWidget unitIdWidget = getFormWidget(UnitField.UFV_UNIT_ID);
		String unitIdValue = unitIdWidget == null ? null : (String)unitIdWidget.getValue();

		ICarinaWidget freightKindWidget = getFormWidget(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND);
		FreightKindEnum value = freightKindWidget == null ? null : (FreightKindEnum)freightKindWidget.getValue();

		ICarinaWidget departureNbrWidget = getFormWidget(UnitField.UFV_DEPARTURE_ORDER_NBR);
		ICarinaWidget arrivalNbrWidget = getFormWidget(UnitField.UFV_ARRIVAL_ORDER_NBR);
		ICarinaWidget eqEquipTypeWidget = getFormWidget(UnitField.UFV_PRIMARY_EQTYPE);
		ICarinaWidget eqRfrTypeWidget = getFormWidget(UnitField.UFV_PRIMARY_EQ_RFR_TYPE);

		// The decision uses the stored freight kind, not the widget value read above.
		if (_isBbk)
		{
			// Set Values to NULL and then add disable fields.
			if (departureNbrWidget != null)
			{
				// For BBK units each field is cleared before it is disabled, so no stale value
				// stays visible or is submitted from a locked field.
				departureNbrWidget.setValue(null);
				departureNbrWidget.setEnabled(false);
			}

			if (arrivalNbrWidget != null)
			{
				arrivalNbrWidget.setValue(null);
				arrivalNbrWidget.setEnabled(false);
			}

			if (eqEquipTypeWidget != null)
			{
				eqEquipTypeWidget.setValue(null);
				eqEquipTypeWidget.setEnabled(false);
			}

			if (eqRfrTypeWidget != null)
			{
				eqRfrTypeWidget.setValue(null);
				eqRfrTypeWidget.setEnabled(false);
			}
		}
		else
		{
			// Enable the above fields upon Form load, if value of Freight Kind is not BBK.
			if (departureNbrWidget != null)
			{
				// The non-BBK branch only enables the fields. Values cleared earlier are not
				// restored.
				departureNbrWidget.setEnabled(true);
			}

			if (arrivalNbrWidget != null)
			{
				arrivalNbrWidget.setEnabled(true);
			}

			if (eqEquipTypeWidget != null)
			{
				eqEquipTypeWidget.setEnabled(true);
			}

			if (eqRfrTypeWidget != null)
			{
				eqRfrTypeWidget.setEnabled(true);
			}
		}
	}
}
