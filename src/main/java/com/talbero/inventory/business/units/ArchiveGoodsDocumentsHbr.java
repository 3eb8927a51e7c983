/*
 * Base persistent state for an archived goods document: the key, archive date, identifying and
 * descriptive strings, validation details and a link to the owning ArchiveGoodsDeclaration.
 * getPrimaryKey, equals and hashCode use arGdsdocGkey alone, by the same rules as the goods and
 * declaration base classes. A document without a key is therefore equal only to itself and hashes
 * by identity until a key is assigned.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public abstract class ArchiveGoodsDocumentsHbr extends HibernatingEntity implements Serializable {

    /**
     * {@inheritDoc}
     */
    public Serializable getPrimaryKey() {
        // Returns null until a key is assigned, like the other archive entities.
        return getArGdsdocGkey();
    }

    // --------------------------------------------------------------------------
    // Equals, Hashcode methods
    // --------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        Object id = getArGdsdocGkey();
        if (id == null) {
            // A keyless document reaches here only when it is not the same object, so it is never
            // equal to another instance.
            return false;
        }

        // The instanceof test admits every subclass; equality then rests on the key alone, so two
        // documents keyed 7L with different remarks are equal.
        if (!(other instanceof ArchiveGoodsDocumentsHbr)) {
            return false;
        }
        ArchiveGoodsDocumentsHbr that = (ArchiveGoodsDocumentsHbr) other;
        return id.equals(that.getArGdsdocGkey());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        Object id = getArGdsdocGkey();
        // While the key is null the identity hash is used, so the result changes when the key is
        // assigned; documents added to hash-based sets before then may not be found again.
        return (id == null ? System.identityHashCode(this) : id.hashCode());
    }

    // --------------------------------------------------------------------------
    // Data members                                                                          //
    // --------------------------------------------------------------------------

    private Long arGdsdocGkey;

    /**
     * Not read by equals, hashCode or getPrimaryKey.
     */
    private Long arGdsdocOriginalGkey;
    /**
     *  Date when a purge happens.
     */
    private Date arGdsdocArchiveDate;

    private String arGdsdocId;

    private String arGdsdocType;

    /**
     * Number of documents
     */
    private Long arGdsdocNumberOfDocuments;

    private String arGdsdocDesc1;

    private String arGdsdocDesc2;

    private String arGdsdocCategory;

    private String arGdsdocStampcode;

    private Date arGdsdocValidationDate;

    private String arGdsdocValidationOffice;

    private String arGdsdocRemarks;

    /**
     * Set on each clone by ArchiveGoodsDeclaration.setArGdsdeclDocuments so the document points at
     * the declaration whose set holds it.
     */
    private ArchiveGoodsDeclaration arGdsdocGoodsDeclaration;

    // --------------------------------------------------------------------------
    // Accessors and Mutators                                                                          //
    // --------------------------------------------------------------------------

    public Long getArGdsdocGkey() {
        return arGdsdocGkey;
    }

    public void setArGdsdocGkey(Long arGdsdocGkey) {
        this.arGdsdocGkey = arGdsdocGkey;
    }

    public Long getArGdsdocOriginalGkey() {
        return arGdsdocOriginalGkey;
    }

    public void setArGdsdocOriginalGkey(Long arGdsdocOriginalGkey) {
        this.arGdsdocOriginalGkey = arGdsdocOriginalGkey;
    }

    public Date getArGdsdocArchiveDate() {
        return arGdsdocArchiveDate;
    }

    public void setArGdsdocArchiveDate(Date arGdsdocArchiveDate) {
        this.arGdsdocArchiveDate = arGdsdocArchiveDate;
    }

    public String getArGdsdocId() {
        return arGdsdocId;
    }

    public void setArGdsdocId(String arGdsdocId) {
        this.arGdsdocId = arGdsdocId;
    }

    public String getArGdsdocType() {
        return arGdsdocType;
    }

    public void setArGdsdocType(String arGdsdocType) {
        this.arGdsdocType = arGdsdocType;
    }

    public Long getArGdsdocNumberOfDocuments() {
        return arGdsdocNumberOfDocuments;
    }

    public void setArGdsdocNumberOfDocuments(Long arGdsdocNumberOfDocuments) {
        this.arGdsdocNumberOfDocuments = arGdsdocNumberOfDocuments;
    }

    public String getArGdsdocDesc1() {
        return arGdsdocDesc1;
    }

    public void setArGdsdocDesc1(String arGdsdocDesc1) {
        this.arGdsdocDesc1 = arGdsdocDesc1;
    }

    public String getArGdsdocDesc2() {
        return arGdsdocDesc2;
    }

    public void setArGdsdocDesc2(String arGdsdocDesc2) {
        this.arGdsdocDesc2 = arGdsdocDesc2;
    }

    public String getArGdsdocCategory() {
        return arGdsdocCategory;
    }

    public void setArGdsdocCategory(String arGdsdocCategory) {
        this.arGdsdocCategory = arGdsdocCategory;
    }

    public String getArGdsdocStampcode() {
        return arGdsdocStampcode;
    }

    public void setArGdsdocStampcode(String arGdsdocStampcode) {
        this.arGdsdocStampcode = arGdsdocStampcode;
    }

    public Date getArGdsdocValidationDate() {
        return arGdsdocValidationDate;
    }

    public void setArGdsdocValidationDate(Date arGdsdocValidationDate) {
        this.arGdsdocValidationDate = arGdsdocValidationDate;
    }

    public String getArGdsdocValidationOffice() {
        return arGdsdocValidationOffice;
    }

    public void setArGdsdocValidationOffice(String arGdsdocValidationOffice) {
        this.arGdsdocValidationOffice = arGdsdocValidationOffice;
    }

    public String getArGdsdocRemarks() {
        return arGdsdocRemarks;
    }

    public void setArGdsdocRemarks(String arGdsdocRemarks) {
        this.arGdsdocRemarks = arGdsdocRemarks;
    }

    /**
     * @return returns arGdsdocGoodsDeclaration
     */
    public ArchiveGoodsDeclaration getArGdsdocGoodsDeclaration() {
        return arGdsdocGoodsDeclaration;
    }

    /**
     * @param arGdsdocGoodsDeclaration sets arGdsdocGoodsDeclaration
     */
    public void setArGdsdocGoodsDeclaration(ArchiveGoodsDeclaration arGdsdocGoodsDeclaration) {
        // Stores the reference as given; the purge path in
        // ArchiveGoodsDeclaration.setArGdsdeclDocuments calls it with that declaration for each
        // cloned document.
        this.arGdsdocGoodsDeclaration = arGdsdocGoodsDeclaration;
    }
}
