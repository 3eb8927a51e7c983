package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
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

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static com.talbero.inventory.business.units.UnitFacilityVisitTest.crud;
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

  /** Two discharged units saved back to inbound with the erase-history box left unticked keep their discharge and time in; ticked, they lose them. */
  @Test
  public void onlyATickedEraseHistoryBoxErasesTheHistory() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    Serializable[] gkeys = new Serializable[2];
    FieldChanges disch = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("RET76V", "RET");
      cv.arriveToFacility(null);
      disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv.getCvCvd().getCvdGkey());
      for (int i = 0; i < gkeys.length; i++) {
        gkeys[i] = InventoryTestUtils.makeUfv("RETU760001" + i, UfvTransitStateEnum.S20_INBOUND, cv, null, "01017" + i).getUfvGkey();
      }
    }).throwIfError();
    for (int i = 0; i < gkeys.length; i++) {
      disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "RETU760001" + i);
      disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "T7600" + i);
      assertFalse(crud(uc, "invDischargeFromVessel", disch, null).hasError());
    }
    for (boolean ticked : new boolean[]{false, true}) {
      PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
      contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
      try {
        VariformUiCommand rectify = new VariformUiCommand("INV050");
        rectify.setSource(Arrays.asList(gkeys));
        RectifyUnitFormController form = (RectifyUnitFormController) rectify.execute(Collections.<String, Object>singletonMap("entityname", "UnitFacilityVisit"));
        form.getFormWidget(InventoryField.UFV_TRANSIT_STATE).setValue(UfvTransitStateEnum.S20_INBOUND);
        if (ticked) {
          form.getFormWidget(InventoryBizMetafield.ERASE_HISTORY).setValue(Boolean.TRUE);
        }
        Button save = (Button) form.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
        for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
          ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
        }
      } finally {
        contexts.clearContext();
      }
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        for (Serializable gkey : gkeys) {
          UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkey);
          assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
          assertEquals(!ticked, ufv.getUfvTimeIn() != null);
          assertEquals(!ticked, ((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(EventEnum.UNIT_DISCH, ufv.getUfvUnit()));
        }
      }).throwIfError();
    }
  }
}
