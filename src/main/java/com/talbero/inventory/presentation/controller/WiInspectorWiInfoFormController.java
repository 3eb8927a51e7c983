/*
 * Drives the work-instruction info section of an inspector form, showing one alarm icon when
 * either the instruction or its unit visit has an active alarm. configureField turns the
 * instruction alarm field into an image widget. afterValuesAssigned then puts a warning icon in
 * that widget when needed and hides the separate unit-visit alarm field.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.view.ArgoIcons;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.presentation.metafields.DelegatingFieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;

public class WiInspectorWiInfoFormController extends FormController {


  @Override
  protected void afterValuesAssigned() {
    super.afterValuesAssigned();
    ICarinaWidget wiAlarmFieldWidget = getFormWidget(MovesField.WI_HAS_ACTIVE_ALARM);
    ICarinaWidget ufvAlarmFieldWidget = getFormWidget(MovesCompoundField.WI_UFV_HAS_ACTIVE_ALARM);
    // Nothing changes unless both alarm widgets are on the form.
    if (wiAlarmFieldWidget != null && ufvAlarmFieldWidget != null) {
      Boolean wiAlarmValue = (Boolean) getValues().getFieldValue(MovesField.WI_HAS_ACTIVE_ALARM);
      // A null value counts as false. For example, instruction null and visit true gives
      // wiAlarmValue true, so the icon is shown.
      if (wiAlarmValue == null || !wiAlarmValue) {
        Boolean ufvAlarmValue = (Boolean) getValues().getFieldValue(MovesCompoundField.WI_UFV_HAS_ACTIVE_ALARM);
        if (ufvAlarmValue != null && ufvAlarmValue) {
          wiAlarmValue = true;
        }
      }
      if (wiAlarmValue != null && wiAlarmValue) {
        // When neither alarm is active, no value is set and the image stays as it was.
        wiAlarmFieldWidget.setValue(ArgoIcons.WARNING_16x16_NORMAL.getIcon(), true);
      }
      // The visit alarm is hidden whatever its value, since its state is merged into the
      // instruction icon.
      ufvAlarmFieldWidget.setVisible(false);
    }
  }

  /**
   * Shows the work instruction alarm field as an image.
   *
   * @see com.talbero.framework.presentation.ui.FormController#configureField(com.talbero.framework.presentation.metafields.FieldUsage)
   */
  @Override
  protected FieldUsage configureField(FieldUsage inFieldUsage) {
    // Compares MetafieldId references with ==, so only the same instance matches.
    if (MovesField.WI_HAS_ACTIVE_ALARM == inFieldUsage.getMetafieldId()) {
      return new DelegatingFieldUsage(inFieldUsage) {
        @Override
        public GuiWidgetType getWidgetType() {
          return GuiWidgetType.IMAGE;
        }
      };
    } else {
      return super.configureField(inFieldUsage);
    }
  }

}
