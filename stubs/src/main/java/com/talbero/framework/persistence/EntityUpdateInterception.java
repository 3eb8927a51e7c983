package com.talbero.framework.persistence;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BusEventTypeEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.eventbus.EventBus;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.ChargeableUnitEventUpdater;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ICarrierVisibilityWorkInstructionDeleteFields;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the host framework: its interception of the entities a unit of work creates, updates and deletes. As a unit
 * of work commits (one not run within another, so that what the units of work it runs commit is its own), the stored units,
 * unit visits, goods, line operators and entities of the names the event bus has processors for are compared field by field
 * (a part, such as a position, as the map of its fields) with their state at its start. When the committing user has the
 * BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE setting, each unit, unit visit, goods and line operator changed has its
 * chargeable unit events updated by the module's ChargeableUnitEventUpdater, within the unit of work; the creates,
 * updates and deletes of the entities the event bus has processors for are answered as bus events, to publish once it has
 * committed. A deleted one's fields are taken as it is deleted (a work instruction's with the fields that the module's
 * carrierVisibilityWorkInstructionDeleteFields adds). First the commit deletes the orphans of owned collections
 * (HibernateApi.deleteOrphans).
 */
public class EntityUpdateInterception {

  private static final List<String> BILLED = Arrays.asList("Unit", "UnitFacilityVisit", "GoodsBase", "LineOperator");

  /** Called by an outermost unit of work as it commits, in its user context; answers the bus events of its creates, updates and deletes. */
  public static List<EventBus.BusEvent> commit(UserContext inUserContext) {
    HibernateApi.INSTANCE.deleteOrphans();
    boolean billed = StringUtils.isNotBlank(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getSetting(inUserContext));
    Set<String> busNames = EventBus.getSubscribedEntityNames();
    List<Object[]> changes = changesInUnitOfWork(busNames);
    Map<String, Set<MetafieldId>> billedFields = billed ? ChargeableUnitEventUpdater.extractUpdatableFieldsFromBillingExtractMap(inUserContext) : null;
    List<EventBus.BusEvent> events = new ArrayList<EventBus.BusEvent>();
    for (Object[] change : changes) {
      String name = (String) change[0];
      HibernatingEntity entity = (HibernatingEntity) change[1];
      FieldChanges fields = (FieldChanges) change[2];
      boolean created = (Boolean) change[3];
      boolean deleted = change[4] != null;
      if (billed && !created && !deleted) {
        updateChargeableEvents(entity, fields, billedFields);
      }
      if (busNames.contains(name)) {
        Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
        for (MetafieldId field : fields.getFieldSet()) {
          Object value = fields.getFieldChange(field).getNewValue();
          values.put(field, HibernateApi.isPart(value) ? fieldValues(value.getClass(), HibernateApi.state(value, true)) : value);
        }
        events.add(new EventBus.BusEvent(name, (deleted ? BusEventTypeEnum.DB_ENTITY_DELETED : created ? BusEventTypeEnum.DB_ENTITY_CREATED
            : BusEventTypeEnum.DB_ENTITY_UPDATED).getKey(), values, inUserContext));
      }
    }
    return events;
  }

  /**
   * Called as the entity is deleted in a unit of work: for each name of its class the event bus has processors for, the name,
   * the entity and its fields then, to answer its delete when the unit of work commits.
   */
  static List<Object[]> deleted(HibernatingEntity inEntity) {
    List<Object[]> found = new ArrayList<Object[]>();
    Set<String> busNames = EventBus.getSubscribedEntityNames();
    for (Class c = inEntity.getClass(); c != HibernatingEntity.class; c = c.getSuperclass()) {
      if (busNames.contains(c.getSimpleName())) {
        FieldChanges fields = new FieldChanges();
        for (Map.Entry<MetafieldId, Object> e : fieldValues(inEntity.getClass(), HibernateApi.state(inEntity, false)).entrySet()) {
          fields.setFieldChange(new FieldChange(e.getKey(), e.getValue(), e.getValue()));
        }
        if (inEntity instanceof WorkInstruction) {
          // the host's delete audit (task type 3, after create 1 and update 2) of a work instruction takes the fields its
          // carrier visibility hook adds
          ((ICarrierVisibilityWorkInstructionDeleteFields) Roastery.getBean(ICarrierVisibilityWorkInstructionDeleteFields.BEAN_ID)).addDependentFields(
              (WorkInstruction) inEntity, new AuditEvent(new Date(), ContextHelper.getThreadUserId(), 3, "delete", inEntity, fields));
        }
        found.add(new Object[]{c.getSimpleName(), inEntity, fields});
      }
    }
    return found;
  }

  private static void updateChargeableEvents(HibernatingEntity inEntity, FieldChanges inChanges, Map<String, Set<MetafieldId>> inFields) {
    Serializable key = inEntity.getPrimaryKey();
    if (inEntity instanceof Unit) {
      ChargeableUnitEventUpdater.updateUnitChargeableEvents(key, inFields);
    } else if (inEntity instanceof UnitFacilityVisit) {
      ChargeableUnitEventUpdater.updateUfvChargeableEvents(key, inFields);
    } else if (inEntity instanceof GoodsBase) {
      ChargeableUnitEventUpdater.updateGoodsChargeableEvents(key, inFields);
    } else if (inEntity instanceof LineOperator && inChanges.hasFieldChange(ArgoRefField.BZU_ID)) {
      ChargeableUnitEventUpdater.updateLineOpChargeableEvents(key, (Serializable) inChanges.getFieldChange(ArgoRefField.BZU_ID).getPriorValue(), inFields);
    }
  }

  /**
   * Each stored entity of the names listened to that the unit of work running created or changed: its name, itself, its
   * fields (all, for a new one; the changed ones and its key otherwise), whether it is new, and null; then each one it deleted
   * that was stored at its start, with its fields as it was deleted and "deleted".
   */
  private static List<Object[]> changesInUnitOfWork(Set<String> inBusNames) {
    HibernateApi.Work work = HibernateApi.currentWork();
    Set<String> names = new LinkedHashSet<String>(inBusNames);
    names.addAll(BILLED);
    List<Object[]> changes = new ArrayList<Object[]>();
    for (String name : names) {
      for (Object entity : HibernateApi.INSTANCE.candidates(name)) {
        Object[] start = work._start.get(entity);
        if (start != null && HibernateApi.isInState(entity, start)) {
          continue;
        }
        Map<MetafieldId, Object> state = fieldValues(entity.getClass(), HibernateApi.state(entity, false));
        Map<MetafieldId, Object> prior = start == null ? null : fieldValues(entity.getClass(), start);
        if (!state.equals(prior)) {
          FieldChanges fields = new FieldChanges();
          for (Map.Entry<MetafieldId, Object> e : state.entrySet()) {
            Object old = prior == null ? null : prior.get(e.getKey());
            if (!Objects.equals(old, e.getValue()) || e.getValue() != null && e.getValue().equals(((HibernatingEntity) entity).getPrimaryKey())) {
              fields.setFieldChange(new FieldChange(e.getKey(), old, e.getValue()));
            }
          }
          changes.add(new Object[]{name, entity, fields, Boolean.valueOf(prior == null), null});
        }
      }
      for (Object[] deleted : work._deleted) {
        if (name.equals(deleted[0]) && work._start.containsKey(deleted[1])) {
          changes.add(new Object[]{name, deleted[1], deleted[2], Boolean.FALSE, "deleted"});
        }
      }
    }
    return changes;
  }

  private static final Map<Field, MetafieldId> FIELD_IDS = new ConcurrentHashMap<Field, MetafieldId>();

  /** The values of an entity's (or part's) persistent fields in the state (HibernateApi.state) but its collections; a part it holds as the map of its own. */
  private static Map<MetafieldId, Object> fieldValues(Class inClass, Object[] inState) {
    Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
    List<Field> fields = HibernateApi.persistentFields(inClass);
    for (int i = 0; i < inState.length; i++) {
      Object value = inState[i];
      if (value instanceof HibernateApi.Held) {
        HibernateApi.Held held = (HibernateApi.Held) value;
        if (!HibernateApi.isPart(held._value)) {
          continue;
        }
        value = fieldValues(held._value.getClass(), (Object[]) held._content);
      }
      Field field = fields.get(i);
      MetafieldId id = FIELD_IDS.get(field);
      if (id == null) {
        id = MetafieldIdFactory.valueOf(field.getName().startsWith("_") ? field.getName().substring(1) : field.getName());
        FIELD_IDS.put(field, id);
      }
      values.put(id, value);
    }
    return values;
  }
}
