package com.talbero.services.business.rules;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.services.business.ServicesStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the host framework: finds service rules in the stand-in persistence (bean "servicesRuleFinder"). */
public class ServicesRuleFinder {

  /** The active rules whose flag type applies to the entity type. */
  public Collection<ServiceRule> findActiveServiceRulesForEntityType(LogicalEntityEnum inEntityType) {
    List<ServiceRule> result = new ArrayList<ServiceRule>();
    for (Object o : ServicesStore.find("ServiceRule", "srvrulLifeCycleState", LifeCycleStateEnum.ACTIVE)) {
      ServiceRule rule = (ServiceRule) o;
      if (rule.getSrvrulFlagType() != null && inEntityType.equals(rule.getSrvrulFlagType().getFlgtypAppliesTo())) {
        result.add(rule);
      }
    }
    return result;
  }
}
