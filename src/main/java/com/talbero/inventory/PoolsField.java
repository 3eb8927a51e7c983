/*
 * Holds pool field ids, grouped by the path prefixes pooleqtype, pooleq, poolmbr, pooltrkco and
 * pool. Each one is made once, at class load, by MetafieldIdFactory.valueOf from its path string.
 * Unlike InvField it extends no class, so only these ids are reached through it.
 */
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of equipment pools and their members, as property paths.
 */
public class PoolsField {

  /**
   * The pooleqtype ids cover height, ISO group, length, pool member and a joined and removed pair.
   * The path strings must keep their exact spelling to name their property.
   */
  public static final MetafieldId POOLEQTYPE_HEIGHT = MetafieldIdFactory.valueOf("pooleqtypeHeight");
  public static final MetafieldId POOLEQTYPE_ISO_GROUP = MetafieldIdFactory.valueOf("pooleqtypeIsoGroup");
  public static final MetafieldId POOLEQTYPE_JOINED = MetafieldIdFactory.valueOf("pooleqtypeJoined");
  public static final MetafieldId POOLEQTYPE_LENGTH = MetafieldIdFactory.valueOf("pooleqtypeLength");
  public static final MetafieldId POOLEQTYPE_POOL_MEMBER = MetafieldIdFactory.valueOf("pooleqtypePoolMember");
  public static final MetafieldId POOLEQTYPE_REMOVED = MetafieldIdFactory.valueOf("pooleqtypeRemoved");
  /**
   * The pooleq ids repeat the joined and removed pair under their own prefix, so these are
   * separate ids from the pooleqtype pair above.
   */
  public static final MetafieldId POOLEQ_EQUIPMENT = MetafieldIdFactory.valueOf("pooleqEquipment");
  public static final MetafieldId POOLEQ_JOINED = MetafieldIdFactory.valueOf("pooleqJoined");
  public static final MetafieldId POOLEQ_REMOVED = MetafieldIdFactory.valueOf("pooleqRemoved");
  public static final MetafieldId POOLMBR_EQ_OPER = MetafieldIdFactory.valueOf("poolmbrEqOper");
  public static final MetafieldId POOLMBR_POOL = MetafieldIdFactory.valueOf("poolmbrPool");
  public static final MetafieldId POOLTRKCO_TRUCKING_COMPANY = MetafieldIdFactory.valueOf("pooltrkcoTruckingCompany");
  /**
   * Six ids share the poolAdmin path prefix: five hold the name and contact details, and one holds
   * a life cycle state.
   */
  public static final MetafieldId POOL_ADMIN_EMAIL = MetafieldIdFactory.valueOf("poolAdminEmail");
  public static final MetafieldId POOL_ADMIN_FAX = MetafieldIdFactory.valueOf("poolAdminFax");
  public static final MetafieldId POOL_ADMIN_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("poolAdminLifeCycleState");
  public static final MetafieldId POOL_ADMIN_MOBILE = MetafieldIdFactory.valueOf("poolAdminMobile");
  public static final MetafieldId POOL_ADMIN_NAME = MetafieldIdFactory.valueOf("poolAdminName");
  public static final MetafieldId POOL_ADMIN_PHONE = MetafieldIdFactory.valueOf("poolAdminPhone");
  public static final MetafieldId POOL_GKEY = MetafieldIdFactory.valueOf("poolGkey");
  public static final MetafieldId POOL_ID = MetafieldIdFactory.valueOf("poolId");
  public static final MetafieldId POOL_NAME = MetafieldIdFactory.valueOf("poolName");
  public static final MetafieldId POOL_TAG = MetafieldIdFactory.valueOf("poolTag");
}
