/*
 * Builds dotted property paths into MetafieldId constants, each step of a path following one
 * relation from a work instruction (wi…) or a work queue (wq…) to a value further out. Every
 * constant is a static final created once, when the class loads, through
 * MetafieldIdFactory.valueOf, and the class adds them to the ids it inherits from MovesField.
 */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.MovesField;

/**
 * Compound field ids of work instructions and work queues: property paths through their relations.
 */
public class MovesCompoundField extends MovesField {

  /**
   * Two hops: from the mveuId relation to its mveuUfv property.
   */
  public static final MetafieldId MVEU_ID_UFV = MetafieldIdFactory.valueOf("mveuId.mveuUfv");
  public static final MetafieldId WI_ITV_JOB_STEP_STATE = MetafieldIdFactory.valueOf("wiItv.cheJobStepStateEnum");
  public static final MetafieldId WI_POS_GKEY = MetafieldIdFactory.valueOf("wiPosition.posLocGkey");
  public static final MetafieldId WI_POS_LOC_TYPE = MetafieldIdFactory.valueOf("wiPosition.posLocType");
  public static final MetafieldId WI_POS_TIER = MetafieldIdFactory.valueOf("wiPosition.posTier");
  /**
   * The WI_TBD_UNIT ids all start at the wiTbdUnit relation, so they read the unit that the
   * instruction's tbdu side refers to rather than the one reached through wiUyv.
   */
  public static final MetafieldId WI_TBD_UNIT_CATEGORY = MetafieldIdFactory.valueOf("wiTbdUnit.tbduCategory");
  public static final MetafieldId WI_TBD_UNIT_EQUIP_TYPE_ID = MetafieldIdFactory.valueOf("wiTbdUnit.tbduEquipType.eqtypId");
  public static final MetafieldId WI_TBD_UNIT_FREIGHT_KIND = MetafieldIdFactory.valueOf("wiTbdUnit.tbduFreightKind");
  public static final MetafieldId WI_TBD_UNIT_GOODS_CTR_WT_KG = MetafieldIdFactory.valueOf("wiTbdUnit.tbduGoodsCtrWtKg");
  /**
   * Three hops through the inbound carrier visit to its carrier mode; WI_TBD_UNIT_IB_CV stops one
   * hop earlier at the visit itself, and WI_TBD_UNIT_IB_CVD goes through the same visit to cvCvd.
   */
  public static final MetafieldId WI_TBD_UNIT_IB_CARRIER_MODE = MetafieldIdFactory.valueOf("wiTbdUnit.tbduIbCv.cvCarrierMode");
  public static final MetafieldId WI_TBD_UNIT_IB_CV = MetafieldIdFactory.valueOf("wiTbdUnit.tbduIbCv");
  public static final MetafieldId WI_TBD_UNIT_IB_CVD = MetafieldIdFactory.valueOf("wiTbdUnit.tbduIbCv.cvCvd");
  /**
   * The outbound counterparts of the three inbound ids above, following tbduObCv instead of
   * tbduIbCv.
   */
  public static final MetafieldId WI_TBD_UNIT_OB_CARRIER_MODE = MetafieldIdFactory.valueOf("wiTbdUnit.tbduObCv.cvCarrierMode");
  public static final MetafieldId WI_TBD_UNIT_OB_CV = MetafieldIdFactory.valueOf("wiTbdUnit.tbduObCv");
  public static final MetafieldId WI_TBD_UNIT_OB_CVD = MetafieldIdFactory.valueOf("wiTbdUnit.tbduObCv.cvCvd");
  public static final MetafieldId WI_UFV_HAS_ACTIVE_ALARM = MetafieldIdFactory.valueOf("wiUfv.ufvHasActiveAlarm");
  /**
   * The WI_UYV ids start at wiUyv and go on through uyvUfv, so they reach the unit visit and its
   * unit in two or more steps.
   */
  public static final MetafieldId WI_UYV_UFV = MetafieldIdFactory.valueOf("wiUyv.uyvUfv");
  public static final MetafieldId WI_UYV_UFV_ACTUAL_IB_CV = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvActualIbCv");
  public static final MetafieldId WI_UYV_UFV_ACTUAL_OB_CV = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvActualObCv");
  public static final MetafieldId WI_UYV_UFV_UNIT = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit");
  public static final MetafieldId WI_UYV_UFV_UNIT_CATEGORY = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit.unitCategory");
  /**
   * The longest path here, five hops: yard visit, facility visit, unit, its equipment, the
   * equipment type and finally that type's id.
   */
  public static final MetafieldId WI_UYV_UFV_UNIT_EQTYPE_ID = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit.unitEquipment.eqEquipType.eqtypId");
  public static final MetafieldId WI_UYV_UFV_UNIT_GOODS_AND_CTR_WT_KG = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit.unitGoodsAndCtrWtKg");
  public static final MetafieldId WI_UYV_UFV_UNIT_ID = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit.unitId");
  /**
   * The WI_WQ ids read properties of the work queue that the instruction belongs to, each one hop
   * past wiWorkQueue.
   */
  public static final MetafieldId WI_WQ_GKEY = MetafieldIdFactory.valueOf("wiWorkQueue.wqGkey");
  public static final MetafieldId WI_WQ_IS_BLUE = MetafieldIdFactory.valueOf("wiWorkQueue.wqIsBlue");
  public static final MetafieldId WI_WQ_NAME = MetafieldIdFactory.valueOf("wiWorkQueue.wqName");
  public static final MetafieldId WI_WQ_ORDER = MetafieldIdFactory.valueOf("wiWorkQueue.wqOrder");
  public static final MetafieldId WI_WQ_POS_LOC_TYPE = MetafieldIdFactory.valueOf("wiWorkQueue.wqPosLocType");
  /**
   * A single segment naming the point-of-work relation itself; the three ids after it read that
   * point of work's push-rate offset, name and push-rate strategy.
   */
  public static final MetafieldId WI_WQ_SHIFT_POW = MetafieldIdFactory.valueOf("wiWqShiftPow");
  public static final MetafieldId WI_WQ_SHIFT_POW_BASE_PUSH_RATE_OFFSET = MetafieldIdFactory.valueOf("wiWqShiftPow.pointofworkBasePushrateOffset");
  public static final MetafieldId WI_WQ_SHIFT_POW_NAME = MetafieldIdFactory.valueOf("wiWqShiftPow.pointofworkName");
  public static final MetafieldId WI_WQ_SHIFT_POW_PUSH_RATE_STRATEGY = MetafieldIdFactory.valueOf("wiWqShiftPow.pointofworkPushRateStrategyType");
  /**
   * Three hops: the queue's first related shift, then that shift's work state.
   */
  public static final MetafieldId WI_WQ_SHIFT_WORKSTATE_ENUM = MetafieldIdFactory.valueOf("wiWorkQueue.wqFirstRelatedShift.workshiftWorkStateEnum");
  public static final MetafieldId WI_WQ_TYPE = MetafieldIdFactory.valueOf("wiWorkQueue.wqType");
  /**
   * The WQ ids start from a work queue rather than a work instruction, so they only resolve
   * against work-queue entities.
   */
  public static final MetafieldId WQ_POW_NAME = MetafieldIdFactory.valueOf("wqPow.pointofworkName");
  /**
   * A single segment, not a dotted path: the key of the first related shift, read on the queue
   * itself.
   */
  public static final MetafieldId WQ_SHIFT_PKEY = MetafieldIdFactory.valueOf("wqFirstRelatedShiftPkey");
  /**
   * The same one-segment path "wqPow" that WQ_POW_NAME steps through before reading the name.
   */
  public static final MetafieldId WQ_SHIFT_POW = MetafieldIdFactory.valueOf("wqPow");
}
