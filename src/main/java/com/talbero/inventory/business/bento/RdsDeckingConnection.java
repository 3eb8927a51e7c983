/*
 * Sends one decking request message to the RDS node registered for a yard and returns the node's
 * reply. sendRdsDeckingRequest looks up the node in a class-wide node cache, builds a TpcClient
 * for its address and sends the message. An XPS_TPC_ERROR on the thread's message collector, a
 * timeout or any other I/O error is treated as a connection failure. The lookup, client creation,
 * sending and collector access are separate protected methods so a subclass can replace each one.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.TpcClient;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.xpscache.cache.NetworkNode;
import com.talbero.xpscache.cache.NetworkNodeCacheManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RdsDeckingConnection
{

  private static final Logger LOGGER = LogManager.getLogger(RdsDeckingConnection.class);

  /**
   * Socket timeout given to each TpcClient: 600000 ms, or ten minutes.
   */
  private static final int XPS_CONNECTION_TIMEOUT_MS = 600000;

  private static NetworkNodeCacheManager nodeCacheManager;

  static
  {
    initNodeCacheManager();
  }

  /**
   * Runs once from the static block when the class is initialised; if a manager is already present
   * it logs an error and still replaces it.
   */
  private static void initNodeCacheManager()
  {
    if (nodeCacheManager != null)
    {
      LOGGER.error("Node cache manager should not be initialized multiple times");
    }
    nodeCacheManager = NetworkNodeCacheManager.initPassive();
  }

  protected Message sendRdsDeckingRequest(Message inMsg, Yard inYard) throws BizViolation
  {

    String n4NodeString = ClusterNodeUtils.getUniqueConstantNodeName();
    CodeTimer timer = new CodeTimer(LOGGER, Level.DEBUG);
    NetworkNode gdNode = getRdsNode(inYard);
    String gdNodeString = gdNode._ipAddress  + ":" + gdNode._port;
    TpcClient rdsTpcClient = getTpcClientForNode(gdNode);
    LOGGER.debug("Sending " + inMsg.getMessageID() + " message from " + n4NodeString + " to RDS Node " +  gdNodeString );
    try
    {
      timer.reportInterval("Send message to RDS Node") ;
      Message responseMessage = sendMessageToRdsNode(rdsTpcClient, inMsg);
      //Checking if there is any error during communication
      MessageCollector mc = getMessageCollector();
      // A reply counts only if the thread's message collector holds no XPS_TPC_ERROR; with no
      // collector, the reply is returned as is.
      if (mc != null && mc.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR))
      {
        LOGGER.debug("Failed sending RDS message from " + n4NodeString + " to RDS Node " +  gdNodeString);
        timer.reportInterval("RDS Node connect error");
      }
      else
      {
        timer.reportTotalInterval("Response from RDS Node");
        return responseMessage;
      }
    }
    catch (SocketTimeoutException inE)
    {
      LOGGER.error("Timeout for " + inMsg.getMessageID() + " message from " + n4NodeString + " to RDS Node " +  gdNodeString, inE);
      timer.reportTotalInterval("RDS Node Timeout");
    }
    catch (IOException inE)
    {
      LOGGER.error("Exception for " + inMsg.getMessageID() + " message from " + n4NodeString + " to RDS Node " +  gdNodeString, inE);
      timer.reportInterval("RDS Node exception");
    }
    // Reached after a collector error, a timeout or another IOException, so each of them surfaces
    // to the caller as RDS_CONNECTION_FAILURE.
    throw BizViolation.create(InventoryPropertyKeys.RDS_CONNECTION_FAILURE, null);
  }

  protected Message sendMessageToRdsNode(TpcClient inClient, Message inMsg) throws IOException
  {
    return inClient.sendMessage(inMsg, true);
  }

  protected MessageCollector getMessageCollector()
  {
    return ContextHelper.getThreadMessageCollector();
  }

  protected NetworkNode getRdsNode(Yard inYard) throws BizViolation
  {
    // Nodes are looked up by the yard's scope name and the node type RDService; with several, the
    // first one the collection's iterator yields is used.
    Collection<NetworkNode> nodes = nodeCacheManager.getNodesOfType(inYard.getScopeName(), "RDService");
    if (nodes.isEmpty())
    {
      LOGGER.error("No RDS nodes found, cannot attempt decking.");
      throw BizViolation.create(InventoryPropertyKeys.RDS_CONNECTION_FAILURE, null);
    }

    if (nodes.size() > 1)
    {
      LOGGER.warn("More than one RDS decking node found, expected only one. Using first node found.");
    }
    return nodes.iterator().next();
  }

  protected TpcClient getTpcClientForNode(NetworkNode inNode)
  {
    // createUnresolved skips any DNS lookup, so getHostString hands the stored host text to
    // TpcClient unchanged.
    InetSocketAddress destinationAddress = InetSocketAddress.createUnresolved(inNode._ipAddress, inNode._port);
    TpcClient response = new TpcClient(destinationAddress.getHostString(), destinationAddress.getPort());
    response.setSoTimeOut(XPS_CONNECTION_TIMEOUT_MS);
    return response;
  }
}
