package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.api.IEcMessageHandler;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The dischargeMessageHandler bean answers a discharge bento message: an empty one and one of an unknown container fail with
 * their codes; a tentative plan is decked again. (Units discharged to a yard slot or, with no plan, to a crane lane go
 * through this handler from invDischargeThruXPS: XpsRequestsTest.)
 */
public class VesselDischargeMessageHandlerTest {

  @Test
  public void emptyMessageAndUnknownContainerAreRefused() throws Exception {
    final IEcMessageHandler handler = (IEcMessageHandler) Roastery.getBean(VesselDischargeMessageHandler.BEAN_ID);
    final BentoNode[] responses = new BentoNode[2];
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      try {
        BentoNode request = new BentoNode("discharge");
        request.addString("eventChe", "QC1");
        request.addString("eventVesselRef", "V1");
        responses[0] = answer(handler, request, 7);
        BentoNode subject = request.addNewChildNode("subject").addNewChildNode("unit");
        subject.addString("eventEquipment", "NOSU1234567");
        subject.addString("eventLocType", "VESSEL");
        responses[1] = answer(handler, request, 8);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }).throwIfError();
    assertEquals("discharge-Response", responses[0].getName());
    assertEquals(-60, responses[0].getInteger("result"));
    assertEquals("Empty Hatch Clerk Message", responses[0].getString("error-message"));
    assertEquals(-26, responses[1].getInteger("result"));
    assertNull(responses[1].findNode("discharge"));
  }

  /**
   * A tentative plan is decked again: with no XD node and XPS out of reach (the XPS stand-in), the decking falls back to
   * the planned bin, and that decked slot goes out as the unit's N4 planned position (a plan not decked goes out as the
   * plan's position name).
   */
  @Test
  public void tentativePlanIsDeckedToTheBinTheDeckingFallsBackTo() throws Exception {
    final IEcMessageHandler handler = (IEcMessageHandler) Roastery.getBean(VesselDischargeMessageHandler.BEAN_ID);
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      try {
        UnitFacilityVisit ufv = inboundOnVessel("QC24", "V24T", "TPDU2400015");
        InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), null, WiMoveKindEnum.VeslDisch,
            WiMoveStageEnum.PLANNED, LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A24", null, ufv.getBasicLength(), false));
        BentoNode reply = answer(handler, discharge("QC24", "V24T", "TPDU2400015"), 24);
        assertEquals(0, reply.getInteger("result"));
        assertEquals("A24", reply.findNode("discharge").findNode("subject").findNode("unit").getString("eventN4PlannedPosition"));
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }).throwIfError();
  }

  /** A discharge reported under a crane name the yard does not know is still decked; the missing crane is only logged. */
  @Test
  public void dischargeReportedByAnUnknownCraneIsStillDecked() throws Exception {
    final IEcMessageHandler handler = (IEcMessageHandler) Roastery.getBean(VesselDischargeMessageHandler.BEAN_ID);
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      try {
        UnitFacilityVisit ufv = inboundOnVessel("QC25", "V25T", "TPDU2500011");
        InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), null, WiMoveKindEnum.VeslDisch,
            WiMoveStageEnum.PLANNED, LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A25", null, ufv.getBasicLength(), false));
        BentoNode reply = answer(handler, discharge("QC95", "V25T", "TPDU2500011"), 25);
        assertEquals(0, reply.getInteger("result"));
        assertEquals("A25", reply.findNode("discharge").findNode("subject").findNode("unit").getString("eventN4PlannedPosition"));
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }).throwIfError();
  }

  /** The container's unit inbound on the vessel visit, on board, with the quay crane that works it. */
  private static UnitFacilityVisit inboundOnVessel(String inCraneId, String inCvId, String inCtrId) throws Exception {
    Che crane = Che.findOrCreateChe(inCraneId, ContextHelper.getThreadYard(), true);
    crane.setCheKindEnum(CheKindEnum.QC);
    crane.setChePointOfWork(InventoryTestUtils.findOrCreatePointOfWork("POW" + inCraneId.substring(2), crane.getCheId()));
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inCvId);
    UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inCtrId, UfvTransitStateEnum.S20_INBOUND, null, null, cv, null);
    ufv.updateLastKnownPosition(LocPosition.createVesselPosition(cv, "030382", null), null);
    return ufv;
  }

  /** The crane's report of the container discharged to the crane's lane 1. */
  private static BentoNode discharge(String inCraneId, String inCvId, String inCtrId) {
    BentoNode request = new BentoNode("discharge");
    request.addString("eventChe", inCraneId);
    request.addString("eventVesselRef", inCvId);
    BentoNode subject = request.addNewChildNode("subject").addNewChildNode("unit");
    subject.addString("eventEquipment", inCtrId);
    subject.addString("eventLane", "1");
    return request;
  }

  private static BentoNode answer(IEcMessageHandler inHandler, BentoNode inRequest, int inId) throws Exception {
    Message msg = new Message(inId);
    inRequest.writeToStream(msg);
    Message reply = inHandler.processMessage(msg, ContextHelper.getThreadYard());
    assertEquals(inId, reply.getMessageID());
    return new BentoNode(reply);
  }
}
