/*
 * Asks a remote RDS decking service for suggested positions for a list of units and returns them
 * keyed by container id. getRdsDeckingPositions splits the list into batches of at most
 * _maxXpsUnitsAllowed. It turns each batch into a request bento via buildRequestBento and
 * buildUnitBento, writes it into a message sent through the RdsDeckingConnection, and merges each
 * reply read by unwrapResponseBento into one map. Any write, read, transport or reply failure ends
 * the whole call with a BizViolation, so results of batches already answered are not returned.
 */
package com.talbero.inventory.business.bento;

import com.google.common.collect.Lists;
import com.talbero.argo.ContextHelper;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class N4PosBentoReq {
  private static final Logger LOGGER = LogManager.getLogger(N4PosBentoReq.class);
  protected static final int RDS_REQUEST = 1;
  /**
   * Default batch size; with 1250 units Lists.partition yields batches of 600, 600 and 50, each
   * sent as its own request.
   */
  static final int MAX_XPS_UNITS_ALLOWED = 600;

  protected RdsDeckingConnection _rdsDeckingConnection;
  private int _maxXpsUnitsAllowed;

  public N4PosBentoReq() {
    this(new RdsDeckingConnection());
  }

  public N4PosBentoReq(RdsDeckingConnection inRdsDeckingConnection) {
    _rdsDeckingConnection = inRdsDeckingConnection;
    _maxXpsUnitsAllowed = MAX_XPS_UNITS_ALLOWED;
  }

  /**
   * Lets tests shrink the batch size; it must be positive, since Guava's Lists.partition rejects a
   * size of zero or less.
   */
  protected void setMaxXpsUnitsAllowed(int inMaxXpsUnitsAllowed) {
    _maxXpsUnitsAllowed = inMaxXpsUnitsAllowed;
  }

  public Map<String, String> getRdsDeckingPositions(List<RdsUnit> inUnits) throws BizViolation {
    if (inUnits == null) {
      throw new IllegalArgumentException("RdsUnits can not null or empty: " + inUnits);
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("RDS Decking Positions with number of units: " + inUnits.size());
    }
    Map<String, String> deckingResults = new HashMap<>();
    if (inUnits.isEmpty()) {
      LOGGER.debug("getRdsDeckingPositions() - inUnits is empty");
      return deckingResults;
    }
    // Taken once, so every batch of the same call carries the same requestTimeMs.
    String messageTimestamp = Long.toString(System.currentTimeMillis());
    List<List<RdsUnit>> partitions = Lists.partition(inUnits, _maxXpsUnitsAllowed);

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("RDS Decking Positions with number of partitions: " + partitions.size());
    }

    for (List<RdsUnit> partition : partitions) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("RDS Decking Partition with number of units: " + partition.size());
      }

      BentoNode rdsBento = buildRequestBento(partition, messageTimestamp);

      // every RDS request message uses the same message id
      final int messageId = 16003;
      Message msg = new Message(messageId);
      try {
        rdsBento.writeToStream(msg);
      } catch (IOException e) {
        throw BizViolation.create(InventoryPropertyKeys.RDS_WRITE_BENTO_FAILED, null, e.getLocalizedMessage());
      }

      Message reply = _rdsDeckingConnection.sendRdsDeckingRequest(msg, ContextHelper.getThreadYard());
      BentoNode replyBento;
      try {
        MemoryStream mStream = reply.getData();

        // The reply stream must be switched to reading before the bento is parsed from it.
        mStream.prepareToRead();
        replyBento = new BentoNode(mStream);
      }
      catch (IOException e) {
        throw BizViolation.create(InventoryPropertyKeys.RDS_READ_BENTO_FAILED, null, e.getLocalizedMessage());
      }
      // A container id returned by more than one batch keeps the position from the later batch.
      deckingResults.putAll(unwrapResponseBento(replyBento));
    }
    return deckingResults;
  }


  protected BentoNode buildRequestBento(List<RdsUnit> inUnits, String inMessageTimestamp) {
    BentoNode bentoNode = new BentoNode("RdsDeckingRequest");
    bentoNode.addString("requestID", Integer.toString(RDS_REQUEST));
    bentoNode.addString("requestTimeMs", inMessageTimestamp);
    BentoNode units = bentoNode.addNewChildNode("rdsUnits");
    for (RdsUnit unit : inUnits) {
      units.addChildNode(buildUnitBento(unit));
    }
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(bentoNode.writeToBentoTextString());
    }
    return bentoNode;
  }

  /**
   * Writes one unit as an unnamed child node; the twin flag and twin id are sent as given, even
   * for a single unit.
   */
  protected BentoNode buildUnitBento(RdsUnit inUnit) {
    BentoNode unitNode = new BentoNode();
    unitNode.addString("containerId", inUnit._containerId);
    unitNode.addString("twinId", inUnit._twinId);
    unitNode.addBoolean("ShouldDeckAsTwin", inUnit._shouldDeckAsTwin);
    return unitNode;
  }

  /**
   * Rejects a reply whose result is not 0 or which lacks an rdsUnits node; otherwise maps each
   * child's containerId to its SuggestedPosition, a later duplicate id replacing an earlier one.
   */
  protected Map<String, String> unwrapResponseBento(BentoNode inReplyBento) throws BizViolation {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(inReplyBento.writeToBentoTextString());
    }
    if (0 != inReplyBento.getInteger("result")) {
      throw BizViolation.create(InventoryPropertyKeys.RDS_RECEIVED_FAILURE, null);
    }

    BentoNode units = inReplyBento.findNode("rdsUnits");
    if (units == null) {
      throw BizViolation.create(InventoryPropertyKeys.RDS_UNITS_NODE_NOT_FOUND, null);
    }
    Map<String, String> deckingMap = new HashMap<>();
    Iterator<BentoNode> unitIterator = units.getNodesIterator();
    unitIterator.forEachRemaining(inUnit -> {
      String containerId = inUnit.getString("containerId");
      String suggestedPosition = inUnit.getString("SuggestedPosition");
      deckingMap.put(containerId, suggestedPosition);
    });
    return deckingMap;
  }

}
