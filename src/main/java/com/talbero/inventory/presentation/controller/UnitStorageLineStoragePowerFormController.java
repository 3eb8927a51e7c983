/*
 * Adds one storage DTO metafield to the fetch and keeps its nested ValueHolder from the fetched
 * values. Widgets listed by the subclass are filled from that holder instead of the entity values.
 * fetchCurrentValues must run before setWidgetValue for those widgets to get values.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.List;

public abstract class UnitStorageLineStoragePowerFormController extends UnitBaseFormController
{
	private ValueHolder _storageCalDto;

	protected abstract MetafieldId getStorageCalcMetafieldId();

	protected abstract List<MetafieldId> getDtoFields();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ValueHolder fetchCurrentValues(final Serializable inEntityGkey) throws BizViolation
	{
		ValueHolder values = super.fetchCurrentValues(inEntityGkey);
		_storageCalDto = (ValueHolder) values.getFieldValue(getStorageCalcMetafieldId());
		return values;
	}

	@Override
	public MetafieldIdList getMetafieldsToFetch()
	{
		MetafieldIdList fieldList = super.getMetafieldsToFetch();
		fieldList.add(getStorageCalcMetafieldId());
		return fieldList;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setWidgetValue(ICarinaWidget inWidget, Object inValue)
	{
		if (getDtoFields().contains(inWidget.getMetafieldId()))
		{
			// When no DTO was fetched, listed widgets are left as they are and do not fall back to
			// super. The DTO is looked up by the widget's qualified metafield id.
			if (_storageCalDto != null)
			{
				inWidget.setValue(_storageCalDto.getFieldValue(inWidget.getMetafieldId().getQualifiedMetafieldId()));
			}
		}
		else
		{
			super.setWidgetValue(inWidget, inValue);
		}

	}

}
