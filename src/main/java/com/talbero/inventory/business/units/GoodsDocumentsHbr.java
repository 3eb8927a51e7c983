package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Business entity for Goods Documents. It represents proper Documents in customs and their information.
 *
 */
public abstract class GoodsDocumentsHbr extends HibernatingEntity implements Serializable {

// INSTANCE FIELDS

    private Long gdsdocGkey;
    private String gdsdocId;
    private String gdsdocType;
    /**
     * Null means no count was given, and validateChanges then skips its checks. Otherwise the
     * count must be from 0 up to the configured number of documents.
     */
    private Long gdsdocNumberOfDocuments;
    private String gdsdocDesc1;
    private String gdsdocDesc2;
    private String gdsdocCategory;
    private String gdsdocStampcode;
    private java.util.Date gdsdocValidationDate;
    private String gdsdocValidationOffice;
    private String gdsdocRemarks;
    /**
     * The owning declaration. GoodsDocuments allows this to be null in its event hooks and in
     * validation.
     */
    private GoodsDeclaration gdsdocGoodsDeclaration;

// CONSTRUCTOR

    /**
     * No-argument constructor.
     */
    public GoodsDocumentsHbr() {
    }

    /**
     * The gkey alone is the identity, and equals and hashCode depend on it.
     */
    @Override
    public java.io.Serializable getPrimaryKey() {
        return getGdsdocGkey();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An instance without a gkey equals only itself.
        Object id = getGdsdocGkey();
        if (id == null) {
            return false;
        }

        // Any GoodsDocumentsHbr subtype with the same gkey counts as equal.
        if (!(other instanceof GoodsDocumentsHbr)) {
            return false;
        }
        GoodsDocumentsHbr that = (GoodsDocumentsHbr) other;
        return id.equals(that.getGdsdocGkey());
    }

    @Override
    public int hashCode() {
        Object id = getGdsdocGkey();
        // Instances without a gkey hash by identity, so the hash changes once a gkey is set. An
        // instance put into a hash set before then stays filed under its old hash.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
	 * Return a Long value.
	 */
    public Long getGdsdocGkey() {
        return this.gdsdocGkey;
    }

    /**
	 * Set a Long value.
	 */
    protected void setGdsdocGkey(Long gdsdocGkey) {
        // Setters are protected, so only subclasses and classes in this package can change these
        // fields.
        this.gdsdocGkey = gdsdocGkey;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocId() {
        return this.gdsdocId;
    }

    /**
	 * Set a String value.
	 */
    protected void setGdsdocId(String gdsdocId) {
        this.gdsdocId = gdsdocId;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocType() {
        return this.gdsdocType;
    }

    /**
	 * Set a String value.
	 */
    protected void setGdsdocType(String gdsdocType) {
        this.gdsdocType = gdsdocType;
    }

    /**
	 * Return a Long value.
	 */
    public Long getGdsdocNumberOfDocuments() {
        return this.gdsdocNumberOfDocuments;
    }

    /**
	 * Set a Long value.
	 */
    protected void setGdsdocNumberOfDocuments(Long gdsdocNumberOfDocuments) {
        this.gdsdocNumberOfDocuments = gdsdocNumberOfDocuments;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocDesc1() {
        return this.gdsdocDesc1;
    }

    /**
	 * Set a String value.
	 */
    protected void setGdsdocDesc1(String gdsdocDesc1) {
        this.gdsdocDesc1 = gdsdocDesc1;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocDesc2() {
        return this.gdsdocDesc2;
    }

    /**
	 * Set a String value.
	 */
    protected void setGdsdocDesc2(String gdsdocDesc2) {
        this.gdsdocDesc2 = gdsdocDesc2;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocCategory() {
        return this.gdsdocCategory;
    }

    /**
	 * Set a String value.
	 */
    protected void setGdsdocCategory(String gdsdocCategory) {
        this.gdsdocCategory = gdsdocCategory;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocStampcode() {
        return this.gdsdocStampcode;
    }

    /**
	 * Set a String value.
	 */
    protected void setGdsdocStampcode(String gdsdocStampcode) {
        this.gdsdocStampcode = gdsdocStampcode;
    }

    /**
	 * Return a java.util.Date value.
	 */
    public java.util.Date getGdsdocValidationDate() {
        return this.gdsdocValidationDate;
    }

    /**
	 * Set a java.util.Date value.
	 */
    protected void setGdsdocValidationDate(java.util.Date gdsdocValidationDate) {
        this.gdsdocValidationDate = gdsdocValidationDate;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocValidationOffice() {
        return this.gdsdocValidationOffice;
    }

    /**
	 * Set a String value.
	 */
    protected void setGdsdocValidationOffice(String gdsdocValidationOffice) {
        this.gdsdocValidationOffice = gdsdocValidationOffice;
    }

    /**
	 * Return a String value.
	 */
    public String getGdsdocRemarks() {
        return this.gdsdocRemarks;
    }

    /**
     * Set a String value.
     */
    protected void setGdsdocRemarks(String gdsdocRemarks) {
        this.gdsdocRemarks = gdsdocRemarks;
    }

    /**
     * Return a GoodsDeclaration value.
     */
    public GoodsDeclaration getGdsdocGoodsDeclaration() {
        return this.gdsdocGoodsDeclaration;
    }

    /**
     * Set GoodsDeclaration.
     */
    protected void setGdsdocGoodsDeclaration(GoodsDeclaration gdsdocGoodsDeclaration) {
        this.gdsdocGoodsDeclaration = gdsdocGoodsDeclaration;
    }

}
