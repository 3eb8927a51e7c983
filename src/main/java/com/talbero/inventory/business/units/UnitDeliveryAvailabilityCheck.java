package com.talbero.inventory.business.units;

import com.talbero.argo.EdiInvoice;
import com.talbero.argo.InvoiceCharge;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 *<p>
 *This class is a validator for checking unit eligibility for delivery. There are multiple rules as mentioned below
 * which needs to be verified for deliverability.
 *
 * 1) Unit should be active in the current facility<br>
 * 2) Unit should be in Yard.<br>
 * 3) Unit should not have any impediments.<br>
 * 4) There is no pending storage charges on the unit.<br>
 * 5) There is no pending line storage charges on the unit.<br>
 * 6) For reefer units, there should not be any pending power charges<br>
 * 7) For imports linked to a vessel, unit should not be delivered till the start of the FA date.<br>
 *</p>
 */
public class UnitDeliveryAvailabilityCheck {

  private static final String IMPORT_PRE_PAY = "IMPORT_PRE_PAY";
  private static final String EXPORT_PRE_PAY = "EXPORT_PRE_PAY";
  private static final String INVOICE_ACTION_INQUIRE = "INQUIRE";

  /**
   * Every check reads the message collector bound to the current transaction, so a transaction
   * with bound parms must be active.
   */
  public UnitDeliveryAvailabilityCheck(UnitFacilityVisit inUfv) {
    _ufv = inUfv;
  }

  /**
   * Validates the unit for deliverability.
   * <p>It adds message to the messageCollector</p>
   *
   * @return true if unit is eligible for delivery otherwise false
   */
  public boolean validateUnitAvailability() {

    // Every check runs, without short-circuiting, so each one adds its pass or fail message to the
    // collector. Messages appear in this order, and the result is their AND.
    boolean unitInYard = isUnitInYard();
    boolean hasNoImpediments = !hasImpediments();
    boolean hasNoStorageCharges = !hasStorageCharges();
    boolean hasNoPowerCharges = !hasPowerCharges();
    boolean pastVesselFirstAvailableDate = isPastVesselFirstAvailableDate();
    boolean hasNoLineStorageCharges = !hasLineStorageCharges();

    return (unitInYard && hasNoImpediments && hasNoStorageCharges &&
        hasNoPowerCharges && pastVesselFirstAvailableDate && hasNoLineStorageCharges);

  }

  public boolean isUnitInYard() {

    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector msgCollector = parms.getMessageCollector();

    _ufv.getUfvVisitState();
    // An inactive visit fails with its own message before the yard check runs.
    if(!_ufv.isActive()) {
      msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, null, _ufv.getUfvUnit(), _ufv.getUfvFacility()));
      return false;
    }
    LocPosition ufvPosition = _ufv.getUfvLastKnownPosition();

    if (!_ufv.getUfvUnit().isUnitInYard()) {
      msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.FAILED_UNIT_NOT_IN_YARD, null, ufvPosition.getPosLocType().getKey()));
      return false;
    }
    msgCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.PASSED_UNIT_IN_YARD, null, null);
    return true;
  }

  /**
   * Checks for impediments on unit for an unit delivered service. Any flags on unit other than released or granted
   * will fail the validation.
   *
   *
   * @return true if the unit has impediments
   */
  public boolean hasImpediments() {

    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector msgCollector = parms.getMessageCollector();
    Unit unit = _ufv.getUfvUnit();
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    // Only impediments for the UNIT_DELIVER service count. A null or empty result passes.
    Collection<IImpediment> impediments = sm.getImpedimentsForServiceOnEntity(unit, EventEnum.UNIT_DELIVER);
    if (impediments != null && !impediments.isEmpty()) {
      for (IImpediment flg : impediments) {

        boolean isImpedimentGrantedOrReleased =
            FlagStatusEnum.RELEASED.equals(flg.getStatus())
                || FlagStatusEnum.GRANTED.equals(flg.getStatus());

        // The first impediment that is neither released nor granted fails the check. Only one
        // violation is registered, however many there are.
        if (!isImpedimentGrantedOrReleased) {
          msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.FAILED_UNIT_HAS_IMPEDIMENTS, null, null));
          return true;
        }
      }
      msgCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.PASSED_UNIT_HAS_NO_IMPEDIMENTS, null, null);
      return false;
    }

    msgCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.PASSED_UNIT_HAS_NO_IMPEDIMENTS, null, null);
    return false;
  }

  /**
   * Checks for any storage charges on this unit. A value greater than 0 will fail this validation.
   *
   * @return Return 'true' if unit has storage charges owed.
   */
  public boolean hasStorageCharges() {

    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector msgCollector = parms.getMessageCollector();
    Double unitCharges = null;
    try {
      unitCharges = getUnitCharges(_ufv, _storage);
    }
    catch (Exception e) {
      // A failed charge lookup, including a category that does not allow this charge, is
      // registered in the collector as an exception, and the method returns false.
      msgCollector.registerExceptions(e);
      return false;
    }
    // getUnitCharges never returns null, so unboxing here is defined. Any positive total fails.
    if (unitCharges > 0.0) {
      msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.FAILED_UNIT_HAS_STORAGE_CHARGES, null, unitCharges));
      return true;
    }
    msgCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.PASSED_UNIT_HAS_NO_STORAGE_CHARGES, null, null);
    return false;
  }

  /**
   * Checks for any power charges on this unit. A value greater than 0 will fail this validation.
   *
   * @return Return 'true' if unit has power charges owed.
   */
  public boolean hasPowerCharges() {

    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector msgCollector = parms.getMessageCollector();
    Double unitCharges = null;
    try {
      unitCharges = getUnitCharges(_ufv, _power);
    }
    catch (Exception e) {
      msgCollector.registerExceptions(e);
      return false;
    }
    if (unitCharges > 0.0) {
      msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.FAILED_UNIT_HAS_POWER_CHARGES, null, unitCharges));
      return true;
    }
    msgCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.PASSED_UNIT_HAS_NO_POWER_CHARGES, null, null);
    return false;
  }

  /**
   * Checks if the unit can be delivered given that the vessel delivery has started
   *
   *
   * @return true if unit can be delivered
   */
  public boolean isPastVesselFirstAvailableDate() {
    Unit unit = _ufv.getUfvUnit();

    // Only import units that came in on a vessel visit with visit details are gated. All other
    // cases pass without adding a message.
    if (!UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
      return true;
    }
    CarrierVisit cv = _ufv.getUfvActualIbCv();
    if (cv == null) {
      return true;
    }
    if (!LocTypeEnum.VESSEL.equals(cv.getCvCarrierMode())) {
      return true;
    }
    VisitDetails vvd = cv.getCvCvd();
    if (vvd == null) {
      return true;
    }

    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector msgCollector = parms.getMessageCollector();

    Date firstAvailabilityDate = vvd.getCvdTimeFirstAvailability();
    // A missing first-availability time fails the check. The comparison is strict, so the exact
    // first-availability instant still fails.
    if(firstAvailabilityDate != null && ArgoUtils.timeNow().after(firstAvailabilityDate)) {
      msgCollector.appendMessage(MessageLevel.INFO,InventoryPropertyKeys.PASSED_VESSEL_DELIVERY_STARTED,null,null);
      return true;
    }
    msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.FAILED_VESSEL_DELIVERY_NOT_STARTED,null));
    return false;

  }

  /**
   * Checks for any line storage charges on this unit. A value greater than 0 will fail this validation.
   *
   * @return Return 'true' if unit has line storage charges owed.
   */
  public boolean hasLineStorageCharges() {

    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector msgCollector = parms.getMessageCollector();
    Double unitCharges = null;
    try {
      unitCharges = getUnitCharges(_ufv, _lineStorage);
    }
    catch (Exception e) {
      msgCollector.registerExceptions(e);
      return false;
    }
    if (unitCharges > 0.0) {
      msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.FAILED_UNIT_HAS_LINE_STORAGE_CHARGES, null, unitCharges));
      return true;
    }
    msgCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.PASSED_UNIT_HAS_NO_LINE_STORAGE_CHARGES, null, null);
    return false;
  }

  /**
   * Uses the storage manager to find the amount of charges owed for the provided chargeFor value. Storage, line storage
   * and power are the only charge types currently supported. If a charge type is not supported for the unit category,
   * an exception will be thrown.
   *
   * @throws BizViolation
   */
  private Double getUnitCharges(UnitFacilityVisit inUfv, String inChargeFor) throws BizViolation {

    TransactionParms parms = TransactionParms.getBoundParms();
    MessageCollector msgCollector = parms.getMessageCollector();

    // Charges come from an inquiry on the unit's pre-pay invoice. The invoice class follows the
    // unit category: IMPORT_PRE_PAY for imports, EXPORT_PRE_PAY for exports.
    Double chargesOwed = 0.0;

    // Need to determine what type of pre-pay invoice to get charges from
    UnitCategoryEnum unitCategory = inUfv.getUfvUnit().getUnitCategory();
    String invoiceClass = null;
    if (UnitCategoryEnum.IMPORT.equals(unitCategory)) {
      invoiceClass = UnitDeliveryAvailabilityCheck.IMPORT_PRE_PAY;
    }
    else if (UnitCategoryEnum.EXPORT.equals(unitCategory)) {
      invoiceClass = UnitDeliveryAvailabilityCheck.EXPORT_PRE_PAY;
    }
    else {
      // Unit category is something other than Import or Export, may not support this type of charge
      BizViolation bv = null;
      // For any other category, asking for storage, line storage or power throws a
      // category-specific violation.
      if (_storage.equals(inChargeFor)) {
        bv = BizViolation.create(InventoryPropertyKeys.CHECK_STORAGE_CHARGES_NOT_ALLOWED_FOR_CATEGORY, null, unitCategory.getDescriptionPropertyKey());
      }
      else if(_lineStorage.equals(inChargeFor)){
        bv = BizViolation.create(InventoryPropertyKeys.CHECK_LINE_STORAGE_CHARGES_NOT_ALLOWED_FOR_CATEGORY, null, unitCategory.getDescriptionPropertyKey());
      }
      else if (_power.equals(inChargeFor)) {
        bv = BizViolation.create(InventoryPropertyKeys.CHECK_POWER_CHARGES_NOT_ALLOWED_FOR_CATEGORY, null, unitCategory.getDescriptionPropertyKey());
      }
      if(bv != null){
        throw bv;
      }
    }

    UnitStorageManagerPea storageManager = (UnitStorageManagerPea) Roastery.getBean("unitStorageManager");
    // The same current time is passed for both date arguments of the invoice request.
    Date date = Calendar.getInstance().getTime();
    EdiInvoice ediInvoice = storageManager.getInvoiceForUnit(inUfv, date, invoiceClass, null, inUfv.getUfvUnit().getUnitLineOperator(), null, null, date, UnitDeliveryAvailabilityCheck.INVOICE_ACTION_INQUIRE);

    chargesOwed = 0.0;
    List<InvoiceCharge> invoiceChargeList = ediInvoice.getInvoiceChargeList();
    // Sums only the lines whose event type id matches the requested charge. Example: for storage,
    // STORAGE lines of 10.0 and 5.5 plus a REEFER line of 3.0 give 15.5.
    for (InvoiceCharge invoiceCharge : invoiceChargeList) {
      // Accumulate the charges owed for the type that we are interested in, storage, line storage or power
      if (inChargeFor.equals(invoiceCharge.getChargeEventTypeId())) {
        chargesOwed = chargesOwed + invoiceCharge.getTotalCharged();
      }
    }
    return chargesOwed;
  }

  private String _storage = ChargeableUnitEventTypeEnum.STORAGE.getKey();
  /**
   * Power charges are the lines keyed by the REEFER chargeable event type.
   */
  private String _power = ChargeableUnitEventTypeEnum.REEFER.getKey();
  private String _lineStorage = ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey();
  private UnitFacilityVisit _ufv;
}
