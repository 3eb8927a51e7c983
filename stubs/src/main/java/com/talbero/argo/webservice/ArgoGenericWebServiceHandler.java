package com.talbero.argo.webservice;

import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import org.jdom.Element;

/**
 * Stand-in for the host framework: a handler of one kind of generic web-service request (named by the request's root
 * element); a self-managed handler opens its own transactions, the others are run inside one.
 */
public interface ArgoGenericWebServiceHandler {

    QueryResultType[] processUpdate(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                    UserContext inUserContext, Element inRootElement, Long inWslogEntry) throws BizViolation;

    boolean isSelfManagedTransactionHandler();
}
