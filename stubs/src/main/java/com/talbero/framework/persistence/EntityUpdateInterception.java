package com.talbero.framework.persistence;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BusEventTypeEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.eventbus.EventBus;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.AtomizedEnum;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the host framework: its interception of the entities a unit of work creates and updates. As a unit of work
 * commits (one not run within another, so that what the units of work it runs commit is its own), the stored units, unit
 * visits, goods, line operators and entities of the names the event bus has processors for are compared field by field
 * (a part, such as a position, as the map of its fields) with what the last commit left. When the committing user has the
 * BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE setting, each unit, unit visit, goods and line operator changed has its
 * chargeable unit events updated by the module's ChargeableUnitEventUpdater, within the unit of work; the creates,
 * updates and deletes of the entities the event bus has processors for are answered as bus events, to publish once it has
 * committed (a deleted work instruction's with the fields that the module's carrierVisibilityWorkInstructionDeleteFields
 * adds). First the commit deletes the orphans of owned collections (HibernateApi.deleteOrphans).
 */
public class EntityUpdateInterception {

  private static final List<String> BILLED = Arrays.asList("Unit", "UnitFacilityVisit", "GoodsBase", "LineOperator");
  /** By entity name, the field values of each entity at the last commit. */
  private static final Map<String, Map<Object, Map<MetafieldId, Object>>> COMMITTED = new HashMap<String, Map<Object, Map<MetafieldId, Object>>>();

  /** Called by an outermost unit of work as it commits, in its user context; answers the bus events of its creates, updates and deletes. */
  public static List<EventBus.BusEvent> commit(UserContext inUserContext) {
    HibernateApi.INSTANCE.deleteOrphans();
    boolean billed = StringUtils.isNotBlank(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getSetting(inUserContext));
    Set<String> busNames = EventBus.getSubscribedEntityNames();
    List<Object[]> changes = changesSinceLastCommit(busNames);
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
      if (deleted && entity instanceof WorkInstruction) {
        // the host's delete audit (task type 3, after create 1 and update 2) of a work instruction takes the fields its
        // carrier visibility hook adds
        ((ICarrierVisibilityWorkInstructionDeleteFields) Roastery.getBean(ICarrierVisibilityWorkInstructionDeleteFields.BEAN_ID))
            .addDependentFields((WorkInstruction) entity, new AuditEvent(new Date(), inUserContext.getUserId(), 3, "delete", entity, fields));
      }
      if (busNames.contains(name)) {
        Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
        for (MetafieldId field : fields.getFieldSet()) {
          Object value = fields.getFieldChange(field).getNewValue();
          values.put(field, isPart(value) ? fieldValues(value, true) : value);
        }
        events.add(new EventBus.BusEvent(name, (deleted ? BusEventTypeEnum.DB_ENTITY_DELETED : created ? BusEventTypeEnum.DB_ENTITY_CREATED
            : BusEventTypeEnum.DB_ENTITY_UPDATED).getKey(), values, inUserContext));
      }
    }
    return events;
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
   * Each stored entity of the names listened to that was created or changed since the last commit: its name, itself, its
   * fields (all, for a new one; the changed ones and its key otherwise), whether it is new, and null; then each one deleted
   * since, with its fields at the last commit and "deleted". The first commit only takes the entities' fields.
   */
  private static synchronized List<Object[]> changesSinceLastCommit(Set<String> inBusNames) {
    Set<String> names = new LinkedHashSet<String>(inBusNames);
    names.addAll(BILLED);
    List<Object[]> changes = new ArrayList<Object[]>();
    for (String name : names) {
      Map<Object, Map<MetafieldId, Object>> before = COMMITTED.get(name);
      Map<Object, Map<MetafieldId, Object>> now = new IdentityHashMap<Object, Map<MetafieldId, Object>>();
      for (Object entity : HibernateApi.INSTANCE.candidates(name)) {
        Map<MetafieldId, Object> state = fieldValues(entity, false);
        now.put(entity, state);
        Map<MetafieldId, Object> prior = before == null ? null : before.get(entity);
        if (before != null && !state.equals(prior)) {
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
      for (Object entity : before == null ? Collections.emptySet() : before.keySet()) {
        if (!now.containsKey(entity)) {
          FieldChanges fields = new FieldChanges();
          for (Map.Entry<MetafieldId, Object> e : before.get(entity).entrySet()) {
            fields.setFieldChange(new FieldChange(e.getKey(), e.getValue(), e.getValue()));
          }
          changes.add(new Object[]{name, entity, fields, Boolean.FALSE, "deleted"});
        }
      }
      COMMITTED.put(name, now);
    }
    return changes;
  }

  /** Whether the value is a part an entity holds, such as a position. */
  private static boolean isPart(Object inValue) {
    return inValue != null && !(inValue instanceof HibernatingEntity) && !(inValue instanceof AtomizedEnum) && !(inValue instanceof Enum)
        && inValue.getClass().getName().startsWith("com.talbero.");
  }

  private static final Map<Field, MetafieldId> FIELD_IDS = new HashMap<Field, MetafieldId>();

  /** The values of the entity's (or part's) persistent fields but its collections; a part it holds as the map of its own. */
  private static Map<MetafieldId, Object> fieldValues(Object inTarget, boolean inPart) {
    Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
    for (Field field : HibernateApi.persistentFields(inTarget.getClass())) {
      Object value = HibernateApi.readField(field, inTarget);
      if (value instanceof Collection || value instanceof Map) {
        continue;
      }
      if (!inPart && isPart(value)) {
        value = fieldValues(value, true);
      }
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
