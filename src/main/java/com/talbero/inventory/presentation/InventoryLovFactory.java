/*
 * Maps an inventory LOV key to the pick list that a screen shows, through a single fetchLov method
 * that compares the key against each known key in turn and returns null when none matches. Some
 * lists are built on every call from a domain query, so their contents reflect the data and
 * request context at fetch time. Fixed enum subsets are built on the first request and kept in
 * instance fields, so later calls on the same factory return the same Lov object. Other keys yield
 * lists of metafields or free-text suggestions, and one list of payment types is trimmed by an XML
 * setting read from the user's configuration.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BillingSupportedPaymentTypeEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.CarrierVisitDomainQueryLov;
import com.talbero.argo.presentation.ILogicalEntityLov;
import com.talbero.carina.database.ulc.server.application.controller.DbaTableVariform;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.AtomizedEnumLov;
import com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.lovs.list.FreeTextLov;
import com.talbero.framework.presentation.lovs.list.MetafieldLongNameLov;
import com.talbero.framework.presentation.lovs.list.ObsoleteFilteredDomainQueryLov;
import com.talbero.framework.presentation.lovs.list.QueryLovUtils;
import com.talbero.framework.presentation.lovs.value.AtomLovValue;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.FirstFreeDayRuleEnum;
import com.talbero.inventory.business.atoms.StorageStartEndDayRuleTypeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.services.ServicesField;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This Class holds the static keys that publicly identify
 * all of the standard(generic) LOVs
 *
 */
public class InventoryLovFactory implements LovFactory {

  //= = = = = = = = = = = = = = = = = = = = = = = = = = =
  //
  // Lov Keys.
  //
  //= = = = = = = = = = = = = = = = = = = = = = = = = = =
  private final static LovKey RESERV_EQUIPMENT_KEY  = LovKeyFactory.valueOf("inventoryLov.rsrvEquipment");
  /**
   * Each key is compared in fetchLov by equals, so a key added here needs its own branch there or
   * fetchLov returns null for it.
   */
  public final static LovKey PLACARD_KEY                          = LovKeyFactory.valueOf("inventoryLov.placard");
  public final static LovKey INBOUND_UNIT_CATEGORY                = LovKeyFactory.valueOf("inventoryLov.inboundUnitCategory");
  public final static LovKey OUTBOUND_UNIT_CATEGORY               = LovKeyFactory.valueOf("inventoryLov.outboundUnitCategory");
  public final static LovKey GUARDIAN_EQUIP_ORDER                 = LovKeyFactory.valueOf("inventoryLov.equipOrder");
  public final static LovKey DEMURRAGE_RULE                       = LovKeyFactory.valueOf("inventoryLov.demurrageRule");
  public final static LovKey UFV_TRANSIT_STATE                    = LovKeyFactory.valueOf("inventoryLov.ufvTransitState");
  public final static LovKey UFV_POS_ORIENTATION                  = LovKeyFactory.valueOf("inventoryLov.ufvPosOrientation");
  public final static LovKey UNIT_VISIT_STATE                     = LovKeyFactory.valueOf("inventoryLov.unitVisitState");
  public final static LovKey NON_PRIMARY_UNIT_ROLE                = LovKeyFactory.valueOf("inventoryLov.nonPrimaryUnitRole");
  public final static LovKey STORAGE_RULE                         = LovKeyFactory.valueOf("inventoryLov.storageRule");
  public final static LovKey POWER_RULE                           = LovKeyFactory.valueOf("inventoryLov.powerRule");
  public final static LovKey STORAGE_START_DAY                    = LovKeyFactory.valueOf("inventoryLov.storageStartDay");
  public final static LovKey STORAGE_END_DAY                      = LovKeyFactory.valueOf("inventoryLov.storageEndDay");
  public final static LovKey CUSTOM_STORAGE_CALCULATION_EXTENSION = LovKeyFactory.valueOf("inventoryLov.customStorageCalculationExtension");
  public final static LovKey CUSTOM_STORAGE_DAY_EXTENSION         = LovKeyFactory.valueOf("inventoryLov.customStorageExtension");
  public final static LovKey ORIGIN                               = LovKeyFactory.valueOf("inventoryLov.origin");
  public final static LovKey DESTINATION                          = LovKeyFactory.valueOf("inventoryLov.destination");
  public final static LovKey SHIPPER                              = LovKeyFactory.valueOf("inventoryLov.shipper");
  public final static LovKey SHIPPER_BIZU                         = LovKeyFactory.valueOf("inventoryLov.shipperBizu");
  public final static LovKey CONSIGNEE                            = LovKeyFactory.valueOf("inventoryLov.consignee");
  public final static LovKey CONSIGNEE_BIZU                       = LovKeyFactory.valueOf("inventoryLov.consigneeBizu");
  public final static LovKey AGENT                                = LovKeyFactory.valueOf("inventoryLov.agent");
  public final static LovKey AGENT_BIZU                           = LovKeyFactory.valueOf("inventoryLov.agentBizu");
  public final static LovKey DAMAGE_SEVERITY                      = LovKeyFactory.valueOf("inventoryLov.damageSeverity");
  public final static LovKey EQUIPMENT_STATES                     = LovKeyFactory.valueOf("inventoryLov.equipmentStates");
  public final static LovKey ACC_EQUIPMENT_STATES                 = LovKeyFactory.valueOf("inventoryLov.accEquipmentStates");
  public final static LovKey CHS_EQUIPMENT_STATES                 = LovKeyFactory.valueOf("inventoryLov.chsEquipmentStates");
  public final static LovKey CTR_EQUIPMENT_STATES                 = LovKeyFactory.valueOf("inventoryLov.ctrEquipmentStates");
  public final static LovKey IMPORT_DELIVERY_ORDER                = LovKeyFactory.valueOf("inventoryLov.importDeliveryOrder");
  public final static LovKey HAZARD_FIRE_CODE                     = LovKeyFactory.valueOf("inventoryLov.hazardFireCode");
  public final static LovKey UNIT_OBSERVED_PLACARD                = LovKeyFactory.valueOf("inventoryLov.placards");
  public final static LovKey BILLING_SUPPORTED_PAYMENT_TYPES      = LovKeyFactory.valueOf("inventoryLov.billingSupportedPaymentTypes");
  public final static LovKey BONDED_DESTINATION                   = LovKeyFactory.valueOf("inventoryLov.bondedDestination");
  public final static LovKey STOWPLAN_FREIGHT_KIND                = LovKeyFactory.valueOf("inventoryLov.stowplanFreightKind");
  public final static LovKey MANIPULATE_UNIT_FIELDS               = LovKeyFactory.valueOf("inventoryLov.manipulateUnitFields");
  public final static LovKey MANIPULATE_UNIT_FACILITY_VISIT_FIELDS= LovKeyFactory.valueOf("inventoryLov.manipulateUnitFacilityVisitFields");
  public final static LovKey MANIPULATE_CONTAINER_FIELDS          = LovKeyFactory.valueOf("inventoryLov.manipulateContainerFields");
  public final static LovKey MANIPULATE_EQUIP_TYPE_FIELDS         = LovKeyFactory.valueOf("inventoryLov.manipulateEquipTypeFields");
  public final static LovKey MANIPULATE_WORK_INSTRUCTION_FIELDS   = LovKeyFactory.valueOf("inventoryLov.manipulateWorkInstructionFields");
  public final static LovKey MANIPULATE_WORK_QUEUE_FIELDS         = LovKeyFactory.valueOf("inventoryLov.manipulateWorkQueueFields");
  public final static LovKey UNIT_VERIFIED_GROSS_WEIGHT_SOURCE_FIELD = LovKeyFactory.valueOf("inventoryLov.unitVerifiedGrossWeight");
  public final static LovKey VGM_VERIFIED_GROSS_WEIGHT_SOURCE_FIELD = LovKeyFactory.valueOf("inventoryLov.vgmVerifiedGrossWeight");
  /**
   * Private like the reservation key, but fetchLov still matches it through the SRV_ORD branch
   * near its end.
   */
  private static final LovKey SRV_ORD_UNIT_SERVICE_TYPES          = LovKeyFactory.valueOf("inventoryLov.unitsoEventType");
  public static final LovKey UFV_TRANSIT_STATE_NO_STYLE = LovKeyFactory.valueOf("inventoryLov.ufvTransitStateNoStyle");

  //- - - - - - - - - - - - - - - - - - - - - - - - - - -
  // Calculated Once.
  //- - - - - - - - - - - - - - - - - - - - - - - - - - -
  private Lov _nonPrimaryUnitRoleLov;
  /**
   * Like the field above, these start null and are filled on the first fetchLov call for their
   * key. Each later call on this instance returns that cached Lov, so the contents are fixed for
   * the life of the factory.
   */
  private Lov _unitIbCategoryLov;
  private Lov _unitObCategoryLov;
  private Lov _demurrageRuleLov;
  private Lov _storageStartDayLov;
  private Lov _storageEndDayLov;
  private Lov _damageSeverityLov;
  private Lov _doorDirectionLov;

  /**
   * Fetch the specified Lov
   *
   * @return the Lov
   */
  public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {
    // ObjectUtils.equals accepts a null argument, and the branches that call equals on a constant
    // key return false for null, so a null key falls through every test to the final return of
    // null.
    if (ObjectUtils.equals(STORAGE_RULE, inLovKey)) {
      // Get all non-power rules.
      DomainQuery dq = QueryUtils.createDomainQuery("StorageRule").addDqPredicate(PredicateFactory.eq(
              InventoryField.SRULE_IS_RULE_FOR_POWER, Boolean.FALSE)).addDqField(UnitField.SRULE_ID);

      // The query is rebuilt on each call, so a storage rule whose power flag changes moves
      // between this list and the POWER_RULE list on the next fetch.
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(POWER_RULE, inLovKey)) {
      // Get all power rules.
      DomainQuery dq = QueryUtils.createDomainQuery("StorageRule").addDqPredicate(PredicateFactory.eq(
              InventoryField.SRULE_IS_RULE_FOR_POWER, Boolean.TRUE)).addDqField(UnitField.SRULE_ID);
      // Same StorageRule query as the branch above with the flag inverted, so every rule with a
      // true or false power flag appears in exactly one of the two lists.
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(STORAGE_START_DAY, inLovKey)) {

      // Cached on first use; the 7 passed to ArrayList is only an initial capacity, and the list
      // grows to hold all 20 entries added below.
      if (_storageStartDayLov == null) {
        // Order of the adds is the order handed to AtomizedEnumSubsetLov: eleven event-based
        // choices, then UFV_FLEX_DATE01 through 08, then CUSTOM, giving 20 choices.
        List atoms = new ArrayList<>(7);
        atoms.add(StorageStartEndDayRuleTypeEnum.YARD_IN);
        atoms.add(StorageStartEndDayRuleTypeEnum.DIS_DONE);
        atoms.add(StorageStartEndDayRuleTypeEnum.FFD);
        atoms.add(StorageStartEndDayRuleTypeEnum.FAD);
        atoms.add(StorageStartEndDayRuleTypeEnum.COMPLEX_IN);
        atoms.add(StorageStartEndDayRuleTypeEnum.POWER_CONNECT);
        atoms.add(StorageStartEndDayRuleTypeEnum.ETA);
        atoms.add(StorageStartEndDayRuleTypeEnum.ATD);
        atoms.add(StorageStartEndDayRuleTypeEnum.ATA);
        atoms.add(StorageStartEndDayRuleTypeEnum.START_WORK);
        atoms.add(StorageStartEndDayRuleTypeEnum.END_WORK);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE01);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE02);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE03);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE04);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE05);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE06);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE07);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE08);
        atoms.add(StorageStartEndDayRuleTypeEnum.CUSTOM);
        // The raw List is turned into an AtomizedEnum array by toArray with a zero-length array,
        // which allocates an array of the exact size, 20 here.
        _storageStartDayLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new AtomizedEnum[0]));
      }
      // Built only when the field is still null, so every later call on this instance returns this
      // same object.
      return _storageStartDayLov;
    } else if (ObjectUtils.equals(STORAGE_END_DAY, inLovKey)) {
      // End-day counterpart of the start list. It shares ETA, ATD, ATA, END_WORK, the eight flex
      // dates and CUSTOM, adds the outbound and power-disconnect events, and omits the inbound
      // ones, for 19 choices in all.
      if (_storageEndDayLov == null) {
        List atoms = new ArrayList<>(7);
        atoms.add(StorageStartEndDayRuleTypeEnum.YARD_OUT);
        atoms.add(StorageStartEndDayRuleTypeEnum.ETA);
        atoms.add(StorageStartEndDayRuleTypeEnum.COMPLEX_OUT);
        atoms.add(StorageStartEndDayRuleTypeEnum.OB_CARRIER_WORK_START);
        atoms.add(StorageStartEndDayRuleTypeEnum.TIME_LABOR_ON_BOARD);
        atoms.add(StorageStartEndDayRuleTypeEnum.TIME_OF_LOADING);
        atoms.add(StorageStartEndDayRuleTypeEnum.POWER_DISCONNECT);
        atoms.add(StorageStartEndDayRuleTypeEnum.ATD);
        atoms.add(StorageStartEndDayRuleTypeEnum.ATA);
        atoms.add(StorageStartEndDayRuleTypeEnum.END_WORK);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE01);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE02);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE03);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE04);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE05);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE06);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE07);
        atoms.add(StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE08);
        atoms.add(StorageStartEndDayRuleTypeEnum.CUSTOM);
        // Converted with toArray the same way as the start-day list, giving an array of 19
        // entries.
        _storageEndDayLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new AtomizedEnum[0]));
      }
      // Cached like the start-day list, so one instance serves all later requests for this key.
      return _storageEndDayLov;
    } else if (ObjectUtils.equals(CUSTOM_STORAGE_DAY_EXTENSION, inLovKey)) {
      // Lists the names of extensions of the storage-rule extension type that are not deprecated,
      // sorted by name, and is rebuilt each call so newly added extensions appear at once.
      DomainQuery dq = QueryUtils.createDomainQuery("Extension")
              .addDqField(ExtensionField.EXT_NAME)
              .addDqPredicate(PredicateFactory.eq(ExtensionField.IS_EXTENSION_DEPRECATED, Boolean.FALSE))
              .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE, InventoryExtensionTypes.STORAGE_RULE.getTypeId()))
              .addDqOrdering(Ordering.asc(ExtensionField.EXT_NAME));

      return new DomainQueryLov(dq, Style.LABEL_ONLY);

    } else if (ObjectUtils.equals(CUSTOM_STORAGE_CALCULATION_EXTENSION, inLovKey)) {
      // Same shape as the query above but filtered on the storage-calculation extension type, so
      // the two extension lists never share an entry.
      DomainQuery dq = QueryUtils.createDomainQuery("Extension")
              .addDqField(ExtensionField.EXT_NAME)
              .addDqPredicate(PredicateFactory.eq(ExtensionField.IS_EXTENSION_DEPRECATED, Boolean.FALSE))
              .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE, InventoryExtensionTypes.STORAGE_CALCULATION.getTypeId()))
              .addDqOrdering(Ordering.asc(ExtensionField.EXT_NAME));
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(RESERV_EQUIPMENT_KEY, inLovKey)) {
      // Restricted to units in the complex taken from the request context, so the list changes
      // with the complex the user is working in, and it is sorted by full primary equipment id.
      DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(
              UnitField.UNIT_COMPLEX, ContextHelper.getComplexKey(inRequestContext))).addDqField(
              UnitField.UNIT_PRIMARY_EQ_ID_FULL).addDqOrdering(Ordering.asc(UnitField.UNIT_PRIMARY_EQ_ID_FULL));
      // LABEL_ONLY style shows just the equipment id field added to the query above.
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    }
    // Computed here, after the early branches have returned, and shared by the four
    // equipment-state queries below both as a display field and as the class filter.
    MetafieldId eqClassMfId = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_CLASS);
    // No class predicate here, so all equipment states appear; the three keys that follow differ
    // only by filtering on accessory, chassis or container class.
    if (ObjectUtils.equals(EQUIPMENT_STATES, inLovKey)) {
      DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
        .addDqField(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL))
        .addDqField(eqClassMfId)
        .addDqOrdering(Ordering.asc(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL)));
      // The nested subclass is used instead of a plain DomainQueryLov so the Lov also reports
      // EquipmentState as its logical entity. LABEL1_PAREN_LABEL2 shows the equipment id with the
      // class in parentheses.
      return new UnitEquipStatesDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(ACC_EQUIPMENT_STATES, inLovKey)) {
      DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
        .addDqField(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL))
        .addDqField(eqClassMfId)
        .addDqPredicate(PredicateFactory.eq(eqClassMfId, EquipClassEnum.ACCESSORY))
        .addDqOrdering(Ordering.asc(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL)));
      // Accessory states only, built the same way as the unfiltered list.
      return new UnitEquipStatesDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(CHS_EQUIPMENT_STATES, inLovKey)) {
      DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
        .addDqField(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL))
        .addDqField(eqClassMfId)
        .addDqPredicate(PredicateFactory.eq(eqClassMfId, EquipClassEnum.CHASSIS))
        .addDqOrdering(Ordering.asc(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL)));
      // Chassis states only; the id field is again used for both display and ascending sort.
      return new UnitEquipStatesDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(CTR_EQUIPMENT_STATES, inLovKey)) {
      DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
        .addDqField(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL))
        .addDqField(eqClassMfId)
        .addDqPredicate(PredicateFactory.eq(eqClassMfId, EquipClassEnum.CONTAINER))
        .addDqOrdering(Ordering.asc(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, ArgoRefField.EQ_ID_FULL)));
      // Container states only; same display style as the other three equipment-state keys.
      return new UnitEquipStatesDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(PLACARD_KEY, inLovKey)) {
      // Unlike the observed-placard list further down, this query also fetches the further
      // explanation field and sorts by placard text.
      DomainQuery dq = QueryUtils.createDomainQuery("Placard")
        .addDqField(UnitField.PLACARD_TEXT)
        .addDqField(UnitField.PLACARD_FURTHER_EXPLANATION)
        .addDqOrdering(Ordering.asc(UnitField.PLACARD_TEXT));
      // LABEL_ONLY style, so of the two fields fetched only the placard text is shown.
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(INBOUND_UNIT_CATEGORY, inLovKey)) {
      // Three unit categories cached on first use: IMPORT, TRANSSHIP and THROUGH.
      if (_unitIbCategoryLov == null) {
        List atoms = new ArrayList<>(3);
        atoms.add(UnitCategoryEnum.IMPORT);
        atoms.add(UnitCategoryEnum.TRANSSHIP);
        atoms.add(UnitCategoryEnum.THROUGH);
        _unitIbCategoryLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new
          AtomizedEnum[0]));
      }
      // Same cached Lov on every later call on this instance.
      return _unitIbCategoryLov;
    } else if (ObjectUtils.equals(OUTBOUND_UNIT_CATEGORY, inLovKey)) {
      // The outbound subset holds IMPORT, EXPORT and TRANSSHIP, in that order.
      if (_unitObCategoryLov == null) {
        List atoms = new ArrayList<>(3);
        atoms.add(UnitCategoryEnum.IMPORT);
        atoms.add(UnitCategoryEnum.EXPORT);
        atoms.add(UnitCategoryEnum.TRANSSHIP);
        _unitObCategoryLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new
          AtomizedEnum[0]));
      }
      // Same cached Lov on every later call on this instance.
      return _unitObCategoryLov;
    } else if (ObjectUtils.equals(DEMURRAGE_RULE, inLovKey)) {
      // Built once from the full list of first-free-day rules minus NO_RULE; if getList returns
      // five rules including NO_RULE, the Lov holds the other four in their original order.
      if (_demurrageRuleLov == null) {
        // Exclude No Rule from the list.
        Collection choices =  FirstFreeDayRuleEnum.getList();
        // Sized to the full list, which is one more than needed whenever NO_RULE is present; the
        // spare slot has no effect because toArray sizes the final array to the list.
        List atoms = new ArrayList<>(choices.size());
        for (Iterator iterator = choices.iterator(); iterator.hasNext(); ) {
          Object choice =  iterator.next();
          // NO_RULE.equals is called on the constant, so a null element in the collection is
          // skipped as not equal rather than throwing.
          if (!FirstFreeDayRuleEnum.NO_RULE.equals(choice)) {
            atoms.add(choice);
          }
        }
        _demurrageRuleLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new AtomizedEnum[0]));
      }
      return _demurrageRuleLov;
    } else if (ObjectUtils.equals(GUARDIAN_EQUIP_ORDER, inLovKey)) {
      // Equipment order numbers sorted ascending; the list is rebuilt on each call rather than
      // cached.
      DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrder").addDqField(InventoryField.EQBO_NBR).addDqOrdering(Ordering.asc(InventoryField.EQBO_NBR));
      // Uses the Argo CarrierVisitDomainQueryLov class instead of the plain DomainQueryLov used by
      // most other query branches.
      return new CarrierVisitDomainQueryLov(dq, Style.STYLE_DEFAULT);
    } else if (UFV_TRANSIT_STATE.equals(inLovKey)) {
      // Lists every UfvTransitStateEnum value with the LABEL_DASH_KEY style; compare the no-style
      // variant at the end of the method.
      return new AtomizedEnumLov(UfvTransitStateEnum.class, Style.LABEL_DASH_KEY);
    } else if (UFV_POS_ORIENTATION.equals(inLovKey)) {
      // Cached subset of three door directions: UNKNOWN, FWD and AFT, shown with LABEL_DASH_KEY
      // rather than the default style used by the other cached subsets.
      if (_doorDirectionLov == null) {
        List atoms = new ArrayList<>(3);
        atoms.add(DoorDirectionEnum.UNKNOWN);
        atoms.add(DoorDirectionEnum.FWD);
        atoms.add(DoorDirectionEnum.AFT);
        _doorDirectionLov = new AtomizedEnumSubsetLov(Style.LABEL_DASH_KEY, (AtomizedEnum[]) atoms.toArray(new AtomizedEnum[0]));
      }
      // Same cached Lov on every later call on this instance.
      return _doorDirectionLov;
    } else if (UNIT_VISIT_STATE.equals(inLovKey)) {
      // A new Lov over all unit visit states is built on every call; nothing is cached.
      return new AtomizedEnumLov(UnitVisitStateEnum.class, Style.LABEL_DASH_KEY);
    } else if (UNIT_OBSERVED_PLACARD.equals(inLovKey)) {
      // Same Placard entity as PLACARD_KEY but only the text field, with no ordering added.
      DomainQuery dq = QueryUtils.createDomainQuery("Placard").addDqField(InventoryField.PLACARD_TEXT);
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(NON_PRIMARY_UNIT_ROLE, inLovKey)) {
      // Cached subset of the four roles CARRIAGE, PAYLOAD, ACCESSORY and ACCESSORY_ON_CHS.
      if (_nonPrimaryUnitRoleLov == null) {
        List atoms = new ArrayList<>(4);
        atoms.add(EqUnitRoleEnum.CARRIAGE);
        atoms.add(EqUnitRoleEnum.PAYLOAD);
        atoms.add(EqUnitRoleEnum.ACCESSORY);
        atoms.add(EqUnitRoleEnum.ACCESSORY_ON_CHS);
        _nonPrimaryUnitRoleLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new AtomizedEnum[0]));
      }
      // Same cached Lov on every later call on this instance.
      return _nonPrimaryUnitRoleLov;
    } else if (ObjectUtils.equals(ORIGIN, inLovKey)) {
      // Free-text suggestions drawn from the goods origin field, with the goods operator field and
      // request context passed to the Argo helper.
      return ArgoLovFactory.createFreeTextLov(InventoryField.GDS_ORIGIN, "GoodsBase", UnitField.GDS_OPERATOR, inRequestContext);
    } else if (ObjectUtils.equals(DESTINATION, inLovKey)) {
      // Same helper call as ORIGIN, drawing from the goods destination field instead.
      return ArgoLovFactory.createFreeTextLov(InventoryField.GDS_DESTINATION, "GoodsBase", UnitField.GDS_OPERATOR, inRequestContext);
    } else if (ObjectUtils.equals(SHIPPER, inLovKey) || ObjectUtils.equals(CONSIGNEE, inLovKey)) {
      // Shipper and consignee keys share one query over the Shipper entity, so both return the
      // same kind of list.
      DomainQuery dq = QueryUtils.createDomainQuery("Shipper");
      MetafieldId nodeFieldId;
      // The config setting, read for the current user, chooses whether the name or the id field is
      // offered. The same field is used for display, for the not-null filter and as the free-text
      // node field.
      if (ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME.isOn(inRequestContext.getUserContext())) {
        nodeFieldId = ArgoRefField.BZU_NAME;
      } else {
        nodeFieldId = ArgoRefField.BZU_ID;
      }
      dq.addDqField(nodeFieldId);
      // Drops rows whose chosen field is null; for example, with names on, a shipper with an id
      // but no name is left out.
      dq.addDqPredicate(PredicateFactory.isNotNull(nodeFieldId));
      // Always sorted by id, even when names are shown, so names appear in id order rather than
      // alphabetically.
      dq.addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));
      // Only active, non-obsolete shippers are offered in this free-text list.
      dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
      return new FreeTextLov(dq, Style.LABEL_ONLY, nodeFieldId);
    } else if (ObjectUtils.equals(SHIPPER_BIZU, inLovKey) || ObjectUtils.equals(CONSIGNEE_BIZU, inLovKey)) {
      // The BIZU variants return a pick list instead of free text, using the same name-or-id
      // choice as above.
      DomainQuery dq = QueryUtils.createDomainQuery("Shipper");
      MetafieldId displayFieldId;
      if (ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME.isOn(inRequestContext.getUserContext())) {
        displayFieldId = ArgoRefField.BZU_NAME;

      } else {
        displayFieldId = ArgoRefField.BZU_ID;
      }
      // No not-null predicate here, unlike the free-text branch, so a shipper with a null name is
      // still returned when names are shown.
      dq.addDqField(displayFieldId).addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));
      // Obsolete handling comes from the filter carried on the requested key, passed to the
      // large-list helper, rather than from a fixed active filter.
      return QueryLovUtils.getLargeObsoletableLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
    } else if (ObjectUtils.equals(AGENT, inLovKey)) {
      // Agent counterpart of the shipper free-text branch, controlled by its own AGENT_USING_NAME
      // setting.
      DomainQuery dq = QueryUtils.createDomainQuery("Agent");
      MetafieldId nodeFieldId;
      if (ArgoConfig.AGENT_USING_NAME.isOn(inRequestContext.getUserContext())) {
        nodeFieldId = ArgoRefField.BZU_NAME;
      } else {
        nodeFieldId = ArgoRefField.BZU_ID;
      }
      // Not-null filter and active filter match the shipper branch, but no ordering is added here.
      dq.addDqField(nodeFieldId);
      dq.addDqPredicate(PredicateFactory.isNotNull(nodeFieldId));
      dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
      return new FreeTextLov(dq, Style.LABEL_ONLY, nodeFieldId);
    } else if (ObjectUtils.equals(AGENT_BIZU, inLovKey)) {
      // Agent counterpart of the BIZU branch, with the same name-or-id choice for the display
      // field.
      DomainQuery dq = QueryUtils.createDomainQuery("Agent");
      MetafieldId displayFieldId;
      if (ArgoConfig.AGENT_USING_NAME.isOn(inRequestContext.getUserContext())) {
        displayFieldId = ArgoRefField.BZU_NAME;
      } else {
        displayFieldId = ArgoRefField.BZU_ID;
      }
      dq.addDqField(displayFieldId).addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

      // Built directly as an ObsoleteFilteredDomainQueryLov, while the shipper BIZU branch goes
      // through QueryLovUtils.getLargeObsoletableLov.
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());

    } else if (ObjectUtils.equals(IMPORT_DELIVERY_ORDER, inLovKey)) {
      // Each row pairs a delivery order id with its line id, sorted by order id, and the style
      // shows them as id (line).
      DomainQuery dq = QueryUtils.createDomainQuery("ImportDeliveryOrder").addDqField(InventoryField.IDO_ID).addDqField(
        InventoryField.IDO_LINE_ID).addDqOrdering(Ordering.asc(InventoryField.IDO_ID));
      // Routed through getLargeLov, unlike the plain DomainQueryLov branches.
      return QueryLovUtils.getLargeLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(DAMAGE_SEVERITY, inLovKey)) {
      // Cached subset of two severities, MINOR then MAJOR.
      if (_damageSeverityLov == null) {
        List atoms = new ArrayList<>(2);
        atoms.add(EqDamageSeverityEnum.MINOR);
        atoms.add(EqDamageSeverityEnum.MAJOR);
        _damageSeverityLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new
          AtomizedEnum[0]));

      }
      // Same cached Lov on every later call on this instance.
      return _damageSeverityLov;
    } else if (ObjectUtils.equals(HAZARD_FIRE_CODE, inLovKey)) {
      // Fire codes sorted by code, each shown with its class in parentheses.
      DomainQuery dq = QueryUtils.createDomainQuery("HazardFireCode")
        .addDqField(InventoryField.FIRECODE_FIRE_CODE)
        .addDqField(InventoryField.FIRECODE_FIRE_CODE_CLASS)
        .addDqOrdering(Ordering.asc(InventoryField.FIRECODE_FIRE_CODE));
      return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(BONDED_DESTINATION, inLovKey)) {

      // Suggests bond destinations already recorded on units, limited below to the operator in the
      // request context.
      DomainQuery dq = QueryUtils.createDomainQuery("Unit");

      MetafieldId nodeFieldId;
      nodeFieldId = UnitField.UNIT_RTG_BOND_DESTINATION;


      dq.addDqField(nodeFieldId);
      // Distinct fields make a destination shared by many units appear once. Skipping the total
      // count avoids counting the rows of a query used only for suggestions.
      dq.setDqFieldsDistinct();
      dq.setRequireTotalCount(false);

      // Null destinations are excluded, so units without a bond destination add nothing.
      dq.addDqPredicate(PredicateFactory.isNotNull(nodeFieldId));
      //adding Operator Predicate
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_OPERATOR, ContextHelper.getOperatorKey(inRequestContext)));

      // Rebuilt on every call, so a destination saved on a unit shows up on the next fetch.
      return new FreeTextLov(dq, Style.LABEL_ONLY, nodeFieldId);
    }
    else if (ObjectUtils.equals(STOWPLAN_FREIGHT_KIND, inLovKey)) {
      // Built fresh on each call from the full freight-kind list, keeping enum list order and
      // leaving out only BBK.
      List<FreightKindEnum> fullList = FreightKindEnum.getEnumList();
      BasicLov lov = new BasicLov();

      for(int i=0; i<fullList.size(); i++) {
        AtomizedEnum e = fullList.get(i);

        // equals is called on the element, so a null entry in the enum list would throw here.
        if (!e.equals(FreightKindEnum.BBK)) {
          // Each remaining freight kind becomes one LABEL_ONLY entry.
          lov.addLovEntry(new AtomLovValue(e, Style.LABEL_ONLY));
        }
      }
      return lov;
    }
    else if (ObjectUtils.equals(BILLING_SUPPORTED_PAYMENT_TYPES, inLovKey)) {

      // Setting expected to hold XML whose root element's children each name one payment type to
      // leave out of the list.
      String setting = InventoryConfig.BILLING_EXCLUDE_QUERY_CHARGE_PAYMENT_TYPES.getSetting(inRequestContext.getUserContext());

      Map enumMap = BillingSupportedPaymentTypeEnum.getEnumMap();

      // Removals are made on this local HashMap rather than on the map returned by getEnumMap. The
      // values come out in HashMap order, so the order of the final list does not follow the
      // enum's declaration order.
      Map map = new HashMap();

      Iterator iter = enumMap.entrySet().iterator();

      while (iter.hasNext()) {
        Map.Entry nextEntry = (Map.Entry) iter.next();

        map.put(nextEntry.getKey(),nextEntry.getValue());
      }

      // A new builder is made for each call, with the entity and DTD features below turned off
      // before any parse.
      SAXBuilder builder = new SAXBuilder();
      // Do not resolve external entities or DTDs from the setting
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Turns off external parameter entities, as the comment above covers for general entities.
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Stops the nonvalidating parser from fetching an external DTD named in the setting.
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Entity references are kept unexpanded in the JDOM tree instead of being replaced by their
      // text.
      builder.setExpandEntities(false);

      // An empty setting skips parsing, so every supported payment type is offered.
      try {
        if (!setting.isEmpty()) {
          // If build throws, no removal has happened yet, so the catches below leave the full map
          // and the full list is returned.
          Document xmlStrDoc = builder.build(new StringReader(setting));

          Element configRoot = xmlStrDoc.getRootElement();

          // Only direct children of the root are read, and each child's text must equal a map key
          // exactly to remove it.
          List paymentTypeList = configRoot.getChildren();

          // Example: a root with two children whose texts are two map keys leaves the map two
          // entries shorter; a text matching no key removes nothing and is logged as an error at
          // the check below.
          for (int i = 0; i < paymentTypeList.size(); i++) {
            Element ePayType = (Element) paymentTypeList.get(i);

            String excludedPayType = ePayType.getText();

            LOGGER.debug("Attempting to remove payment type " + excludedPayType + " from enum map");

            //Remove payment types that should be excluded from enum map
            Object o = map.remove(excludedPayType);

            // A null result also covers repeating a type that an earlier child already removed,
            // since the second remove finds nothing.
            if (o == null) {
              LOGGER.error("Attempted to remove payment type " + excludedPayType + " not in payment type map!");
            }
          }
        }
      } catch (IOException e) {
        // IOException and JDOMException are both logged and swallowed, so a malformed setting
        // never stops the list from being returned.
        LOGGER.error("Exception reading excluded Payment types", e);
      } catch (JDOMException e) {
        LOGGER.error("Exception reading excluded Payment types", e);
      }

      // Whatever survives the removals is copied into an array sized to the map, which toArray
      // fills because the sizes match.
      Collection atoms = map.values();
      AtomizedEnum[] enumArray = new AtomizedEnum[atoms.size()];
      AtomizedEnum[] atomizedEnums = (AtomizedEnum[]) atoms.toArray(enumArray);

      // Built fresh on each call, so a change to the setting takes effect on the next fetch.
      return new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, atomizedEnums);

    }
    else if (ObjectUtils.equals(MANIPULATE_UNIT_FIELDS, inLovKey)) {
      // Parent links of the UnitYardVisit table, passed to the variform so its query fields can
      // take in the related visit, unit and primary equipment.
      MetafieldIdList parents = new MetafieldIdList();
      parents.add(UnitField.UYV_UFV);
      parents.add(UnitField.UYV_UNIT);
      parents.add(UnitField.UYV_PRIMARY_EQ);
      // The variform takes the entity name, an external name, the key field and the parent list,
      // and getQueryFields yields the fields offered.
      DbaTableVariform tableVariform = new DbaTableVariform("UnitYardVisit", "Unit", UnitField.UYV_PRIMARY_EQ_ID_FULL, parents);
      // Uses the request context from PresentationContextUtils, not the inRequestContext passed to
      // fetchLov, as do the other MANIPULATE branches below.
      MetafieldIdList fields = tableVariform.getQueryFields(PresentationContextUtils.getRequestContext());

      // The Lov lists the long names of the metafields returned by the variform.
      return new MetafieldLongNameLov(fields, true);
    }
    else if (ObjectUtils.equals(MANIPULATE_UNIT_FACILITY_VISIT_FIELDS, inLovKey)) {
      // Same pattern for UnitFacilityVisit with no parent list, keyed on the visit's primary
      // equipment id.
      DbaTableVariform tableVariform = new DbaTableVariform("UnitFacilityVisit", "UnitFacilityVisit", UnitField.UFV_PRIMARY_EQ_ID_FULL, null);
      MetafieldIdList fields = tableVariform.getQueryFields(PresentationContextUtils.getRequestContext());
      return new MetafieldLongNameLov(fields, true);
    }
    else if (ObjectUtils.equals(MANIPULATE_CONTAINER_FIELDS, inLovKey)) {
      // Container fields keyed on the full equipment id, using the external name from the property
      // keys.
      DbaTableVariform tableVariform = new DbaTableVariform("Container", InventoryPropertyKeys.EXTERNAL_NAME_CONTAINER, ArgoRefField.EQ_ID_FULL, null);
      MetafieldIdList fields = tableVariform.getQueryFields(PresentationContextUtils.getRequestContext());

      return new MetafieldLongNameLov(fields, true);
    }
    else if (ObjectUtils.equals(MANIPULATE_EQUIP_TYPE_FIELDS, inLovKey)) {
      // Equipment type fields keyed on the equipment type id.
      DbaTableVariform tableVariform = new DbaTableVariform("EquipType", InventoryPropertyKeys.EXTERNAL_NAME_EQUIP_TYPE, ArgoRefField.EQTYP_ID, null);
      MetafieldIdList fields = tableVariform.getQueryFields(PresentationContextUtils.getRequestContext());

      return new MetafieldLongNameLov(fields, true);
    }
    else if (ObjectUtils.equals(MANIPULATE_WORK_INSTRUCTION_FIELDS, inLovKey)) {
      // Work instruction fields keyed on the primary equipment id of the work instruction.
      DbaTableVariform tableVariform = new DbaTableVariform("WorkInstruction", InventoryPropertyKeys.EXTERNAL_NAME_WORK_INSTRUCTIONS, UnitField.WI_PRIMARY_EQ_ID_FULL, null);
      MetafieldIdList fields = tableVariform.getQueryFields(PresentationContextUtils.getRequestContext());

      return new MetafieldLongNameLov(fields, true);
    }
    else if (ObjectUtils.equals(MANIPULATE_WORK_QUEUE_FIELDS, inLovKey)) {
      // Work queue fields keyed on the queue name, a moves field rather than an inventory one.
      DbaTableVariform tableVariform = new DbaTableVariform("WorkQueue", InventoryPropertyKeys.EXTERNAL_NAME_WORK_QUEUES, MovesField.WQ_NAME, null);
      MetafieldIdList fields = tableVariform.getQueryFields(PresentationContextUtils.getRequestContext());

      return new MetafieldLongNameLov(fields, true);
    } else if (ObjectUtils.equals(UNIT_VERIFIED_GROSS_WEIGHT_SOURCE_FIELD, inLovKey)) {
      // Fixed two-field choice, the verified gross weight first and the advised weight second,
      // with no query involved.
      MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] {UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, UnitField.UNIT_GOODS_AND_CTR_WT_KG_ADVISED});
      return new MetafieldLongNameLov(fields, true);
    } else if (ObjectUtils.equals(VGM_VERIFIED_GROSS_WEIGHT_SOURCE_FIELD, inLovKey)) {
      // Fixed three-field choice of the base weight, the gate-measured weight and the
      // yard-measured weight.
      MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] {UnitField.UNIT_GOODS_AND_CTR_WT_KG, InvField.UNIT_GOODS_AND_CTR_WT_KG_GATE_MEASURED,
                           InvField.UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED});
      return new MetafieldLongNameLov(fields, true);
    } else if (SRV_ORD_UNIT_SERVICE_TYPES.equals(inLovKey)) {
      // Offers active, billable event types that apply to units, sorted by id, with obsolete
      // handling taken from the key's filter.
      DomainQuery dq = QueryUtils.createDomainQuery("EventType")
        .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE))
        .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTTYPE_APPLIES_TO, LogicalEntityEnum.UNIT))
        .addDqField(ServicesField.EVNTTYPE_ID)
        .addDqOrdering(Ordering.asc(ServicesField.EVNTTYPE_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
    } else if (UFV_TRANSIT_STATE_NO_STYLE.equals(inLovKey)) {
      // Same transit-state enum as UFV_TRANSIT_STATE, but built without passing a style.
      return new AtomizedEnumLov(UfvTransitStateEnum.class);
    }
    // Reached for any key not matched above, including a null key.
    return null;
  }



  /**
   * A DomainQueryLov that also reports the logical entity of its rows, and is used by all four
   * equipment-state keys.
   */
  private static class UnitEquipStatesDomainQueryLov extends DomainQueryLov implements ILogicalEntityLov {
    UnitEquipStatesDomainQueryLov(DomainQuery inDomainQuery, Style inLovStyle) {
      super(inDomainQuery, inLovStyle);
    }

    /**
     * This method implements ILogicalEntityLov interface.
     */
    public EntityId getEntityId() {
      // A fixed entity id matching the EquipmentState domain query that these Lovs are built on,
      // looked up by name on each call.
      return EntityIdFactory.valueOf("EquipmentState");
    }
  }
  /**
   * Declared after its use in fetchLov, which is allowed because a static field is set when the
   * class initializes, before any instance method can run.
   */
  private static final Logger LOGGER = Logger.getLogger(InventoryLovFactory.class);
}
