package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.business.api.ArchiveUnitField;

/**
 * Filters the displayed Reefer Temperature based on "showF" value.
 *
 * Controller for Reefer Requirements form in Unit inspector panel.
 */
public class ArchiveUnitReeferRequirementsFormController extends ArchiveUnitBaseFormController {

	/**
	 * OVERRIDDEN
	 *
	 * Filter displayed fields based on whether the unit's reefer temperatures are shown in Fahrenheit or not.
	 */
	@Override
	protected void configure() {
		// The base configure runs first, so the form widgets exist before any are hidden.
		super.configure();
		// Only one temperature scale is shown. In Fahrenheit mode the Celsius fields are hidden;
		// otherwise the other three are.
		if ( showF() ) {
			getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT, ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_SET_POINT_C)).setVisible(false);
			getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT, ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C)).setVisible(false);
			getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT, ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C)).setVisible(false);
		} else {
			getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT, ArchiveUnitField.AR_UNIT_GDS_TEMP_SET_POINT)).setVisible(false);
			getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT, ArchiveUnitField.AR_UNIT_GDS_TEMP_LIMIT_MIN)).setVisible(false);
			getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT, ArchiveUnitField.AR_UNIT_GDS_TEMP_LIMIT_MAX)).setVisible(false);
		}
	}

	private boolean showF() {
		Object o = FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnit", getArchiveUnitGkey(), ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_SHOW_FAHRENHEIT);
		// A missing flag counts as Celsius.
		return o != null && (Boolean)o;
	}

}
