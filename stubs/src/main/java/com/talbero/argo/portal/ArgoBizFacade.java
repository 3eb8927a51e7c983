package com.talbero.argo.portal;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.Flag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host framework: the argo business facade (bean "argoBizFacade"): an impediment (a flag) as a value object
 * of its fields, the applied-to natural key taken from the logical entity when one is given, and logical entities loaded by
 * entity name and gkey from the stand-in persistence; API "argGetEventTypes": the event types of the request's serviceables' kind;
 * "argGetServiceables": the base entities as serviceables; "argGetVerifiedServiceables": those the event type applies to.
 */
public class ArgoBizFacade implements IArgoBizFacade {

    private static final MetafieldIdList IMPEDIMENT_FIELDS = new MetafieldIdList(new String[]{"flagFlagType", "flagAppliedToClass",
            "flagAppliedToPrimaryKey", "flagAppliedToNaturalKey", "flagReferenceId", "flagNote", "flagAppliedBy", "flagAppliedDate"});

    public ValueObject convertToImpedimentVao(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inImpedimentGkey) {
        return convertToImpedimentVao(inUserContext, inMessageCollector, inImpedimentGkey, null);
    }

    public ValueObject convertToImpedimentVao(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inImpedimentGkey,
                                              LogicalEntity inLogicalEntity) {
        Flag flag = inImpedimentGkey == null ? null : HibernateApi.getInstance().get(Flag.class, inImpedimentGkey);
        if (flag == null) {
            return null;
        }
        ValueObject vao = flag.getValueObject(IMPEDIMENT_FIELDS);
        if (inLogicalEntity != null) {
            vao.setFieldValue(MetafieldIdFactory.valueOf("flagAppliedToNaturalKey"), inLogicalEntity.getHumanReadableKey());
        }
        return vao;
    }

    public LogicalEntity getLogicalEntityByNameAndGkey(UserContext inUserContext, MessageCollector inMessageCollector, String inEntityName,
                                                       Serializable inGkey) {
        Object entity = inGkey == null ? null : HibernateApi.getInstance().get(HiberCache.entityName2EntityClass(inEntityName), inGkey);
        return entity instanceof LogicalEntity ? (LogicalEntity) entity : null;
    }

    /** The event types that apply to the kind of the request's serviceables, as value objects of their ids, descriptions and billing. */
    public void getEventTypes(BizRequest inRequest, BizResponse inOutResponse) {
        LogicalEntityIdentifier[] serviceables = (LogicalEntityIdentifier[]) inRequest.getParameter(ArgoBizMetafield.SERVICEABLES.getFieldId());
        List types = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EventType")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evnttypeAppliesTo"), serviceables[0].getLogicalEntityType())));
        List<ValueObject> rows = new ArrayList<ValueObject>();
        for (Object type : types) {
            ValueObject vo = new ValueObject("IEventType");
            vo.setFieldValue(ArgoBizMetafield.EVENT_TYPE_ID, ((EventType) type).getEvnttypeId());
            vo.setFieldValue(ArgoBizMetafield.EVENT_TYPE_DESCRIPTION, ((EventType) type).getEvnttypeDescription());
            vo.setFieldValue(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE, ((EventType) type).getEvnttypeIsBillable());
            rows.add(vo);
        }
        inOutResponse.setQueryResult(new QueryResultImpl(rows));
    }

    /** The serviceables of the base entities (an entity name and its gkeys): each entity as the logical entity of its class. */
    public void getServiceables(BizRequest inRequest, BizResponse inOutResponse) {
        Class entityClass = HiberCache.entityName2EntityClass((String) inRequest.getParameterValue(ArgoBizMetafield.BASE_ENTITY.getFieldId()));
        Serializable[] gkeys = (Serializable[]) inRequest.getParameter(ArgoBizMetafield.BASE_ENTITY_GKEYS.getFieldId());
        List<LogicalEntityIdentifier> serviceables = new ArrayList<LogicalEntityIdentifier>();
        for (Object kind : LogicalEntityEnum.getEnumList()) {
            if (entityClass.equals(((LogicalEntityEnum) kind).getDomainClass())) {
                for (Serializable gkey : gkeys) {
                    serviceables.add(new LogicalEntityIdentifier(gkey, (LogicalEntityEnum) kind));
                }
            }
        }
        answerServiceables(inOutResponse, serviceables);
    }

    /** Those of the request's serviceables that its event type applies to; each other one is refused. */
    public void getVerifiedServiceables(BizRequest inRequest, BizResponse inOutResponse) {
        String eventTypeId = (String) inRequest.getParameterValue(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId());
        EventType type = EventType.findEventType(eventTypeId);
        List<LogicalEntityIdentifier> verified = new ArrayList<LogicalEntityIdentifier>();
        for (LogicalEntityIdentifier serviceable : (LogicalEntityIdentifier[]) inRequest.getParameter(ArgoBizMetafield.SERVICEABLES.getFieldId())) {
            if (type != null && serviceable.getLogicalEntityType().equals(type.getEvnttypeAppliesTo())) {
                verified.add(serviceable);
            } else {
                inOutResponse.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.EVENT_TYPE_NOT_FOR_ALL_SERVICEABLES, null, eventTypeId,
                        serviceable.getGkey());
            }
        }
        answerServiceables(inOutResponse, verified);
    }

    private static void answerServiceables(BizResponse inOutResponse, List<LogicalEntityIdentifier> inServiceables) {
        ValueObject row = new ValueObject("IServiceable");
        row.setFieldValue(ArgoBizMetafield.SERVICEABLES, inServiceables.toArray(new LogicalEntityIdentifier[inServiceables.size()]));
        inOutResponse.setQueryResult(new QueryResultImpl(Collections.singletonList(row)));
    }
}
