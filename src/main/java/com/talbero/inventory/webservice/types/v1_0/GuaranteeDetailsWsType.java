package com.talbero.inventory.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Wrapper class to hold details of guarantees.
 */

public class GuaranteeDetailsWsType implements Serializable {
    /**
     * All fields are mutable through setters and take part in equals and hashCode. Changing one
     * after the instance is placed in a hash-based collection changes its hash, so the collection
     * may no longer find it.
     */
    private String guaranteeId;
    private String guaranteeType;
    private String overrideValueType;
    private String appliedToClass;
    private String appliedToEventId;
    private String guaranteeCustomer;
    /**
     * This is the only primitive field, so it cannot be null. Unset, it is 0, and equals and
     * hashCode treat 0 like any other key value.
     */
    private long appliedToPrimaryKey;
    private String appliedToNaturalKey;
    private String n4UserId;
    /**
     * Day and date values are held as plain Strings with no parsing or format check. Their
     * equality is textual, so two spellings of the same day are not equal.
     */
    private String guaranteeStartDay;
    private String guaranteeEndDay;
    /**
     * Quantity and guaranteeAmount are boxed so they can be null. Null is distinct from 0.0 in
     * equals and adds nothing to hashCode.
     */
    private Double quantity;
    private Double guaranteeAmount;
    /**
     * Stored as text like the other dates. No ordering against the start or end day is enforced
     * here.
     */
    private String voidedOrExpiredDate;
    private String waiverExpirationDate;
    private String notes;
    private String paymentType;
    private String authorizationNbr;
    /**
     * Stored as text without validation. Comparisons with other dates must parse it first.
     */
    private String authorizationExpiration;
    private String transactionReference;
    private String customerReferenceId;
    private String externalUserId;
    private String externalContactName;
    private String externalAddress1;
    private String externalAddress2;
    private String externalAddress3;
    private String externalCity;
    private String externalMailCode;
    private String externalState;
    private String externalCountry;
    private String externalTelephone;
    private String externalFax;
    private String externalEmailAddress;

    /**
     * Leaves every reference field null and appliedToPrimaryKey at 0. Values are then supplied
     * through the setters.
     */
    public GuaranteeDetailsWsType() {
    }

    /**
     * Arguments are assigned in field declaration order, and 31 of the 33 are Strings. Two Strings
     * passed in swapped order still compile and are stored in the wrong fields. Any field added
     * here must also be added to equals and hashCode, or equal objects could hash differently.
     */
    public GuaranteeDetailsWsType(String guaranteeId, String guaranteeType, String overrideValueType, String appliedToClass, String appliedToEventId, String guaranteeCustomer, long appliedToPrimaryKey, String appliedToNaturalKey, String n4UserId, String guaranteeStartDay, String guaranteeEndDay, Double quantity, Double guaranteeAmount, String voidedOrExpiredDate, String waiverExpirationDate, String notes, String paymentType, String authorizationNbr, String authorizationExpiration, String transactionReference, String customerReferenceId, String externalUserId, String externalContactName, String externalAddress1, String externalAddress2, String externalAddress3, String externalCity, String externalMailCode, String externalState, String externalCountry, String externalTelephone, String externalFax, String externalEmailAddress) {
        this.guaranteeId = guaranteeId;
        this.guaranteeType = guaranteeType;
        this.overrideValueType = overrideValueType;
        this.appliedToClass = appliedToClass;
        this.appliedToEventId = appliedToEventId;
        this.guaranteeCustomer = guaranteeCustomer;
        // Copied by value. Any long is accepted, including 0 and negatives.
        this.appliedToPrimaryKey = appliedToPrimaryKey;
        this.appliedToNaturalKey = appliedToNaturalKey;
        // Stored as given. Null is allowed, as for every String field.
        this.n4UserId = n4UserId;
        this.guaranteeStartDay = guaranteeStartDay;
        this.guaranteeEndDay = guaranteeEndDay;
        // Stored by reference. Double is immutable, so sharing the instance cannot change this
        // field later.
        this.quantity = quantity;
        this.guaranteeAmount = guaranteeAmount;
        this.voidedOrExpiredDate = voidedOrExpiredDate;
        this.waiverExpirationDate = waiverExpirationDate;
        this.notes = notes;
        this.paymentType = paymentType;
        this.authorizationNbr = authorizationNbr;
        this.authorizationExpiration = authorizationExpiration;
        this.transactionReference = transactionReference;
        this.customerReferenceId = customerReferenceId;
        this.externalUserId = externalUserId;
        this.externalContactName = externalContactName;
        this.externalAddress1 = externalAddress1;
        this.externalAddress2 = externalAddress2;
        this.externalAddress3 = externalAddress3;
        this.externalCity = externalCity;
        this.externalMailCode = externalMailCode;
        this.externalState = externalState;
        this.externalCountry = externalCountry;
        this.externalTelephone = externalTelephone;
        this.externalFax = externalFax;
        this.externalEmailAddress = externalEmailAddress;
    }


    /**
     * Gets the guaranteeId value for this GuaranteeDetailsWsType.
     * 
     * @return guaranteeId
     */
    public String getGuaranteeId() {
        return guaranteeId;
    }


    /**
     * Sets the guaranteeId value for this GuaranteeDetailsWsType.
     * 
     * @param guaranteeId
     */
    public void setGuaranteeId(String guaranteeId) {
        this.guaranteeId = guaranteeId;
    }


    /**
     * Gets the guaranteeType value for this GuaranteeDetailsWsType.
     * 
     * @return guaranteeType
     */
    public String getGuaranteeType() {
        return guaranteeType;
    }


    /**
     * Sets the guaranteeType value for this GuaranteeDetailsWsType.
     * 
     * @param guaranteeType
     */
    public void setGuaranteeType(String guaranteeType) {
        this.guaranteeType = guaranteeType;
    }


    /**
     * Gets the overrideValueType value for this GuaranteeDetailsWsType.
     * 
     * @return overrideValueType
     */
    public String getOverrideValueType() {
        return overrideValueType;
    }


    /**
     * Sets the overrideValueType value for this GuaranteeDetailsWsType.
     * 
     * @param overrideValueType
     */
    public void setOverrideValueType(String overrideValueType) {
        this.overrideValueType = overrideValueType;
    }


    /**
     * Gets the appliedToClass value for this GuaranteeDetailsWsType.
     * 
     * @return appliedToClass
     */
    public String getAppliedToClass() {
        return appliedToClass;
    }


    /**
     * Sets the appliedToClass value for this GuaranteeDetailsWsType.
     * 
     * @param appliedToClass
     */
    public void setAppliedToClass(String appliedToClass) {
        this.appliedToClass = appliedToClass;
    }


    /**
     * Gets the appliedToEventId value for this GuaranteeDetailsWsType.
     * 
     * @return appliedToEventId
     */
    public String getAppliedToEventId() {
        return appliedToEventId;
    }


    /**
     * Sets the appliedToEventId value for this GuaranteeDetailsWsType.
     * 
     * @param appliedToEventId
     */
    public void setAppliedToEventId(String appliedToEventId) {
        this.appliedToEventId = appliedToEventId;
    }


    /**
     * Gets the guaranteeCustomer value for this GuaranteeDetailsWsType.
     * 
     * @return guaranteeCustomer
     */
    public String getGuaranteeCustomer() {
        return guaranteeCustomer;
    }


    /**
     * Sets the guaranteeCustomer value for this GuaranteeDetailsWsType.
     * 
     * @param guaranteeCustomer
     */
    public void setGuaranteeCustomer(String guaranteeCustomer) {
        this.guaranteeCustomer = guaranteeCustomer;
    }


    /**
     * Gets the appliedToPrimaryKey value for this GuaranteeDetailsWsType.
     * 
     * @return appliedToPrimaryKey
     */
    public long getAppliedToPrimaryKey() {
        return appliedToPrimaryKey;
    }


    /**
     * Sets the appliedToPrimaryKey value for this GuaranteeDetailsWsType.
     * 
     * @param appliedToPrimaryKey
     */
    public void setAppliedToPrimaryKey(long appliedToPrimaryKey) {
        // Accepts any long. This value feeds both equals and hashCode directly.
        this.appliedToPrimaryKey = appliedToPrimaryKey;
    }


    /**
     * Gets the appliedToNaturalKey value for this GuaranteeDetailsWsType.
     * 
     * @return appliedToNaturalKey
     */
    public String getAppliedToNaturalKey() {
        return appliedToNaturalKey;
    }


    /**
     * Sets the appliedToNaturalKey value for this GuaranteeDetailsWsType.
     * 
     * @param appliedToNaturalKey
     */
    public void setAppliedToNaturalKey(String appliedToNaturalKey) {
        this.appliedToNaturalKey = appliedToNaturalKey;
    }


    /**
     * Gets the n4UserId value for this GuaranteeDetailsWsType.
     * 
     * @return n4UserId
     */
    public String getN4UserId() {
        return n4UserId;
    }


    /**
     * Sets the n4UserId value for this GuaranteeDetailsWsType.
     * 
     * @param n4UserId
     */
    public void setN4UserId(String n4UserId) {
        this.n4UserId = n4UserId;
    }


    /**
     * Gets the guaranteeStartDay value for this GuaranteeDetailsWsType.
     * 
     * @return guaranteeStartDay
     */
    public String getGuaranteeStartDay() {
        return guaranteeStartDay;
    }


    /**
     * Sets the guaranteeStartDay value for this GuaranteeDetailsWsType.
     * 
     * @param guaranteeStartDay
     */
    public void setGuaranteeStartDay(String guaranteeStartDay) {
        this.guaranteeStartDay = guaranteeStartDay;
    }


    /**
     * Gets the guaranteeEndDay value for this GuaranteeDetailsWsType.
     * 
     * @return guaranteeEndDay
     */
    public String getGuaranteeEndDay() {
        return guaranteeEndDay;
    }


    /**
     * Sets the guaranteeEndDay value for this GuaranteeDetailsWsType.
     * 
     * @param guaranteeEndDay
     */
    public void setGuaranteeEndDay(String guaranteeEndDay) {
        this.guaranteeEndDay = guaranteeEndDay;
    }


    /**
     * Gets the quantity value for this GuaranteeDetailsWsType.
     * 
     * @return quantity
     */
    public Double getQuantity() {
        return quantity;
    }


    /**
     * Sets the quantity value for this GuaranteeDetailsWsType.
     * 
     * @param quantity
     */
    public void setQuantity(Double quantity) {
        // Null clears the quantity. It is not treated as zero anywhere in this class.
        this.quantity = quantity;
    }


    /**
     * Gets the guaranteeAmount value for this GuaranteeDetailsWsType.
     * 
     * @return guaranteeAmount
     */
    public Double getGuaranteeAmount() {
        return guaranteeAmount;
    }


    /**
     * Sets the guaranteeAmount value for this GuaranteeDetailsWsType.
     * 
     * @param guaranteeAmount
     */
    public void setGuaranteeAmount(Double guaranteeAmount) {
        // Null clears the amount. In equals, a null amount only matches another null amount.
        this.guaranteeAmount = guaranteeAmount;
    }


    /**
     * Gets the voidedOrExpiredDate value for this GuaranteeDetailsWsType.
     * 
     * @return voidedOrExpiredDate
     */
    public String getVoidedOrExpiredDate() {
        return voidedOrExpiredDate;
    }


    /**
     * Sets the voidedOrExpiredDate value for this GuaranteeDetailsWsType.
     * 
     * @param voidedOrExpiredDate
     */
    public void setVoidedOrExpiredDate(String voidedOrExpiredDate) {
        this.voidedOrExpiredDate = voidedOrExpiredDate;
    }


    /**
     * Gets the waiverExpirationDate value for this GuaranteeDetailsWsType.
     * 
     * @return waiverExpirationDate
     */
    public String getWaiverExpirationDate() {
        return waiverExpirationDate;
    }


    /**
     * Sets the waiverExpirationDate value for this GuaranteeDetailsWsType.
     * 
     * @param waiverExpirationDate
     */
    public void setWaiverExpirationDate(String waiverExpirationDate) {
        this.waiverExpirationDate = waiverExpirationDate;
    }


    /**
     * Gets the notes value for this GuaranteeDetailsWsType.
     * 
     * @return notes
     */
    public String getNotes() {
        return notes;
    }


    /**
     * Sets the notes value for this GuaranteeDetailsWsType.
     * 
     * @param notes
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }


    /**
     * Gets the paymentType value for this GuaranteeDetailsWsType.
     * 
     * @return paymentType
     */
    public String getPaymentType() {
        return paymentType;
    }


    /**
     * Sets the paymentType value for this GuaranteeDetailsWsType.
     * 
     * @param paymentType
     */
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }


    /**
     * Gets the authorizationNbr value for this GuaranteeDetailsWsType.
     * 
     * @return authorizationNbr
     */
    public String getAuthorizationNbr() {
        return authorizationNbr;
    }


    /**
     * Sets the authorizationNbr value for this GuaranteeDetailsWsType.
     * 
     * @param authorizationNbr
     */
    public void setAuthorizationNbr(String authorizationNbr) {
        this.authorizationNbr = authorizationNbr;
    }


    /**
     * Gets the authorizationExpiration value for this GuaranteeDetailsWsType.
     * 
     * @return authorizationExpiration
     */
    public String getAuthorizationExpiration() {
        return authorizationExpiration;
    }


    /**
     * Sets the authorizationExpiration value for this GuaranteeDetailsWsType.
     * 
     * @param authorizationExpiration
     */
    public void setAuthorizationExpiration(String authorizationExpiration) {
        this.authorizationExpiration = authorizationExpiration;
    }


    /**
     * Gets the transactionReference value for this GuaranteeDetailsWsType.
     * 
     * @return transactionReference
     */
    public String getTransactionReference() {
        return transactionReference;
    }


    /**
     * Sets the transactionReference value for this GuaranteeDetailsWsType.
     * 
     * @param transactionReference
     */
    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }


    /**
     * Gets the customerReferenceId value for this GuaranteeDetailsWsType.
     * 
     * @return customerReferenceId
     */
    public String getCustomerReferenceId() {
        return customerReferenceId;
    }


    /**
     * Sets the customerReferenceId value for this GuaranteeDetailsWsType.
     * 
     * @param customerReferenceId
     */
    public void setCustomerReferenceId(String customerReferenceId) {
        this.customerReferenceId = customerReferenceId;
    }


    /**
     * Gets the externalUserId value for this GuaranteeDetailsWsType.
     * 
     * @return externalUserId
     */
    public String getExternalUserId() {
        return externalUserId;
    }


    /**
     * Sets the externalUserId value for this GuaranteeDetailsWsType.
     * 
     * @param externalUserId
     */
    public void setExternalUserId(String externalUserId) {
        this.externalUserId = externalUserId;
    }


    /**
     * Gets the externalContactName value for this GuaranteeDetailsWsType.
     * 
     * @return externalContactName
     */
    public String getExternalContactName() {
        return externalContactName;
    }


    /**
     * Sets the externalContactName value for this GuaranteeDetailsWsType.
     * 
     * @param externalContactName
     */
    public void setExternalContactName(String externalContactName) {
        this.externalContactName = externalContactName;
    }


    /**
     * Gets the externalAddress1 value for this GuaranteeDetailsWsType.
     * 
     * @return externalAddress1
     */
    public String getExternalAddress1() {
        return externalAddress1;
    }


    /**
     * Sets the externalAddress1 value for this GuaranteeDetailsWsType.
     * 
     * @param externalAddress1
     */
    public void setExternalAddress1(String externalAddress1) {
        this.externalAddress1 = externalAddress1;
    }


    /**
     * Gets the externalAddress2 value for this GuaranteeDetailsWsType.
     * 
     * @return externalAddress2
     */
    public String getExternalAddress2() {
        return externalAddress2;
    }


    /**
     * Sets the externalAddress2 value for this GuaranteeDetailsWsType.
     * 
     * @param externalAddress2
     */
    public void setExternalAddress2(String externalAddress2) {
        this.externalAddress2 = externalAddress2;
    }


    /**
     * Gets the externalAddress3 value for this GuaranteeDetailsWsType.
     * 
     * @return externalAddress3
     */
    public String getExternalAddress3() {
        return externalAddress3;
    }


    /**
     * Sets the externalAddress3 value for this GuaranteeDetailsWsType.
     * 
     * @param externalAddress3
     */
    public void setExternalAddress3(String externalAddress3) {
        this.externalAddress3 = externalAddress3;
    }


    /**
     * Gets the externalCity value for this GuaranteeDetailsWsType.
     * 
     * @return externalCity
     */
    public String getExternalCity() {
        return externalCity;
    }


    /**
     * Sets the externalCity value for this GuaranteeDetailsWsType.
     * 
     * @param externalCity
     */
    public void setExternalCity(String externalCity) {
        this.externalCity = externalCity;
    }


    /**
     * Gets the externalMailCode value for this GuaranteeDetailsWsType.
     * 
     * @return externalMailCode
     */
    public String getExternalMailCode() {
        return externalMailCode;
    }


    /**
     * Sets the externalMailCode value for this GuaranteeDetailsWsType.
     * 
     * @param externalMailCode
     */
    public void setExternalMailCode(String externalMailCode) {
        this.externalMailCode = externalMailCode;
    }


    /**
     * Gets the externalState value for this GuaranteeDetailsWsType.
     * 
     * @return externalState
     */
    public String getExternalState() {
        return externalState;
    }


    /**
     * Sets the externalState value for this GuaranteeDetailsWsType.
     * 
     * @param externalState
     */
    public void setExternalState(String externalState) {
        this.externalState = externalState;
    }


    /**
     * Gets the externalCountry value for this GuaranteeDetailsWsType.
     * 
     * @return externalCountry
     */
    public String getExternalCountry() {
        return externalCountry;
    }


    /**
     * Sets the externalCountry value for this GuaranteeDetailsWsType.
     * 
     * @param externalCountry
     */
    public void setExternalCountry(String externalCountry) {
        this.externalCountry = externalCountry;
    }


    /**
     * Gets the externalTelephone value for this GuaranteeDetailsWsType.
     * 
     * @return externalTelephone
     */
    public String getExternalTelephone() {
        return externalTelephone;
    }


    /**
     * Sets the externalTelephone value for this GuaranteeDetailsWsType.
     * 
     * @param externalTelephone
     */
    public void setExternalTelephone(String externalTelephone) {
        this.externalTelephone = externalTelephone;
    }


    /**
     * Gets the externalFax value for this GuaranteeDetailsWsType.
     * 
     * @return externalFax
     */
    public String getExternalFax() {
        return externalFax;
    }


    /**
     * Sets the externalFax value for this GuaranteeDetailsWsType.
     * 
     * @param externalFax
     */
    public void setExternalFax(String externalFax) {
        this.externalFax = externalFax;
    }


    /**
     * Gets the externalEmailAddress value for this GuaranteeDetailsWsType.
     * 
     * @return externalEmailAddress
     */
    public String getExternalEmailAddress() {
        return externalEmailAddress;
    }


    /**
     * Sets the externalEmailAddress value for this GuaranteeDetailsWsType.
     * 
     * @param externalEmailAddress
     */
    public void setExternalEmailAddress(String externalEmailAddress) {
        this.externalEmailAddress = externalEmailAddress;
    }

    /**
     * Reentrancy guard for equals. It is null except while a comparison on this instance is
     * running, and then it holds the object being compared.
     */
    private Object __equalsCalc = null;
    /**
     * Compares all 33 fields pairwise. Two instances are equal only when every String and Double
     * is either null on both sides or equal by value, and the primary keys match. The method is
     * synchronized because it writes the __equalsCalc guard. That lock is on this instance only,
     * so the other object's fields are read without holding its lock.
     */
    public synchronized boolean equals(Object obj) {
        // A null argument fails this instanceof test, so null returns false here. Subclass
        // instances pass the test.
        if (!(obj instanceof GuaranteeDetailsWsType)) return false;
        GuaranteeDetailsWsType other = (GuaranteeDetailsWsType) obj;
        if (obj == null) return false;
        // The identity shortcut comes after the cast. It skips the field walk, and the guard is
        // never set for a self comparison.
        if (this == obj) return true;
        // A nested equals call on this instance during a comparison does not walk the fields
        // again. It answers by identity against the object already being compared, which stops a
        // cycle of mutually referring objects from recursing forever.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // The guard must be set before any field is compared so that a nested call sees it. It is
        // cleared further down before returning.
        __equalsCalc = obj;
        boolean _equals;
        // Each term uses the same null-safe pattern. Double fields use Double.equals, which
        // compares bit patterns. So a NaN quantity equals a NaN quantity, but 0.0 and -0.0 are not
        // equal. The primitive appliedToPrimaryKey is compared with ==.
        _equals = true && 
            ((this.guaranteeId==null && other.getGuaranteeId()==null) ||
             (this.guaranteeId!=null &&
              this.guaranteeId.equals(other.getGuaranteeId()))) &&
            ((this.guaranteeType==null && other.getGuaranteeType()==null) ||
             (this.guaranteeType!=null &&
              this.guaranteeType.equals(other.getGuaranteeType()))) &&
            ((this.overrideValueType==null && other.getOverrideValueType()==null) ||
             (this.overrideValueType!=null &&
              this.overrideValueType.equals(other.getOverrideValueType()))) &&
            ((this.appliedToClass==null && other.getAppliedToClass()==null) ||
             (this.appliedToClass!=null &&
              this.appliedToClass.equals(other.getAppliedToClass()))) &&
            ((this.appliedToEventId==null && other.getAppliedToEventId()==null) ||
             (this.appliedToEventId!=null &&
              this.appliedToEventId.equals(other.getAppliedToEventId()))) &&
            ((this.guaranteeCustomer==null && other.getGuaranteeCustomer()==null) ||
             (this.guaranteeCustomer!=null &&
              this.guaranteeCustomer.equals(other.getGuaranteeCustomer()))) &&
            this.appliedToPrimaryKey == other.getAppliedToPrimaryKey() &&
            ((this.appliedToNaturalKey==null && other.getAppliedToNaturalKey()==null) ||
             (this.appliedToNaturalKey!=null &&
              this.appliedToNaturalKey.equals(other.getAppliedToNaturalKey()))) &&
            ((this.n4UserId==null && other.getN4UserId()==null) ||
             (this.n4UserId!=null &&
              this.n4UserId.equals(other.getN4UserId()))) &&
            ((this.guaranteeStartDay==null && other.getGuaranteeStartDay()==null) ||
             (this.guaranteeStartDay!=null &&
              this.guaranteeStartDay.equals(other.getGuaranteeStartDay()))) &&
            ((this.guaranteeEndDay==null && other.getGuaranteeEndDay()==null) ||
             (this.guaranteeEndDay!=null &&
              this.guaranteeEndDay.equals(other.getGuaranteeEndDay()))) &&
            ((this.quantity==null && other.getQuantity()==null) ||
             (this.quantity!=null &&
              this.quantity.equals(other.getQuantity()))) &&
            ((this.guaranteeAmount==null && other.getGuaranteeAmount()==null) ||
             (this.guaranteeAmount!=null &&
              this.guaranteeAmount.equals(other.getGuaranteeAmount()))) &&
            ((this.voidedOrExpiredDate==null && other.getVoidedOrExpiredDate()==null) ||
             (this.voidedOrExpiredDate!=null &&
              this.voidedOrExpiredDate.equals(other.getVoidedOrExpiredDate()))) &&
            ((this.waiverExpirationDate==null && other.getWaiverExpirationDate()==null) ||
             (this.waiverExpirationDate!=null &&
              this.waiverExpirationDate.equals(other.getWaiverExpirationDate()))) &&
            ((this.notes==null && other.getNotes()==null) ||
             (this.notes!=null &&
              this.notes.equals(other.getNotes()))) &&
            ((this.paymentType==null && other.getPaymentType()==null) ||
             (this.paymentType!=null &&
              this.paymentType.equals(other.getPaymentType()))) &&
            ((this.authorizationNbr==null && other.getAuthorizationNbr()==null) ||
             (this.authorizationNbr!=null &&
              this.authorizationNbr.equals(other.getAuthorizationNbr()))) &&
            ((this.authorizationExpiration==null && other.getAuthorizationExpiration()==null) ||
             (this.authorizationExpiration!=null &&
              this.authorizationExpiration.equals(other.getAuthorizationExpiration()))) &&
            ((this.transactionReference==null && other.getTransactionReference()==null) ||
             (this.transactionReference!=null &&
              this.transactionReference.equals(other.getTransactionReference()))) &&
            ((this.customerReferenceId==null && other.getCustomerReferenceId()==null) ||
             (this.customerReferenceId!=null &&
              this.customerReferenceId.equals(other.getCustomerReferenceId()))) &&
            ((this.externalUserId==null && other.getExternalUserId()==null) ||
             (this.externalUserId!=null &&
              this.externalUserId.equals(other.getExternalUserId()))) &&
            ((this.externalContactName==null && other.getExternalContactName()==null) ||
             (this.externalContactName!=null &&
              this.externalContactName.equals(other.getExternalContactName()))) &&
            ((this.externalAddress1==null && other.getExternalAddress1()==null) ||
             (this.externalAddress1!=null &&
              this.externalAddress1.equals(other.getExternalAddress1()))) &&
            ((this.externalAddress2==null && other.getExternalAddress2()==null) ||
             (this.externalAddress2!=null &&
              this.externalAddress2.equals(other.getExternalAddress2()))) &&
            ((this.externalAddress3==null && other.getExternalAddress3()==null) ||
             (this.externalAddress3!=null &&
              this.externalAddress3.equals(other.getExternalAddress3()))) &&
            ((this.externalCity==null && other.getExternalCity()==null) ||
             (this.externalCity!=null &&
              this.externalCity.equals(other.getExternalCity()))) &&
            ((this.externalMailCode==null && other.getExternalMailCode()==null) ||
             (this.externalMailCode!=null &&
              this.externalMailCode.equals(other.getExternalMailCode()))) &&
            ((this.externalState==null && other.getExternalState()==null) ||
             (this.externalState!=null &&
              this.externalState.equals(other.getExternalState()))) &&
            ((this.externalCountry==null && other.getExternalCountry()==null) ||
             (this.externalCountry!=null &&
              this.externalCountry.equals(other.getExternalCountry()))) &&
            ((this.externalTelephone==null && other.getExternalTelephone()==null) ||
             (this.externalTelephone!=null &&
              this.externalTelephone.equals(other.getExternalTelephone()))) &&
            ((this.externalFax==null && other.getExternalFax()==null) ||
             (this.externalFax!=null &&
              this.externalFax.equals(other.getExternalFax()))) &&
            ((this.externalEmailAddress==null && other.getExternalEmailAddress()==null) ||
             (this.externalEmailAddress!=null &&
              this.externalEmailAddress.equals(other.getExternalEmailAddress())));
        // The guard is reset here so the next call compares fields again. If a return were added
        // between setting and clearing it, later calls would keep answering by identity.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Reentrancy guard for hashCode. It is true only while a hash is being computed on this
     * instance.
     */
    private boolean __hashCodeCalc = false;
    /**
     * The hash is the sum of the field hashes, starting at 1. Null fields add nothing. It is
     * synchronized because it writes the __hashCodeCalc guard.
     */
    public synchronized int hashCode() {
        // A nested hashCode call on this instance during computation returns 0 instead of
        // recursing.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Summing makes the hash ignore which field holds which value. Address1 "X" with address2
        // "Y" hashes the same as the swapped pair, although equals tells them apart. The int sum
        // wraps on overflow without error. With every field null and the key 0, the result is 1.
        // With guaranteeId "A" (hash 65) and key 5, it is 1 + 65 + 5 = 71.
        int _hashCode = 1;
        if (getGuaranteeId() != null) {
            _hashCode += getGuaranteeId().hashCode();
        }
        if (getGuaranteeType() != null) {
            _hashCode += getGuaranteeType().hashCode();
        }
        if (getOverrideValueType() != null) {
            _hashCode += getOverrideValueType().hashCode();
        }
        if (getAppliedToClass() != null) {
            _hashCode += getAppliedToClass().hashCode();
        }
        if (getAppliedToEventId() != null) {
            _hashCode += getAppliedToEventId().hashCode();
        }
        if (getGuaranteeCustomer() != null) {
            _hashCode += getGuaranteeCustomer().hashCode();
        }
        // The primary key always contributes, even at its default of 0. Long's hash is (int)(value
        // ^ (value >>> 32)), so 0 and -1 both add 0, and 1L << 32 adds 1.
        _hashCode += new Long(getAppliedToPrimaryKey()).hashCode();
        if (getAppliedToNaturalKey() != null) {
            _hashCode += getAppliedToNaturalKey().hashCode();
        }
        if (getN4UserId() != null) {
            _hashCode += getN4UserId().hashCode();
        }
        if (getGuaranteeStartDay() != null) {
            _hashCode += getGuaranteeStartDay().hashCode();
        }
        if (getGuaranteeEndDay() != null) {
            _hashCode += getGuaranteeEndDay().hashCode();
        }
        // Double's hash is derived from its bit pattern, matching Double.equals above. So NaN
        // values hash alike, and 0.0 and -0.0 hash differently.
        if (getQuantity() != null) {
            _hashCode += getQuantity().hashCode();
        }
        if (getGuaranteeAmount() != null) {
            _hashCode += getGuaranteeAmount().hashCode();
        }
        if (getVoidedOrExpiredDate() != null) {
            _hashCode += getVoidedOrExpiredDate().hashCode();
        }
        if (getWaiverExpirationDate() != null) {
            _hashCode += getWaiverExpirationDate().hashCode();
        }
        if (getNotes() != null) {
            _hashCode += getNotes().hashCode();
        }
        if (getPaymentType() != null) {
            _hashCode += getPaymentType().hashCode();
        }
        if (getAuthorizationNbr() != null) {
            _hashCode += getAuthorizationNbr().hashCode();
        }
        if (getAuthorizationExpiration() != null) {
            _hashCode += getAuthorizationExpiration().hashCode();
        }
        if (getTransactionReference() != null) {
            _hashCode += getTransactionReference().hashCode();
        }
        if (getCustomerReferenceId() != null) {
            _hashCode += getCustomerReferenceId().hashCode();
        }
        if (getExternalUserId() != null) {
            _hashCode += getExternalUserId().hashCode();
        }
        if (getExternalContactName() != null) {
            _hashCode += getExternalContactName().hashCode();
        }
        if (getExternalAddress1() != null) {
            _hashCode += getExternalAddress1().hashCode();
        }
        if (getExternalAddress2() != null) {
            _hashCode += getExternalAddress2().hashCode();
        }
        if (getExternalAddress3() != null) {
            _hashCode += getExternalAddress3().hashCode();
        }
        if (getExternalCity() != null) {
            _hashCode += getExternalCity().hashCode();
        }
        if (getExternalMailCode() != null) {
            _hashCode += getExternalMailCode().hashCode();
        }
        if (getExternalState() != null) {
            _hashCode += getExternalState().hashCode();
        }
        if (getExternalCountry() != null) {
            _hashCode += getExternalCountry().hashCode();
        }
        if (getExternalTelephone() != null) {
            _hashCode += getExternalTelephone().hashCode();
        }
        if (getExternalFax() != null) {
            _hashCode += getExternalFax().hashCode();
        }
        if (getExternalEmailAddress() != null) {
            _hashCode += getExternalEmailAddress().hashCode();
        }
        // The guard is cleared before returning so the next call computes the hash again rather
        // than returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
