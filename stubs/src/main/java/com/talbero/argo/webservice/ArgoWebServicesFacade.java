package com.talbero.argo.webservice;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.MessageCollectorType;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import org.jdom.Document;
import org.jdom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: the argo web service, in process. A request runs as the facade's user at the scope
 * it names; its root element names the handler, the bean "(root name in camel case)WebServiceHandler" (snx gives
 * snxWebServiceHandler), which runs inside a transaction unless it manages its own. The answer carries the status
 * ("0" ok, "1" warnings, "2" information, "3" errors), the messages and the handler's results; the basic answer is the same
 * as XML: a "response" root with a status attribute, the messages and each result's root element. The thread's data
 * source and external user are the request's own.
 */
public class ArgoWebServicesFacade implements IArgoWebService {

    private final UserContext _userContext;

    public ArgoWebServicesFacade(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public String basicInvoke(String inScopeCoordinateIds, String inXml) {
        String[] ids = inScopeCoordinateIds.split("/");
        ScopeCoordinateIdsWsType scope = new ScopeCoordinateIdsWsType();
        scope.setOperatorId(ids.length > 0 ? ids[0] : null);
        scope.setComplexId(ids.length > 1 ? ids[1] : null);
        scope.setFacilityId(ids.length > 2 ? ids[2] : null);
        scope.setYardId(ids.length > 3 ? ids[3] : null);
        return genericInvoke(scope, inXml).getResponsePayLoad();
    }

    public GenericInvokeResponseWsType genericInvoke(ScopeCoordinateIdsWsType inScopeCoordinates, String inXml) {
        UserContext uc = getScopedUserContext(inScopeCoordinates);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        QueryResultType[] results = null;
        Document request = XmlUtil.parse(inXml);
        if (request == null) {
            mc.registerExceptions(BizViolation.create(ArgoPropertyKeys.INFO, null, "the request is not well-formed XML"));
        } else {
            // the data source and external user that the request sets (an ICU event's user-id) last as long as the request
            DataSourceEnum priorDataSource = ContextHelper.getThreadDataSource();
            String priorExternalUser = ContextHelper.getThreadExternalUserId();
            try {
                results = invokeHandler(uc, request.getRootElement(), mc);
            } finally {
                ContextHelper.setThreadDataSource(priorDataSource);
                ContextHelper.setThreadExternalUser(priorExternalUser);
            }
        }
        ResponseType common = toResponse(mc, uc);
        common.setQueryResults(results);
        GenericInvokeResponseWsType response = new GenericInvokeResponseWsType();
        response.setCommonResponse(common);
        response.setStatus(common.getStatus());
        response.setResponsePayLoad(toPayload(common));
        return response;
    }

    private QueryResultType[] invokeHandler(final UserContext inUserContext, final Element inRoot, final MessageCollector inOutMc) {
        final ArgoGenericWebServiceHandler handler;
        try {
            handler = (ArgoGenericWebServiceHandler) Roastery.getBean(toCamelCase(inRoot.getName()) + "WebServiceHandler");
        } catch (RuntimeException e) {
            inOutMc.registerExceptions(BizViolation.create(ArgoPropertyKeys.INFO, null, "no web-service handler for <" + inRoot.getName() + ">"));
            return null;
        }
        final QueryResultType[][] results = new QueryResultType[1][];
        if (handler.isSelfManagedTransactionHandler()) {
            results[0] = process(handler, inUserContext, inRoot, inOutMc);
        } else {
            MessageCollector tmc = new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    results[0] = process(handler, inUserContext, inRoot, inOutMc);
                }
            });
            MessageCollectorUtils.appendMessages(inOutMc, tmc);
        }
        return results[0];
    }

    private static QueryResultType[] process(ArgoGenericWebServiceHandler inHandler, UserContext inUserContext, Element inRoot,
                                             MessageCollector inOutMc) {
        try {
            return inHandler.processUpdate(inOutMc, new EntityUpdateWebserviceMessage(), inUserContext, inRoot, null);
        } catch (BizViolation bv) {
            inOutMc.registerExceptions(bv);
            return null;
        }
    }

    private UserContext getScopedUserContext(final ScopeCoordinateIdsWsType inIds) {
        final ScopeCoordinates[] sc = new ScopeCoordinates[1];
        new PersistenceTemplate(_userContext).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Operator opr = Operator.findOperator(inIds.getOperatorId());
                Complex cpx = opr == null ? null : Complex.findComplex(inIds.getComplexId(), opr);
                Facility fcy = cpx == null ? null : Facility.findFacility(inIds.getFacilityId(), cpx);
                Yard yard = fcy == null ? null : Yard.findYard(inIds.getYardId(), fcy);
                sc[0] = new ScopeCoordinates(new Serializable[]{opr != null ? opr.getPrimaryKey() : null, cpx != null ? cpx.getPrimaryKey() : null,
                        fcy != null ? fcy.getPrimaryKey() : null, yard != null ? yard.getPrimaryKey() : null});
            }
        });
        return UserContextUtils.createUserContext(_userContext.getUserKey(), _userContext.getUserId(), sc[0]);
    }

    private static ResponseType toResponse(MessageCollector inMc, UserContext inUserContext) {
        ResponseType response = new ResponseType();
        if (inMc.containsMessageLevel(MessageLevel.SEVERE)) {
            response.setStatus("3");
            response.setStatusDescription("Severe errors occurred, check message.");
        } else if (inMc.containsMessageLevel(MessageLevel.WARNING)) {
            response.setStatus("1");
            response.setStatusDescription("Warning occurred, check message.");
        } else if (inMc.containsMessageLevel(MessageLevel.INFO)) {
            response.setStatus("2");
            response.setStatusDescription("Information sent, check message.");
        } else {
            response.setStatus("0");
            response.setStatusDescription("Successful");
        }
        List<MessageType> messages = new ArrayList<MessageType>();
        for (Object o : inMc.getMessages()) {
            MetafieldUserMessage msg = (MetafieldUserMessage) o;
            MessageType message = new MessageType();
            message.setSeverityLevel(msg.getSeverity().getName());
            message.setMessage(msg.getMessageKey() == null ? msg.toString() : TranslationUtils.getTranslationContext(inUserContext)
                    .getMessageTranslator().getMessage(msg.getMessageKey(), msg.getParms()));
            messages.add(message);
        }
        MessageCollectorType collector = new MessageCollectorType();
        collector.setMessages(messages.toArray(new MessageType[messages.size()]));
        response.setMessageCollector(collector);
        return response;
    }

    private static String toPayload(ResponseType inResponse) {
        Element root = new Element("response", XmlUtil.ARGO_NAMESPACE);
        root.setAttribute("status", inResponse.getStatus());
        Element messages = new Element("messages");
        root.addContent(messages);
        MessageType[] msgs = inResponse.getMessageCollector().getMessages();
        for (int i = 0; i < msgs.length; i++) {
            messages.addContent(new Element("message").setAttribute("severity", msgs[i].getSeverityLevel()).setText(msgs[i].getMessage()));
        }
        QueryResultType[] results = inResponse.getQueryResults();
        for (int i = 0; results != null && i < results.length; i++) {
            Document result = results[i] == null || results[i].getResult() == null ? null : XmlUtil.parse(results[i].getResult());
            if (result != null) {
                root.addContent(result.detachRootElement());
            }
        }
        return XmlUtil.toString(root, false);
    }

    public static String toCamelCase(String inName) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : inName.toCharArray()) {
            if (c == '-' || c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
