/*
 * Tests that stowplan data creates and moves units by three routes: posting an EDI stowplan
 * document straight through the StowPoster bean, posting it through the EDI posting manager, and
 * entering stows as CRUD requests on the "invEnterStowplan" operation. Each test first creates
 * vessel visits whose itinerary holds a single routing point, and gives the thread's facility that
 * routing point if it has none. Stow fields are gathered in FieldChanges and turned into a
 * stowplan XML document by StowplanXmlObjectCreator and UiStowplanAccessor. The resulting units
 * are then read back through UnitFinder inside a PersistenceTemplate. Every template ends in
 * throwIfError, so a failure inside the lambda fails the test.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.StowplanTransactionDocument;
import com.talbero.argo.StowplanTransactionsDocument;
import com.talbero.argo.business.api.EdiPostingManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.StowPoster;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.util.StowplanXmlObjectCreator;
import com.talbero.inventory.util.UiStowplanAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A stowplan (EDI) transaction posted through the "stowPoster" bean, as StowplanSaTestSuite.testSimpleStowplanPosting
 * does: the container becomes an import unit arriving on the vessel visit at the stow position; and stows entered on the
 * stowplan screen ("invEnterStowplan").
 */
public class StowplanPosterPeaTest {

  /**
   * Creation and assertions share one PersistenceTemplate, so the returned unit and its facility
   * visits are read in the same session that posted them.
   */
  @Test
  public void stowplanTransactionCreatesTheUnitOnTheVessel() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("T2SSP", "JASON");
      RoutingPoint here = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
      // The routing point is set only when the facility has none, so an existing facility routing
      // point is left in place.
      if (ContextHelper.getThreadFacility().getFcyRoutingPoint() == null) {
        ContextHelper.getThreadFacility().setFcyRoutingPoint(here);
      }
      // The visit's itinerary holds only OAK, the same routing point given below as the unit's
      // POD.
      cv.getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("T2SSP", new String[]{"OAK"}));
      FieldChanges changes = new FieldChanges();
      // The inbound vessel is given by the visit-details gkey, and the declared inbound id and
      // visit by the visit's own id and gkey.
      changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv.getCvCvd().getCvdGkey());
      changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv.getCvId());
      changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv.getCvGkey());
      changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, "SSPU1234001");
      changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, "2200");
      changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "123456");
      changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "JASON");
      changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
      // The container is found or created before the stow names it, and its tare weight is the
      // gross weight, which suits the MTY freight kind set next.
      changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG,
          Container.findOrCreateContainer("SSPU1234001", "2200", DataSourceEnum.TESTING).getEqTareWeightKg());
      changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
      changes.setFieldChange(UnitField.UNIT_POD_ID, "OAK");
      StowplanXmlObjectCreator creator = new StowplanXmlObjectCreator();
      creator.addStowplan(new UiStowplanAccessor(changes));
      StowplanTransactionsDocument doc = creator.getXmlObject();
      // An interchange element is added to the first transaction before posting, as in every
      // EDI-posted stow in this class.
      doc.getStowplanTransactions().getStowplanTransactionArray()[0].addNewInterchange();

      // The thread's data source is set to EDI_STOW before the poster runs.
      ContextHelper.setThreadDataSource(DataSourceEnum.EDI_STOW);
      EdiPostingContext context = new EdiPostingContext();
      // The posting context is given an empty warnings list before the call.
      context.setWarnings(new ArrayList());
      // The third argument is passed as null.
      Unit unit = ((StowPoster) Roastery.getBean(StowPoster.BEAN_ID)).findOrCreateUnitFromStowplanBean(context, doc, null);

      assertNotNull(unit);
      assertEquals("SSPU1234001", unit.getUnitId());
      assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
      // The first visit in the unit's set is taken and must arrive on this visit at slot "123456".
      UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
      assertEquals(cv, ufv.getUfvActualIbCv());
      assertEquals("123456", ufv.getUfvArrivePosition().getPosSlot());
    }).throwIfError();
  }

  /**
   * A container on its chassis named by a stowplan (through the EDI layer) is discharged into the yard on it and loaded
   * (invLoadToVessel with attach chassis) onto another vessel with it: the chassis is active, in the yard and then aboard with it.
   */
  @Test
  public void chassisNamedByAStowplanIsDischargedAndLoadedWithItsContainer() throws Exception {
    // A single user context is shared by every transaction and CRUD call below, because the
    // discharge and load run as separate requests.
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // An array lets the lambda assign the visits while the test reads them afterwards; cv[0] is
    // used for the discharge and cv[1] for the load.
    CarrierVisit[] cv = new CarrierVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        // The visit ids become "T68SC0" and "T68SC1", each with its own single-point itinerary.
        cv[i] = BaseArgoTestCase.createTestVesselVisit("T68SC" + i, "JASON");
        cv[i].getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("T68SC" + i, new String[]{"OAK"}));
        // Both visits are moved to the WORKING phase before any stow, discharge or load touches
        // them.
        cv[i].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      }
      if (ContextHelper.getThreadFacility().getFcyRoutingPoint() == null) {
        ContextHelper.getThreadFacility().setFcyRoutingPoint(RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK"));
      }
    }).throwIfError();
    // The stow places the container at slot "010111" on the first visit, carried on chassis
    // "SCSC680001".
    postStowOnChassis(uc, cv[0], "SCSU6800011", "010111", "SCSC680001");
    FieldChanges disch = new FieldChanges();
    disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv[0].getCvCvd().getCvdGkey());
    disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "SCSU6800011");
    disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "Y68");
    // The container is discharged from the first visit by its digits into yard slot Y68, using the
    // CRUD helper from UnitFacilityVisitTest.
    assertFalse(UnitFacilityVisitTest.crud(uc, "invDischargeFromVessel", disch, null).hasError());
    // The chassis unit is reached as the carriage unit of the container's active unit, and is read
    // inside its own template.
    Unit chs = new PersistenceTemplate<Unit>(uc).invokeCallable(() -> ((UnitFinder) Roastery.getBean("unitFinder"))
        .findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer("SCSU6800011")).getUnitCarriageUnit()).getResult();
    // The chassis must be active, in the yard, and at the container's yard slot Y68.
    assertEquals(UnitVisitStateEnum.ACTIVE, chs.getUnitActiveUfv().getUfvVisitState());
    assertEquals(UfvTransitStateEnum.S40_YARD, chs.getUnitActiveUfv().getUfvTransitState());
    assertEquals("Y68", chs.findCurrentPosition().getPosSlot());
    FieldChanges load = new FieldChanges();
    load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[1].getCvCvd().getCvdGkey());
    load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "SCSU6800011");
    load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "068001");
    // With attach chassis set, the load must take the chassis aboard along with the container.
    load.setFieldChange(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, Boolean.TRUE);
    assertFalse(UnitFacilityVisitTest.crud(uc, "invLoadToVessel", load, null).hasError());
    assertEquals(UfvTransitStateEnum.S60_LOADED, chs.getUnitActiveUfv().getUfvTransitState());
    // The outbound visit resolved from the chassis's last known position must be the second visit,
    // at stow slot "068001".
    assertEquals(cv[1], chs.getUnitActiveUfv().getUfvLastKnownPosition().resolveOutboundCarrierVisit());
    assertEquals("068001", chs.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlot());
  }

  @Test
  public void stowsEnteredFromTheFacadeMakeEachUnit() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // A one-element array lets the setup lambda hand the created visit to the later calls.
    final CarrierVisit[] cv = new CarrierVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("T19ES", "JASON");
      RoutingPoint here = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
      if (ContextHelper.getThreadFacility().getFcyRoutingPoint() == null) {
        ContextHelper.getThreadFacility().setFcyRoutingPoint(here);
      }
      cv[0].getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("T19ES", new String[]{"OAK"}));
    }).throwIfError();

    // Two stows with six-digit slots must succeed. The third, with slot "12.1", is expected to
    // fail its request, so only the first two containers are checked below.
    assertFalse(enterStow(uc, cv[0], "ESPU1900001", "123401").hasRequestFailed());
    assertFalse(enterStow(uc, cv[0], "ESPU1900002", "123402").hasRequestFailed());
    assertTrue(enterStow(uc, cv[0], "ESPU1900003", "12.1").hasRequestFailed());

    // The read-back runs in a new template, after the three separate requests.
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (String ctrId : new String[]{"ESPU1900001", "ESPU1900002"}) {
        // Each container must have exactly one advised unit; the third argument is passed as null.
        List<Unit> units = ((UnitFinder) Roastery.getBean("unitFinder")).findAdvisedUnits(ContextHelper.getThreadComplex(),
            Container.findContainer(ctrId), null);
        assertEquals(1, units.size());
        Unit unit = units.get(0);
        assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();
        assertEquals(cv[0], ufv.getUfvActualIbCv());
        // The expected slot is "1234" plus the container id from index 9: for "ESPU1900001" that
        // is "01", giving "123401", the slot entered for it.
        assertEquals("1234" + ctrId.substring(9), ufv.getUfvArrivePosition().getPosSlot());
      }
    }).throwIfError();
  }

  /** A stowplan (through the EDI layer) giving a box an overhang on top and left flags it out of gauge with them, as SNX does. */
  @Test
  public void stowplanGivingOverhangsFlagsTheUnitOutOfGauge() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    CarrierVisit[] cv = new CarrierVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("T100OG", "JASON");
      cv[0].getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("T100OG", new String[]{"OAK"}));
      if (ContextHelper.getThreadFacility().getFcyRoutingPoint() == null) {
        ContextHelper.getThreadFacility().setFcyRoutingPoint(RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK"));
      }
    }).throwIfError();
    // The common stow fields, plus the declared inbound id, plus overhangs of 35 cm on top and 12
    // cm on the left.
    FieldChanges changes = stowChanges(cv[0], "OOGU1000011", "100101");
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv[0].getCvId());
    changes.setFieldChange(UnitField.UNIT_OOG_TOP_CM, 35L);
    changes.setFieldChange(UnitField.UNIT_OOG_LEFT_CM, 12L);
    StowplanXmlObjectCreator creator = new StowplanXmlObjectCreator();
    creator.addStowplan(new UiStowplanAccessor(changes));
    creator.getXmlObject().getStowplanTransactions().getStowplanTransactionArray()[0].addNewInterchange();
    // postMessage returns a list of message collectors; each is asserted error-free, with its text
    // as the failure message.
    for (MessageCollector mc : ((EdiPostingManager) Roastery.getBean("ediPostingManager")).postMessage(uc, creator.getXmlObject())) {
      assertFalse(mc.toString(), mc.hasError());
    }
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      Unit unit = ((UnitFinder) Roastery.getBean("unitFinder")).findAdvisedUnits(ContextHelper.getThreadComplex(),
          Container.findContainer("OOGU1000011"), null).get(0);
      // The four values are compared as one list: the OOG flag true, top 35, left 12, and back
      // null because no back overhang was given.
      assertEquals(Arrays.asList(true, 35L, 12L, null), Arrays.asList(unit.getUnitIsOog(), unit.getUnitOogTopCm(),
          unit.getUnitOogLeftCm(), unit.getUnitOogBackCm()));
    }).throwIfError();
  }

  /**
   * Sends one CRUD operation on entity "Unit", with operation code 2 and the common stow fields,
   * to "invEnterStowplan". It returns the response so that callers can check hasRequestFailed.
   */
  static BizResponse enterStow(UserContext inUc, CarrierVisit inCv, String inCtrId, String inSlot) {
    BizRequest request = new BizRequest(inUc);
    request.addCrudOperation(new CrudOperation(null, 2, "Unit", stowChanges(inCv, inCtrId, inSlot), null));
    return CrudDelegate.executeBizRequest(request, "invEnterStowplan");
  }

  /** The container's stow on the visit, on the chassis (CH20), posted through the EDI layer. */
  public static void postStowOnChassis(UserContext inUc, CarrierVisit inCv, String inCtrId, String inSlot, String inChsId) throws Exception {
    // The common stow fields plus the declared inbound visit id, which the EDI-posted stows in
    // this class also set.
    FieldChanges changes = stowChanges(inCv, inCtrId, inSlot);
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, inCv.getCvId());
    StowplanXmlObjectCreator creator = new StowplanXmlObjectCreator();
    creator.addStowplan(new UiStowplanAccessor(changes));
    // Only the first transaction of the document is used; the chassis is attached to it as
    // attached equipment of the chassis class with type CH20.
    StowplanTransactionDocument.StowplanTransaction spt = creator.getXmlObject().getStowplanTransactions().getStowplanTransactionArray()[0];
    spt.addNewInterchange();
    EdiAttachedEquipment eq = spt.addNewEdiAttachedEquipment();
    eq.setAttachedEquipmentNbr(inChsId);
    eq.setAttachedEquipmentClass(EquipClassEnum.CHASSIS.getKey());
    eq.setAttachedEquipmentType("CH20");
    // The document is posted through the EDI posting manager as the given user, and the test fails
    // on the first collector that holds an error.
    for (MessageCollector mc : ((EdiPostingManager) Roastery.getBean("ediPostingManager")).postMessage(inUc, creator.getXmlObject())) {
      assertFalse(mc.toString(), mc.hasError());
    }
  }

  /**
   * Builds the shared stow fields: a full (FCL) import 2200 container of 12000 kg for the given
   * visit and arrival slot, discharged at OAK. The declared inbound id is left out; callers that
   * post through the EDI layer add it.
   */
  private static FieldChanges stowChanges(CarrierVisit inCv, String inCtrId, String inSlot) {
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, inCv.getCvCvd().getCvdGkey());
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
    changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, "2200");
    changes.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, inSlot);
    changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "JASON");
    changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
    changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
    changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, 12000.0);
    changes.setFieldChange(UnitField.UNIT_POD_ID, "OAK");
    return changes;
  }
}
