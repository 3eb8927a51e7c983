/*
 * Holds MetafieldId constants for pool entities, built once at class load from property names or
 * dotted paths, and added to those inherited from PoolsField.
 */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.PoolsField;

/**
 * Field ids of equipment pools, as property paths.
 */
public class PoolField extends PoolsField {

  /**
   * The pooleqclass ids read a pool's equipment-class entries: the class enum and the member the
   * entry belongs to.
   */
  public static final MetafieldId POOLEQCLASS_EQ_CLASS_ENUM = MetafieldIdFactory.valueOf("pooleqclassEqClassEnum");
  public static final MetafieldId POOLEQCLASS_POOL_MEMBER = MetafieldIdFactory.valueOf("pooleqclassPoolMember");
  public static final MetafieldId POOLEQ_POOL = MetafieldIdFactory.valueOf("pooleqPool");
  /**
   * The poolmbr ids read a pool member's key and life-cycle state directly.
   */
  public static final MetafieldId POOLMBR_GKEY = MetafieldIdFactory.valueOf("poolmbrGkey");
  public static final MetafieldId POOLMBR_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("poolmbrLifeCycleState");
  /**
   * The pooltrkco ids read a pool's trucking-company entries: whether the company is banned and
   * which pool the entry is in.
   */
  public static final MetafieldId POOLTRKCO_BANNED = MetafieldIdFactory.valueOf("pooltrkcoBanned");
  public static final MetafieldId POOLTRKCO_POOL = MetafieldIdFactory.valueOf("pooltrkcoPool");
  public static final MetafieldId POOL_COMPLEX = MetafieldIdFactory.valueOf("poolComplex");
  /**
   * Two hops: from an equipment-class entry through its pool member to that member's pool.
   */
  public static final MetafieldId POOL_MEMBER_EQCLASS_POOL = MetafieldIdFactory.valueOf("pooleqclassPoolMember.poolmbrPool");
  /**
   * The equipment-type counterparts, going through pooleqtypePoolMember to the member's pool or
   * its life-cycle state.
   */
  public static final MetafieldId POOL_MEMBER_EQTYPE_POOL = MetafieldIdFactory.valueOf("pooleqtypePoolMember.poolmbrPool");
  public static final MetafieldId POOL_MEMBER_EQTYPE_STATE = MetafieldIdFactory.valueOf("pooleqtypePoolMember.poolmbrLifeCycleState");
}
