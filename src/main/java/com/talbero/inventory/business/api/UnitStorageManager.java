/*
 * Declares storage, power and invoicing operations on unit facility visits and business units.
 * Most of the day-count and free-day queries take a unit visit plus an inChargeFor string, and
 * most invoice operations take an invoice draft number, while the validate and check methods
 * report through a BizViolation or a boolean.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.EdiInvoice;
import com.talbero.argo.EdiPayment;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitStorageCalculation;
import java.io.Serializable;
import java.util.Date;
import org.apache.commons.lang.mutable.MutableDouble;
import org.jetbrains.annotations.Nullable;

/**
 * Storage, line storage and power of unit visits: free days, days owed, guarantees, invoices and payments (bean
 * "unitStorageManager").
 */
public interface UnitStorageManager {

  boolean deleteInvoice(String inInvoiceDraftNbr) throws BizViolation;
  /**
   * Takes the item keys as an Object array and returns an EdiInvoice, unlike deleteInvoice, which
   * takes only the draft number and returns a boolean.
   */
  EdiInvoice deleteInvoiceItems(String inInvoiceDraftNbr, Object[] inItemGkeys) throws BizViolation;
  String finalizeInvoice(String inInvoiceDraftNbr, Date inFinalizeDate) throws BizViolation;
  /**
   * The first and last free day, the free-day count and the days owed are separate queries, each
   * taking the same unit visit and charge-for value.
   */
  Date getFirstFreeDay(UnitFacilityVisit inUfv, String inChargeFor);
  int getFreeDays(UnitFacilityVisit inUfv, String inChargeFor);
  EdiInvoice getInvoiceForUnit(UnitFacilityVisit inUfv, Date inPaidThruDate, String inInvoiceClass, String inBatchInvoiceId, ScopedBizUnit inPayee, ScopedBizUnit inContractCustomer, String inCurrencyId, Date inContractEffectiveDate, String inInvoiceQueryAction) throws BizViolation;
  String getInvoiceReportUrl(Long inInvoiceGkey);
  Date getLastFreeDay(UnitFacilityVisit inUfv, String inChargeFor);
  /**
   * May return null, so callers must check before using the URL.
   */
  @Nullable String getPaymentReceiptUrl(Long inPaymentGkey, Long inInvoiceGkey);
  int getPowerDaysOwed(UnitFacilityVisit inUfv, String inChargeFor);
  int getPowerHoursTotal(UnitFacilityVisit inUfv, String inChargeFor);
  ValueHolder getStorageCalculationDto(UnitFacilityVisit inUfv, String inChargeFor);
  /**
   * The shorter overload lacks the guarantee-chargeable flag that the longer one takes.
   */
  UnitStorageCalculation getStorageDaysCalculation(UnitFacilityVisit inUfv, Date inProposedPaidThruDay, Date inProposedStartDate, String inChargeFor);
  UnitStorageCalculation getStorageDaysCalculation(UnitFacilityVisit inUfv, Date inProposedPaidThruDay, Date inProposedStartDate, String inChargeFor, boolean inIsGuaranteeChargeable);
  int getStorageDaysOwed(UnitFacilityVisit inUfv, String inChargeFor);
  /**
   * inOutTotalAmount is a mutable holder, so an implementation can hand back a total besides the
   * boolean result; the ForUfv variant takes a unit-visit key in place of an extract key and
   * entity.
   */
  boolean isPerContainerCreditLimitValid(ScopedBizUnit inScopedBizUnit, Double inAmount, Serializable inExtractGkey, BillingExtractEntityEnum inExtractEntityEnum, Serializable inGnteGkey, MutableDouble inOutTotalAmount) throws BizViolation;
  boolean isPerContainerCreditLimitValidForUfv(ScopedBizUnit inScopedBizUnit, Double inAmount, Serializable inUfvGkey, Serializable inGnteGkey, MutableDouble inOutTotalAmount) throws BizViolation;
  /**
   * Answers with a boolean, whereas validateIsStorageOwed is declared to throw BizViolation
   * instead.
   */
  boolean isStorageOwed(UnitFacilityVisit inUfv, String inChargeFor);
  /**
   * Takes every payment field as its own parameter, including cheque, money-order and card fields.
   */
  EdiPayment payInvoice(PaymentTypeEnum inPaymentType, Date inDate, String inBankName, String inPaymentNotes, Long inChequeNbr, String inChequeRttn, Date inChequeDate, Long inMoneyOrderNbr, Date inMoneyOrderDate, String inCcAuthNbr, Double inAmount, String inCurrency, ScopedBizUnit inBizu, String inDraftId, Double inInvoiceTotal);
  /**
   * Power is validated against a pickup date, while storage is validated against a charge-for
   * value.
   */
  void validateIsPowerOwed(UnitFacilityVisit inUfv, Date inPickupDate) throws BizViolation;
  void validateIsStorageOwed(UnitFacilityVisit inUfv, String inChargeFor) throws BizViolation;
}
