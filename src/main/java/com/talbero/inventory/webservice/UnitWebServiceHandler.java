/*
 * Base for unit update requests, which first resolves every unit named under the request's units
 * element into a key and then passes those keys to a subclass for property changes. processUpdate
 * ties the steps together: it resolves keys through getUfvKeys, looks for the properties and
 * optional event elements, and calls applyPropertyUpdatesOnUnits. Problems are reported through
 * the shared message collector rather than by throwing. When units are resolved, the result is the
 * request root itself turned back into a string; when none resolve, the result is null.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.util.GenericWebServiceMessageUtils;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.AbstractWebServiceAndSnxHandler;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.webservice.utils.InventoryWebServiceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public abstract class UnitWebServiceHandler extends AbstractWebServiceAndSnxHandler {
    static final String UNITS_TAG_NAME = "units";
    static final String PROPERTIES_TAG_NAME = "properties";
    static final String EVENT_TAG_NAME = "event";

    /**
     * Subclass hook that is called only with a non-empty key array and a non-null properties
     * element; eventElem is null when the request has no event element or when looking it up
     * failed.
     */
    public abstract void applyPropertyUpdatesOnUnits(UserContext inUserContext, MessageCollector mc, Serializable[] ufvKeys, Element propsElem,
                                                     EntityUpdateWebserviceMessage inMessage, Element eventElem);

    @Nullable
    public QueryResultType[] processUpdate(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage, UserContext inUserContext, Element inRootElement, Long inWslogEntry) {

        Serializable[] ufvGkeys;
        try {
            ufvGkeys = getUfvKeys(inOutMessageCollector, inOutMessage, inRootElement, inUserContext);
        } catch (BizViolation bv) {
            inOutMessageCollector.registerExceptions(bv);
            return null;
        }
        // Null covers both an empty units element and a list in which every unit failed to
        // resolve; any messages from resolution have already been passed on.
        if (ufvGkeys == null) {
            return null;
        }

        // Child lookups use the root's own namespace, so a properties or event element in a
        // different namespace is not found.
        Element props = inRootElement.getChild(PROPERTIES_TAG_NAME, inRootElement.getNamespace());
        if (props != null) {
            Element event = null;
            try {
                event = inRootElement.getChild(EVENT_TAG_NAME, inRootElement.getNamespace());
            } catch (Exception e) {
                LOGGER.warn("Unit WebService: Ignoring event recording due to an error", e);
                GenericWebServiceMessageUtils.handleDocumentLevelWarnMessage(inOutMessageCollector, inOutMessage, InventoryPropertyKeys.ERROR_RECORDING_UNIT_EVENT, null);
            }

            applyPropertyUpdatesOnUnits(inUserContext, inOutMessageCollector, ufvGkeys, props, inOutMessage, event);
        } else {
            // Without a properties element the document is rejected, yet a result holding the
            // echoed root is still returned.
            GenericWebServiceMessageUtils.handleDocumentRejectionMessage(inOutMessageCollector, inOutMessage, InventoryPropertyKeys.ERROR_UNIT_UPDATE_MESSAGE_IS_MISSING_PROPERTIES_TAG, null);
        }
        QueryResultType returnVal = new QueryResultType();
        returnVal.setResult(XmlUtil.toString(inRootElement, true));

        return new QueryResultType[]{returnVal};
    }

    @Nullable
    private Serializable[] getUfvKeys(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage, Element inRootElement, UserContext inUserContext) throws BizViolation {
        Collection ufvGkeys = new ArrayList();
        Element unitsTag = inRootElement.getChild(UNITS_TAG_NAME, inRootElement.getNamespace());
        if (unitsTag == null) {
            throw BizViolation.create(ArgoPropertyKeys.INFO, null, "no <units> element");
        }
        List units = unitsTag.getChildren();
        if (units != null && !units.isEmpty()) {
            for (Iterator iter = units.iterator(); iter.hasNext(); ) {
                Element unitIdentityElement = (Element) iter.next();
                // Each unit gets its own collector, and its messages are moved to the shared
                // collector through transferMessagesIfNeeded before the next unit is read.
                MessageCollector innerMC = MessageCollectorFactory.createMessageCollector();
                Serializable ufvGkey = InventoryWebServiceUtils.findUfvGkeyFromUnitIdentityElement(unitIdentityElement, false, innerMC, inOutMessage, inUserContext);
                InventoryWebServiceUtils.transferMessagesIfNeeded(innerMC, inOutMessageCollector, null);
                // Units that cannot be resolved are skipped while the rest go on; for example,
                // three unit elements with one unknown give a key array of length two.
                if (ufvGkey != null) {
                    ufvGkeys.add(ufvGkey);
                }
            }

            // An empty collection is turned into null so that callers check one value for "nothing
            // to update".
            return !ufvGkeys.isEmpty() ? (Serializable[]) ufvGkeys.toArray(new Serializable[0]) : null;
        } else {
            return null;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(UnitWebServiceHandler.class);

}
