/*
 * Turns an update request into an XML reply: each child of the request root is handed to an
 * SnxXmlProcessor, and any errors or warnings it reports are merged into the caller's collector.
 * The reply is an element named after the root plus "-response", with a single status child. The
 * status is "Failed" when the shared collector holds any error, whether it came in that way or was
 * added while parsing, and "OK" otherwise. The transaction flag is only stored and returned.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.portal.snx.SnxXmlProcessor;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoGenericWebServiceHandler;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;

import java.util.List;

import org.jdom.Element;

public class SNXWebServiceHandler
		implements ArgoGenericWebServiceHandler {

	private boolean _isSelfManagedTransactionHandler;

	public QueryResultType[] processUpdate(MessageCollector	inOutMessageCollector,
										   EntityUpdateWebserviceMessage	inOutMessage,
										   UserContext						inUserContext,
										   Element							inERoot,
										   Long								inWslogEntry) {
		// For a root named "unit" the reply element is "unit-response" in the Argo namespace, with
		// the XSI namespace also declared on it.
		Element eResponse       = new Element(inERoot.getName()+"-response", XmlUtil.ARGO_NAMESPACE);
		eResponse.addNamespaceDeclaration(XmlUtil.ARGO_NAMESPACE);
		eResponse.addNamespaceDeclaration(XmlUtil.XSI_NAMESPACE);
		Element eStatus  = new Element("status");
		eResponse.addContent(eStatus);
			
		// If the collector already carries an error, no child is parsed and the reply reports
		// "Failed".
		if (!inOutMessageCollector.hasError()) {
			SnxXmlProcessor xmlProcessor = new SnxXmlProcessor();
			List<Element> elementList=inERoot.getChildren();
			for(Element element1 : elementList){
				 MessageCollector mc=xmlProcessor.parseElement(element1, new Object[0], inUserContext, inUserContext.getUserLocale());
					// Messages from a child are copied only when they include an error or a
					// warning, so a child that yields info-level messages alone adds nothing to
					// the caller's collector.
					if(mc.hasError()||mc.containsMessageLevel(MessageLevel.WARNING)){
						MessageCollectorUtils.appendMessages(inOutMessageCollector, mc);
					}

			}
		}
		if(inOutMessageCollector.hasError()){
			eStatus.setText("Failed");
		} else {
			eStatus.setText("OK");
		}
		
		QueryResultType result = new QueryResultType();
				
		// The single result holds the whole reply document as a string.
		result.setResult(XmlUtil.toString(eResponse, true));
		return new QueryResultType[] { result };
	}

    public boolean isSelfManagedTransactionHandler() {
     	return _isSelfManagedTransactionHandler;
    }

    public void setIsSelfManagedTransactionHandler(boolean inIsSelfManagedTransactionHandler) {
    	_isSelfManagedTransactionHandler = inIsSelfManagedTransactionHandler;
    }

}
