package com.talbero.services.business.rules;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;

import java.io.Serializable;

/** Stand-in for the host framework: a service rule (a hold or permission type that governs an event type), kept by the stand-in persistence. */
public class ServiceRule extends HibernatingEntity {
  private Long srvrulGkey;
  private String srvrulName;
  private String srvrulDescription;
  private ServiceRuleTypeEnum srvrulRuleType;
  private SavedPredicate srvrulFilter;
  private String srvrulPathToGuardian;
  private EventType srvrulServiceType;
  private FlagType srvrulFlagType;
  private LifeCycleStateEnum srvrulLifeCycleState = LifeCycleStateEnum.ACTIVE;

  public static ServiceRule findServiceRule(String inName) {
    return (ServiceRule) ServicesStore.findFirst("ServiceRule", "srvrulName", inName);
  }

  public static ServiceRule findOrCreateServiceRule(String inName, ServiceRuleTypeEnum inRuleType, SavedPredicate inFilter, String inPathToGuardian,
                                                    EventType inServiceType, FlagType inFlagType, String inDescription) {
    ServiceRule rule = findServiceRule(inName);
    if (rule == null) {
      rule = new ServiceRule();
      rule.srvrulName = inName;
      rule.srvrulRuleType = inRuleType;
      rule.srvrulFilter = inFilter;
      rule.srvrulPathToGuardian = inPathToGuardian;
      rule.srvrulServiceType = inServiceType;
      rule.srvrulFlagType = inFlagType;
      rule.srvrulDescription = inDescription;
      ServicesStore.save(rule);
    }
    return rule;
  }

  @Override
  public Serializable getPrimaryKey() {
    return srvrulGkey;
  }

  public Long getSrvrulGkey() { return srvrulGkey; }
  public void setSrvrulGkey(Long inGkey) { srvrulGkey = inGkey; }
  public String getSrvrulName() { return srvrulName; }
  public void setSrvrulName(String inName) { srvrulName = inName; }
  public String getSrvrulDescription() { return srvrulDescription; }
  public void setSrvrulDescription(String inDesc) { srvrulDescription = inDesc; }
  public ServiceRuleTypeEnum getSrvrulRuleType() { return srvrulRuleType; }
  public void setSrvrulRuleType(ServiceRuleTypeEnum inType) { srvrulRuleType = inType; }
  public SavedPredicate getSrvrulFilter() { return srvrulFilter; }
  public void setSrvrulFilter(SavedPredicate inFilter) { srvrulFilter = inFilter; }
  public String getSrvrulPathToGuardian() { return srvrulPathToGuardian; }
  public void setSrvrulPathToGuardian(String inPath) { srvrulPathToGuardian = inPath; }
  public EventType getSrvrulServiceType() { return srvrulServiceType; }
  public void setSrvrulServiceType(EventType inType) { srvrulServiceType = inType; }
  public FlagType getSrvrulFlagType() { return srvrulFlagType; }
  public void setSrvrulFlagType(FlagType inType) { srvrulFlagType = inType; }
  public LifeCycleStateEnum getSrvrulLifeCycleState() { return srvrulLifeCycleState; }
  public void setSrvrulLifeCycleState(LifeCycleStateEnum inState) { srvrulLifeCycleState = inState; }
}
