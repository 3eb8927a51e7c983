package com.talbero.inventory.extension;

import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;

/**
 * Extension type ids for the inventory module. In each constant, the string passed to valueOf
 * equals the field name. New entries should follow that rule so ids and fields stay easy to match.
 */
public class InventoryExtensionTypes {

	/**
	 * Holds only constants and is never instantiated.
	 */
	private InventoryExtensionTypes() {
		//static class
	}

	/**
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId INV_RECORD_GUARANTEE = ExtensionTypeIdFactory.valueOf("INV_RECORD_GUARANTEE");
	/**
	 * Used to modify or control behavior of TBD unit validation. A dummy unit is required before you can do any operations on unit or gate. What ever you add in this guides is to control the next step like creation of a placeholder until business expectation is completed.
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId INV_TBD_UNIT_VALIDATION_MERGE = ExtensionTypeIdFactory.valueOf("INV_TBD_UNIT_VALIDATION_MERGE");
	/**
	 * Methods in this function is called for validating the selected unit for any custom operation.
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId INV_JOB_LIST_VALIDATOR_HANDLER = ExtensionTypeIdFactory.valueOf("INV_JOB_LIST_VALIDATOR_HANDLER");
	/**
	 * 1. No Rules should be used when implemented this guide.
	 * <p>
	 * <p>2. You can use any rules to do the calculation but make sure it is linked properly.
	 * <p>
	 * <p>3. NAMING CONVENTION: The following prefix should be used for the Rule Type. INV_STR_{RULE}
	 * <p>
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId STORAGE_RULE = ExtensionTypeIdFactory.valueOf("STORAGE_RULE");
	/**
	 * You can implement this function for costing calculation of storage and other accessorial fees. <br><br>Make sure all possible scenarios relating to terms amount, billable days and credit days are addressed before implementing this function.
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId STORAGE_CALCULATION = ExtensionTypeIdFactory.valueOf("STORAGE_CALCULATION");
	/**
	 * Validation at unit for Offhire/ Onhire.
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId INV_OFF_HIRE_ON_HIRE_VALIDATION = ExtensionTypeIdFactory.valueOf("INV_OFF_HIRE_ON_HIRE_VALIDATION");
	/**
	 * {groovy/inventory/interPt/unitCdems}
	 **/
	public static final IExtensionTypeId SNX_CUSTOM_DYNAMIC_FLEX_FIELDS_IMPORTER = ExtensionTypeIdFactory.valueOf("SNX_CUSTOM_DYNAMIC_FLEX_FIELDS_IMPORTER");
	/**
	 * {groovy/inventory/interPt/unitCdems}
	 **/
	public static final IExtensionTypeId SNX_CUSTOM_DYNAMIC_FLEX_FIELDS_EXPORTER = ExtensionTypeIdFactory.valueOf("SNX_CUSTOM_DYNAMIC_FLEX_FIELDS_EXPORTER");
	/**
	 * Methods in this function is called when loading details of the units in RFR Mobile for validating and fetching the details if any.
	 * {groovy/inventory/deliveryMobile/units/checkAvailability}
	 **/
	public static final IExtensionTypeId INV_CHECK_AVAILABILITY_DETAILS = ExtensionTypeIdFactory.valueOf("INV_CHECK_AVAILABILITY_DETAILS");
	/**
	 * Methods in this function is called when unit is being validated for delivery. Method returns availability status and any reason.
	 * {groovy/inventory/intXps/unitDelivery/isAvailableForDelivery}
	 **/
	public static final IExtensionTypeId INV_IS_AVAILABLE_FOR_DELIVERY = ExtensionTypeIdFactory.valueOf("INV_IS_AVAILABLE_FOR_DELIVERY");
	/**
	 * {groovy/inventory/deliveryMobile/unit/getConfigValue}
	 **/
	public static final IExtensionTypeId INV_DISPLAY_CONFIG_FIELD_IN_MOBILE_YINV = ExtensionTypeIdFactory.valueOf("INV_DISPLAY_CONFIG_FIELD_IN_MOBILE_YINV");
	/**
	 * The method in this guide is invoked to validate the unit row and tier against the rack which the unit is being allocated to
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId INV_RACK_SUITABILITY = ExtensionTypeIdFactory.valueOf("INV_RACK_SUITABILITY");
	/**
	 * {groovy/inventory/cycle/ignoreValidation}
	 **/
	public static final IExtensionTypeId INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR = ExtensionTypeIdFactory.valueOf("INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR");
	/**
	 * Declared without a doc block, unlike most constants here; its use follows from the handler
	 * that looks it up.
	 */
	public static final IExtensionTypeId INV_CUSTOM_UNPLANNED_LOAD_VALIDATOR = ExtensionTypeIdFactory.valueOf("INV_CUSTOM_UNPLANNED_LOAD_VALIDATOR");
	/**
	 * {groovy/inventory/rfrMobile/yardInventory/workInstructions}
	 **/
	public static final IExtensionTypeId INV_UPDATE_WI_ESTIMATED_MOVE_TIME = ExtensionTypeIdFactory.valueOf("INV_UPDATE_WI_ESTIMATED_MOVE_TIME");
	/**
	 * This extension code is called to get the stow positions for vessel pre-planning.
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId INV_VSL_STOW_POSITION_RESOLVER = ExtensionTypeIdFactory.valueOf("INV_VSL_STOW_POSITION_RESOLVER");
	/**
	 * These two also have no doc block; their names are kept as declared.
	 */
	public static final IExtensionTypeId INV_ORPHAN_CTR_VALIDATOR = ExtensionTypeIdFactory.valueOf("INV_ORPHAN_CTR_VALIDATOR");
	public static final IExtensionTypeId INV_UNIT_CARRIAGE_POSITION_CALCULATOR = ExtensionTypeIdFactory.valueOf("INV_UNIT_CARRIAGE_POSITION_CALCULATOR");
	/**
	 * This could be checked before the unit is attached to unit, BC in V3 can have a process to validate if its right to attach.
	 * <p>   Note : It is usually invoked after Create/Register/load to be attached based on the REF111 value of the UFV.
	 * <p>     Eg) Container can be loaded or delivered directly to LP or CC , we cannot assume the behaviour and have to support both out-of-box.
	 * <p>
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId INV_UNIT_ATTACH_VALIDATOR = ExtensionTypeIdFactory.valueOf("INV_UNIT_ATTACH_VALIDATOR");
	/**
	 * This function can be added to design quick cargo barcode for a unit
	 * {groovy/inventory/business/printReport/cargoBarcode}
	 **/
	public static final IExtensionTypeId CARGO_BARCODE_ZPL_TEMPLATE = ExtensionTypeIdFactory.valueOf("CARGO_BARCODE_ZPL_TEMPLATE");
	/**
	 * {groovy/inventory/code}
	 **/
	public static final IExtensionTypeId HAZARD_PLACARD_EVALUATOR = ExtensionTypeIdFactory.valueOf("HAZARD_PLACARD_EVALUATOR");
}
