package com.talbero.services.portal;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueObject;
import com.talbero.services.ServicesField;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventManagerPea;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: the services business APIs that the module's tables and mobile pages call (bean
 * "servicesBizFacade"), answered as rows from what the stand-in services keep: "argGetEventHistory" (an entity's events,
 * latest first), "argFindAllEntityImpediments" (its holds and permissions), "argGetEventTypesAffectedByFlag" (the event
 * types that the service rules of a flag type name) and "argGetEventTypeUpdateFields" (the fields an event type updates,
 * with a single serviceable's current values).
 */
public class ServicesBizFacade {

  private static final MetafieldIdList EVENT_FIELDS = new MetafieldIdList(ServicesField.EVNT_GKEY, ServicesField.EVNT_EVENT_TYPE,
      ServicesField.EVNT_APPLIED_DATE, ServicesField.EVNT_APPLIED_BY, ServicesField.EVNT_NOTE, ServicesField.EVNT_QUANTITY,
      ServicesField.EVNT_QUANTITY_UNIT, ServicesField.EVNT_APPLIED_TO_NATURAL_KEY, ServicesField.EVNT_RELATED_ENTITY_ID, ServicesField.EVNT_CREATED);

  public void getEventHistory(BizRequest inRequest, BizResponse inOutResponse) {
    Object entity = findEntity(inRequest, ArgoBizMetafield.EVENT_AFFECTED_ENTITY_CLASS, ArgoBizMetafield.EVENT_AFFECTED_ENTITY_KEY);
    List<ValueObject> rows = new ArrayList<ValueObject>();
    if (entity != null) {
      for (Event event : EventManagerPea.findEvents(null, entity)) {
        rows.add(event.getValueObject(EVENT_FIELDS));
      }
    }
    inOutResponse.setQueryResult(new QueryResultImpl(rows));
  }

  public void findAllEntityImpediments(BizRequest inRequest, BizResponse inOutResponse) {
    Object entity = findEntity(inRequest, ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_CLASS, ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_KEY);
    List<ValueObject> rows = new ArrayList<ValueObject>();
    if (entity instanceof LogicalEntity) {
      LogicalEntity affected = (LogicalEntity) entity;
      for (Object o : ((ServicesManager) Roastery.getBean("servicesManager")).getImpedimentsForEntity(affected)) {
        IImpediment impediment = (IImpediment) o;
        ValueObject row = new ValueObject("IImpediment");
        row.setFieldValue(ArgoBizMetafield.FLAG_TYPE_ID, impediment.getFlagType().getId());
        row.setFieldValue(ArgoBizMetafield.IMPEDIMENT_APPLIED_TO_CLASS, impediment.getAppliedToClass());
        row.setFieldValue(ArgoBizMetafield.IMPEDIMENT_APPLIED_TO_KEY, impediment.getAppliedToPrimaryKey());
        row.setFieldValue(ArgoBizMetafield.IMPEDIMENT_GUARDIAN_CLASS, impediment.getGuardianClass());
        row.setFieldValue(ArgoBizMetafield.IMPEDIMENT_GUARDIAN_KEY, impediment.getGuardianPrimaryKey());
        row.setFieldValue(ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_CLASS, affected.getLogicalEntityType());
        row.setFieldValue(ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_KEY, ((HibernatingEntity) affected).getPrimaryKey());
        row.setFieldValue(MetafieldIdFactory.valueOf("flagReferenceId"), impediment.getReferenceId());
        row.setFieldValue(MetafieldIdFactory.valueOf("flagNote"), impediment.getNote());
        row.setFieldValue(MetafieldIdFactory.valueOf("flagAppliedBy"), impediment.getAppliedBy());
        row.setFieldValue(MetafieldIdFactory.valueOf("flagAppliedDate"), impediment.getApplyDate());
        rows.add(row);
      }
    }
    inOutResponse.setQueryResult(new QueryResultImpl(rows));
  }

  public void getEventTypesAffectedByFlag(BizRequest inRequest, BizResponse inOutResponse) {
    FlagType flagType = FlagType.findFlagType((String) inRequest.getParameterValue(ArgoBizMetafield.FLAG_TYPE_ID.getFieldId()));
    List<EventType> types = new ArrayList<EventType>();
    List<ValueObject> rows = new ArrayList<ValueObject>();
    for (Object o : flagType == null ? new ArrayList() : ServicesStore.find("ServiceRule", "srvrulFlagType", flagType)) {
      EventType type = ((ServiceRule) o).getSrvrulServiceType();
      if (type != null && !types.contains(type)) {
        types.add(type);
        ValueObject row = new ValueObject("IEventType");
        row.setFieldValue(ArgoBizMetafield.EVENT_TYPE_ID, type.getEvnttypeId());
        row.setFieldValue(ArgoBizMetafield.EVENT_TYPE_DESCRIPTION, type.getEvnttypeDescription());
        rows.add(row);
      }
    }
    inOutResponse.setQueryResult(new QueryResultImpl(rows));
  }

  public void getEventTypeUpdateFields(BizRequest inRequest, BizResponse inOutResponse) {
    EventType type = EventType.findEventType((String) inRequest.getParameterValue(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId()));
    LogicalEntityIdentifier[] serviceables = (LogicalEntityIdentifier[]) inRequest.getParameter(ArgoBizMetafield.SERVICEABLES.getFieldId());
    Object entity = serviceables == null || serviceables.length != 1 ? null
        : HibernateApi.getInstance().get(serviceables[0].getLogicalEntityType().getDomainClass(), serviceables[0].getGkey());
    List<ValueObject> rows = new ArrayList<ValueObject>();
    for (Object o : type == null ? new ArrayList() : type.getEventEffects()) {
      EventEffect effect = (EventEffect) o;
      if (Boolean.TRUE.equals(effect.getEvnteffIsUpdatable())) {
        MetafieldId field = MetafieldIdFactory.valueOf(effect.getEvnteffFieldName());
        ValueObject row = new ValueObject("EventEffect");
        row.setFieldValue(ArgoBizMetafield.EVENT_EFFECT_METAFIELD_ID, field);
        row.setFieldValue(ArgoBizMetafield.EVENT_EFFECT_IS_REQUIRED, effect.getEvnteffIsRequired());
        row.setFieldValue(ArgoBizMetafield.EVENT_EFFECT_VALUE, entity == null ? null : ((HibernatingEntity) entity).getFieldValue(field));
        rows.add(row);
      }
    }
    inOutResponse.setQueryResult(new QueryResultImpl(rows));
  }

  /** The entity the request names by entity name and primary key; null when it names none. */
  private static Object findEntity(BizRequest inRequest, MetafieldId inClassField, MetafieldId inKeyField) {
    String entityName = (String) inRequest.getParameterValue(inClassField.getFieldId());
    Serializable key = inRequest.getParameterValue(inKeyField.getFieldId());
    return entityName == null || key == null ? null : HibernateApi.getInstance().get(HiberCache.entityName2EntityClass(entityName), key);
  }
}
