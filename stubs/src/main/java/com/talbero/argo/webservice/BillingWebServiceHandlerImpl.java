package com.talbero.argo.webservice;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import org.jdom.Element;

/**
 * Stand-in for the host framework: the billing web-service handler. The stand-in host has no billing system: it
 * records nothing and answers each request with an empty "-response" element.
 */
public class BillingWebServiceHandlerImpl implements ArgoGenericWebServiceHandler {

    public QueryResultType[] processUpdate(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                           UserContext inUserContext, Element inRootElement, Long inWslogEntry) throws BizViolation {
        QueryResultType result = new QueryResultType();
        result.setResult(XmlUtil.toString(new Element(inRootElement.getName() + "-response", XmlUtil.ARGO_NAMESPACE), true));
        return new QueryResultType[]{result};
    }

    public boolean isSelfManagedTransactionHandler() {
        return false;
    }
}
