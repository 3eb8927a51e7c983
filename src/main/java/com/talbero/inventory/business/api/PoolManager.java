/*
 * Declares the operations on equipment pools: a yes-or-no check on using equipment, a search for
 * partners by equipment attributes, a lookup of the pool for one piece of equipment and a purge.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.pools.Pool;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether equipment pools allow a user the equipment, finds pool partners and purges pools (bean
 * "poolManager").
 */
public interface PoolManager {

  /**
   * Answers with a boolean but is also declared to throw BizViolation, so a caller has to handle
   * both a false answer and a violation.
   */
  boolean eqUseAllowed(Complex inComplex, ScopedBizUnit inPotentialUser, ScopedBizUnit inTruckCo, Equipment inEquipment) throws BizViolation;
  /**
   * Returns a raw List whose element type the interface does not declare.
   */
  List findPoolPartners(ScopedBizUnit inPoolUser, EquipClassEnum inEqClass, EquipNominalLengthEnum inEqSize, EquipIsoGroupEnum inEqType, EquipNominalHeightEnum inEqHeight);
  /**
   * May return null, so callers must check the result before use.
   */
  @Nullable Pool determinePoolForEquipment(Equipment inEq);
  void purgePool(Pool inPool);
}
