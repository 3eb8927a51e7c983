package com.talbero.framework.persistence;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;

/** Stand-in for the host framework: an entity that is made obsolete instead of being deleted. */
public interface IObsoleteable {

  LifeCycleStateEnum getLifeCycleState();

  void setLifeCycleState(LifeCycleStateEnum inLifeCycleState);
}
