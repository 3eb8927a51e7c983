package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The desktop's unit power form (INV014, here with the two fields this command watches): recording a service event is
 * offered only while the powered field differs from the loaded value.
 */
public class UnitPowerStatusCommandTest {

  @Test
  public void recordServiceEventFollowsAChangeOfPower() {
    Form form = new Form("INV014", EntityIdFactory.valueOf("UnitFacilityVisit"));
    form.addFieldUsage(new FieldUsageImp(UnitField.UFV_IS_POWERED));
    form.addFieldUsage(new FieldUsageImp(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT));
    UnitPowerStatusCommand command = new UnitPowerStatusCommand();
    IMetafieldFormView view = command.createFormViewFactory(form, FormAction.UPDATE).createFormView();
    ValueObject loaded = new ValueObject("UnitFacilityVisit");
    loaded.setFieldValue(UnitField.UFV_IS_POWERED, Boolean.TRUE);
    command.populateForm(loaded, view);
    IFormWidget power = view.getForm().getFormWidget(UnitField.UFV_IS_POWERED);
    IFormWidget record = view.getForm().getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
    assertEquals(Boolean.TRUE, power.getValue());
    assertFalse(record.isEnabled());

    power.setValue(Boolean.FALSE, true);
    assertTrue(record.isEnabled());
    assertEquals(Boolean.TRUE, record.getValue());
    power.setValue(Boolean.TRUE, true);
    assertFalse(record.isEnabled());
    assertEquals(Boolean.FALSE, record.getValue());
  }
}
