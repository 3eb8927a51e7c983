/*
 * Handles a generic web service request whose release-hold elements ask that the holds tied to a
 * billing extract be released. processUpdate builds a response element named after the request
 * root and lets releaseHolds add one hold-released child for each permission applied. It then
 * returns the serialized response as a single query result. For each request element, a private
 * helper loads the chargeable unit event for the extract gkey and keeps it, so the unit gkey can
 * be read from it next. The unit and the event are then loaded, and for a billable event every
 * linked flag not vetoed for the unit gets a permission through the services manager. Parse and
 * business errors are registered per element, so one bad element does not stop the others.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.services.IServiceExtract;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoGenericWebServiceHandler;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.HoldReleaseTypeEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.Flag;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;

/**
 * <p>
 * This class is used to release holds for billing extracts given by gkey.
 * </p>
 */
public class InventoryEventWebserviceHandler implements ArgoGenericWebServiceHandler, InventoryEventApiConstants {


    /**
     * This field is only read and written through the accessor pair below and is false until set.
     */
    private boolean _isSelfManagedTransactionHandler;

    public QueryResultType[] processUpdate(MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage, UserContext inUserContext, Element inRootElement, Long inWslogEntry) throws BizViolation {
        // The response root takes the request root's name plus a suffix, for example a root named
        // abc gives abc-response, in the shared namespace.
        Element eResponse = new Element(inRootElement.getName() + "-response", XmlUtil.ARGO_NAMESPACE);
        // Without any release-hold child, the empty response element is still serialized and
        // returned.
        if (inRootElement.getChild("release-hold") != null) {
            releaseHolds(inOutMessageCollector, inRootElement, eResponse);
        }
        QueryResultType returnVal = new QueryResultType();
        returnVal.setResult(XmlUtil.toString(eResponse, true));
        return new QueryResultType[]{returnVal};
    }

    /**
     * For each release-hold element, looks up the billing extract by its gkey and, if the extract's event is billable,
     * applies the permission for every hold tied to that event which is not vetoed for the unit.
     * A hold-released element is added to the response for each released hold; failures are registered
     * in the message collector.
     *
     * @param inOutMessageCollector
     * @param inRootElement
     * @param inOutEResponse
     */
    private void releaseHolds(
            MessageCollector inOutMessageCollector,
            Element inRootElement,
            Element inOutEResponse
    ) {
        for (Object o : inRootElement.getChildren("release-hold")) {
            Element releaseElem = (Element) o;

            String releaseType = releaseElem.getChildText("release-type");
            String extractGkeyStr = releaseElem.getChildText("extract-gkey");
            String referenceNumber = releaseElem.getChildText("reference-number");
            String notes = releaseElem.getChildText("notes");
            releaseElem.getChildText("event-type");
            //user name in release hold
            releaseElem.getChildText("user");
            //invoice draft number for hold release
            releaseElem.getChildText("invoice-draft-nbr");
            String entityType = releaseElem.getChildText("entity-type");
            try {
                // An unknown or missing release type is rejected with a violation that lists the
                // accepted keys.
                HoldReleaseTypeEnum releaseTypeEnum = HoldReleaseTypeEnum.getEnum(releaseType);

                if (releaseTypeEnum == null) {
                    throw (BizViolation.create(InventoryPropertyKeys.ENUM_NOT_FOUND, null, releaseType, HoldReleaseTypeEnum.getEnumMap().keySet()));
                }

                // Null or non-numeric text such as 12a throws NumberFormatException. That
                // exception is caught below, registered, and the element is skipped.
                long extractGkey = Long.parseLong(extractGkeyStr);

                BillingExtractEntityEnum extractEntityEnum = BillingExtractEntityEnum.getEnum(entityType);
                if (extractEntityEnum == null) {
                    throw (BizViolation.create(InventoryPropertyKeys.ENUM_NOT_FOUND, null, entityType, BillingExtractEntityEnum.getEnumMap().keySet()));
                }
                UnitHoldReleaseHelper releaseHelper = null;

                // Only the INV entity type gets a helper. Any other valid type leaves it null and
                // is reported just below as a chargeable unit event not found by gkey.
                if (extractEntityEnum.equals(BillingExtractEntityEnum.INV)) {
                    releaseHelper = new UnitHoldReleaseHelper();
                }

                IServiceExtract serviceExtract = releaseHelper == null ? null : releaseHelper.getServiceExtract(extractGkey);
                if (serviceExtract == null) {
                    throw (BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY, null, ChargeableUnitEvent.class, extractGkey));
                }

                Long eventGkey = serviceExtract.getEventGkey();
                // This must follow getServiceExtract, because the helper reads the extract it
                // cached there. The value returned is the unit gkey recorded on the extract.
                Long unitGkey = releaseHelper.getExtractGkey();

                // The unit is loaded through the domain class of the UNIT logical entity, so the
                // extract's unit gkey must name an existing unit.
                LogicalEntity logicalEntity = (LogicalEntity) HibernateApi.getInstance().get(LogicalEntityEnum.UNIT.getDomainClass(), unitGkey);
                //First check for the event type, if the event is a billable event then check if there is any hold
                if (logicalEntity == null) {
                    throw (BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY, null, LogicalEntityEnum.UNIT, unitGkey));
                }
                Event event = (Event) HibernateApi.getInstance().get(Event.class, eventGkey);
                if (event == null) {
                    throw (BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY, null, "Event", eventGkey));
                }
                // For a non-billable event nothing is released, no error is registered and nothing
                // is added to the response.
                if (event.getEvntEventType().isBillable()) {
                    // This query finds every flag whose associated event gkey equals the extract's
                    // event, which is the set of holds that event is linked to.
                    DomainQuery dq = QueryUtils
                            .createDomainQuery("Flag")
                            .addDqPredicate(PredicateFactory.eq(ServicesField.FLAG_ASSOCIATED_EVENT_GKEY, eventGkey));
                    List holds = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                    for (Object holdObj : holds) {
                        Flag flag = (Flag) holdObj;
                        // Flags vetoed for the unit are passed over silently and get no response
                        // entry.
                        if (!flag.isVetoedForEntity(logicalEntity)) {
                            ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
                            // The permission is applied by flag type id to the unit, with the
                            // reference number and notes taken from the request element.
                            servicesMgr.applyPermission(flag.getFlagFlagType().getFlgtypId(), logicalEntity, null, referenceNumber, notes);
                            Namespace ns = inOutEResponse.getNamespace();
                            Element successElem = new Element("hold-released", ns);
                            addChildElement(successElem, flag.getFlagFlagType().getFlgtypId(), "flag-type-id", ns);
                            addChildElement(successElem, flag.getFlagReferenceId(), "flag-reference-number", ns);
                            addChildElement(successElem, logicalEntity.getLogEntityId(), "entity-id", ns);
                            inOutEResponse.addContent(successElem);
                        }


                    }
                }

            } catch (NumberFormatException nfe) {
                inOutMessageCollector.registerExceptions(nfe);
            } catch (BizViolation bv) {
                inOutMessageCollector.registerExceptions(bv);
            }
        }
    }

    /**
     * A null value becomes empty text, so the child element is always written, which keeps the
     * response shape fixed.
     */
    private void addChildElement(Element inEResponse, Object inData, String inNodeName, Namespace inNs) {
        Element e = new Element(inNodeName, inNs);
        Text textContent = new Text((inData == null) ? "" : inData.toString());
        e.addContent(textContent);
        inEResponse.addContent(e);
    }


    /**
     * The helper is stateful: getExtractGkey reads the extract stored by the last
     * getServiceExtract call. A new instance is created for each request element, so nothing
     * carries over between elements.
     */
    private static class UnitHoldReleaseHelper {
        private IServiceExtract _serviceExtract;

        public Class getExtractEntityClass() {
            return ChargeableUnitEvent.class;
        }

        public IServiceExtract getServiceExtract(Long inExtractGkey) {
            _serviceExtract = (IServiceExtract) HibernateApi.getInstance().get(getExtractEntityClass(), inExtractGkey);
            return _serviceExtract;
        }

        public Long getExtractGkey() {
            // The cast holds because the extract was loaded as ChargeableUnitEvent.
            return ((ChargeableUnitEvent) _serviceExtract).getBexuUnitGkey();
        }
    }


    /**
     * @return the isSelfManagedTransactionHandler
     */
    public boolean isSelfManagedTransactionHandler() {
        return _isSelfManagedTransactionHandler;
    }


    /**
     * @param inIsSelfManagedTransactionHandler the isSelfManagedTransactionHandler to set
     */
    public void setIsSelfManagedTransactionHandler(boolean inIsSelfManagedTransactionHandler) {
        _isSelfManagedTransactionHandler = inIsSelfManagedTransactionHandler;
    }
}
