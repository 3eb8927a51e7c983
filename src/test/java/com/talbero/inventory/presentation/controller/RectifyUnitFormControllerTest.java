/*
 * Tests that drive the INV050 rectify form the way the unit screens do. Each test builds its
 * visits inside a PersistenceTemplate and binds a standalone presentation request context for the
 * user. It then executes a VariformUiCommand with the visit gkeys as its source, sets widget
 * values, and fires every onClick listener of the form's save button. The context must be set
 * before the command runs and is cleared in a finally block. The assertions then read the visits'
 * transit state, visit state, history, position and combo.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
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
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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
    // One-element array so the lambda can hand back the visit it creates, since captured locals
    // must be effectively final.
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    // throwIfError turns a failed setup into a test failure instead of leaving ufv[0] null for the
    // steps below.
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("RCTU2100017", UfvTransitStateEnum.S40_YARD)).throwIfError();
    // The command and form need a presentation request context bound to this user context; it is
    // cleared in the finally block so the test leaves none behind.
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      VariformUiCommand rectify = new VariformUiCommand("INV050");
      // The source list holds the gkeys of the visits the form will rectify; here it holds just
      // the one visit.
      rectify.setSource(Collections.singletonList(ufv[0].getUfvGkey()));
      // execute returns the controller of the opened form; the cast holds only while INV050 is
      // backed by RectifyUnitFormController.
      RectifyUnitFormController form = (RectifyUnitFormController) rectify.execute(Collections.<String, Object>singletonMap("entityname", "UnitFacilityVisit"));
      // The form holds exactly three widgets, and the erase-history box must be one of them.
      assertEquals(3, form.getFormWidgets().length);
      assertNotNull(form.getFormWidget(InventoryBizMetafield.ERASE_HISTORY));

      // Both the transit state and the visit state are moved to departed, so the save has two
      // changes to apply.
      form.getFormWidget(InventoryField.UFV_TRANSIT_STATE).setValue(UfvTransitStateEnum.S70_DEPARTED);
      form.getFormWidget(InventoryField.UNIT_VISIT_STATE).setValue(UnitVisitStateEnum.DEPARTED);
      // getAdapterButton gives the underlying ZK Button, whose onClick listeners carry the save.
      Button save = (Button) form.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
      // Each registered listener gets a synthetic onClick event, which stands in for a user click;
      // the unchecked cast is needed because getEventListeners yields a wildcard type.
      for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
        ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
      }
    } finally {
      // Runs even when the save throws, so a failure here cannot leave the context bound.
      contexts.clearContext();
    }
    // Both assertions read the visit object created during setup, after the form's save has run.
    assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufv[0].getUfvTransitState());
    assertEquals(UnitVisitStateEnum.DEPARTED, ufv[0].getUfvUnit().getUnitVisitState());
  }

  /** Two discharged units saved back to inbound with the erase-history box left unticked keep their discharge and time in; ticked, they lose them. */
  @Test
  public void onlyATickedEraseHistoryBoxErasesTheHistory() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // Holds the gkeys of the two inbound visits: index 0 is RETU7600010 and index 1 is
    // RETU7600011.
    Serializable[] gkeys = new Serializable[2];
    // One FieldChanges serves both discharges: the vessel is set once inside the template, while
    // the digits and the yard slot are overwritten for each unit in the loop below.
    FieldChanges disch = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("RET76V", "RET");
      // The vessel visit arrives at the facility before any unit is discharged from it.
      cv.arriveToFacility(null);
      disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv.getCvCvd().getCvdGkey());
      for (int i = 0; i < gkeys.length; i++) {
        gkeys[i] = InventoryTestUtils.makeUfv("RETU760001" + i, UfvTransitStateEnum.S20_INBOUND, cv, null, "01017" + i).getUfvGkey();
      }
    }).throwIfError();
    // Each discharge runs through crud as its own request and must report no error, so both units
    // enter the save loop with a recorded discharge and a time in.
    for (int i = 0; i < gkeys.length; i++) {
      disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "RETU760001" + i);
      disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "T7600" + i);
      assertFalse(crud(uc, "invDischargeFromVessel", disch, null).hasError());
    }
    // The unticked pass must run first: it has to leave the history in place so that the ticked
    // pass still has history to erase.
    for (boolean ticked : new boolean[]{false, true}) {
      save(uc, Arrays.asList(gkeys), UfvTransitStateEnum.S20_INBOUND, ticked);
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        for (Serializable gkey : gkeys) {
          // The visit is hydrated afresh inside a new template, so the checks see the state saved
          // by the form.
          UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkey);
          assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
          // Both the time in and the UNIT_DISCH event must survive only when the box is unticked;
          // with ticked=false the test expects a non-null time in and a recorded event.
          assertEquals(!ticked, ufv.getUfvTimeIn() != null);
          assertEquals(!ticked, ((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(EventEnum.UNIT_DISCH, ufv.getUfvUnit()));
        }
      }).throwIfError();
    }
  }

  /**
   * INV050 on two bundles back to the yard, history erased: a payload delivered by truck with its master and chassis, the
   * detach question answered OK, leaves the combo for the yard as a primary unit, the master still out on the truck; a master
   * loaded on a vessel, with no slot, takes its payload back to the yard in one combo.
   */
  @Test
  public void savingABundleBackToTheYardDetachesThePayloadOrTakesTheCombo() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The unitManager bean attaches each payload to its master during setup.
    UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    // cv[0] is the truck visit that takes the first master out, and cv[1] is the working vessel
    // visit the second master is loaded onto.
    CarrierVisit[] cv = new CarrierVisit[2];
    Unit[] units = new Unit[4]; // master and payload delivered by truck, master and payload loaded
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "RCB80T");
      cv[1] = BaseArgoTestCase.createTestVesselVisit("RCB80V", "RCB");
      cv[1].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      // Steps by two, so i=0 builds the trucked bundle (carrier cv[0], units 0 and 1) and i=2
      // builds the loaded bundle (carrier cv[1], units 2 and 3).
      for (int i = 0; i < units.length; i += 2) {
        units[i] = InventoryTestUtils.makeUfv("RCBU800001" + i, UfvTransitStateEnum.S40_YARD, null, cv[i / 2], "R8" + i).getUfvUnit();
        InventoryTestUtils.makeUfv("RCBU800001" + (i + 1), UfvTransitStateEnum.S40_YARD, null, null, "R8" + (i + 1));
        mngr.attachEquipment(units[i], "RCBU800001" + (i + 1), EqUnitRoleEnum.PAYLOAD);
        // The master has just the one payload, so the first element of its payload set is the
        // payload unit.
        units[i + 1] = units[i].getPayloadUnits().iterator().next();
      }
      // The chassis goes only on the first master, with slot "1" on the carriage; that slot is
      // checked again once the master is saved back to the yard.
      units[0].attachCarriage(Chassis.findOrCreateChassis("RCBC800001", "CH40", DataSourceEnum.TESTING), "1");
      // The master's visit is moved onto the truck with a deliver move kind, so only the master
      // carries the delivery.
      units[0].getUnitActiveUfv().move(LocPosition.createTruckPosition(cv[0], null, null),
          MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_DELIVER), new Date()));
    }).throwIfError();
    // The truck departs in its own template after setup has been saved, with its units onboard,
    // which leaves the first master out on the truck.
    new PersistenceTemplate(uc).invokeRunnable(() -> ((CarrierManager) Roastery.getBean("carrierManager"))
        .transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], null, false)).throwIfError();
    FieldChanges load = new FieldChanges();
    load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[1].getCvCvd().getCvdGkey());
    // Loads the second master, RCBU8000012 (units[2]); the check on the next lines shows that its
    // payload becomes loaded along with it.
    load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "RCBU8000012");
    load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "010280");
    assertFalse(crud(uc, "invLoadToVessel", load, null).hasError());
    assertEquals(UfvTransitStateEnum.S60_LOADED, units[3].getUnitActiveUfv().getUfvTransitState());

    // Order matters: the payload of the trucked bundle is saved first, then the loaded master, and
    // only at the end the trucked master itself.
    saveInYard(uc, units[1]);
    saveInYard(uc, units[2]);
    // The master keeps its truck position and time out, which shows that only the payload left the
    // combo.
    assertEquals(LocTypeEnum.TRUCK, units[0].findCurrentPosition().getPosLocType());
    assertNotNull(units[0].getUnitActiveUfv().getUfvTimeOut());
    // The detached payload is in the yard with no time out, stands as a primary unit, and belongs
    // to no combo.
    assertEquals(LocTypeEnum.YARD, units[1].findCurrentPosition().getPosLocType());
    assertNull(units[1].getUnitActiveUfv().getUfvTimeOut());
    assertEquals(EqUnitRoleEnum.PRIMARY, units[1].getUnitEqRole());
    assertNull(units[1].getUnitCombo());
    // Saving the loaded master brings its payload back too: both are in the yard and share one
    // combo.
    for (Unit unit : new Unit[]{units[2], units[3]}) {
      assertEquals(UfvTransitStateEnum.S40_YARD, unit.getUnitActiveUfv().getUfvTransitState());
      assertEquals(LocTypeEnum.YARD, unit.findCurrentPosition().getPosLocType());
      assertSame(units[2].getUnitCombo(), unit.getUnitCombo());
    }
    // A non-null combo here keeps the assertSame checks above from passing on two nulls.
    assertNotNull(units[3].getUnitCombo());
    saveInYard(uc, units[0]);
    assertEquals(LocTypeEnum.YARD, units[0].findCurrentPosition().getPosLocType());
    // Back in the yard, the trucked master still reports slot "1" on its carriage.
    assertEquals("1", units[0].getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
  }

  /** Saves the unit's visit on INV050 to S40_YARD with no slot, history erased, the detach question answered OK. */
  private static void saveInYard(UserContext inUc, Unit inUnit) throws Exception {
    // Takes the unit's active visit, so the unit must have one.
    save(inUc, Collections.singletonList(inUnit.getUnitActiveUfv().getUfvGkey()), UfvTransitStateEnum.S40_YARD, true);
  }

  /** Saves the visits on INV050 to the transit state, the erase-history box ticked or not, a detach question answered OK. */
  private static void save(UserContext inUc, List<Serializable> inUfvGkeys, UfvTransitStateEnum inState, boolean inEraseHistory) throws Exception {
    // Same flow as the first test, with the save button driven through its listeners; the context
    // is cleared in the finally block whatever happens.
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(inUc));
    try {
      VariformUiCommand rectify = new VariformUiCommand("INV050");
      rectify.setSource(inUfvGkeys);
      RectifyUnitFormController form = (RectifyUnitFormController) rectify.execute(Collections.<String, Object>singletonMap("entityname", "UnitFacilityVisit"));
      form.getFormWidget(InventoryField.UFV_TRANSIT_STATE).setValue(inState);
      // The box is set only when inEraseHistory is true; otherwise it keeps the form's default
      // value.
      if (inEraseHistory) {
        form.getFormWidget(InventoryBizMetafield.ERASE_HISTORY).setValue(Boolean.TRUE);
      }
      Button save = (Button) form.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
      for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
        ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
      }
    } finally {
      contexts.clearContext();
    }
  }
}
