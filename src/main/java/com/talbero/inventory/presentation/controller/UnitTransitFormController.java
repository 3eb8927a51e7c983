/*
 * Drives the unit transit form from two prefetched value sets. Visit fields read in initForm serve
 * the transit info helper, and unit POD fields read in configure feed the POD widget. The POD id
 * widget shows the id with its terminal or name, and other widgets take the base value. configure
 * also passes this controller to setCvWidgetsVisibilityAndLinks as the helper.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.inspector.IUnitInspectorFormTransitInfoHelper;

public class UnitTransitFormController extends UnitBaseFormController implements IUnitInspectorFormTransitInfoHelper
{

	private ValueObject _ufvValues;
	private ValueObject _unitValues;

	/**
	 * Only the POD id and its two descriptions are fetched for the unit, which is all
	 * addDescription reads.
	 */
	private static final MetafieldIdList UNIT_QUERY_FIELDS = new MetafieldIdList(new MetafieldId[]{UnitField.UNIT_POD_ID,
	                                                                             UnitField.UNIT_POD_TERMINAL,
	                                                                             UnitField.UNIT_POD_NAME});

	public UnitTransitFormController()
	{
	}

	@Override
	public boolean initForm()
	{
		getUfvGkey();
		// Assigned before super.initForm, so _ufvValues is already set when the base
		// initialisation runs.
		_ufvValues = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", getUfvGkey(),
			                                                             UFV_QUERY_FIELDS, false);
		return super.initForm();
	}

	/**
	 * Shows the POD id together with its description.
	 */
	@Override
	public void setWidgetValue(ICarinaWidget inWidget, Object inValue)
	{
		// The shown value comes from _unitValues, not inValue, and only configure assigns
		// _unitValues. The id is matched in its UnitFacilityVisit-qualified form.
		if (UnitField.getQualifiedField(UnitField.UNIT_POD_ID, "UnitFacilityVisit").
				                                                                                                 equals(inWidget.getMetafieldId()))
		{
			String value = addDescription(UnitField.UNIT_POD_ID, UnitField.UNIT_POD_TERMINAL, UnitField.UNIT_POD_NAME);
			inWidget.setValue(value);
		}
		else
		{
			super.setWidgetValue(inWidget, inValue);
		}
	}


	@Override
	protected ICarinaWidget createFormWidget(final FieldUsage inFieldUsage)
	{
		// updatLinkAttributeIfCvIdField adjusts the field usage before the base builds the widget,
		// so any change it makes appears in the created widget.
		updatLinkAttributeIfCvIdField(inFieldUsage);
		return super.createFormWidget(inFieldUsage);
	}

	@Override
	protected void configure()
	{
		super.configure();
		_unitValues = FrameworkPresentationUtils.getEntityFieldValues("Unit", getUnitGkey(), UNIT_QUERY_FIELDS, false);
		setCvWidgetsVisibilityAndLinks(getUfvGkey(), this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getFromPreFetchedValues(MetafieldId inMetafieldId)
	{
		// Serves the helper from the visit values read in initForm. Before initForm runs,
		// _ufvValues is null and this call throws.
		return _ufvValues.getFieldValue(inMetafieldId);
	}


	/**
	 * The terminal is preferred over the name. For example, id P with no terminal and name N gives
	 * "N (P)". A null id returns null. If both descriptions are null, the id alone is returned.
	 */
	private String addDescription(MetafieldId inIdField, MetafieldId inName1Field, MetafieldId inName2Field)
	{
		String value = (String) _unitValues.getFieldValue(inIdField);
		String enhancedValue = value;
		if (value != null)
		{
			Object desc = _unitValues.getFieldValue(inName1Field);
			if (desc == null)
			{
				desc = _unitValues.getFieldValue(inName2Field);
			}
			if (desc != null)
			{
				enhancedValue = desc + " (" + value + ")";
			}
		}
		return enhancedValue;
	}
}
