package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.api.IEcMessageHandler;

import org.junit.Test;

import static org.junit.Assert.*;

/** The dischargeMessageHandler bean answers a discharge bento message: an empty one and one of an unknown container fail with their codes. */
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

  private static BentoNode answer(IEcMessageHandler inHandler, BentoNode inRequest, int inId) throws Exception {
    Message msg = new Message(inId);
    inRequest.writeToStream(msg);
    Message reply = inHandler.processMessage(msg, ContextHelper.getThreadYard());
    assertEquals(inId, reply.getMessageID());
    return new BentoNode(reply);
  }
}
