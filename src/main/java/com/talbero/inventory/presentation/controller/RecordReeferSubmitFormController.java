/*
 * Adds the current form's unit gkey as RFREC_UNIT to the field changes built by the superclass, so
 * each submitted reefer record is tied to that unit.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;

/**
 *  This controller use for update RFREC data
 */
public class RecordReeferSubmitFormController extends UnitBaseFormController {
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges fcs = super.getFieldChanges(inValidate);
        fcs.setFieldChange(UnitField.RFREC_UNIT, getUnitGkey());
        return fcs;
    }
}
