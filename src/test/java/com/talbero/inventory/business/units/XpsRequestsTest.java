/*
 * Tests that discharge and rail requests sent under the XPS request names are accepted or refused
 * as expected. Each test first builds its fixtures in one persistence transaction: crane, vessel
 * or train visit, yard bins, units and a planned work instruction. It then sends requests through
 * CrudDelegate.executeBizRequest outside that transaction. The vessel test reads the outcome back
 * by gkey in a second transaction. The discharge and railLoad helpers fill the request parameters
 * the same way on every call, and bin saves one yard bin under its parent. Keys leave the fixture
 * lambda through one-element arrays, because a lambda can only capture effectively final locals.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.handler.UnitHandlerUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The hatch clerk's and rail inspector's requests through XPS, as the business APIs send them: a twin discharged to a crane
 * lane with no plan is put on the apron, a planned unit discharged to a yard slot in that slot's stack and tier (an
 * unknown container refused); a rail discharge of two units and their loads are taken by XPS (an unknown container
 * refused).
 */
public class XpsRequestsTest {

  /**
   * One user context, built from the loaded settings, is shared by every transaction and request
   * of a test instance; JUnit makes a new instance for each test method.
   */
  private final UserContext _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());

  public XpsRequestsTest() throws Exception {
  }

  @Test
  public void unitsDischargedThroughXpsArePutInTheYard() throws Exception {
    // One-element arrays let the lambda hand back the vessel visit detail gkey and the created
    // units to the code after the transaction.
    final Serializable[] cvd = new Serializable[1];
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // The crane is made a QC with a point of work, and its id QC29 is the one discharge() sends
      // as VESSEL_CRANE.
      Che crane = Che.findOrCreateChe("QC29", ContextHelper.getThreadYard(), true);
      crane.setCheKindEnum(CheKindEnum.QC);
      crane.setChePointOfWork(InventoryTestUtils.findOrCreatePointOfWork("POW29", crane.getCheId()));
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("XPS29V", "X29");
      // The visit is moved through INBOUND and ARRIVED to WORKING, in that order, before any
      // discharge is sent.
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvd[0] = cv.getCvCvd().getCvdGkey();
      // The apron block is saved only when no apron block name is reported; the apron assertion
      // below compares against whatever getApronBlockName returns then.
      if (UnitHandlerUtils.getApronBlockName() == null) {
        AbstractBlock apron = new AbstractBlock();
        apron.setAbnName("APRON29");
        HibernateApi.getInstance().save(apron);
      }
      // Arguments are evaluated first, so the chain is saved innermost first: XRM has no parent,
      // block XR sits under it and section XR1 under XR, and row is the section.
      AbstractBin row = bin(new AbstractSection(), "XR1", bin(new AbstractBlock(), "XR", bin(new AbstractBin(), "XRM", null)));
      AbstractStack stack = new AbstractStack();
      // Stack XR1.1 allows tiers 1 to 4, so the tier 2 asserted later lies inside its range.
      stack.setAbnZIndexMin(1L);
      stack.setAbnZIndexMax(4L);
      bin(stack, "XR1.1", row);
      // Three inbound units are put on the vessel visit, each with its own stow position (010300,
      // 010302, 010304); only ufvs[2] gets a plan below.
      ufvs[0] = InventoryTestUtils.makeUfv("XPSU2900010", UfvTransitStateEnum.S20_INBOUND, cv, null, "010300");
      ufvs[1] = InventoryTestUtils.makeUfv("XPSU2900026", UfvTransitStateEnum.S20_INBOUND, cv, null, "010302");
      ufvs[2] = InventoryTestUtils.makeUfv("XPSU2900031", UfvTransitStateEnum.S20_INBOUND, cv, null, "010304");
      try {
        // Plans ufvs[2] as a vessel discharge to yard slot XR1.1.1; the test later discharges it
        // to XR1.1.2 and expects the stack XR1.1 at tier 2, as requested rather than as planned.
        InventoryTestUtils.createWorkInstruction(ufvs[2].getUyvForYard(ContextHelper.getThreadYard()), null, WiMoveKindEnum.VeslDisch,
            WiMoveStageEnum.PLANNED, LocPosition.createYardPosition(ContextHelper.getThreadYard(), "XR1.1.1", null, ufvs[2].getBasicLength(), false));
      } catch (BizViolation e) {
        // BizViolation is checked and the lambda may not throw it, so it is wrapped in an
        // AssertionError and surfaces through throwIfError.
        throw new AssertionError(e);
      }
    }).throwIfError();

    // A container id that no unit holds must give a response with an error.
    assertTrue(discharge(cvd[0], "1", "NOSU2999999").hasError());
    // The two unplanned units go together to crane lane "1"; below, both must be in the yard, and
    // ufvs[1] must be on the apron.
    assertFalse(discharge(cvd[0], "1", "XPSU2900010", "XPSU2900026").hasError());
    assertFalse(discharge(cvd[0], "XR1.1.2", "XPSU2900031").hasError());
    // A fresh transaction rehydrates each unit by gkey, so the checks read what the requests
    // stored, not the fixture objects.
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (UnitFacilityVisit ufv : ufvs) {
        assertTrue(UnitFacilityVisit.hydrate(ufv.getUfvGkey()).isTransitState(UfvTransitStateEnum.S40_YARD));
        assertNotNull(MoveEvent.getLastMoveEvent(UnitFacilityVisit.hydrate(ufv.getUfvGkey())));
      }
      assertEquals(UnitHandlerUtils.getApronBlockName(), UnitFacilityVisit.hydrate(ufvs[1].getUfvGkey()).getUfvLastKnownPosition().getPosSlot());
      LocPosition slot = UnitFacilityVisit.hydrate(ufvs[2].getUfvGkey()).getUfvLastKnownPosition();
      assertEquals("XR1.1", slot.getPosBin().getAbnName());
      // Tier 2 matches the requested slot XR1.1.2, not the planned XR1.1.1.
      assertEquals(Long.valueOf(2), slot.getPosTier());
    }).throwIfError();
  }

  @Test
  public void railDischargeAndLoadsAreTakenByXps() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      CarrierVisit train = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), "TRN29");
      String[] onTrain = {"RLDU2900011", "RLDU2900027"};
      // The units sit on car RC29 at positions "1" and "2" (i + 1).
      for (int i = 0; i < onTrain.length; i++) {
        InventoryTestUtils.makeUfv(onTrain[i], UfvTransitStateEnum.S20_INBOUND, train, null, null)
            .updateLastKnownPosition(LocPosition.createTrainPosition(train, "RC29", String.valueOf(i + 1), null), null);
      }
      // Two yard units are tied to the train with positions B29 and B30; railLoad loads them
      // below.
      InventoryTestUtils.makeUfv("RLLU2900012", UfvTransitStateEnum.S40_YARD, null, train, "B29");
      InventoryTestUtils.makeUfv("RLLU2900028", UfvTransitStateEnum.S40_YARD, null, train, "B30");
    }).throwIfError();

    BizRequest discharge = new BizRequest(_uc);
    // The parameter arrays are parallel: lane i belongs to unit i, so both units go to RAMP.
    discharge.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), new String[]{"RLDU2900011", "RLDU2900027"});
    discharge.setParameter(InventoryBizMetafield.VESSEL_CRANE.getFieldId(), "RTG29");
    discharge.setParameter(InventoryBizMetafield.RDT_LANE.getFieldId(), new String[]{"RAMP", "RAMP"});
    assertFalse(CrudDelegate.executeBizRequest(discharge, "invRailDischargeThruXPS").hasError());
    assertFalse(railLoad("RLLU2900012").hasError());
    assertFalse(railLoad("RLLU2900028").hasError());
    // The unknown container is checked by its message key FULL_ID_FOUND_NONE, not just by
    // hasError.
    assertTrue(railLoad("NOSU2999999").containsMessage(InventoryPropertyKeys.FULL_ID_FOUND_NONE));
  }

  /** A rail discharge whose lane the inspector leaves blank (a null lane) is still taken by XPS. */
  @Test
  public void railDischargeWithoutALaneIsTakenByXps() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      CarrierVisit train = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), "TRN31");
      InventoryTestUtils.makeUfv("RLDU3100010", UfvTransitStateEnum.S20_INBOUND, train, null, null)
          .updateLastKnownPosition(LocPosition.createTrainPosition(train, "RC31", "1", null), null);
    }).throwIfError();

    BizRequest discharge = new BizRequest(_uc);
    discharge.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), new String[]{"RLDU3100010"});
    discharge.setParameter(InventoryBizMetafield.VESSEL_CRANE.getFieldId(), "RTG31");
    // A one-element array holding null stands for the lane the inspector left blank.
    discharge.setParameter(InventoryBizMetafield.RDT_LANE.getFieldId(), new String[]{null});
    BizResponse response = CrudDelegate.executeBizRequest(discharge, "invRailDischargeThruXPS");
    // The messages are the assertion text, so a failure shows why the request was refused.
    assertFalse(String.valueOf(response.getMessages()), response.hasError());
  }

  /** The units discharged together by the crane QC29 from the vessel visit to the lane (a crane lane or a yard slot). */
  private BizResponse discharge(Serializable inCvdGkey, String inLane, String... inCtrIds) {
    BizRequest request = new BizRequest(_uc);
    request.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), inCtrIds);
    request.setParameter(InventoryBizMetafield.VESSEL_CRANE.getFieldId(), "QC29");
    request.setParameter(InventoryBizMetafield.UNIT_DISCH_VESSEL.getFieldId(), inCvdGkey);
    // The same lane is repeated once per container, so the lane array always matches UNIT_DIGITS
    // in length; with no ids, both arrays are empty.
    String[] lanes = new String[inCtrIds.length];
    Arrays.fill(lanes, inLane);
    request.setParameter(InventoryBizMetafield.RDT_LANE.getFieldId(), lanes);
    return CrudDelegate.executeBizRequest(request, "invDischargeThruXPS");
  }

  /**
   * Sets the name and parent, then saves at once, so it must run inside a persistence transaction;
   * in nested calls each parent is saved before its child.
   */
  private static AbstractBin bin(AbstractBin inBin, String inName, AbstractBin inParent) {
    inBin.setAbnName(inName);
    inBin.setAbnParentBin(inParent);
    HibernateApi.getInstance().save(inBin);
    return inBin;
  }

  /**
   * Sends one id as a plain String, not an array, with crane RTG29 and stow position RAMP.
   */
  private BizResponse railLoad(String inCtrId) {
    BizRequest request = new BizRequest(_uc);
    request.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), inCtrId);
    request.setParameter(InventoryBizMetafield.VESSEL_CRANE.getFieldId(), "RTG29");
    request.setParameter(InventoryBizMetafield.UNIT_STOW_POS.getFieldId(), "RAMP");
    return CrudDelegate.executeBizRequest(request, "invRailLoadThruXPS");
  }
}
