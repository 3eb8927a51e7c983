package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the host framework: a pool of CHE of a yard, kept by the stand-in persistence. */
public class ChePool extends HibernatingEntity {

  private Long poolGkey;

  public Long getPoolGkey() {
    return poolGkey;
  }

  public void setPoolGkey(Long inPoolGkey) {
    poolGkey = inPoolGkey;
  }

  public Serializable getPrimaryKey() {
    return poolGkey;
  }

  private Long poolPkey;
  private String poolName;
  private Yard poolYard;
  private Set<Che> poolChes = new HashSet<Che>();

  public Long getPoolPkey() {
    return poolPkey;
  }

  public void setPoolPkey(Long inValue) {
    poolPkey = inValue;
  }

  public String getPoolName() {
    return poolName;
  }

  public void setPoolName(String inValue) {
    poolName = inValue;
  }

  public Yard getPoolYard() {
    return poolYard;
  }

  public void setPoolYard(Yard inValue) {
    poolYard = inValue;
  }

  public Set<Che> getPoolChes() {
    return poolChes;
  }

  public void setPoolChes(Set<Che> inValue) {
    poolChes = inValue;
  }
  /** The kinds of the CHE of the pool, each once. */
  public static List<CheKindEnum> getDistinctCheKindsInPool(ChePool inPool) {
    List<CheKindEnum> kinds = new ArrayList<CheKindEnum>();
    for (Che che : inPool.getPoolChes()) {
      if (che.getCheKindEnum() != null && !kinds.contains(che.getCheKindEnum())) {
        kinds.add(che.getCheKindEnum());
      }
    }
    return kinds;
  }
}
