/*
 * Sends a prepared message to the XPS server over a TpcClient and returns its reply, turning every
 * failure into one BizViolation. sendBento resolves the server address for the yard, sends with a
 * reply requested, then checks the thread's message collector for a TPC error, because some
 * failures are reported there rather than thrown. Timeouts, other IO errors and a collected TPC
 * error all end at the same connection-failure violation.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.bento.ArgoBentoUtils;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.TpcClient;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Module to send a bento request to the XPS server
 */
public class XpsBentoConnection {

    private static final Logger LOGGER = LogManager.getLogger(XpsBentoConnection.class);

    /**
     * The reply is returned only when the send completed and no XPS_TPC_ERROR was collected, and a
     * null collector counts as no error. Every other path falls through to the throw at the end.
     */
    public Message sendBento(Message inMsg, @NotNull Yard inYard) throws BizViolation {
        LOGGER.debug("Attempting to send " + inMsg.getMessageID() + " message to XPS Server ");

        TpcClient xpsSvr = getTpcClientForXpsSvr(inYard);
        try {
            boolean wantsResponse = true;
            Message responseMessage = xpsSvr.sendMessage(inMsg, wantsResponse);
            MessageCollector mc = getMessageCollector();
            if (mc != null && mc.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
                LOGGER.error("Failed sending bento message to XPS Server ");
            } else {
                return responseMessage;
            }
        } catch (SocketTimeoutException inE) {
            LOGGER.warn("Timeout for " + inMsg.getMessageID() + " message from to XPS Server ", inE);
        } catch (IOException inE) {
            LOGGER.error("Exception for " + inMsg.getMessageID() + " message to XPS Server ", inE);
        }
        throw BizViolation.create(InventoryPropertyKeys.XPS_SERVER_CONNECTION_FAILURE, null);
    }

    protected MessageCollector getMessageCollector() {
        return ContextHelper.getThreadMessageCollector();
    }

    /**
     * The service address is looked up by yard id and scope. When none is found, a fixed local
     * host and port are used instead, so a client is built even for a yard with no configured
     * address.
     */
    protected TpcClient getTpcClientForXpsSvr(@NotNull Yard inYard) {
        InetSocketAddress destinationAddress = ArgoBentoUtils.getServiceAddress(inYard.getId(), inYard.getScopeName(), "N4GateService");
        String fallbackLocalHostIp = "127.0.0.1";
        int fallbackLocalHostPort = 8888;

        String serverAddress = (destinationAddress == null) ? fallbackLocalHostIp : destinationAddress.getHostName();
        int serverPort = (destinationAddress == null) ? fallbackLocalHostPort : destinationAddress.getPort();

        LOGGER.debug("XPS is being contacted at " + serverAddress + " on port " + serverPort);

        return new TpcClient(serverAddress, serverPort);
    }


}
