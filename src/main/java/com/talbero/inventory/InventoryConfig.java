/*
 * Declares the inventory settings as public static final constants, each built once when the class
 * loads from an id string and a default value. The constant's type fixes the kind of value:
 * BooleanConfig for a flag, LongConfig for a whole number, StringConfig for free text and
 * CodedConfig for codes.
 */
package com.talbero.inventory;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.configuration.StringConfig;

/**
 * The inventory configuration settings: each has its id (its own name) and the default it has until a setting is
 * stored for a scope. Coded settings hold one code, or a comma list of codes.
 */
public class InventoryConfig {

  /**
   * The private constructor stops instances from being made; the class only holds constants, which
   * are reached as InventoryConfig.NAME.
   */
  private InventoryConfig() {
  }

  /**
   * In every setting here the id string equals the constant's name, and every BooleanConfig
   * defaults to false, so a flag stays off until a value is stored for the scope. Keep the two
   * names equal when adding a setting so that a search for either finds the other.
   */
  public static final BooleanConfig ALLOW_BUNDLE_EMPTY_ONLY = new BooleanConfig("ALLOW_BUNDLE_EMPTY_ONLY", false);
  public static final BooleanConfig ALLOW_OFF_HIRE_ON_HIRE_FOR_EXPORT = new BooleanConfig("ALLOW_OFF_HIRE_ON_HIRE_FOR_EXPORT", false);
  public static final BooleanConfig AUTOSTOW_ALLOW_REROUTING_EMPTIES = new BooleanConfig("AUTOSTOW_ALLOW_REROUTING_EMPTIES", false);
  /**
   * A null default, as here and in every StringConfig, leaves the setting without a value until
   * one is stored, so code reading it has to handle null.
   */
  public static final StringConfig BACKGROUND_WQ_NAME = new StringConfig("BACKGROUND_WQ_NAME", null);
  /**
   * Six coded settings start with null, this one among them; the other six carry a default code,
   * such as PRIMARY for BILLING_CREATE_STORAGE below.
   */
  public static final CodedConfig BILLING_CREATE_LINE_STORAGE = new CodedConfig("BILLING_CREATE_LINE_STORAGE", null);
  public static final BooleanConfig BILLING_CREATE_REEFER = new BooleanConfig("BILLING_CREATE_REEFER", false);
  /**
   * With nothing stored this yields the single code PRIMARY; a stored value may instead hold a
   * comma list, as the class comment allows.
   */
  public static final CodedConfig BILLING_CREATE_STORAGE = new CodedConfig("BILLING_CREATE_STORAGE", "PRIMARY");
  public static final BooleanConfig BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY = new BooleanConfig("BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY", false);
  public static final CodedConfig BILLING_CUE_STATUS_UPDATE_EVENT = new CodedConfig("BILLING_CUE_STATUS_UPDATE_EVENT", "QUEUED");
  public static final StringConfig BILLING_EXCLUDE_QUERY_CHARGE_PAYMENT_TYPES = new StringConfig("BILLING_EXCLUDE_QUERY_CHARGE_PAYMENT_TYPES", null);
  public static final BooleanConfig BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION = new BooleanConfig("BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION", false);
  /**
   * LongConfig defaults are written as long literals; this one starts at 60, the same default as
   * RFRSH_FREQ and the XPS-user time horizon below.
   */
  public static final LongConfig BILLING_EXTRACT_FREQUENCY_IN_MINUTES = new LongConfig("BILLING_EXTRACT_FREQUENCY_IN_MINUTES", 60L);
  public static final StringConfig BILLING_EXTRACT_MAP = new StringConfig("BILLING_EXTRACT_MAP", null);
  public static final CodedConfig BILLING_QUERY_UNIT_CHARGES_CONTRACT_CUSTOMER_DEFAULT_VALUE = new CodedConfig("BILLING_QUERY_UNIT_CHARGES_CONTRACT_CUSTOMER_DEFAULT_VALUE", null);
  public static final BooleanConfig BILLING_SKIP_VALIDATION_FOR_OAC_GUARANTEE_OF_SELF_SERVICE_GUARANTEE = new BooleanConfig("BILLING_SKIP_VALIDATION_FOR_OAC_GUARANTEE_OF_SELF_SERVICE_GUARANTEE", false);
  /**
   * This setting and the next are separate strings, both null by default; each is stored under its
   * own id, so setting one does not set the other.
   */
  public static final StringConfig BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX = new StringConfig("BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX", null);
  public static final StringConfig BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE = new StringConfig("BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE", null);
  public static final BooleanConfig BILLS_OF_LADING_FOR_ALL_IMPORT_EMPTIES = new BooleanConfig("BILLS_OF_LADING_FOR_ALL_IMPORT_EMPTIES", false);
  public static final StringConfig CHASSIS_DISMOUNT_SLOT = new StringConfig("CHASSIS_DISMOUNT_SLOT", null);
  /** Weight limits in kg of CHE kinds, comma separated, each as CHE kind/handling type/lift mode/nominal length=kg, e.g. AGV/LIFT/SINGLE/NOM40=34000. */
  public static final StringConfig CHE_WEIGHT_LIMITS = new StringConfig("CHE_WEIGHT_LIMITS", null);
  public static final BooleanConfig CLEAR_CHS_DAMAGES = new BooleanConfig("CLEAR_CHS_DAMAGES", false);
  public static final BooleanConfig CLEAR_CTR_DAMAGES = new BooleanConfig("CLEAR_CTR_DAMAGES", false);
  /**
   * Defaults to 30, as do MONITOR_SLOP_TIME and OUTGATE_RETAIN_DAYS; each of the three is stored
   * and changed on its own.
   */
  public static final LongConfig CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE = new LongConfig("CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE", 30L);
  public static final BooleanConfig COPY_UFV_FLEX_FIELDS = new BooleanConfig("COPY_UFV_FLEX_FIELDS", false);
  public static final CodedConfig CREATE_UFV_FOR_DRAYED_EQUIPMENT = new CodedConfig("CREATE_UFV_FOR_DRAYED_EQUIPMENT", null);
  public static final StringConfig CSI_COUNTRIES = new StringConfig("CSI_COUNTRIES", null);
  public static final LongConfig DEFAULT_EMT_TIME_HORIZON_IN_MINUTES_FOR_YARD_MOVES_CREATED_BY_XPS_USER = new LongConfig("DEFAULT_EMT_TIME_HORIZON_IN_MINUTES_FOR_YARD_MOVES_CREATED_BY_XPS_USER", 60L);
  public static final CodedConfig DIRECT_DELIVERY_RAIL = new CodedConfig("DIRECT_DELIVERY_RAIL", null);
  public static final CodedConfig DISCHARGE_DECKING_MECHANISM = new CodedConfig("DISCHARGE_DECKING_MECHANISM", "N4");
  /**
   * The only numeric setting whose default is zero; every other LongConfig here starts at 1 or
   * more.
   */
  public static final LongConfig DISPLAY_COMPLETED_JOBS_AT_WORK_LIST_INTERVAL = new LongConfig("DISPLAY_COMPLETED_JOBS_AT_WORK_LIST_INTERVAL", 0L);
  public static final BooleanConfig DISPLAY_UNIT_COMMODITY_ARCHE_TYPE = new BooleanConfig("DISPLAY_UNIT_COMMODITY_ARCHE_TYPE", false);
  public static final BooleanConfig DWELL_DAYS_CALC = new BooleanConfig("DWELL_DAYS_CALC", false);
  public static final BooleanConfig GATE_OPERATIONAL_POSITION_BY_TRUCK = new BooleanConfig("GATE_OPERATIONAL_POSITION_BY_TRUCK", false);
  public static final BooleanConfig GATE_OPERATIONAL_POSITION_IN_LOC_ID = new BooleanConfig("GATE_OPERATIONAL_POSITION_IN_LOC_ID", false);
  public static final BooleanConfig HC_DISCHARGE_DIFFERENT_HEIGHT_TWIN_CONTAINERS = new BooleanConfig("HC_DISCHARGE_DIFFERENT_HEIGHT_TWIN_CONTAINERS", false);
  public static final BooleanConfig HC_DISCHARGE_PLANTWN_WITH_DIFFDOOR_DIFFBLK = new BooleanConfig("HC_DISCHARGE_PLANTWN_WITH_DIFFDOOR_DIFFBLK", false);
  public static final BooleanConfig HC_QUERY_XPS_FOR_LOAD_SLOT = new BooleanConfig("HC_QUERY_XPS_FOR_LOAD_SLOT", false);
  public static final BooleanConfig INCLUDE_PAYLOAD_WEIGHT = new BooleanConfig("INCLUDE_PAYLOAD_WEIGHT", false);
  public static final CodedConfig INHERIT_PROPERTY_FROM_RETIRED_UNIT = new CodedConfig("INHERIT_PROPERTY_FROM_RETIRED_UNIT", null);
  public static final CodedConfig INVENTORY_PAGE_FLOW = new CodedConfig("INVENTORY_PAGE_FLOW", null);
  /**
   * MAX_DECLARATIONS and MAX_DOCUMENTS both default to 10, while NUMBER_OF_DOCUMENTS below
   * defaults to 99; nothing in this class links the three.
   */
  public static final LongConfig MAX_DECLARATIONS = new LongConfig("MAX_DECLARATIONS", 10L);
  public static final LongConfig MAX_DOCUMENTS = new LongConfig("MAX_DOCUMENTS", 10L);
  public static final CodedConfig MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS = new CodedConfig("MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS", "YARD");
  public static final LongConfig MONITOR_SLOP_TIME = new LongConfig("MONITOR_SLOP_TIME", 30L);
  public static final CodedConfig MOVE_TIME_SOURCE = new CodedConfig("MOVE_TIME_SOURCE", "GLOBAL_PUSH_RATE_TIME");
  public static final BooleanConfig N4_TO_COMPLETE_MOVES = new BooleanConfig("N4_TO_COMPLETE_MOVES", false);
  public static final LongConfig NUMBER_OF_DOCUMENTS = new LongConfig("NUMBER_OF_DOCUMENTS", 99L);
  /**
   * OUTGATE_BATCH, OUTGATE_FREQ and OUTGATE_RETAIN_DAYS start at 100, 3600 and 30; they are
   * independent settings that share only their prefix.
   */
  public static final LongConfig OUTGATE_BATCH = new LongConfig("OUTGATE_BATCH", 100L);
  public static final LongConfig OUTGATE_FREQ = new LongConfig("OUTGATE_FREQ", 3600L);
  public static final LongConfig OUTGATE_RETAIN_DAYS = new LongConfig("OUTGATE_RETAIN_DAYS", 30L);
  public static final LongConfig POOL_EQUIPMENT_COUNT_LIMIT = new LongConfig("POOL_EQUIPMENT_COUNT_LIMIT", 1000L);
  /**
   * The five RFRSH settings default to 100, 60, 300, 1 and 10, in the order they are declared
   * here.
   */
  public static final LongConfig RFRSH_BATCH = new LongConfig("RFRSH_BATCH", 100L);
  public static final LongConfig RFRSH_FREQ = new LongConfig("RFRSH_FREQ", 60L);
  public static final LongConfig RFRSH_STALE = new LongConfig("RFRSH_STALE", 300L);
  public static final LongConfig RFRSH_THREAD_NUMBER = new LongConfig("RFRSH_THREAD_NUMBER", 1L);
  public static final LongConfig RFRSH_UNIT_NUMBER = new LongConfig("RFRSH_UNIT_NUMBER", 10L);
  public static final BooleanConfig STRIP_CHECK_DIGIT = new BooleanConfig("STRIP_CHECK_DIGIT", false);
  public static final BooleanConfig SUPPORTS_DOMESTIC_CATEGORY = new BooleanConfig("SUPPORTS_DOMESTIC_CATEGORY", false);
  public static final BooleanConfig SUPPRESS_INTERNAL_UNIT_EVENTS = new BooleanConfig("SUPPRESS_INTERNAL_UNIT_EVENTS", false);
  public static final BooleanConfig SUPPRESS_NOTICES_IN_DATA_IMPORT_MODE = new BooleanConfig("SUPPRESS_NOTICES_IN_DATA_IMPORT_MODE", false);
  /**
   * The TBDUNIT pair defaults to a batch size of 100 and a frequency value of 1.
   */
  public static final LongConfig TBDUNIT_GENERATE_BATCH_SIZE = new LongConfig("TBDUNIT_GENERATE_BATCH_SIZE", 100L);
  public static final LongConfig TBDUNIT_THREAD_SLEEP_TIME_FREQUENCY = new LongConfig("TBDUNIT_THREAD_SLEEP_TIME_FREQUENCY", 1L);
  public static final StringConfig TRANSFER_WQ_NAME = new StringConfig("TRANSFER_WQ_NAME", null);
  public static final BooleanConfig TRUE_BILLS_OF_LADING = new BooleanConfig("TRUE_BILLS_OF_LADING", false);
  public static final BooleanConfig UNIT_CATEGORY_SYSTEM_DERIVED = new BooleanConfig("UNIT_CATEGORY_SYSTEM_DERIVED", false);
  public static final BooleanConfig UNIT_UPDATE_DLRY_REQUIREMENTS = new BooleanConfig("UNIT_UPDATE_DLRY_REQUIREMENTS", false);
  /**
   * A coded setting with a non-null default: NONE is the code it yields when nothing is stored.
   */
  public static final CodedConfig VALIDATE_BUNDLING_ATTRIBUTES = new CodedConfig("VALIDATE_BUNDLING_ATTRIBUTES", "NONE");
}
