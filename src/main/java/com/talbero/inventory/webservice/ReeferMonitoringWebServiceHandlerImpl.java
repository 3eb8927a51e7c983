/*
 * Serves one generic web-service request whose root holds either a get-reefers or an
 * update-reefers element. For a read, each unit identity is resolved to a unit visit gkey, and the
 * gkeys that resolve are handed to a FastSnxUnitExporter whose elements are copied into the
 * response. For an update, each reefer-monitoring element goes to a fresh private importer, which
 * applies the position, the reefer settings and the recording histories to the unit found for it.
 * Both branches end by serializing the response element into a single QueryResultType. The
 * transaction flag is only stored and returned.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.snx.ISnxPositionParser;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoGenericWebServiceHandler;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.AbstractSnxInventoryEntityImporter;
import com.talbero.inventory.business.units.FastSnxUnitExporter;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.webservice.utils.InventoryWebServiceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Handles the reefer-monitor requests: get-reefers answers the reefer-monitoring elements of the listed units,
 * update-reefers applies each reefer-monitoring element (position, reefer settings, recording histories) to its unit.
 * A failing entry is registered in the collector and the next entry is still applied.
 */
public class ReeferMonitoringWebServiceHandlerImpl implements ArgoGenericWebServiceHandler {

    /**
     * Defaults to false; within this class it is read only by isSelfManagedTransactionHandler.
     */
    private boolean _isSelfManagedTransactionHandler;

    /**
     * When it returns, the result is always a one-element array; a root with neither request
     * element ends in a BizViolation instead.
     */
    public QueryResultType[] processUpdate(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage,
                                           UserContext inUserContext, Element inRootElement, Long inWslogEntry) throws BizViolation {
        // the request's elements under the (argo-prefixed) root carry no namespace
        Namespace ns = Namespace.NO_NAMESPACE;
        // Assigned in each of the two branches below; the third branch throws, so the variable is
        // always set by the time it is serialized.
        Element eResponse;
        // Both children are looked up first, but get-reefers is tested first: if a root carries
        // both, only the read is done and update-reefers is ignored.
        Element getReefers = inRootElement.getChild("get-reefers", ns);
        Element updateReefers = inRootElement.getChild("update-reefers", ns);
        if (getReefers != null) {
            eResponse = new Element("get-reefers-response", XmlUtil.ARGO_NAMESPACE);
            List<Serializable> ufvGkeys = new ArrayList<Serializable>();
            for (Object o : getReefers.getChildren("unit-identity", ns)) {
                // The false argument is passed to the lookup; only identities that resolve to a
                // non-null gkey are kept, and the others are dropped without stopping the loop.
                Serializable ufvGkey = InventoryWebServiceUtils.findUfvGkeyFromUnitIdentityElement((Element) o, false, inOutMessageCollector,
                                                                                                    inOutMessage, inUserContext);
                if (ufvGkey != null) {
                    ufvGkeys.add(ufvGkey);
                }
            }
            // With no resolved gkey the exporter is never built, and the answer is an empty
            // get-reefers-response element.
            if (!ufvGkeys.isEmpty()) {
                FastSnxUnitExporter exporter = new FastSnxUnitExporter();
                // Both settings are made before getElementIterator is called, so the elements it
                // yields are produced with them.
                exporter.setReeferMonitoringElement(true);
                exporter.setPrimaryKeys(ufvGkeys.toArray(new Serializable[ufvGkeys.size()]));
                // Each exported element is appended in the order the iterator yields it.
                for (Iterator it = exporter.getElementIterator(); it.hasNext(); ) {
                    eResponse.addContent((Element) it.next());
                }
            }
        } else if (updateReefers != null) {
            eResponse = new Element("update-reefers-response", XmlUtil.ARGO_NAMESPACE);
            // Entries are handled in document order, and each gets a new importer, so no importer
            // state carries over from one entry to the next.
            for (Object o : updateReefers.getChildren("reefer-monitoring", ns)) {
                try {
                    // Only BizViolation is caught; any other exception leaves the loop and skips
                    // the entries that follow.
                    new ReeferMonitoringImporter().parseElement((Element) o);
                } catch (BizViolation bv) {
                    inOutMessageCollector.registerExceptions(bv);
                }
            }
        } else {
            // Covers a root with neither child, including an empty root.
            throw BizViolation.create(ArgoPropertyKeys.INFO, null, "no <get-reefers> or <update-reefers> element");
        }
        QueryResultType result = new QueryResultType();
        // The whole response element, including any exported or empty content, becomes the single
        // result string.
        result.setResult(XmlUtil.toString(eResponse, true));
        return new QueryResultType[]{result};
    }

    public boolean isSelfManagedTransactionHandler() {
        return _isSelfManagedTransactionHandler;
    }

    public void setIsSelfManagedTransactionHandler(boolean inIsSelfManagedTransactionHandler) {
        _isSelfManagedTransactionHandler = inIsSelfManagedTransactionHandler;
    }

    /**
     * Applies one reefer-monitoring element: the position corrects the active visit's position, then the reefer
     * element and the recording histories are applied as in a unit import.
     */
    private static class ReeferMonitoringImporter extends AbstractSnxInventoryEntityImporter {
        /**
         * A missing unit throws, and the loop in processUpdate registers that violation. The
         * position is applied only when the unit has an active visit, so for a unit without one
         * the position element is ignored. An empty reefer element with no attributes is skipped,
         * while the histories are applied whenever the element is present.
         */
        public void parseElement(Element inElement) throws BizViolation {
            // Children are looked up in the entry's own namespace; from processUpdate that is the
            // no-namespace of the request elements.
            Namespace ns = inElement.getNamespace();
            Unit unit = findUnitFromUnitIdentityElement(inElement);
            if (unit == null) {
                throw genericViolation("unit not found");
            }
            Element element = inElement.getChild("position", ns);
            // May be null; in that case the position is not parsed at all.
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            if (element != null && ufv != null) {
                ISnxPositionParser parser = (ISnxPositionParser) Roastery.getBean("snxPositionParser");
                // The parser is given the thread's default yard, the visit's actual inbound and
                // outbound carrier visits, and the unit's basic length.
                LocPosition position = parser.parsePositionElement(element, ContextHelper.getThreadDefaultYard(), ufv.getUfvActualIbCv(),
                                                                   ufv.getUfvObCv(), unit.getBasicLength());
                ufv.correctPosition(position, true);
            }
            // The same local is reused for each optional child in turn, so each null check applies
            // to the child just looked up.
            element = inElement.getChild("reefer", ns);
            if (element != null && !element.getAttributes().isEmpty()) {
                applyReeferElement(unit, element);
            }
            element = inElement.getChild("reefer-recording-histories", ns);
            if (element != null) {
                parseReeferRecordElement(element, unit);
            }
        }
    }
}
