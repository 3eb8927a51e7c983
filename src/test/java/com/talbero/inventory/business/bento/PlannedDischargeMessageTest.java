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

/** The dischargeMessageHandler bean takes the discharge of a unit planned off its vessel: the unit is put where the message says. */
public class PlannedDischargeMessageTest {

  @Test
  public void dischargeOfAPlannedUnitIsTaken() throws Exception {
    final IEcMessageHandler handler = (IEcMessageHandler) Roastery.getBean(VesselDischargeMessageHandler.BEAN_ID);
    final BentoNode[] response = new BentoNode[1];
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      try {
        Che crane = Che.findOrCreateChe("QC18", ContextHelper.getThreadYard(), true);
        crane.setCheKindEnum(CheKindEnum.QC);
        crane.setChePointOfWork(InventoryTestUtils.findOrCreatePointOfWork("POW18", crane.getCheId()));
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "V18D");
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("PDSU1800013", UfvTransitStateEnum.S20_INBOUND, null, null, cv, null);
        ufv.updateLastKnownPosition(LocPosition.createVesselPosition(cv, "030382", null), null);
        InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), null, WiMoveKindEnum.VeslDisch,
            WiMoveStageEnum.PLANNED, LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A23", null, ufv.getBasicLength(), false));
        BentoNode request = new BentoNode("discharge");
        request.addString("eventChe", "QC18");
        request.addString("eventVesselRef", "V18D");
        BentoNode subject = request.addNewChildNode("subject").addNewChildNode("unit");
        subject.addString("eventEquipment", "PDSU1800013");
        subject.addString("eventLocType", "YARD");
        subject.addString("eventLocSlot", "B23");
        Message msg = new Message(18);
        request.writeToStream(msg);
        response[0] = new BentoNode(handler.processMessage(msg, ContextHelper.getThreadYard()));
        assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());
        assertEquals("B23", ufv.getUfvLastKnownPosition().getPosSlot());
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }).throwIfError();
    assertEquals(0, response[0].getInteger("result"));
  }
}
