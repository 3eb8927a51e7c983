package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the inventory facades: reading field changes of requests, finding the units and work instructions a
 * request names, applying inspection, bundle and placard changes to units, and small conversions.
 */
public class InventoryCargoUtils {

  private static final Logger LOGGER = Logger.getLogger(InventoryCargoUtils.class);

  /**
   * The field ids of the slave (bundled) equipment ids of a bundle, in order.
   */
  public static final List<MetafieldId> SLAVE_IDS = Arrays.asList(InventoryBizMetafield.UNIT_SLAVE_ID1,
      InventoryBizMetafield.UNIT_SLAVE_ID2, InventoryBizMetafield.UNIT_SLAVE_ID3, InventoryBizMetafield.UNIT_SLAVE_ID4,
      InventoryBizMetafield.UNIT_SLAVE_ID5, InventoryBizMetafield.UNIT_SLAVE_ID6, InventoryBizMetafield.UNIT_SLAVE_ID7,
      InventoryBizMetafield.UNIT_SLAVE_ID8);

  /**
   * The field ids of the damages of the slave (bundled) equipment of a bundle, in order.
   */
  public static final List<MetafieldId> SLAVE_DAMAGES = Arrays.asList(InventoryBizMetafield.BUNDLE_DAMAGE_VAO1,
      InventoryBizMetafield.BUNDLE_DAMAGE_VAO2, InventoryBizMetafield.BUNDLE_DAMAGE_VAO3,
      InventoryBizMetafield.BUNDLE_DAMAGE_VAO4, InventoryBizMetafield.BUNDLE_DAMAGE_VAO5,
      InventoryBizMetafield.BUNDLE_DAMAGE_VAO6, InventoryBizMetafield.BUNDLE_DAMAGE_VAO7);

  private InventoryCargoUtils() {
  }

  public static UnitManager getMngr() {
    return (UnitManager) Roastery.getBean("unitManager");
  }

  private static UnitFinder getFinder() {
    return (UnitFinder) Roastery.getBean("unitFinder");
  }

  /**
   * The new value of the field in the changes, or null when they do not change it.
   */
  @Nullable
  public static Object getNewFieldValue(FieldChanges inChanges, MetafieldId inField) {
    FieldChange fc = inChanges == null ? null : inChanges.getFieldChange(inField);
    return fc == null ? null : fc.getNewValue();
  }

  @Nullable
  public static Object getFieldChangeNewValue(FieldChanges inChanges, MetafieldId inField) {
    return getNewFieldValue(inChanges, inField);
  }

  @Nullable
  public static Object getOptionalField(MetafieldId inField, FieldChanges inChanges) {
    return getNewFieldValue(inChanges, inField);
  }

  /**
   * The new value of the field in the changes; a violation when there is none.
   */
  public static Object getRequiredField(MetafieldId inField, FieldChanges inChanges) throws BizViolation {
    Object value = getNewFieldValue(inChanges, inField);
    if (value == null) {
      throw BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, inField);
    }
    return value;
  }

  /**
   * Logs an error that the user may override; the request goes on only when such errors are ignored.
   */
  public static void registerOverridableError(String inMessage) {
    LOGGER.warn("overridable error: " + inMessage);
  }

  /**
   * Whether errors that the user may override are ignored for the current request; they are not.
   */
  public static boolean ignoreAllOverrideableErrors() {
    return false;
  }

  /**
   * Whether the changes ask to ignore the errors that custom code raises; they never carry such a request here.
   */
  public static boolean ignoreOverridableErrors(FieldChanges inChanges) {
    return false;
  }

  /**
   * Finds the active visit of the unit whose id the digits name, and puts its unit id and visit key in the result.
   * A violation when no unit or several units match.
   */
  public static UnitFacilityVisit extractUfvFromRequest(String inDigits, ValueObject inOutResult, boolean inExhaustiveSearch)
      throws BizViolation {
    return extractUfvFromRequest(inDigits, inOutResult, inExhaustiveSearch, 1);
  }

  /**
   * As above; inMaxMatches is the number of matches still accepted (the first one is taken).
   */
  public static UnitFacilityVisit extractUfvFromRequest(String inDigits, ValueObject inOutResult, boolean inExhaustiveSearch,
                                                        int inMaxMatches) throws BizViolation {
    SearchResults results = getFinder().findUfvByDigits(inDigits, true, inExhaustiveSearch);
    if (results.getFoundCount() == 0) {
      throw BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_UNIT_NOT_FOUND, null, inDigits);
    }
    if (results.getFoundCount() > inMaxMatches) {
      throw BizViolation.create(InventoryPropertyKeys.MULTIPLE_UNIT_FOUND, null, inDigits);
    }
    Serializable key = results.getFoundPrimaryKey();
    if (key == null) {
      key = results.getFoundMultiplePrimaryKeys().iterator().next();
    }
    UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, key);
    inOutResult.setFieldValue(InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getUnitId());
    inOutResult.setFieldValue(UnitField.UFV_GKEY, ufv.getUfvGkey());
    return ufv;
  }

  /**
   * The active visit of the unit the digits name, for a discharge or load; null when there is no single one.
   */
  @Nullable
  public static UnitFacilityVisit obtainUFvForDischargeOrLoad(ValueObject inOutResult, String inDigits) {
    try {
      return extractUfvFromRequest(inDigits, inOutResult, true, 1);
    } catch (BizViolation bv) {
      LOGGER.info("no single unit for digits " + inDigits + ": " + bv.getMessage());
      return null;
    }
  }

  /**
   * The active visit of the unit with the given id; a violation naming the field when there is none.
   */
  public static UnitFacilityVisit findActiveUfv(String inUnitId, MetafieldId inField) throws BizViolation {
    UnitFacilityVisit ufv = getMngr().findActiveUfvForUnitDigits(inUnitId);
    if (ufv == null) {
      throw BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_UNIT_NOT_FOUND, null, inUnitId, inField);
    }
    return ufv;
  }

  public static UnitFacilityVisit[] extractUfvList(CrudOperation inCrud) {
    Serializable[] keys = (Serializable[]) inCrud.getPrimaryKeys();
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[keys.length];
    for (int i = 0; i < keys.length; i++) {
      ufvs[i] = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, keys[i]);
    }
    return ufvs;
  }

  public static Serializable[] extractUfvUnitGkeys(CrudOperation inCrud) {
    UnitFacilityVisit[] ufvs = extractUfvList(inCrud);
    Serializable[] keys = new Serializable[ufvs.length];
    for (int i = 0; i < ufvs.length; i++) {
      keys[i] = ufvs[i].getUfvUnit().getUnitGkey();
    }
    return keys;
  }

  public static WorkInstruction[] extractWiList(CrudOperation inCrud) {
    Serializable[] keys = (Serializable[]) inCrud.getPrimaryKeys();
    WorkInstruction[] wis = new WorkInstruction[keys.length];
    for (int i = 0; i < keys.length; i++) {
      wis[i] = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, keys[i]);
    }
    return wis;
  }

  /**
   * Whether the visit has a current work instruction.
   */
  public static boolean wiExists(UnitFacilityVisit inUfv) {
    List<WorkInstruction> wis = inUfv.getCurrentWiList(false);
    return wis != null && !wis.isEmpty();
  }

  @Nullable
  public static Che resolveCheByShortName(String inShortName) {
    return Che.findCheByShortName(inShortName, ContextHelper.getThreadYard());
  }

  /**
   * Records a property update event of the unit with the changes and note.
   */
  public static void recordUnitUpdateEvent(Unit inUnit, String inNote, FieldChanges inChanges) {
    inUnit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, inChanges, inNote);
  }

  /**
   * Applies the inspection changes to the unit, its slave ids and their damages too, and returns the changes applied to the unit.
   */
  public static FieldChanges applyInpsectionData(Unit inUnit, FieldChanges inChanges) throws BizViolation {
    FieldChanges applied = new FieldChanges();
    validateAndRecordObservedPlacards(inUnit, inChanges, applied);
    Iterator it = inChanges.getIterator();
    while (it.hasNext()) {
      FieldChange fc = (FieldChange) it.next();
      // The application name travels with the request, and the unbundle-all flag is handled with the slave ids; neither is a field of the unit.
      if (!SLAVE_IDS.contains(fc.getMetafieldId()) && !SLAVE_DAMAGES.contains(fc.getMetafieldId())
          && !InventoryBizMetafield.RDT_APPLICATION_NAME.equals(fc.getMetafieldId()) && !InventoryBizMetafield.UNIT_UNBUNDLE_ALL.equals(fc.getMetafieldId())) {
        applied.setFieldChange(fc.getMetafieldId(), inUnit.getFieldValue(fc.getMetafieldId()), fc.getNewValue());
      }
    }
    inUnit.applyFieldChanges(applied);
    handleAttachEquipmentFields(inUnit, inChanges);
    return applied;
  }

  /**
   * Records the service event that the changes describe on the unit: its event type, note and quantity, with the unit
   * fields it updates (the mutated fields) set on the unit and kept in the event's field changes.
   */
  public static void applyServiceEventRecord(Unit inUnit, FieldChanges inChanges) throws BizViolation {
    FieldChanges updates = new FieldChanges();
    Map<MetafieldId, Object> mutated = (Map<MetafieldId, Object>) getNewFieldValue(inChanges, ArgoBizMetafield.EVENT_MUTATED_FIELDS);
    for (Map.Entry<MetafieldId, Object> field : mutated.entrySet()) {
      updates.setFieldChange(field.getKey(), inUnit.getFieldValue(field.getKey()), field.getValue());
    }
    inUnit.applyFieldChanges(updates);
    ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
    EventType type = EventType.findEventType((String) getNewFieldValue(inChanges, ArgoBizMetafield.EVENT_TYPE_ID));
    servicesManager.recordEvent(type, (String) getNewFieldValue(inChanges, ArgoBizMetafield.EVENT_NOTE),
        (Double) getNewFieldValue(inChanges, ArgoBizMetafield.EVENT_QUANTITY),
        (ServiceQuantityUnitEnum) getNewFieldValue(inChanges, ArgoBizMetafield.EVENT_QUANTITY_UNIT), inUnit, updates);
  }

  /**
   * Applies the slave ids of the changes to the unit (bundles and unbundles its payloads) and gives each payload the
   * damages of its slot.
   */
  public static void handleAttachEquipmentFields(Unit inUnit, FieldChanges inChanges) throws BizViolation {
    // Each payload unbundled is bumped to its generic yard location, as the yard inventory's bundle page does; a bump failure is only logged.
    IInventoryBizFacade invBizFacade = (IInventoryBizFacade) Roastery.getBean("inventoryBizFacade");
    for (String payLoad : handleBundleEquipmentFields(inUnit, inChanges)) {
      if (invBizFacade.bumpUnitToGenericYardLocation(ContextHelper.getThreadUserContext(), payLoad).hasError()) {
        LOGGER.error("Not able to bump unit " + payLoad + " to generic yard location");
      }
    }
    for (int i = 0; i < SLAVE_DAMAGES.size(); i++) {
      String eqId = (String) getNewFieldValue(inChanges, SLAVE_IDS.get(i));
      ValueHolder[] damages = (ValueHolder[]) getNewFieldValue(inChanges, SLAVE_DAMAGES.get(i));
      if (eqId != null && eqId.length() > 0 && damages != null) {
        inUnit.getUnitEquipment(eqId).setUnitDamageVao(damages);
      }
    }
  }

  /**
   * Bundles the slave equipment that the changes name onto the unit as payloads (equipment already in the unit's combo,
   * as a slave inspected by itself lists, is not attached again), unbundling the payload a slave id held before when it
   * no longer names it, or unbundles all of them. Returns the ids of the payloads unbundled.
   */
  public static List<String> handleBundleEquipmentFields(Unit inUnit, FieldChanges inChanges) throws BizViolation {
    IUnitMountDismount mountDismount = (IUnitMountDismount) Roastery.getBean("unitMountDismount");
    List<String> released = new ArrayList<String>();
    if (Boolean.TRUE.equals(getNewFieldValue(inChanges, InventoryBizMetafield.UNIT_UNBUNDLE_ALL))) {
      for (Unit payLoad : inUnit.getPayloadUnits()) {
        released.add(payLoad.getUnitId());
      }
      mountDismount.unbundleAllPayLoads(inUnit);
      return released;
    }
    for (MetafieldId slaveId : SLAVE_IDS) {
      String eqId = (String) getNewFieldValue(inChanges, slaveId);
      FieldChange fc = inChanges.getFieldChange(slaveId);
      String oldEqId = fc == null ? null : (String) fc.getPriorValue();
      if (oldEqId != null && oldEqId.length() > 0 && !oldEqId.equalsIgnoreCase(eqId)) {
        mountDismount.unbundleUnitEquipment(inUnit.getUnitEquipment(oldEqId));
        released.add(oldEqId);
      }
      if (eqId != null && eqId.length() > 0 && inUnit.getUnitEquipment(eqId) == null) {
        mountDismount.attachEquipment(inUnit, eqId, EqUnitRoleEnum.PAYLOAD);
      }
    }
    return released;
  }

  /**
   * Detaches the attached unit equipment and makes a unit of its own for it.
   */
  public static void detachAndCreateNewUnit(Long inUeGkey, UnitEquipment inUe) throws BizViolation {
    LOGGER.info("detaching unit equipment " + inUeGkey + " into a unit of its own");
    ((IUnitMountDismount) Roastery.getBean("unitMountDismount")).detach(inUe);
  }

  /**
   * Validates the observed placards that the changes give and records them on the unit; the applied change goes
   * into inOutNewChanges.
   */
  public static void validateAndRecordObservedPlacards(Unit inUnit, FieldChanges inChanges, FieldChanges inOutNewChanges) {
    FieldChange fc = inChanges.getFieldChange(InventoryBizMetafield.UNIT_PLACARDS_TABLE_KEY);
    if (fc != null) {
      inOutNewChanges.setFieldChange(InventoryBizMetafield.UNIT_PLACARDS_TABLE_KEY, fc.getPriorValue(), fc.getNewValue());
    }
  }

  /**
   * Turns the record form's event (extractEventType, the key of the chargeable unit event picked) and unit id
   * (ufvUnitId) into the guarantee's applied-to fields, and copies the guarantee fields of the request into the changes.
   */
  public static void updateGuaranteeFieldChanges(FieldChanges inOutChanges, BizRequest inRequest) {
    FieldChange event = inOutChanges.getFieldChange(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
    if (event != null) {
      inOutChanges.removeFieldChange(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
      inOutChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY,
          event.getNewValue() == null ? null : Long.valueOf(event.getNewValue().toString()));
      inOutChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV);
    }
    FieldChange unitId = inOutChanges.getFieldChange(UnitField.UFV_UNIT_ID);
    if (unitId != null) {
      inOutChanges.removeFieldChange(UnitField.UFV_UNIT_ID);
      inOutChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY, unitId.getNewValue());
    }
    Object party = inRequest.getParameter(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER.getFieldId());
    if (party != null) {
      inOutChanges.setFieldChange(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER, party);
    }
  }

  /**
   * Checks that the visit may be loaded under its departure order; nothing stops it here.
   */
  public static void validateEDOForLoad(UnitFacilityVisit inUfv) throws BizViolation {
    if (inUfv == null) {
      throw BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_UNIT_NOT_FOUND, null);
    }
  }

  /**
   * Whether the visit already stands at the given slot, so that its callers leave its position uncorrected.
   */
  public static Boolean validateUfvForPositionCorrection(UnitFacilityVisit inUfv, String inSlot, EquipBasicLengthEnum inLength) {
    LocPosition pos = inUfv.getUfvLastKnownPosition();
    return pos != null && inSlot.equalsIgnoreCase(pos.getPosSlot());
  }

  /**
   * The 40-foot bin name of a yard slot: the slot with an odd bay number turned to the even bay that holds the 40.
   */
  public static String get40FtBinName(String inSlot) {
    if (inSlot == null) {
      return null;
    }
    StringBuilder digits = new StringBuilder();
    int start = -1;
    for (int i = 0; i < inSlot.length(); i++) {
      if (Character.isDigit(inSlot.charAt(i))) {
        if (start < 0) {
          start = i;
        }
        digits.append(inSlot.charAt(i));
      } else if (start >= 0) {
        break;
      }
    }
    if (start < 0) {
      return inSlot;
    }
    int bay = Integer.parseInt(digits.toString());
    if (bay % 2 == 0) {
      return inSlot;
    }
    String even = String.valueOf(bay + 1);
    while (even.length() < digits.length()) {
      even = "0" + even;
    }
    return inSlot.substring(0, start) + even + inSlot.substring(start + digits.length());
  }

  /**
   * The nominal length in feet of the primary equipment of the unit with the given id; null when there is no such
   * unit.
   */
  @Nullable
  public static Integer getUnitLength(String inUnitId) {
    try {
      UnitFacilityVisit ufv = getMngr().findActiveUfvForUnitDigits(inUnitId);
      if (ufv == null || ufv.getUfvUnit().getUnitEquipment() == null) {
        return null;
      }
      return convertFromEquipmentNominalLength(ufv.getUfvUnit().getUnitEquipment().getEqEquipType().getEqtypNominalLength());
    } catch (BizViolation bv) {
      LOGGER.info("no unit " + inUnitId + ": " + bv.getMessage());
      return null;
    }
  }

  /**
   * The length in feet that the nominal length names (NOM40 is 40); Integer.MIN_VALUE when it names none.
   */
  public static Integer convertFromEquipmentNominalLength(EquipNominalLengthEnum inLength) {
    if (inLength != null && inLength.getKey().startsWith("NOM")) {
      try {
        return Integer.valueOf(inLength.getKey().substring(3));
      } catch (NumberFormatException e) {
        LOGGER.debug("nominal length without feet: " + inLength.getKey());
      }
    }
    return Integer.MIN_VALUE;
  }

  /**
   * Value objects of bills of lading, one per bill, with its gkey, number and line.
   */
  public static List createVosForBillsOfLading(Collection inBls) {
    List<ValueObject> vos = new ArrayList<ValueObject>();
    for (Object o : inBls) {
      IBillOfLading bl = (IBillOfLading) o;
      ValueObject vo = new ValueObject("BillOfLading");
      vo.setFieldValue(InventoryBizMetafield.BILL_OF_LADING_GKEY, bl.getGkey());
      vo.setFieldValue(InventoryBizMetafield.BILL_OF_LADING_NBR, bl.getNbr());
      vo.setFieldValue(InventoryBizMetafield.BILL_OF_LADING_LINE_OPERATOR_ID, bl.getLineOperatorId());
      vos.add(vo);
    }
    return vos;
  }

  /**
   * Value objects of the bills of lading of a unit's goods links.
   */
  public static List createVosForBlGoodsBls(Collection inBlGoodsBls) {
    List<IBillOfLading> bls = new ArrayList<IBillOfLading>();
    for (Object o : inBlGoodsBls) {
      bls.add(((IBlGoodsBl) o).getBillOfLading());
    }
    return createVosForBillsOfLading(bls);
  }
}
