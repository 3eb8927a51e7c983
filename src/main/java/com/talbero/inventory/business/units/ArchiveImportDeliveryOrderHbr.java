package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Complex;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of the archived import delivery order. Identity is the archive's own gkey, not
 * the gkey of the order it was copied from.
 */
public abstract class ArchiveImportDeliveryOrderHbr extends HibernatingEntity implements Serializable {

    /**
     * The archive's own gkey, which is null until one is assigned.
     */
    @Override
    public Serializable getPrimaryKey() {
        return getArIdoGkey();
    }

    /**
     * Two instances are equal only when both have the same non-null gkey. An instance with no gkey
     * is equal only to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        Object id;
        id = this.getArIdoGkey();
        if (id == null) {
            return false;
        }
        // Any subclass of this class with the same gkey counts as equal.
        if (!(o instanceof ArchiveImportDeliveryOrderHbr)) {
            return false;
        }
       final ArchiveImportDeliveryOrderHbr that = (ArchiveImportDeliveryOrderHbr) o;
        return (id.equals(that.getArIdoGkey()));
    }

    /**
     * Until a gkey is set, the hash is the identity hash. After that it is the gkey's hash, so the
     * hash changes when the gkey is assigned. Do not keep an instance without a gkey in a
     * hash-based collection across that change.
     */
    @Override
    public int hashCode() {
        Object id;
        id = this.getArIdoGkey();
        return  ((id == null) ? System.identityHashCode(this) : id.hashCode());
    }


    /* Gkey Property */
    private Long arIdoGkey;
    /**
     * Get the value of arIdoGkey.
     *
     * @return the value of arIdoGkey
     */
    public Long getArIdoGkey() {
        // The archive row's own key. It is what equals, hashCode and getPrimaryKey use.
        return this.arIdoGkey;
    }

    /**
     * Set the value of arIdoGkey.
     *
     * @param aArIdoGkey Value to assign to this.arIdoGkey
     */
    public void setArIdoGkey(final Long aArIdoGkey) {
        this.arIdoGkey = aArIdoGkey;
    }

    /* Original Gkey Property */
    private Long arIdoOriginalGkey;
    /**
     * Get the value of arIdoOriginalGkey.
     *
     * @return the value of arIdoOriginalGkey
     */
    public Long getArIdoOriginalGkey() {
        // Gkey of the order this row was archived from. findbyOriginalGkey and
        // existArchiveImportDeliveryOrder look up archives by this value.
        return this.arIdoOriginalGkey;
    }

    /**
     * Set the value of arIdoOriginalGkey.
     *
     * @param aId Value to assign to this.arIdoOriginalGkey
     */
    public void setArIdoOriginalGkey(final Long aId) {
        this.arIdoOriginalGkey = aId;
    }

    /**
     * Plain copied id. It plays no part in equality.
     */
    private String arIdoId;
    /**
     * Get the value of arIdoId.
     *
     * @return the value of arIdoId
     */
    public String getArIdoId() {
        return this.arIdoId;
    }

    /**
     * Set the value of arIdoId.
     *
     * @param aArIdoId Value to assign to this.arIdoId
     */
    public void setArIdoId(final String aArIdoId) {
        this.arIdoId = aArIdoId;
    }

    /* Issue Date Property */
    private Date arIdoIssueDate;
    /**
     * Get the value of arIdoIssueDate.
     *
     * @return the value of arIdoIssueDate
     */
    public Date getArIdoIssueDate() {
        return this.arIdoIssueDate;
    }

    /**
     * Set the value of arIdoIssueDate.
     *
     * @param aArIdoIssueDate Value to assign to this.arIdoIssueDate
     */
    public void setArIdoIssueDate(final Date aArIdoIssueDate) {
        this.arIdoIssueDate = aArIdoIssueDate;
    }

    /* Expiry Date Property */
    private Date arIdoExpiryDate;
    /**
     * Get the value of arIdoExpiryDate.
     *
     * @return the value of arIdoExpiryDate
     */
    public Date getArIdoExpiryDate() {
        return this.arIdoExpiryDate;
    }

    /**
     * Set the value of arIdoExpiryDate.
     *
     * @param aArIdoExpiryDate Value to assign to this.arIdoExpiryDate
     */
    public void setArIdoExpiryDate(final Date aArIdoExpiryDate) {
        this.arIdoExpiryDate = aArIdoExpiryDate;
    }

    /* Archive Date Property */
    private Date arIdoArchiveDate;
    /**
     * Get the value of arIdoArchiveDate.
     *
     * @return the value of arIdoArchiveDate
     */
    public Date getArIdoArchiveDate() {
        // Set to the current time by onArchive.
        return this.arIdoArchiveDate;
    }

    /**
     * Set the value of arIdoArchiveDate.
     *
     * @param aArIdoArchiveDate Value to assign to this.arIdoArchiveDate
     */
    public void setArIdoArchiveDate(final Date aArIdoArchiveDate) {
        this.arIdoArchiveDate = aArIdoArchiveDate;
    }

    /* Is Doc Provided Property */
    private Boolean arIdoIsDocProvided;
    /**
     * Get the value of arIdoIsDocProvided.
     *
     * @return the value of arIdoIsDocProvided
     */
    public Boolean getArIdoIsDocProvided() {
        return this.arIdoIsDocProvided;
    }

    /**
     * Set the value of arIdoIsDocProvided.
     *
     * @param aArIdoIsDocProvided Value to assign to this.arIdoIsDocProvided
     */
    public void setArIdoIsDocProvided(final Boolean aArIdoIsDocProvided) {
        this.arIdoIsDocProvided = aArIdoIsDocProvided;
    }

    /* Time Doc Provided Property */
    private Date arIdoDocProvidedDate;
    /**
     * Get the value of arIdoDocProvidedDate.
     *
     * @return the value of arIdoDocProvidedDate
     */
    public Date getArIdoDocProvidedDate() {
        return this.arIdoDocProvidedDate;
    }

    /**
     * Set the value of arIdoDocProvidedDate.
     *
     * @param aArIdoDocProvidedDate Value to assign to this.arIdoDocProvidedDate
     */
    public void setArIdoDocProvidedDate(final Date aArIdoDocProvidedDate) {
        this.arIdoDocProvidedDate = aArIdoDocProvidedDate;
    }

    /* Operator Who Provides Doc Property */
    private String arIdoDocProvidedBy;
    /**
     * Get the value of arIdoDocProvidedBy.
     *
     * @return the value of arIdoDocProvidedBy
     */
    public String getArIdoDocProvidedBy() {
        return this.arIdoDocProvidedBy;
    }

    /**
     * Set the value of arIdoDocProvidedBy.
     *
     * @param aArIdoDocProvidedBy Value to assign to this.arIdoDocProvidedBy
     */
    public void setArIdoDocProvidedBy(final String aArIdoDocProvidedBy) {
        this.arIdoDocProvidedBy = aArIdoDocProvidedBy;
    }

    /*Ignore Damages Property */
    private Boolean arIdoIgnoreDamages;
    /**
     * Get the value of arIdoIgnoreDamages.
     *
     * @return the value of arIdoIgnoreDamages
     */
    public Boolean getArIdoIgnoreDamages() {
        return this.arIdoIgnoreDamages;
    }

    /**
     * Set the value of arIdoIgnoreDamages.
     *
     * @param aArIdoIgnoreDamages Value to assign to this.arIdoIgnoreDamages
     */
    public void setArIdoIgnoreDamages(final Boolean aArIdoIgnoreDamages) {
        this.arIdoIgnoreDamages = aArIdoIgnoreDamages;
    }

    /* Line Property */
    private String arIdoLineId;
    /**
     * Get the value of arIdoLineId.
     *
     * @return the value of arIdoLineId
     */
    public String getArIdoLineId() {
        // Holds only the business unit id. ArchiveImportDeliveryOrder.setArIdoLine fills it from a
        // ScopedBizUnit.
        return this.arIdoLineId;
    }

    /**
     * Set the value of arIdoLineId.
     *
     * @param aArIdoLineId Value to assign to this.arIdoLineId
     */
    public void setArIdoLineId(final String aArIdoLineId) {
        this.arIdoLineId = aArIdoLineId;
    }

    /* Ib Cv Property */
    private Long arIdoIbCvGkey;
    /**
     * Get the value of arIdoIbCvGkey.
     *
     * @return the value of arIdoIbCvGkey
     */
    public Long getArIdoIbCvGkey() {
        // Carrier visit gkey stored as a plain number, not as a link to the visit.
        return this.arIdoIbCvGkey;
    }

    /**
     * Set the value of arIdoIbCvGkey.
     *
     * @param aArIdoIbCvGkey Value to assign to this.arIdoIbCvGkey
     */
    public void setArIdoIbCvGkey(final Long aArIdoIbCvGkey) {
        this.arIdoIbCvGkey = aArIdoIbCvGkey;
    }

    /**
     * Stored alongside arIdoIbCvGkey. ArchiveImportDeliveryOrder.setArIdoIbCv sets both from one
     * visit.
     */
    private String arIdoIbCvId;

    /**
     * Get the value of arIdoIbCvId.
     *
     * @return the value of arIdoIbCvId
     */
    public String getArIdoIbCvId() {
        return this.arIdoIbCvId;
    }

    /**
     * Set the value of arIdoIbCvId.
     *
     * @param aArIdoIbCvId Value to assign to this.arIdoIbCvId
     */
    public void setArIdoIbCvId(final String aArIdoIbCvId) {
        this.arIdoIbCvId = aArIdoIbCvId;
    }

    /* OB Carrier Operator Property */
    private String arIdoObCarrierOperatorId;
    /**
     * Get the value of arIdoObCarrierOperatorId.
     *
     * @return the value of arIdoObCarrierOperatorId
     */
    public String getArIdoObCarrierOperatorId() {
        return this.arIdoObCarrierOperatorId;
    }

    /**
     * Set the value of arIdoObCarrierOperatorId.
     *
     * @param aArIdoObCarrierOperatorId Value to assign to this.arIdoObCarrierOperatorId
     */
    public void setArIdoObCarrierOperatorId(final String aArIdoObCarrierOperatorId) {
        this.arIdoObCarrierOperatorId = aArIdoObCarrierOperatorId;
    }

    /* Return to Location Property */
    private String arIdoReturnToLocation;
    /**
     * Get the value of arIdoReturnToLocation.
     *
     * @return the value of arIdoReturnToLocation
     */
    public String getArIdoReturnToLocation() {
        return this.arIdoReturnToLocation;
    }

    /**
     * Set the value of arIdoReturnToLocation.
     *
     * @param aArIdoReturnToLocation Value to assign to this.arIdoReturnToLocation
     */
    public void setArIdoReturnToLocation(final String aArIdoReturnToLocation) {
        this.arIdoReturnToLocation = aArIdoReturnToLocation;
    }


    /* Flex String 1 Property */
    private String arIdoFlexString01;
    /**
     * Get the value of arIdoFlexString01.
     *
     * @return the value of arIdoFlexString01
     */
    public String getArIdoFlexString01() {
        // Flex strings 01 to 10 hold the copied values. After onArchive, each non-null value
        // carries its field label as a prefix.
        return this.arIdoFlexString01;
    }

    /**
     * Set the value of arIdoFlexString01.
     *
     * @param aArIdoFlexString01 Value to assign to this.arIdoFlexString01
     */
    public void setArIdoFlexString01(final String aArIdoFlexString01) {
        this.arIdoFlexString01 = aArIdoFlexString01;
    }

    /* Flex String 2 Property */
    private String arIdoFlexString02;
    /**
     * Get the value of arIdoFlexString02.
     *
     * @return the value of arIdoFlexString02
     */
    public String getArIdoFlexString02() {
        return this.arIdoFlexString02;
    }

    /**
     * Set the value of arIdoFlexString02.
     *
     * @param aArIdoFlexString02 Value to assign to this.arIdoFlexString02
     */
    public void setArIdoFlexString02(final String aArIdoFlexString02) {
        this.arIdoFlexString02 = aArIdoFlexString02;
    }

    /* Flex String 3 Property */
    private String arIdoFlexString03;
    /**
     * Get the value of arIdoFlexString03.
     *
     * @return the value of arIdoFlexString03
     */
    public String getArIdoFlexString03() {
        return this.arIdoFlexString03;
    }

    /**
     * Set the value of arIdoFlexString03.
     *
     * @param arIdoFlexString03 Value to assign to this.arIdoFlexString03
     */
    public void setArIdoFlexString03(final String arIdoFlexString03) {
        this.arIdoFlexString03 = arIdoFlexString03;
    }

    /* Flex String 4 Property */
    private String arIdoFlexString04;
    /**
     * Get the value of arIdoFlexString04.
     *
     * @return the value of arIdoFlexString04
     */
    public String getArIdoFlexString04() {
        return this.arIdoFlexString04;
    }

    /**
     * Set the value of arIdoFlexString04.
     *
     * @param arIdoFlexString04 Value to assign to this.arIdoFlexString04
     */
    public void setArIdoFlexString04(final String arIdoFlexString04) {
        this.arIdoFlexString04 = arIdoFlexString04;
    }

    /* Flex String 5 Property */
    private String arIdoFlexString05;
    /**
     * Get the value of arIdoFlexString05.
     *
     * @return the value of arIdoFlexString05
     */
    public String getArIdoFlexString05() {
        return this.arIdoFlexString05;
    }

    /**
     * Set the value of arIdoFlexString05.
     *
     * @param arIdoFlexString05 Value to assign to this.arIdoFlexString05
     */
    public void setArIdoFlexString05(final String arIdoFlexString05) {
        this.arIdoFlexString05 = arIdoFlexString05;
    }

    /* Flex String 6 Property */
    private String arIdoFlexString06;
    /**
     * Get the value of arIdoFlexString06.
     *
     * @return the value of arIdoFlexString06
     */
    public String getArIdoFlexString06() {
        return this.arIdoFlexString06;
    }

    /**
     * Set the value of arIdoFlexString06.
     *
     * @param arIdoFlexString06 Value to assign to this.arIdoFlexString06
     */
    public void setArIdoFlexString06(final String arIdoFlexString06) {
        this.arIdoFlexString06 = arIdoFlexString06;
    }

    /* Flex String 7 Property */
    private String arIdoFlexString07;
    /**
     * Get the value of arIdoFlexString07.
     *
     * @return the value of arIdoFlexString07
     */
    public String getArIdoFlexString07() {
        return this.arIdoFlexString07;
    }

    /**
     * Set the value of arIdoFlexString07.
     *
     * @param arIdoFlexString07 Value to assign to this.arIdoFlexString07
     */
    public void setArIdoFlexString07(final String arIdoFlexString07) {
        this.arIdoFlexString07 = arIdoFlexString07;
    }

    /* Flex String 8 Property */
    private String arIdoFlexString08;
    /**
     * Get the value of arIdoFlexString08.
     *
     * @return the value of arIdoFlexString08
     */
    public String getArIdoFlexString08() {
        return this.arIdoFlexString08;
    }

    /**
     * Set the value of arIdoFlexString08.
     *
     * @param arIdoFlexString08 Value to assign to this.arIdoFlexString08
     */
    public void setArIdoFlexString08(final String arIdoFlexString08) {
        this.arIdoFlexString08 = arIdoFlexString08;
    }

    /* Flex String 9 Property */
    private String arIdoFlexString09;
    /**
     * Get the value of arIdoFlexString09.
     *
     * @return the value of arIdoFlexString09
     */
    public String getArIdoFlexString09() {
        return this.arIdoFlexString09;
    }

    /**
     * Set the value of arIdoFlexString09.
     *
     * @param arIdoFlexString09 Value to assign to this.arIdoFlexString09
     */
    public void setArIdoFlexString09(final String arIdoFlexString09) {
        this.arIdoFlexString09 = arIdoFlexString09;
    }

    /* Flex String 10 Property */
    private String arIdoFlexString10;
    /**
     * Get the value of arIdoFlexString10.
     *
     * @return the value of arIdoFlexString10
     */
    public String getArIdoFlexString10() {
        return this.arIdoFlexString10;
    }

    /**
     * Set the value of arIdoFlexString10.
     *
     * @param arIdoFlexString10 Value to assign to this.arIdoFlexString10
     */
    public void setArIdoFlexString10(final String arIdoFlexString10) {
        this.arIdoFlexString10 = arIdoFlexString10;
    }

    /* Flex Date1 Property */
    private String arIdoFlexDate01Str;
    /**
     * Get the value of arIdoFlexDate01Str.
     *
     * @return the value of arIdoFlexDate01Str
     */
    public String getArIdoFlexDate01Str() {
        // Flex dates are kept as strings. The Date setter in ArchiveImportDeliveryOrder writes
        // epoch milliseconds, so a date 1000 ms after the epoch becomes "1000", and onArchive then
        // prepends the IDO_FLEX_DATE01 label to that text.
        return this.arIdoFlexDate01Str;
    }

    /**
     * Set the value of arIdoFlexDate01Str.
     *
     * @param arIdoFlexDate01Str Value to assign to this.arIdoFlexDate01Str
     */
    public void setArIdoFlexDate01Str(final String arIdoFlexDate01Str) {
        this.arIdoFlexDate01Str = arIdoFlexDate01Str;
    }

    /* Flex Date2 Property */
    private String arIdoFlexDate02Str;
    /**
     * Get the value of arIdoFlexDate02Str.
     *
     * @return the value of arIdoFlexDate02Str
     */
    public String getArIdoFlexDate02Str() {
        return this.arIdoFlexDate02Str;
    }

    /**
     * Set the value of arIdoFlexDate02Str.
     *
     * @param arIdoFlexDate02Str Value to assign to this.arIdoFlexDate02Str
     */
    public void setArIdoFlexDate02Str(final String arIdoFlexDate02Str) {
        this.arIdoFlexDate02Str = arIdoFlexDate02Str;
    }

    /* Created Property */
    private Date arIdoCreated;
    /**
     * Get the value of arIdoCreated.
     *
     * @return the value of arIdoCreated
     */
    public Date getArIdoCreated() {
        // Audit fields are copied as plain values: creator and changer are strings, not user
        // references.
        return this.arIdoCreated;
    }

    /**
     * Set the value of arIdoCreated.
     *
     * @param aArIdoCreated Value to assign to this.arIdoCreated
     */
    public void setArIdoCreated(final Date aArIdoCreated) {
        this.arIdoCreated = aArIdoCreated;
    }

    /* Created By Property */
    private String arIdoCreator;
    /**
     * Get the value of arIdoCreator.
     *
     * @return the value of arIdoCreator
     */
    public String getArIdoCreator() {
        return this.arIdoCreator;
    }

    /**
     * Set the value of arIdoCreator.
     *
     * @param aArIdoCreator Value to assign to this.arIdoCreator
     */
    public void setArIdoCreator(final String aArIdoCreator) {
        this.arIdoCreator = aArIdoCreator;
    }

    /* Changed Property */
    private Date arIdoChanged;
    /**
     * Get the value of arIdoChanged.
     *
     * @return the value of arIdoChanged
     */
    public Date getArIdoChanged() {
        return this.arIdoChanged;
    }

    /**
     * Set the value of arIdoChanged.
     *
     * @param aArIdoChanged Value to assign to this.arIdoChanged
     */
    public void setArIdoChanged(final Date aArIdoChanged) {
        this.arIdoChanged = aArIdoChanged;
    }

    /* Changed by  Property */
    private String arIdoChanger;

    /**
     * Get the value of arIdoChanger.
     *
     * @return the value of arIdoChanger
     */
    public String getArIdoChanger() {
        return this.arIdoChanger;
    }

    /**
     * Set the value of arIdoChanger.
     *
     * @param aArIdoChanger Value to assign to this.arIdoChanger
     */
    public void setArIdoChanger(final String aArIdoChanger) {
        this.arIdoChanger = aArIdoChanger;
    }

    /* Complex Property */
    private Complex arIdoComplex;
    /**
     * Get the value of arIdoComplex.
     *
     * @return the value of arIdoComplex
     */
    public Complex getArIdoComplex() {
        // Unlike the line and the carrier visit, the complex is held as an entity reference rather
        // than an id.
        return this.arIdoComplex;
    }

    /**
     * Set the value of arIdoComplex.
     *
     * @param aArIdoComplex Value to assign to this.arIdoComplex
     */
    public void setArIdoComplex(final Complex aArIdoComplex) {
        this.arIdoComplex = aArIdoComplex;
    }

}
