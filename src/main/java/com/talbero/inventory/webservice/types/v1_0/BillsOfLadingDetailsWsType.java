/*
 * Holds one bill of lading record as a serializable bean. It has twelve String values and one
 * nested HoldsOrPermissionsWsType, each read and written through a plain getter and setter pair.
 * Callers either build it empty and fill it through the setters, or pass all thirteen values at
 * once to the full constructor. equals and hashCode cover all thirteen values with null-aware
 * checks. Both methods are synchronized on the instance and use a per-instance marker, so a call
 * that reaches this same object again while one is in progress returns at once instead of
 * recursing.
 */
package com.talbero.inventory.webservice.types.v1_0;

import java.io.Serializable;

public class BillsOfLadingDetailsWsType implements Serializable {
    private String billOfLadingNbr;

    private String billOfLadingOriginalBlNbr;

    private String billOfLadingLineOperatorId;

    private String billOfLadingCategory;

    private String billOfLadingCarrierVisitId;

    private String billOfLadingShipperName;

    private String billOfLadingConsigneeName;

    private String billOfLadingPolId;

    private String billOfLadingPod1Id;

    private String billOfLadingPod2Id;

    private String billOfLadingOrigin;

    private String billOfLadingDestination;

    /**
     * The only field whose equality and hash come from another type's own equals and hashCode, so
     * it is the only comparison step here that runs code outside this class.
     */
    private HoldsOrPermissionsWsType billOfLadingHoldsOrPermissions;

    /**
     * Every field stays null, so two instances built this way are equal to each other and each
     * hashes to 1.
     */
    public BillsOfLadingDetailsWsType() {
    }

    /**
     * Parameters follow the field declaration order. All but the last are Strings, so passing two
     * of them in swapped positions still compiles and silently stores them in the wrong fields.
     * Nulls are accepted for every value.
     */
    public BillsOfLadingDetailsWsType(
            String billOfLadingNbr,
            String billOfLadingOriginalBlNbr,
            String billOfLadingLineOperatorId,
            String billOfLadingCategory,
            String billOfLadingCarrierVisitId,
            String billOfLadingShipperName,
            String billOfLadingConsigneeName,
            String billOfLadingPolId,
            String billOfLadingPod1Id,
            String billOfLadingPod2Id,
            String billOfLadingOrigin,
            String billOfLadingDestination,
            HoldsOrPermissionsWsType billOfLadingHoldsOrPermissions) {
        this.billOfLadingNbr = billOfLadingNbr;
        this.billOfLadingOriginalBlNbr = billOfLadingOriginalBlNbr;
        this.billOfLadingLineOperatorId = billOfLadingLineOperatorId;
        this.billOfLadingCategory = billOfLadingCategory;
        this.billOfLadingCarrierVisitId = billOfLadingCarrierVisitId;
        this.billOfLadingShipperName = billOfLadingShipperName;
        this.billOfLadingConsigneeName = billOfLadingConsigneeName;
        this.billOfLadingPolId = billOfLadingPolId;
        this.billOfLadingPod1Id = billOfLadingPod1Id;
        this.billOfLadingPod2Id = billOfLadingPod2Id;
        this.billOfLadingOrigin = billOfLadingOrigin;
        this.billOfLadingDestination = billOfLadingDestination;
        // Only the reference is kept. Later changes made to the nested object through the caller's
        // reference therefore change what equals and hashCode report for this instance.
        this.billOfLadingHoldsOrPermissions = billOfLadingHoldsOrPermissions;
    }


    /**
     * Gets the billOfLadingNbr value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingNbr
     */
    public String getBillOfLadingNbr() {
        return billOfLadingNbr;
    }


    /**
     * Sets the billOfLadingNbr value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingNbr
     */
    public void setBillOfLadingNbr(String billOfLadingNbr) {
        // Setters do not take the instance lock that equals and hashCode hold. That lock only
        // orders those two methods against each other.
        this.billOfLadingNbr = billOfLadingNbr;
    }


    /**
     * Gets the billOfLadingOriginalBlNbr value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingOriginalBlNbr
     */
    public String getBillOfLadingOriginalBlNbr() {
        return billOfLadingOriginalBlNbr;
    }


    /**
     * Sets the billOfLadingOriginalBlNbr value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingOriginalBlNbr
     */
    public void setBillOfLadingOriginalBlNbr(String billOfLadingOriginalBlNbr) {
        this.billOfLadingOriginalBlNbr = billOfLadingOriginalBlNbr;
    }


    /**
     * Gets the billOfLadingLineOperatorId value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingLineOperatorId
     */
    public String getBillOfLadingLineOperatorId() {
        return billOfLadingLineOperatorId;
    }


    /**
     * Sets the billOfLadingLineOperatorId value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingLineOperatorId
     */
    public void setBillOfLadingLineOperatorId(String billOfLadingLineOperatorId) {
        this.billOfLadingLineOperatorId = billOfLadingLineOperatorId;
    }


    /**
     * Gets the billOfLadingCategory value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingCategory
     */
    public String getBillOfLadingCategory() {
        return billOfLadingCategory;
    }


    /**
     * Sets the billOfLadingCategory value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingCategory
     */
    public void setBillOfLadingCategory(String billOfLadingCategory) {
        this.billOfLadingCategory = billOfLadingCategory;
    }


    /**
     * Gets the billOfLadingCarrierVisitId value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingCarrierVisitId
     */
    public String getBillOfLadingCarrierVisitId() {
        return billOfLadingCarrierVisitId;
    }


    /**
     * Sets the billOfLadingCarrierVisitId value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingCarrierVisitId
     */
    public void setBillOfLadingCarrierVisitId(String billOfLadingCarrierVisitId) {
        this.billOfLadingCarrierVisitId = billOfLadingCarrierVisitId;
    }


    /**
     * Gets the billOfLadingShipperName value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingShipperName
     */
    public String getBillOfLadingShipperName() {
        return billOfLadingShipperName;
    }


    /**
     * Sets the billOfLadingShipperName value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingShipperName
     */
    public void setBillOfLadingShipperName(String billOfLadingShipperName) {
        this.billOfLadingShipperName = billOfLadingShipperName;
    }


    /**
     * Gets the billOfLadingConsigneeName value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingConsigneeName
     */
    public String getBillOfLadingConsigneeName() {
        return billOfLadingConsigneeName;
    }


    /**
     * Sets the billOfLadingConsigneeName value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingConsigneeName
     */
    public void setBillOfLadingConsigneeName(String billOfLadingConsigneeName) {
        this.billOfLadingConsigneeName = billOfLadingConsigneeName;
    }


    /**
     * Gets the billOfLadingPolId value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingPolId
     */
    public String getBillOfLadingPolId() {
        return billOfLadingPolId;
    }


    /**
     * Sets the billOfLadingPolId value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingPolId
     */
    public void setBillOfLadingPolId(String billOfLadingPolId) {
        this.billOfLadingPolId = billOfLadingPolId;
    }


    /**
     * Gets the billOfLadingPod1Id value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingPod1Id
     */
    public String getBillOfLadingPod1Id() {
        return billOfLadingPod1Id;
    }


    /**
     * Sets the billOfLadingPod1Id value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingPod1Id
     */
    public void setBillOfLadingPod1Id(String billOfLadingPod1Id) {
        this.billOfLadingPod1Id = billOfLadingPod1Id;
    }


    /**
     * Gets the billOfLadingPod2Id value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingPod2Id
     */
    public String getBillOfLadingPod2Id() {
        return billOfLadingPod2Id;
    }


    /**
     * Sets the billOfLadingPod2Id value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingPod2Id
     */
    public void setBillOfLadingPod2Id(String billOfLadingPod2Id) {
        this.billOfLadingPod2Id = billOfLadingPod2Id;
    }


    /**
     * Gets the billOfLadingOrigin value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingOrigin
     */
    public String getBillOfLadingOrigin() {
        return billOfLadingOrigin;
    }


    /**
     * Sets the billOfLadingOrigin value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingOrigin
     */
    public void setBillOfLadingOrigin(String billOfLadingOrigin) {
        this.billOfLadingOrigin = billOfLadingOrigin;
    }


    /**
     * Gets the billOfLadingDestination value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingDestination
     */
    public String getBillOfLadingDestination() {
        return billOfLadingDestination;
    }


    /**
     * Sets the billOfLadingDestination value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingDestination
     */
    public void setBillOfLadingDestination(String billOfLadingDestination) {
        this.billOfLadingDestination = billOfLadingDestination;
    }


    /**
     * Gets the billOfLadingHoldsOrPermissions value for this BillsOfLadingDetailsWsType.
     *
     * @return billOfLadingHoldsOrPermissions
     */
    public HoldsOrPermissionsWsType getBillOfLadingHoldsOrPermissions() {
        return billOfLadingHoldsOrPermissions;
    }


    /**
     * Sets the billOfLadingHoldsOrPermissions value for this BillsOfLadingDetailsWsType.
     *
     * @param billOfLadingHoldsOrPermissions
     */
    public void setBillOfLadingHoldsOrPermissions(HoldsOrPermissionsWsType billOfLadingHoldsOrPermissions) {
        // Replaces the nested reference as given, including null. Null then counts as matching
        // only another null in equals and adds nothing in hashCode.
        this.billOfLadingHoldsOrPermissions = billOfLadingHoldsOrPermissions;
    }

    /**
     * Refers to the argument of the equals call currently running on this instance, and is null
     * when no comparison is under way. While it is set, a nested call is answered by reference
     * identity instead of by comparing fields.
     */
    private java.lang.Object __equalsCalc = null;

    public synchronized boolean equals(java.lang.Object obj) {
        // Also returns false for null, since instanceof is false for null. Instances of subclasses
        // pass this check and are compared field by field.
        if (!(obj instanceof BillsOfLadingDetailsWsType)) return false;
        BillsOfLadingDetailsWsType other = (BillsOfLadingDetailsWsType) obj;
        if (obj == null) return false;
        // Same reference means equal without reading any field or touching the re-entry marker.
        if (this == obj) return true;
        // Reached only when this instance's equals is called again before the outer call has
        // finished. For example, the nested holds value's equals might lead back here. It returns
        // true only if the second call compares against the same object the outer call is already
        // comparing, and false for any other argument.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Set before any field is compared, so that a nested comparison which loops back to this
        // instance hits the check above rather than starting the field walk again.
        __equalsCalc = obj;
        boolean _equals;
        // Each clause holds when both sides are null, or when this side is non-null and equals the
        // other side's value. A null here against a non-null value there fails both halves. The
        // leading true only lets every clause share the same && form. Evaluation stops at the
        // first failing clause, so later getters on the other object are not called. Example: both
        // numbers "B1", but category null here and "X" there, makes the category clause false, and
        // equals returns false.
        _equals = true &&
                ((billOfLadingNbr == null && other.getBillOfLadingNbr() == null) ||
                        (billOfLadingNbr != null &&
                                billOfLadingNbr.equals(other.getBillOfLadingNbr()))) &&
                ((billOfLadingOriginalBlNbr == null && other.getBillOfLadingOriginalBlNbr() == null) ||
                        (billOfLadingOriginalBlNbr != null &&
                                billOfLadingOriginalBlNbr.equals(other.getBillOfLadingOriginalBlNbr()))) &&
                ((billOfLadingLineOperatorId == null && other.getBillOfLadingLineOperatorId() == null) ||
                        (billOfLadingLineOperatorId != null &&
                                billOfLadingLineOperatorId.equals(other.getBillOfLadingLineOperatorId()))) &&
                ((billOfLadingCategory == null && other.getBillOfLadingCategory() == null) ||
                        (billOfLadingCategory != null &&
                                billOfLadingCategory.equals(other.getBillOfLadingCategory()))) &&
                ((billOfLadingCarrierVisitId == null && other.getBillOfLadingCarrierVisitId() == null) ||
                        (billOfLadingCarrierVisitId != null &&
                                billOfLadingCarrierVisitId.equals(other.getBillOfLadingCarrierVisitId()))) &&
                ((billOfLadingShipperName == null && other.getBillOfLadingShipperName() == null) ||
                        (billOfLadingShipperName != null &&
                                billOfLadingShipperName.equals(other.getBillOfLadingShipperName()))) &&
                ((billOfLadingConsigneeName == null && other.getBillOfLadingConsigneeName() == null) ||
                        (billOfLadingConsigneeName != null &&
                                billOfLadingConsigneeName.equals(other.getBillOfLadingConsigneeName()))) &&
                ((billOfLadingPolId == null && other.getBillOfLadingPolId() == null) ||
                        (billOfLadingPolId != null &&
                                billOfLadingPolId.equals(other.getBillOfLadingPolId()))) &&
                ((billOfLadingPod1Id == null && other.getBillOfLadingPod1Id() == null) ||
                        (billOfLadingPod1Id != null &&
                                billOfLadingPod1Id.equals(other.getBillOfLadingPod1Id()))) &&
                ((billOfLadingPod2Id == null && other.getBillOfLadingPod2Id() == null) ||
                        (billOfLadingPod2Id != null &&
                                billOfLadingPod2Id.equals(other.getBillOfLadingPod2Id()))) &&
                ((billOfLadingOrigin == null && other.getBillOfLadingOrigin() == null) ||
                        (billOfLadingOrigin != null &&
                                billOfLadingOrigin.equals(other.getBillOfLadingOrigin()))) &&
                ((billOfLadingDestination == null && other.getBillOfLadingDestination() == null) ||
                        (billOfLadingDestination != null &&
                                billOfLadingDestination.equals(other.getBillOfLadingDestination()))) &&
                ((billOfLadingHoldsOrPermissions == null && other.getBillOfLadingHoldsOrPermissions() == null) ||
                        (billOfLadingHoldsOrPermissions != null &&
                                billOfLadingHoldsOrPermissions.equals(other.getBillOfLadingHoldsOrPermissions())));
        // Cleared so that the next call on this instance compares fields again instead of
        // answering by identity.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running on this instance. It lets a nested hash that loops back
     * here stop instead of recursing without end.
     */
    private boolean __hashCodeCalc = false;

    public synchronized int hashCode() {
        // A re-entrant call contributes 0, so a cycle through the nested holds value adds nothing
        // to the outer sum.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the hash of each non-null value, with nulls adding nothing.
        // Example: only the number set to "A" gives 1 + 65 = 66, and all fields null give 1.
        // Because it is a plain sum, the same values in different fields give the same total. The
        // int sum wraps silently on overflow. Equal instances get equal results because every
        // field that equals compares is added here.
        int _hashCode = 1;
        if (getBillOfLadingNbr() != null) {
            _hashCode += getBillOfLadingNbr().hashCode();
        }
        if (getBillOfLadingOriginalBlNbr() != null) {
            _hashCode += getBillOfLadingOriginalBlNbr().hashCode();
        }
        if (getBillOfLadingLineOperatorId() != null) {
            _hashCode += getBillOfLadingLineOperatorId().hashCode();
        }
        if (getBillOfLadingCategory() != null) {
            _hashCode += getBillOfLadingCategory().hashCode();
        }
        if (getBillOfLadingCarrierVisitId() != null) {
            _hashCode += getBillOfLadingCarrierVisitId().hashCode();
        }
        if (getBillOfLadingShipperName() != null) {
            _hashCode += getBillOfLadingShipperName().hashCode();
        }
        if (getBillOfLadingConsigneeName() != null) {
            _hashCode += getBillOfLadingConsigneeName().hashCode();
        }
        if (getBillOfLadingPolId() != null) {
            _hashCode += getBillOfLadingPolId().hashCode();
        }
        if (getBillOfLadingPod1Id() != null) {
            _hashCode += getBillOfLadingPod1Id().hashCode();
        }
        if (getBillOfLadingPod2Id() != null) {
            _hashCode += getBillOfLadingPod2Id().hashCode();
        }
        if (getBillOfLadingOrigin() != null) {
            _hashCode += getBillOfLadingOrigin().hashCode();
        }
        if (getBillOfLadingDestination() != null) {
            _hashCode += getBillOfLadingDestination().hashCode();
        }
        if (getBillOfLadingHoldsOrPermissions() != null) {
            // The nested object's hashCode decides this term. If that object changes after this
            // instance has been stored in a hash-based collection, this instance's hash changes
            // too.
            _hashCode += getBillOfLadingHoldsOrPermissions().hashCode();
        }
        // Reset so that the next top-level call computes the sum again rather than returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
