/*
 * Bulk business update command for form INV050, posted through invRectifyUnit, which keeps three
 * fields permanently enabled and turns off the simple form.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.application.controller.form.ShowBulkBusinessUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;

/**
 * Rectify unit form; the transit state, visit state and erase history fields stay enabled.
 */
public class ShowRectifyUnitFormCommand extends ShowBulkBusinessUpdateFormCommand {

  public ShowRectifyUnitFormCommand() {
    super("INV050", "invRectifyUnit");
  }

  @Override
  protected void configureView(IMetafieldFormView inFormView) {
    super.configureView(inFormView);

    // These fields are enabled after the superclass has configured the view, so the enablements
    // sit on top of its setup.
    permanentlyEnableField(InventoryField.UFV_TRANSIT_STATE, inFormView);
    permanentlyEnableField(InventoryField.UNIT_VISIT_STATE, inFormView);
    permanentlyEnableField(InventoryBizMetafield.ERASE_HISTORY, inFormView);
  }

  /**
   * Returning false keeps the superclass from applying its simple form.
   */
  @Override
  protected boolean applySimpleForm() {
    return false;
  }
}
