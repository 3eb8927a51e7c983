/*
 * Rules are looked up by name, taking the first match, or by event type, taking all matches. purge
 * queries the store for the fields and flags that point at this rule and deletes them before the
 * rule itself, leaving the two in-memory sets untouched. A new rule starts ACTIVE.
 */
package com.talbero.services.business.rules;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host framework: a rule that, when its event type is recorded, updates fields and applies or releases flags; kept by the stand-in persistence. */
public class AutoUpdateRule extends HibernatingEntity {
  private Long autorlGkey;
  private String autorlName;
  private EventType autorlEventType;
  private SavedPredicate autorlFilter;
  private Set autorlAutoUpdateFields = new HashSet();
  private Set autorlAutoUpdateFlags = new HashSet();
  private LifeCycleStateEnum autorlLifeCycleState = LifeCycleStateEnum.ACTIVE;

  public static AutoUpdateRule findAutoUpdateRule(String inName) {
    return (AutoUpdateRule) ServicesStore.findFirst("AutoUpdateRule", "autorlName", inName);
  }

  public static Collection getAutoUpdateRules(EventType inEventType) {
    return ServicesStore.find("AutoUpdateRule", "autorlEventType", inEventType);
  }

  /** Deletes the rule with its fields and flags. */
  public void purge() {
    for (Object o : ServicesStore.find("AutoUpdateField", "autofieldAutoUpdateRule", this)) {
      ServicesStore.delete(o);
    }
    for (Object o : ServicesStore.find("AutoUpdateFlag", "autoflagAutoUpdateRule", this)) {
      ServicesStore.delete(o);
    }
    ServicesStore.delete(this);
  }

  @Override
  public Serializable getPrimaryKey() {
    return autorlGkey;
  }

  public Long getAutorlGkey() { return autorlGkey; }
  public void setAutorlGkey(Long inGkey) { autorlGkey = inGkey; }
  public String getAutorlName() { return autorlName; }
  public void setAutorlName(String inName) { autorlName = inName; }
  public EventType getAutorlEventType() { return autorlEventType; }
  public void setAutorlEventType(EventType inType) { autorlEventType = inType; }
  public SavedPredicate getAutorlFilter() { return autorlFilter; }
  public void setAutorlFilter(SavedPredicate inFilter) { autorlFilter = inFilter; }
  public Set getAutorlAutoUpdateFields() { return autorlAutoUpdateFields; }
  public void setAutorlAutoUpdateFields(Set inFields) { autorlAutoUpdateFields = inFields; }
  public LifeCycleStateEnum getLifeCycleState() { return autorlLifeCycleState; }
  public void setLifeCycleState(LifeCycleStateEnum inState) { autorlLifeCycleState = inState; }
  public Set getAutorlAutoUpdateFlags() { return autorlAutoUpdateFlags; }
  public void setAutorlAutoUpdateFlags(Set inFlags) { autorlAutoUpdateFlags = inFlags; }
}
