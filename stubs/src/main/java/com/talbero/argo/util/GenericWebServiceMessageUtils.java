package com.talbero.argo.util;

import com.talbero.argo.business.atoms.WSDocumentStatusEnum;
import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.argo.webservice.utils.IEntityUpdateSubMessage;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

/**
 * Stand-in for the host framework: records the outcome of an update web-service request: on the update-status
 * message (document status, each entity's status) and, for warnings and failures, in the message collector.
 */
public class GenericWebServiceMessageUtils {

    private GenericWebServiceMessageUtils() {
    }

    public static void handleDocumentLevelWarnMessage(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                                      PropertyKey inKey, Object[] inParams) {
        inOutMessageCollector.appendMessage(MessageLevel.WARNING, inKey, null, inParams);
    }

    public static void handleDocumentRejectionMessage(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                                      PropertyKey inKey, Object[] inParams) {
        inOutMessage.setDocumentStatus(WSDocumentStatusEnum.REJECTED);
        inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inKey, null, inParams);
    }

    public static void handleEntitySuccessfullMessage(EntityUpdateWebserviceMessage inOutMessage, IEntityUpdateSubMessage inSubMessage,
                                                      PropertyKey inKey, Object[] inParams) {
        addEntityUpdate(inOutMessage, inSubMessage, WSEntityUpdateStatusEnum.SUCCESSFUL);
    }

    public static void handleEntityNotFoundMessage(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                                   IEntityUpdateSubMessage inSubMessage, PropertyKey inKey, Object[] inParams) {
        addEntityUpdate(inOutMessage, inSubMessage, WSEntityUpdateStatusEnum.ENTITY_NOT_FOUND);
        inOutMessageCollector.appendMessage(MessageLevel.WARNING, inKey, null, inParams);
    }

    public static void handleEntityFailedMessage(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                                 IEntityUpdateSubMessage inSubMessage, PropertyKey inKey, Object[] inParams) {
        addEntityUpdate(inOutMessage, inSubMessage, WSEntityUpdateStatusEnum.FAILED);
        inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inKey, null, inParams);
    }

    private static void addEntityUpdate(EntityUpdateWebserviceMessage inOutMessage, IEntityUpdateSubMessage inSubMessage,
                                        WSEntityUpdateStatusEnum inStatus) {
        inSubMessage.setEntityUpdateStatus(inStatus);
        inOutMessage.addEntityUpdate(inSubMessage);
    }
}
