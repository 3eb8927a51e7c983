/*
 * Stands in for the decking connection by answering requests in memory without opening a socket.
 * sendRdsDeckingRequest parses the request bento, rebuilds the units from its rdsUnits children,
 * and gives each container a position from a running counter. It then wraps those positions in a
 * reply bento with result 0 inside a new message. The node and client overrides return a blank
 * node and a client aimed at the local host.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.TpcClient;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.xpscache.cache.NetworkNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RdsDeckingConnectionForTest extends RdsDeckingConnection
{
  private static final String LOCAL_HOST_IP = "127.0.0.1";
  private static final int LOCAL_HOST_PORT = 8888;
  private static final int XPS_CONNECTION_TIMEOUT_MS = 600000;
  /**
   * Counts positions handed out by this instance; it is not reset between calls, so positions keep
   * rising across batches.
   */
  private int _deckingCounter = 0;

  @Override
  protected Message sendRdsDeckingRequest(Message inMsg, Yard inYard) throws BizViolation
  {

    BentoNode inBentoNode = resolveBento(inMsg);
    List<RdsUnit> rdsUnits = parseBentoForRdsUnits(inBentoNode);
    Map<String, String> deckedRdsUnits = deckRdsUnits(rdsUnits);
    BentoNode rdsResponseBento = buildRdsResponseBento(deckedRdsUnits);
    return generateRdsResponseMessage(rdsResponseBento);
  }

  @Override
  protected NetworkNode getRdsNode(Yard inYard)
  {
    return new NetworkNode();
  }

  @Override
  protected TpcClient getTpcClientForNode(NetworkNode inNode)
  {
    TpcClient response = new TpcClient(LOCAL_HOST_IP, LOCAL_HOST_PORT);
    response.setSoTimeOut(XPS_CONNECTION_TIMEOUT_MS);
    return response;
  }

  /**
   * Throws RDS_UNITS_NODE_NOT_FOUND when the request has no rdsUnits node, as the real reply
   * parser does for replies.
   */
  private static List<RdsUnit> parseBentoForRdsUnits(BentoNode inBentoNode) throws BizViolation
  {
    LOGGER.debug(inBentoNode.writeToBentoTextString());

    BentoNode unitsNode = inBentoNode.findNode("rdsUnits");
    if (unitsNode == null)
    {
      throw BizViolation.create(InventoryPropertyKeys.RDS_UNITS_NODE_NOT_FOUND, null);
    }

    List<RdsUnit> units = new ArrayList<>();
    Iterator<BentoNode> unitsNodeIterator = unitsNode.getNodesIterator();
    unitsNodeIterator.forEachRemaining(inUnitNode -> {
      String containerId = inUnitNode.getString("containerId");
      String twinId = inUnitNode.getString("twinId");
      // An empty or missing twinId yields a single unit, otherwise a twin unit, matching the two
      // RdsUnit constructors.
      if (StringUtils.isEmpty(twinId))
      {
        units.add(new RdsUnit(containerId));
      }
      else
      {
        units.add(new RdsUnit(containerId, twinId));
      }
    });
    return units;
  }

  private static BentoNode resolveBento(Message inMsg) throws BizViolation
  {
    try
    {
      MemoryStream mStream = inMsg.getData();

      // The message's stream must be switched to reading before a bento can be parsed from it.
      mStream.prepareToRead();
      BentoNode bentoNode = new BentoNode(mStream);

      return bentoNode;
    }
    catch (IOException e)
    {
      throw BizViolation.create(InventoryPropertyKeys.RDS_READ_BENTO_FAILED, null, e.getLocalizedMessage());
    }
  }

  private Map<String, String> deckRdsUnits(List<RdsUnit> inRdsUnits)
  {
    Map<String, String> deckedRdsUnits = new HashMap<>();
    for (RdsUnit u : inRdsUnits)
    {
      // With 26 units sent in batches of five, the first batch gets positions 0 to 4 and the last
      // gets 25; a container id repeated in one batch keeps only its later position.
      deckedRdsUnits.put(u._containerId, String.valueOf(_deckingCounter++));
    }
    return deckedRdsUnits;
  }

  /**
   * Builds the reply shape unwrapResponseBento expects: result 0 and one child per map entry, in
   * the map's iteration order.
   */
  private static BentoNode buildRdsResponseBento(Map<String, String> inDeckedRdsUnits)
  {
    BentoNode responseNode = new BentoNode();
    responseNode.addInteger("result", 0);
    BentoNode unitsNode = responseNode.addNewChildNode("rdsUnits");
    for (Map.Entry<String, String> entry : inDeckedRdsUnits.entrySet())
    {
      BentoNode unit = new BentoNode();
      unit.addString("containerId", entry.getKey());
      unit.addString("SuggestedPosition", entry.getValue());
      unitsNode.addChildNode(unit);
    }
    return responseNode;
  }

  private static Message generateRdsResponseMessage(BentoNode inRdsResponseBento) throws BizViolation
  {
    // Uses the same message id, 16003, as the request sent by N4PosBentoReq.
    final int messageId = 16003;
    Message msg = new Message(messageId);
    try
    {
      inRdsResponseBento.writeToStream(msg);
      return msg;
    }
    catch (IOException e)
    {
      throw BizViolation.create(InventoryPropertyKeys.RDS_WRITE_BENTO_FAILED, null, e.getLocalizedMessage());
    }
  }

  private static final Logger LOGGER = LogManager.getLogger(RdsDeckingConnectionForTest.class);
}
