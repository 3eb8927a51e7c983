package com.talbero.inventory.presentation.controller;

import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Collections;

import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static org.junit.Assert.*;

/** The rectify form (INV050, as the unit action opens it) shows its fields, and saving it rectifies the visit through invRectifyUnit. */
public class RectifyUnitFormControllerTest {

  @Test
  public void savingTheRectifyFormRectifiesTheVisit() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("RCTU2100017", UfvTransitStateEnum.S40_YARD)).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      VariformUiCommand rectify = new VariformUiCommand("INV050");
      rectify.setSource(Collections.singletonList(ufv[0].getUfvGkey()));
      RectifyUnitFormController form = (RectifyUnitFormController) rectify.execute(Collections.<String, Object>singletonMap("entityname", "UnitFacilityVisit"));
      assertEquals(3, form.getFormWidgets().length);
      assertNotNull(form.getFormWidget(InventoryBizMetafield.ERASE_HISTORY));

      form.getFormWidget(InventoryField.UFV_TRANSIT_STATE).setValue(UfvTransitStateEnum.S70_DEPARTED);
      form.getFormWidget(InventoryField.UNIT_VISIT_STATE).setValue(UnitVisitStateEnum.DEPARTED);
      Button save = (Button) form.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
      for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
        ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
      }
    } finally {
      contexts.clearContext();
    }
    assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufv[0].getUfvTransitState());
    assertEquals(UnitVisitStateEnum.DEPARTED, ufv[0].getUfvUnit().getUnitVisitState());
  }
}
