package com.talbero.framework.portal.query;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.IObsoleteable;

/** Stand-in for the host framework: query filters on the life cycle state of obsoleteable entities. */
public class ObsoletableFilterFactory {

  /** Lets through what is not obsolete. */
  public static PredicateIntf createShowActiveFilter() {
    return new PredicateIntf() {
      public boolean isSatisfiedBy(Object inTarget) {
        return !(inTarget instanceof IObsoleteable)
            || ((IObsoleteable) inTarget).getLifeCycleState() != LifeCycleStateEnum.OBSOLETE;
      }
    };
  }

  /** Lets through active and obsolete entities alike. */
  public static PredicateIntf createShowObsoleteableFilter() {
    return PredicateFactoryBase.conjunction();
  }
}
