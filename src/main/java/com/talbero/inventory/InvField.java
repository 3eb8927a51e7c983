/*
 * Adds eight field ids beside those inherited from InventoryField. Each one is made once, at class
 * load, by MetafieldIdFactory.valueOf from its path string.
 */
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * More field ids of the inventory entities, as property paths.
 */
public class InvField extends InventoryField {

  public static final MetafieldId AG_PKEY = MetafieldIdFactory.valueOf("agPkey");
  public static final MetafieldId AR_ACTIVE = MetafieldIdFactory.valueOf("arActive");
  public static final MetafieldId AR_OWNER_REF = MetafieldIdFactory.valueOf("arOwnerRef");
  public static final MetafieldId AR_PKEY = MetafieldIdFactory.valueOf("arPkey");
  public static final MetafieldId UFVAG_YARD = MetafieldIdFactory.valueOf("ufvagYard");
  public static final MetafieldId UFV_UYV_LIST = MetafieldIdFactory.valueOf("ufvUyvList");
  /**
   * The gate-measured and yard-measured weight ids differ only in the final word of their path, so
   * take care to pick the right one when reading a weight.
   */
  public static final MetafieldId UNIT_GOODS_AND_CTR_WT_KG_GATE_MEASURED = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKgGateMeasured");
  public static final MetafieldId UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKgYardMeasured");
}
