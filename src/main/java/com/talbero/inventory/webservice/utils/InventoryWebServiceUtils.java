/*
 * Static helpers that turn a MessageCollector into the web-service ResponseType schema, translate
 * message keys into the user's locale, pick the inventory web-service facade bean, and copy
 * messages between collectors. mapMessageCollector2Schema derives an overall status from the
 * highest severity present. It then calls mapMessageCollector, which calls retrieveMessage once
 * per message to fill a MessageType array. findUfvGkeyFromUnitIdentityElement only delegates to
 * the facade returned by getInventoryWsBizFacade. No state is kept, and the private constructor
 * blocks instantiation.
 */
package com.talbero.inventory.webservice.utils;

import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.webservice.IInventoryWsBizFacade;
import com.talbero.inventory.webservice.types.v1_0.MessageCollectorType;
import com.talbero.inventory.webservice.types.v1_0.MessageType;
import com.talbero.inventory.webservice.types.v1_0.ResponseType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class InventoryWebServiceUtils {

    private InventoryWebServiceUtils() {
        //This utility class cannot be instantiated!
    }

    /**
     * A null collector yields an empty ResponseType with no status. Otherwise the levels are
     * checked SEVERE first, so the status is the code of the most severe level present: a
     * collector holding a WARNING and an INFO gets "2", and one with none of these levels gets
     * "0".
     */
    public static ResponseType mapMessageCollector2Schema(MessageCollector inMessageCollector, UserContext inUserContext) {
        if (inMessageCollector == null) {
            return new ResponseType();
        }
        ResponseType responseType = new ResponseType();
        if (inMessageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
            responseType.setStatus("3");
            responseType.setStatusDescription("Severe errors occurred, check message.");
        } else if (inMessageCollector.containsMessageLevel(MessageLevel.WARNING)) {
            responseType.setStatus("2");
            responseType.setStatusDescription("Warning occurred, check message.");
        } else if (inMessageCollector.containsMessageLevel(MessageLevel.INFO)) {
            responseType.setStatus("1");
            responseType.setStatusDescription("Information sent, check message.");
        } else {
            responseType.setStatus("0");
            responseType.setStatusDescription("Successful");
        }
        // The collector type is attached even when it holds no messages, so a non-null collector
        // always produces a messageCollector element.
        MessageCollectorType messageCollectorType = new MessageCollectorType();
        mapMessageCollector(inMessageCollector, messageCollectorType, inUserContext);
        responseType.setMessageCollector(messageCollectorType);
        return responseType;
    }

    /**
     * Every message must be a MetafieldUserMessage, or the cast throws ClassCastException. When
     * the collection is empty, setMessages is never called and the target is left as it was.
     */
    public static void mapMessageCollector(MessageCollector inMessageCollector, MessageCollectorType inMessageCollectorType, UserContext inUserContext) {
        Collection messageCollection = inMessageCollector.getMessages();
        if (!messageCollection.isEmpty()) {
            // The array is sized to the collection, and indexer advances once per message, so
            // three messages fill slots 0, 1 and 2 in iteration order.
            MessageType[] messageTypes = new MessageType[messageCollection.size()];
            int indexer = 0;
            for (Iterator itr = messageCollection.iterator(); itr.hasNext(); ) {
                MetafieldUserMessage metafieldUserMessage = (MetafieldUserMessage) itr.next();
                MessageType messageType = new MessageType();
                messageType.setSeverityLevel(metafieldUserMessage.getSeverity().getName());
                messageType.setMessage(retrieveMessage(metafieldUserMessage.getMessageKey(), metafieldUserMessage.getParms(), inUserContext));
                messageTypes[indexer++] = messageType;
            }
            inMessageCollectorType.setMessages(messageTypes);
        }
    }

    /**
     * Looks up the messageTranslatorProvider bean on every call, takes the translator for the
     * user's locale, and formats the key with the parameters; inUserContext must be non-null
     * because its locale is read.
     */
    public static String retrieveMessage(PropertyKey inPropertyKey, Object[] inParams, UserContext inUserContext) {
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(inUserContext.getUserLocale());
        return messageTranslator.getMessage(inPropertyKey, inParams);
    }

    public static Serializable findUfvGkeyFromUnitIdentityElement(Element inUnitIdentityElement,
                                                                  boolean inCreateUnitIfNotFound,
                                                                  MessageCollector inOutMessageCollector,
                                                                  EntityUpdateWebserviceMessage inOutMessage,
                                                                  UserContext inUserContext) {
        // The facade takes the arguments in a different order, with the user context and collector
        // first and the outgoing message last.
        return getInventoryWsBizFacade().findUfvGkeyFromUnitIdentityElement(inUserContext, inOutMessageCollector, inUnitIdentityElement, inCreateUnitIfNotFound, inOutMessage);
    }

    /**
     * When TransactionParms reports a bound transaction, the bean named
     * inventoryWsBizFacadeDontCreateTransaction is returned; otherwise the inventoryWsBizFacade
     * bean is returned.
     */
    public static IInventoryWsBizFacade getInventoryWsBizFacade() {
        IInventoryWsBizFacade invWsFacade;
        if (TransactionParms.isBound()) {
            invWsFacade = (IInventoryWsBizFacade) PortalApplicationContext.getBean("inventoryWsBizFacadeDontCreateTransaction");
        } else {
            invWsFacade = (IInventoryWsBizFacade) PortalApplicationContext.getBean("inventoryWsBizFacade");
        }
        return invWsFacade;
    }

    /**
     * A null inMessageLevel copies every message; otherwise only messages at that level are
     * copied. Each copy is appended at WARNING with its original key and parameters, so a SEVERE
     * message arrives in the target as a WARNING. Messages must be UserMessage instances for the
     * cast.
     */
    public static void transferMessagesIfNeeded(MessageCollector inProviderMc, MessageCollector inOutTargetMc, MessageLevel inMessageLevel) {
        List messages;
        if (inMessageLevel == null) {
            messages = inProviderMc.getMessages();
        } else {
            messages = inProviderMc.getMessages(inMessageLevel);
        }

        if (!messages.isEmpty()) {
            for (int i = 0; i < messages.size(); i++) {
                UserMessage ue = (UserMessage) messages.get(i);
                inOutTargetMc.appendMessage(MessageLevel.WARNING, ue.getMessageKey(), null, ue.getParms());
            }
        }
    }
}
