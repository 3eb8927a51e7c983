package com.talbero.services.business.rules;

import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;

import java.io.Serializable;

/** Stand-in for the host framework's test helpers for service rules, flags and auto-update rules. */
public class ServiceTestUtils {

  public static EventType findOrCreateEventType(String inId, String inDescription, LogicalEntityEnum inAppliesTo, String inExternalId) {
    return EventType.findOrCreateEventType(inId, inDescription, inAppliesTo, inExternalId);
  }

  public static FlagType findOrCreateFlagType(String inId, String inDescription, boolean inIsHold, LogicalEntityEnum inAppliesTo) {
    return FlagType.findOrCreateFlagType(inId, inDescription, inIsHold ? FlagPurposeEnum.HOLD : FlagPurposeEnum.PERMISSION, false, inAppliesTo);
  }

  public static ServiceRule findOrCreateServiceRule(String inName, ServiceRuleTypeEnum inRuleType, SavedPredicate inFilter, String inPathToGuardian,
                                                    EventType inServiceType, FlagType inFlagType) {
    return ServiceRule.findOrCreateServiceRule(inName, inRuleType, inFilter, inPathToGuardian, inServiceType, inFlagType, null);
  }

  public static AutoUpdateRule findOrCreateAutoUpdateRule(String inName, EventType inEventType, SavedPredicate inFilter, String inDescription,
                                                          String inNotes) {
    AutoUpdateRule rule = AutoUpdateRule.findAutoUpdateRule(inName);
    if (rule == null) {
      rule = new AutoUpdateRule();
      rule.setAutorlName(inName);
      rule.setAutorlEventType(inEventType);
      rule.setAutorlFilter(inFilter);
      ServicesStore.save(rule);
    }
    return rule;
  }

  public static AutoUpdateField createAutoUpdateField(AutoUpdateRule inRule, String inFieldName, String inValue) {
    AutoUpdateField field = new AutoUpdateField();
    field.setAutofieldAutoUpdateRule(inRule);
    field.setAutofieldFieldName(inFieldName);
    field.setAutofieldUpdateValue(inValue);
    inRule.getAutorlAutoUpdateFields().add(ServicesStore.save(field));
    return field;
  }

  public static AutoUpdateField createOrUpdateAutoUpdateField(AutoUpdateRule inRule, String inFieldName, String inValue) {
    AutoUpdateField field = (AutoUpdateField) ServicesStore.findFirst("AutoUpdateField", "autofieldAutoUpdateRule", inRule, "autofieldFieldName",
                                                                     inFieldName);
    if (field == null) {
      return createAutoUpdateField(inRule, inFieldName, inValue);
    }
    field.setAutofieldUpdateValue(inValue);
    return field;
  }

  public static void deleteAutoUpdateRule(Serializable inGkey) {
    AutoUpdateRule rule = HibernateApi.getInstance().get(AutoUpdateRule.class, inGkey);
    if (rule != null) {
      rule.purge();
    }
  }

  /** Deletes every flag of the entity with its vetoes. */
  public static void deleteFlagsAndVetoes(Object inEntity) {
    for (Object o : ServicesStore.find("Flag", "flagAppliedToClass", ServicesStore.typeOf(inEntity), "flagAppliedToPrimaryKey",
                                       ServicesStore.keyOf(inEntity))) {
      for (Veto veto : ((Flag) o).getFlagVetoes()) {
        ServicesStore.delete(veto);
      }
      ServicesStore.delete(o);
    }
  }

  public static void purgeEntitiesByDomainQuery(DomainQuery inDq) {
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(inDq)) {
      ServicesStore.delete(o);
    }
  }
}
