package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryArchiveField;

public class ArchiveUnitGdsDeclarationFormController extends ArchiveUnitBaseFormController {

  /**
   * Returns the field changes for the form.
   *
   * @param inValidate Indicates whether or not  the form fields should be validated before setting the changes.
   * @return fieldChanges Returns {@link FieldChanges}.
   * @throws BizViolation Thrown if the field validation request throws a business exception.
   */
  @Override
  public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
    FieldChanges fieldChanges = super.getFieldChanges(inValidate);
    // Every saved declaration is tied to the goods of this archived visit. This overwrites any
    // goods value that came from the form itself.
    fieldChanges.setFieldChange(InventoryArchiveField.AR_GDSDECL_ARCHIVE_GOODS, getArchiveGdsGkey());
    return fieldChanges;
  }
}
