/*
 * Names dotted property paths that reach a value through one or more entity relations. Each
 * segment is a property of the object the previous segment yields, and the first segment fixes the
 * root entity. The roots differ: paths beginning with ue start from a unit equipment, ufv from a
 * unit facility visit, unit from a unit, and wiUyv from a work instruction. Because the class
 * extends InventoryField, any field ids declared there can also be reached through this class's
 * name. All constants are built once, at class initialization, through MetafieldIdFactory.valueOf.
 */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.InventoryField;

/**
 * Compound field ids: property paths through the relations of the inventory entities.
 */
public class InventoryCompoundField extends InventoryField {

  /**
   * These two paths start from a placard association, hazardous goods and subsidiary risk
   * respectively, and end at the same placardText property.
   */
  public static final MetafieldId HZ_GOODS_PLACARD_TEXT = MetafieldIdFactory.valueOf("hzgoodsPlacard.placardText");
  public static final MetafieldId SUBSIDIARY_RISKS_PLACARD_TEXT = MetafieldIdFactory.valueOf("subriskPlacard.placardText");
  /**
   * The ue group reaches from a unit equipment into its equipment or into its owning unit's
   * category, freight kind, goods, weight, line and routing.
   */
  public static final MetafieldId UE_EQUIP_TYPE = MetafieldIdFactory.valueOf("ueEquipment.eqEquipType");
  public static final MetafieldId UE_UNIT_CATEGORY = MetafieldIdFactory.valueOf("ueUnit.unitCategory");
  public static final MetafieldId UE_UNIT_FRT = MetafieldIdFactory.valueOf("ueUnit.unitFreightKind");
  public static final MetafieldId UE_UNIT_GOODS_CMDY = MetafieldIdFactory.valueOf("ueUnit.unitGoods.gdsCommodity");
  /**
   * Four hops deep: unit, goods, reefer requirements, then the required temperature, which the
   * property name marks as Celsius.
   */
  public static final MetafieldId UE_UNIT_GOODS_REEFREQMTS_TEMP_REQ = MetafieldIdFactory.valueOf("ueUnit.unitGoods.gdsReeferRqmnts.rfreqTempRequiredC");
  /**
   * Unlike its neighbours, this reads a unit property directly, the combined goods-and-container
   * weight in kilograms, rather than a goods property.
   */
  public static final MetafieldId UE_UNIT_GOODS_WT_KG = MetafieldIdFactory.valueOf("ueUnit.unitGoodsAndCtrWtKg");
  public static final MetafieldId UE_UNIT_LINE_OP = MetafieldIdFactory.valueOf("ueUnit.unitLineOperator");
  public static final MetafieldId UE_UNIT_RTG_DECLARED_CV = MetafieldIdFactory.valueOf("ueUnit.unitRouting.rtgDeclaredCv");
  public static final MetafieldId UE_UNIT_RTG_POD1 = MetafieldIdFactory.valueOf("ueUnit.unitRouting.rtgPOD1");
  public static final MetafieldId UE_UNIT_RTG_POL = MetafieldIdFactory.valueOf("ueUnit.unitRouting.rtgPOL");
  /**
   * Fifteen consecutive paths, 01 through 15, each reading one flex string of the visit's unit;
   * the suffix matches the property name digit for digit.
   */
  public static final MetafieldId UFV_UNIT_FLEX_STRING01 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString01");
  public static final MetafieldId UFV_UNIT_FLEX_STRING02 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString02");
  public static final MetafieldId UFV_UNIT_FLEX_STRING03 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString03");
  public static final MetafieldId UFV_UNIT_FLEX_STRING04 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString04");
  public static final MetafieldId UFV_UNIT_FLEX_STRING05 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString05");
  public static final MetafieldId UFV_UNIT_FLEX_STRING06 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString06");
  public static final MetafieldId UFV_UNIT_FLEX_STRING07 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString07");
  public static final MetafieldId UFV_UNIT_FLEX_STRING08 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString08");
  public static final MetafieldId UFV_UNIT_FLEX_STRING09 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString09");
  public static final MetafieldId UFV_UNIT_FLEX_STRING10 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString10");
  public static final MetafieldId UFV_UNIT_FLEX_STRING11 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString11");
  public static final MetafieldId UFV_UNIT_FLEX_STRING12 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString12");
  public static final MetafieldId UFV_UNIT_FLEX_STRING13 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString13");
  public static final MetafieldId UFV_UNIT_FLEX_STRING14 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString14");
  public static final MetafieldId UFV_UNIT_FLEX_STRING15 = MetafieldIdFactory.valueOf("ufvUnit.unitFlexString15");
  public static final MetafieldId UFV_UNIT_FREIGHT_KIND = MetafieldIdFactory.valueOf("ufvUnit.unitFreightKind");
  public static final MetafieldId UFV_UNIT_GKEY = MetafieldIdFactory.valueOf("ufvUnit.unitGkey");
  public static final MetafieldId UFV_UNIT_LINE_OP = MetafieldIdFactory.valueOf("ufvUnit.unitLineOperator");
  /**
   * Ends at a flag of the unit's line operator, so it resolves from a visit in three steps.
   */
  public static final MetafieldId UFV_UNIT_LINE_OP_LINEOP_ORDER_ITEM_NOT_UNIQUE = MetafieldIdFactory.valueOf("ufvUnit.unitLineOperator.lineopOrderItemNotUnique");
  public static final MetafieldId UFV_UNIT_RTG_POL = MetafieldIdFactory.valueOf("ufvUnit.unitRouting.rtgPOL");
  /**
   * Goes from the visit to its unit, then to that unit's active visit and back to its unit before
   * reading the id. The value therefore depends on the unit having an active visit.
   */
  public static final MetafieldId UFV_UNIT_UNIT_ID = MetafieldIdFactory.valueOf("ufvUnit.unitActiveUfv.ufvUnit.unitId");
  /**
   * Both carrier-visit paths go through the unit's active visit to the actual inbound or outbound
   * carrier visit and read its cvId.
   */
  public static final MetafieldId UNIT_ACTIVE_IB_CV_ID = MetafieldIdFactory.valueOf("unitActiveUfv.ufvActualIbCv.cvId");
  public static final MetafieldId UNIT_ACTIVE_OB_CV_ID = MetafieldIdFactory.valueOf("unitActiveUfv.ufvActualObCv.cvId");
  public static final MetafieldId UNIT_EQUIP_ISO_GROUP = MetafieldIdFactory.valueOf("unitEquipment.eqEquipType.eqtypIsoGroup");
  public static final MetafieldId UNIT_GOODS_BL_NBR = MetafieldIdFactory.valueOf("unitGoods.gdsBlNbr");
  /**
   * Despite the UNIT prefix, this path is rooted at a visit, because ufvLastKnownPosition is its
   * first segment.
   */
  public static final MetafieldId UNIT_LAST_KNOWN_LOC_GKEY = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posLocGkey");
  /**
   * Both line-operator paths read the business-unit properties bzuGkey and bzuId of the unit's
   * line operator.
   */
  public static final MetafieldId UNIT_LINE_OP_GKEY = MetafieldIdFactory.valueOf("unitLineOperator.bzuGkey");
  public static final MetafieldId UNIT_LINE_OP_ID = MetafieldIdFactory.valueOf("unitLineOperator.bzuId");
  public static final MetafieldId UNIT_PAID_THRU_DAY = MetafieldIdFactory.valueOf("unitActiveUfv.ufvPaidThruDay");
  /**
   * Goes through the unit's primary unit equipment, unitPrimaryUe, where UNIT_EQUIP_ISO_GROUP
   * starts from unitEquipment instead.
   */
  public static final MetafieldId UNIT_PRIMARY_EQ_CLASS = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqClass");
  public static final MetafieldId UNIT_RTG_POD1 = MetafieldIdFactory.valueOf("unitRouting.rtgPOD1");
  public static final MetafieldId UNIT_UE_EQUIP_TYPE = MetafieldIdFactory.valueOf("unitPrimaryUe.ueEquipment.eqEquipType");
  /**
   * Rooted at a work instruction; it walks through wiUyv and that object's visit to end at a unit
   * gkey.
   */
  public static final MetafieldId UNIT_WI_UYV_UFV = MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvUnit.unitGkey");
}
