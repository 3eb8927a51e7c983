package com.talbero.inventory.business.bento;

import com.google.common.base.Joiner;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.TpcClient;
import com.talbero.argo.business.xps.XpsTpcClient;
import com.talbero.carina.diagnostic.business.ClusterService;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.SystemField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.cache.NetworkNode;
import com.talbero.xpscache.cache.NetworkNodeCacheManager;
import com.talbero.xpscache.cache.NodeStatus;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdLoadBalancer implements IXdLoadBalancer {

    private static final Logger LOGGER = LogManager.getLogger(XdLoadBalancer.class);

    static {
        // The nodeCacheManager field below has no initializer, so the value set here is kept.
        // Static initializers run in textual order, so adding "= null" to that field would wipe
        // this value.
        initNodeCacheManager();
    }

    // Initialized in passive mode
    private static NetworkNodeCacheManager nodeCacheManager;

    private static void initNodeCacheManager() {
        if (nodeCacheManager == null) {
            nodeCacheManager = NetworkNodeCacheManager.initPassive();
        }
    }

    // Default socket connection timeout; XPS_SOCKET_TIMEOUT in argoconfig is used for read/write timeouts on the TCP client
    private static final int SO_CONNECTION_TIMEOUT_MS = 3000;
    /**
     * Held per thread, so a request on one thread does not change another's. Each public entry
     * point sets it, and it is read later by sendMessageToXdNode, createConnectionFailureResponse
     * and the decking history record.
     */
    private static final ThreadLocal<String> deckingType = ThreadLocal.withInitial(() -> "UNKNOWN");

    private static final String XD_ADVISE_UNIT = "XD Advise Unit";
    static final String XD_POS_REQ = "XD Position Request";

    private static final String XD_SERVICE_TYPE = "XDService";

    @Override
    public Message processXdAssignPosition(@NotNull final Message inMsg, @NotNull final Yard inYard,
                                           @NotNull final String inPredeckedBinName, @NotNull final String inPredeckedTwinBinName) {
        // This must be set before processXdMessage, since both the send variant and the failure
        // response branch on it.
        setDeckingType(XD_POS_REQ);
        return processXdMessage(inMsg, inYard, inPredeckedBinName, inPredeckedTwinBinName);
    }

    @Override
    public Message processXdAdviseUnit(@NotNull final Message inMsg, @NotNull final Yard inYard) {
        setDeckingType(XD_ADVISE_UNIT);
        // An advise-unit call has no predecked bins. Empty names make
        // createConnectionFailureResponse fall back to the fail-to-deck block.
        return processXdMessage(inMsg, inYard, "", "");
    }

    static void setDeckingType(String inType) {
        deckingType.set(inType);
    }

    Message processXdMessage(@NotNull final Message inMsg, @NotNull final Yard inYard,
                             @NotNull final String inPredeckedBinName, @NotNull final String inPredeckedTwinBinName) {
        // Used for logging only
        final String n4NodeString = ClusterNodeUtils.getUniqueConstantNodeName();
        // Time the operation
        final CodeTimer timer = new CodeTimer(LOGGER, Level.DEBUG);
        // Retrieve a list of XD nodes that are active
        List<NetworkNode> xdServiceNodes = getAllActiveXdServiceNodes(inYard);
        // If no XD plugin nodes are present, then send processing over to XPS
        if (xdServiceNodes.isEmpty()) {
            LOGGER.error("No XD nodes found! Attempting fallback to XPS");
            return fallbackXpsProcessing(inMsg, inYard, timer, n4NodeString, inPredeckedBinName, inPredeckedTwinBinName);
        }
        // The list is sorted in place so the least recently used node is tried first.
        prioritizeXdServiceNodes(xdServiceNodes);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Considering %d nodes for load balancing", xdServiceNodes.size()));
        }
        // Saving original context
        MessageCollector mc = getMessageCollector();
        // It's a best effort to find a service node where decking can take place
        // At the moment we have no more data to make a more informed decision
        ListIterator<NetworkNode> nodeListIterator = xdServiceNodes.listIterator();
        // We go through each in hope to get a successful response
        while (nodeListIterator.hasNext()) {
            final NetworkNode node = nodeListIterator.next();
            // A fresh collector for each node, so an error from a node before does not count against this one
            MessageCollector xdmc = getNewMessageCollector();
            // Set the context with the collector when sending to XD plugin
            TransactionParms.getBoundParms().setMessageCollector(xdmc);
            // Used for logging only
            final String xdNodeString = String.format("%s:%d", node._ipAddress, node._port);
            final TpcClient xdTpcClient = getTpcClientForNode(node);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Sending %d message from %s to XD Node %s", inMsg.getMessageID(), n4NodeString, xdNodeString));
            }
            try {
                timer.reportInterval("Send message to XD Node");
                final Message responseMessage = sendMessageToXdNode(xdTpcClient, inMsg);
                // Check if the message collector was tampered with, if so then that implies an exception was caught in the TPC client
                // and we should take the node out of rotation
                if (xdmc.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(String.format("Failed sending XD message from %s to XD Node %s", n4NodeString, xdNodeString));
                    }
                    // If it's an exception flag it as inactive
                    flagNodeAsInactive(node);
                    timer.reportInterval("XD Node connect error");
                    // Remove from the list, we should NOT be coming back to the same node
                    nodeListIterator.remove();
                    continue;
                }
                // If it's NOT an exception then it is a successful communication; the activity time is used to sort
                // the list, so updating it moves this node back in rotation
                // Note: the update is done in the DB
                updateNodeActivityTime(node);
                timer.reportTotalInterval("Response from XD Node");
                // Restore message collector
                TransactionParms.getBoundParms().setMessageCollector(mc);
                return responseMessage;
            } catch (SocketTimeoutException inE) {
                LOGGER.error(String.format("Timeout for %d message from %s to XD Node %s", inMsg.getMessageID(), n4NodeString, xdNodeString), inE);
                timer.reportTotalInterval("XD Node Timeout");
                // Restore message collector
                TransactionParms.getBoundParms().setMessageCollector(mc);
                return createConnectionFailureResponse(inMsg, inYard, n4NodeString, inPredeckedBinName, inPredeckedTwinBinName);
            } catch (IOException inE) {
                LOGGER.error(String.format("Exception for %d message from %s to XD Node %s", inMsg.getMessageID(), n4NodeString, xdNodeString), inE);
                // Flag the node as inactive and try the next one
                flagNodeAsInactive(node);
                timer.reportInterval("XD Node exception");
                // Remove from the list, we should NOT be coming back to the same node
                nodeListIterator.remove();
            }
        }
        // Every node failed to communicate
        LOGGER.warn("All active nodes set inactive");
        // Restore message collector
        TransactionParms.getBoundParms().setMessageCollector(mc);
        // If nothing was found within the network nodes (say errors encountered from comms) then hand those over to XPS
        return fallbackXpsProcessing(inMsg, inYard, timer, n4NodeString, inPredeckedBinName, inPredeckedTwinBinName);
    }

    /**
     * Returns all the active XD service nodes
     *
     * @param inYard The yard
     * @return Active XD Service nodes in the yard's scope
     */
    List<NetworkNode> getAllActiveXdServiceNodes(@NotNull final Yard inYard) {
        // Retrieve a list of XD nodes that are active
        final Collection<NetworkNode> nodeCollection = nodeCacheManager.getNodesOfType(inYard.getScopeName(), XD_SERVICE_TYPE);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Found %d %s nodes", nodeCollection.size(), XD_SERVICE_TYPE));
        }
        // Only nodes in the ACTIVE state are kept. An empty result sends the message to XPS.
        final List<NetworkNode> activeNodes = new ArrayList<>();
        for (NetworkNode node : nodeCollection) {
            if (NodeStatus.ACTIVE.equals(node._state)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(String.format("Including active node %s", node));
                }
                activeNodes.add(node);
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(String.format("Excluding inactive node %s", node));
                }
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Found %d ACTIVE %s nodes", activeNodes.size(), XD_SERVICE_TYPE));
        }
        return activeNodes;
    }

    /**
     * @param inNode The network node
     * @return TCP client for the node
     */
    TpcClient getTpcClientForNode(NetworkNode inNode) {
        // createUnresolved does no DNS lookup; only the host string and port reach the TpcClient.
        final InetSocketAddress destinationAddress = InetSocketAddress.createUnresolved(inNode._ipAddress, inNode._port);
        final TpcClient response = new TpcClient(destinationAddress.getHostString(), destinationAddress.getPort());
        response.setSoTimeOut(getSocketTimeoutSetting());
        response.setConnectTimeOut(SO_CONNECTION_TIMEOUT_MS);
        return response;
    }

    private static int getSocketTimeoutSetting() {
        final UserContext uc = ContextHelper.getThreadUserContext();
        // The setting is multiplied by 1000 to get milliseconds, e.g. 30 gives 30000. The connect
        // timeout stays at the fixed SO_CONNECTION_TIMEOUT_MS.
        return (int) ArgoConfig.XPS_SOCKET_TIMEOUT.getValue(uc) * 1000;
    }

    /**
     * Sends the message on the TPC client
     *
     * @param inClient  TPC client
     * @param inMsg     Message to send
     * @return Response message
     * @throws IOException  When an exception was encountered while talking to the node
     */
    Message sendMessageToXdNode(TpcClient inClient, Message inMsg) throws IOException {
        // Advise-unit messages go through sendMessageOnceAndSwallowErrors and position requests
        // through sendMessage. The choice depends on this thread's deckingType set by the entry
        // point.
        if (XD_ADVISE_UNIT.equals(deckingType.get())) {
            return inClient.sendMessageOnceAndSwallowErrors(inMsg, true);
        } else {
            return inClient.sendMessage(inMsg, true);
        }
    }

    /**
     * Update activity time for the node, this also updates the heart beat
     *
     * @param inNode The node to update
     */
    void updateNodeActivityTime(NetworkNode inNode) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Updating node activity time for %s", inNode));
        }
        final ClusterService service = findClusterServiceByServiceIpAndPort(inNode._key, inNode._ipAddress, inNode._port);
        if (service != null) {
            service.setClusterServiceActivityTime(TimeUtils.getCurrentTime());
            service.setClusterServiceHeartBeatTime(TimeUtils.getCurrentTime());
        }
    }

    /**
     * Flags the XD node as inactive in the DB
     *
     * @param inNode XD network node that is inactive
     */
    void flagNodeAsInactive(NetworkNode inNode) {
        LOGGER.warn(String.format("Setting XD node %s inactive", inNode));
        final ClusterService service = findClusterServiceByServiceIpAndPort(inNode._key, inNode._ipAddress, inNode._port);
        if (service != null) {
            // Only the DB row changes here; dropping the node from the current attempt is left to
            // the caller's iterator.
            service.setClusterServiceStatus(NodeStatus.INACTIVE.getName());
        }
    }

    /**
     * Find the cluster service
     *
     * @param inServiceKey The node key
     * @param inServiceIpAddress The IP address of the node
     * @param inServicePort The port that the node communicates on
     * @return The cluster service, if found
     */
    @Nullable
    private static ClusterService findClusterServiceByServiceIpAndPort(
            @NotNull final String inServiceKey, @NotNull final String inServiceIpAddress, final int inServicePort) {
        final DomainQuery dq = QueryUtils.createDomainQuery("ClusterService")
                .addDqPredicate(PredicateFactory.eq(SystemField.CLUSTER_SERVICE_I_P_ADDRESS, inServiceIpAddress))
                .addDqPredicate(PredicateFactory.eq(SystemField.CLUSTER_SERVICE_PORT, inServicePort))
                .addDqPredicate(PredicateFactory.eq(SystemField.CLUSTER_SERVICE_KEY, inServiceKey));
        // If several services share key, IP and port, only the first is used. None found gives
        // null, and callers then skip the update.
        final List services = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        if (services.isEmpty()) {
            return null;
        }
        return (ClusterService) services.get(0);
    }

    /**
     * Uses the XpsTpcClient to process the message, in case of error the error can be determined
     * by the message as well as the message collector in the context
     *
     * @param inMsg Message to send to XPS
     * @param inYard The yard
     * @return Response from XPS
     */
    Message fallbackXpsProcessing(@NotNull final Message inMsg, @NotNull final Yard inYard,
                                  @NotNull final CodeTimer inTimer, @NotNull final String inN4NodeString,
                                  @NotNull final String inPredeckedBinName, @NotNull final String inPredeckedTwinBinName) {
        inTimer.reportInterval("Send message to XPS");
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("Sending %d message to XPS from %s (fallback)", inMsg.getMessageID(), inN4NodeString));
        }
        final Message responseMessage = processXpsTpcClientMessage(inMsg, inYard);
        final MessageCollector mc = getMessageCollector();
        // With no thread collector the XPS error cannot be detected, and the XPS response is
        // returned as it is.
        if (mc != null && mc.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
            // We don't have access to the underlying exception which caused the failure to connect/communicate.
            // So all we know is that we couldn't connect to XPS.
            LOGGER.error(String.format("Error sending %d message to XPS from %s : %s", inMsg.getMessageID(), inN4NodeString,
                    mc.getMessages()));
            inTimer.reportInterval("Error sending message to XPS");
            return createConnectionFailureResponse(inMsg, inYard, inN4NodeString, inPredeckedBinName, inPredeckedTwinBinName);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("Response to %d message by %s received from XPS", inMsg.getMessageID(), inN4NodeString));
        }
        inTimer.reportTotalInterval("Response from XPS");
        return responseMessage;
    }

    Message processXpsTpcClientMessage(@NotNull final Message inMsg, @NotNull final Yard inYard) {
        return XpsTpcClient.processXdMessage(inMsg, inYard);
    }

    MessageCollector getMessageCollector() {
        return ContextHelper.getThreadMessageCollector();
    }

    MessageCollector getNewMessageCollector() {
        return MessageCollectorFactory.createMessageCollector();
    }

    /**
     * The purpose of this method is to return some kind of a decking result when all bets are off.
     *
     * @param inMsg The message
     * @param inYard The yard
     * @param inN4NodeString The node string, used for logging
     * @return If a position request, then a result with the predecked or fail-to-deck bin, otherwise a result of -1
     */
    Message createConnectionFailureResponse(Message inMsg, Yard inYard, String inN4NodeString,
                                            @NotNull final String inPredeckedBinName, @NotNull final String inPredeckedTwinBinName) {
        String binName = inPredeckedBinName;
        // A position request with a predecked bin returns that bin and writes no decking history.
        // An empty bin or an advise-unit call uses the fail-to-deck block and records a history
        // entry.
        if (binName.isEmpty() || !XD_POS_REQ.equals(deckingType.get())) {
            final LocPosition failToDeckPos = getFailToDeckPosition(inYard);
            binName = failToDeckPos.getBlockName();
            // A timeout of 0 is passed, so the history record's timeout field is always 0 from
            // this path.
            createDeckingHistoryRecordForFailToDeck(inMsg, inYard, inN4NodeString, 0, failToDeckPos);
        }
        final Message response = new Message();
        final BentoNode node = new BentoNode("XDResponse");
        // An advise-unit reply is message 20020 with result -1. A position request is 16002 with
        // result 0 and the chosen bins. For any other deckingType neither branch runs, so no
        // message ID or result is set.
        if (XD_ADVISE_UNIT.equals(deckingType.get())) {
            response.setMessageID(20020);
            node.addInteger("result", -1);
        } else if (XD_POS_REQ.equals(deckingType.get())) {
            node.addInteger("result", 0);
            node.addString("csBinSlot", binName);
            node.addString("csTwinBinSlot", inPredeckedTwinBinName);
            node.addString("csSlotScore", "0");
            node.addString("csAR", "0");
            response.setMessageID(16002);
        }
        try {
            // A write failure is only logged, and the response is still returned.
            node.writeToStream(response);
        } catch (IOException e) {
            LOGGER.error("createConnectionFailureResponse caught exception",e);
        }
        return response;
    }

    /**
     * Get the Fail-To-Decks position
     *
     * @param inYard The yard
     * @return The failed to deck position
     */
    LocPosition getFailToDeckPosition(Yard inYard) {
        final IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
        final Serializable ftdBlockGkey = argoYardUtils.findFTDBlock(inYard.getYrdGkey());
        // The position uses only the FTD block name, with no slot and a 20-foot basic length.
        final AbstractBlock ftdBlock = (AbstractBlock) HibernateApi.getInstance().load(AbstractBlock.class, ftdBlockGkey);
        return LocPosition.resolvePosition(ContextHelper.getThreadFacility(), LocTypeEnum.YARD,
                inYard.getYrdId(), ftdBlock.getBlockName(), null, EquipBasicLengthEnum.BASIC20);
    }

    void createDeckingHistoryRecordForFailToDeck(Message inMsg, Yard inYard, String inN4NodeString,
                                                     long inTimeoutSeconds, @NotNull final LocPosition inFdecPos) {
        try {
            MemoryStream mStream = inMsg.getData();
            mStream.prepareToRead();
            BentoNode requestNode = new BentoNode(inMsg);
            //setup the required parameters to the DeckingHistory class
            BentoAttribute attribute = requestNode.findAttribute("uyvGkey");
            // A missing uyvGkey is recorded as 0. A missing container node or cntrID is recorded
            // as "UNKNOWN_ID".
            Long uyvGkey = attribute != null ? requestNode.getLong("uyvGkey") : 0L;
            String containerId = "UNKNOWN_ID";
            BentoNode containerNode = requestNode.findNode("container");
            //the container node or its cntrID may be absent from the message
            if(containerNode!=null) {
                attribute = containerNode.findAttribute("cntrID");
                if (attribute != null) {
                    containerId = containerNode.getString("cntrID");
                }
            }
            DeckingHistory dh = new DeckingHistory(uyvGkey, containerId, TimeUtils.getCurrentTime(), deckingType.get(), inN4NodeString, inYard,
                    LocTypeEnum.VESSEL, "V", Long.valueOf(0L), null, "VESSEL", null, null,
                    inFdecPos.getPosLocType(), inFdecPos.getPosLocId(), inFdecPos.getPosLocGkey(), inFdecPos.getPosSlot(),inFdecPos.getPosName(),
                    inFdecPos.getPosBin(), inFdecPos.getPosTier(), Long.valueOf(0), Long.valueOf(inTimeoutSeconds / 1000), "", DeckingHistoryRecordPhaseEnum.SELECTED);
            // The record is always built but saved only when decking history capture is enabled.
            if (DeckingHistory.isDeckingHistoryToBeCaptured()) {
                HibernateApi.getInstance().save(dh);
            }
        } catch (IOException inE) {
            LOGGER.error("Cannot create decking history record... " + inE.getMessage());
        }
    }

    /**
     * The incoming list of XD service nodes is sorted by last activity time in ascending order.
     * @param inOutXdServiceList  Input list of XD nodes, which is sorted in-place.
     */
    public void prioritizeXdServiceNodes(@NotNull final List<NetworkNode> inOutXdServiceList) {
        // No need to sort a list under 2 elements
        if (inOutXdServiceList.size() > 1) {
            LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Scale): Prioritizing active XDService nodes.");
            LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING: Before sorting, List of nodes is ["
                    + Joiner.on('\n').join(inOutXdServiceList) + "]");
            // Nodes without an activity time (Long.MAX_VALUE) are put first
            inOutXdServiceList.sort(getAscendingActivityTimeComparator());
            LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING: After sorting, List of nodes is ["
                    + Joiner.on('\n').join(inOutXdServiceList) + "]");
        }
    }

    /**
     * @return Activity time comparator used to sort the nodes
     */
    Comparator<NetworkNode> getAscendingActivityTimeComparator() {
        return new Comparator<NetworkNode>() {
            @Override
            public int compare(final NetworkNode inNodeOne, final NetworkNode inNodeTwo) {
                // A node whose activity time is Long.MAX_VALUE is ordered before any node with a
                // real time. This check runs before the one on the second node.
                if (inNodeOne._activityTime == Long.MAX_VALUE) {
                    return -1;
                }
                if (inNodeTwo._activityTime == Long.MAX_VALUE) {
                    return 1;
                }
                // Older activity sorts first. For example, times 1000 and 5000 put the 1000 node
                // first, so the node used longest ago is tried first and a node that just answered
                // goes to the back.
                return Long.valueOf(inNodeOne._activityTime).compareTo(inNodeTwo._activityTime);
            }
        };
    }
}
