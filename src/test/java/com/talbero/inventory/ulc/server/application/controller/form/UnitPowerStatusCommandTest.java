/*
 * Drives the unit power command on two persisted yard visits and checks both the form's behaviour
 * and what saving writes. The record-service-event widget follows the powered widget: switching
 * power on enables and checks it, and switching it back off disables and clears it. Pressing
 * EXECUTE through its listeners then applies the change to each visit's unit. This is checked on
 * the unit's power flag and through the services manager's recorded events.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.ulcjava.base.application.event.IActionListener;

import java.io.Serializable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The desktop's unit power form (INV014) on two selected visits: recording a service event is offered only while the
 * powered field differs from the loaded value, and saving switches the power of both visits' units and records their power connect.
 */
public class UnitPowerStatusCommandTest {

  @Test
  public void powerSwitchedOnReachesBothUnits() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The visits are kept as objects, not keys, so their units can be inspected after saving.
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("PWRU2500018", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv("PWRU2500023", UfvTransitStateEnum.S40_YARD);
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      // Built directly and executed on both visit keys at once, so one form edits both.
      UnitPowerStatusCommand command = new UnitPowerStatusCommand();
      command.execute("UnitFacilityVisit", new Serializable[]{ufvs[0].getUfvGkey(), ufvs[1].getUfvGkey()});
      IMetafieldForm form = command.getFormView().getForm();
      IFormWidget power = form.getFormWidget(UnitField.UFV_IS_POWERED);
      IFormWidget record = form.getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
      // The form loads FALSE for the new visits, and with nothing changed the record widget is
      // disabled.
      assertEquals(Boolean.FALSE, power.getValue());
      assertFalse(record.isEnabled());

      power.setValue(Boolean.TRUE, true);
      assertTrue(record.isEnabled());
      assertEquals(Boolean.TRUE, record.getValue());
      power.setValue(Boolean.FALSE, true);
      assertFalse(record.isEnabled());
      assertEquals(Boolean.FALSE, record.getValue());

      // Power is switched back on before saving, so the record widget is TRUE again when EXECUTE
      // runs.
      power.setValue(Boolean.TRUE, true);
      for (IActionListener listener : command.getFormView().getButton(FrameworkUserActions.EXECUTE).getActionListeners()) {
        listener.actionPerformed(null);
      }
      for (UnitFacilityVisit ufv : ufvs) {
        assertEquals(Boolean.TRUE, ufv.getUfvUnit().getUnitIsPowered());
        // The services manager bean is fetched by name and asked whether UNIT_POWER_CONNECT was
        // recorded against each unit.
        assertTrue(((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(EventEnum.UNIT_POWER_CONNECT, ufv.getUfvUnit()));
      }
    } finally {
      contexts.clearContext();
    }
  }
}
