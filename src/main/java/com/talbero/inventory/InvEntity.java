/*
 * Defines the entity names for inventory, equipment, filter and allocation-filter entities as
 * string constants. Each value repeats its identifier in UpperCamelCase, so UNIT_FACILITY_VISIT
 * holds "UnitFacilityVisit". Fields of an interface are implicitly public, static and final, so
 * any class can read these names, with or without implementing the interface. The values are plain
 * text, so a lookup by one of these names matches only on the exact spelling and case.
 */
package com.talbero.inventory;

public interface InvEntity
{
  //Inventory.
  public static final String UNIT = "Unit";
  public static final String UNIT_COMBO = "UnitCombo";
  public static final String EQ_BASE_ORDER_ITEM = "EqBaseOrderItem";
  public static final String EQ_BASE_ORDER = "EqBaseOrder";
  public static final String EQUIPMENT_STATE = "EquipmentState";
  public static final String GOODS_BASE = "GoodsBase";
  public static final String UNIT_FACILITY_VISIT = "UnitFacilityVisit";
  public static final String UFV_ALLOCATION_GROUP = "UfvAllocationGroup";
  public static final String ALLOCATION_GROUP = "AllocationGroup";
  public static final String ALLOCATION_RANGE = "AllocationRange";
  public static final String UNIT_YARD_VISIT = "UnitYardVisit";

  /**
   * The hazard names are separate values, so HAZARDS ("Hazards") and HAZARD_ITEM ("HazardItem")
   * cannot stand in for each other.
   */
  public static final String HAZARDS = "Hazards";
  public static final String HAZARD_ITEM = "HazardItem";
  public static final String HAZARD_ITEM_PLACARD = "HazardItemPlacard";
  public static final String PLACARD = "Placard";
  public static final String HAZARD_FIRE_CODE = "HazardFireCode";

	//Equipment
	public static final String UNIT_EQUIP_DAMAGES = "UnitEquipDamages";
	public static final String UNIT_EQUIP_DAMAGE_ITEM = "UnitEquipDamageItem";
	public static final String OBSERVED_PLACARD = "ObservedPlacard";
  public static final String REEFER_RECORD = "ReeferRecord";
  public static final String STORAGE_RULE = "StorageRule";
	public static final String TBD_UNIT = "TbdUnit";
  public static final String IMPORT_DELIVERY_ORDER = "ImportDeliveryOrder";

  public static final String GOODS_DECLARATION = "GoodsDeclaration";
  public static final String GOODS_DOCUMENTS = "GoodsDocuments";
  public static final String HAZARDOUS_GOODS = "HazardousGoods";
  public static final String SUBSIDIARY_RISK = "SubsidiaryRisk";
  public static final String UNIT_FLAG = "UnitFlag";

  public static final String UNIT_CHARGEABLE_UNIT_EVENT = "UnitChargeableUnitEvent";

	//Filters
 	public static final String ALLOC_FILTER = "AllocFilter";
	public static final String SECTION_FACTOR_FILTER = "SectionFactorFilter";
	public static final String STOW_FACTOR_FILTER = "StowFactorFilter";
  public static final String AUTOSTOW_FACTOR_FILTER = "AutostowFactorFilter";
  public static final String CHE_FILTER = "CheFilter";
	public static final String QUOTA_FILTER = "QuotaFilter";
	public static final String USER_FILTER = "UserFilter";
  public static final String EMPTY_SELECTION_FILTER = "EmptySelectionFilter";
  public static final String YARD_MOVE_FILTER = "YardMoveFilter";
  public static final String WHEELED_MT_FILTER = "WheeledMtFilter";

  public static final String CARRIER_INVENTORY_AUDIT = "CarrierInventoryAudit";

// Allocation filters
    public static final String ALLOCATION_FILTER = "AllocationFilter";
    public static final String ALLOCATION_FILTER_ITEM = "AllocationFilterItem";
    public static final String STACKING_FCT_FILTER = "StackingFctFilter";
    public static final String STACKING_FCT_FILTER_ITEM = "StackingFctFilterItem";
    public static final String SECTION_FCT_FILTER = "SectionFctFilter";
    public static final String SECTION_FCT_FILTER_ITEM = "SectionFctFilterItem";
    public static final String SEGREGATION_FCT_FILTER = "SegregationFctFilter";
    public static final String SEGREGATION_FCT_FILTER_ITEM = "SegregationFctFilterItem";
    public static final String STOW_FCT_FILTER = "StowFctFilter";
    public static final String STOW_FCT_FILTER_ITEM = "StowFctFilterItem";
}
