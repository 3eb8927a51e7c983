/*
 * Base persistent state for an archived goods declaration: the key, archive date, sequence,
 * description, quantity fields, a parent link to ArchiveGoodsBase and a raw set of archived
 * documents. Identity works as in the goods base class: getPrimaryKey, equals and hashCode all use
 * arGdsdeclGkey, and a record without a key is equal only to itself.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@SuppressWarnings("serial")
public abstract class ArchiveGoodsDeclarationHbr extends HibernatingEntity implements Serializable {

    /**
     * {@inheritDoc}
     */
    public Serializable getPrimaryKey() {
        // Null until a key is assigned.
        return getArGdsdeclGkey();
    }

    // --------------------------------------------------------------------------
    // Equals, Hashcode methods                                                                          //
    // --------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        Object id = getArGdsdeclGkey();
        // Without a key only the identity check above can succeed, so two unsaved declarations are
        // never equal.
        if (id == null) {
            return false;
        }

        if (!(other instanceof ArchiveGoodsDeclarationHbr)) {
            return false;
        }
        ArchiveGoodsDeclarationHbr that = (ArchiveGoodsDeclarationHbr) other;
        // Any ArchiveGoodsDeclarationHbr subtype with the same key is equal, whatever its other
        // fields hold.
        return (id).equals(that.getArGdsdeclGkey());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        Object id = getArGdsdeclGkey();
        // The identity hash stands in while the key is null, so the value changes when the key is
        // set; a declaration added to a hash-based set before then hashes differently afterwards.
        return (id == null ? System.identityHashCode(this) : id.hashCode());
    }

    // --------------------------------------------------------------------------
    // Data members                                                                          //
    // --------------------------------------------------------------------------

    /**
     * The entity key.
     */
    private Long arGdsdeclGkey;

    /**
     *  Date when a purge happens.
     */
    private Date arGdsdeclArchiveDate;
    /**
     * Not read by equals, hashCode or getPrimaryKey.
     */
    private Long arGdsdeclOriginalGkey;
    private Long arGdsdeclSeq;
    private String arGdsdeclDescription;
    private Long arGdsdeclQuantity;
    private String arGdsdeclQuantityType;
    /**
     * Set by ArchiveGoodsBase.setArGdsDeclaration on each clone so the child points at the record
     * whose set holds it.
     */
    private ArchiveGoodsBase arGdsdeclArchiveGoods;
    /**
     * Archived goods documents
     */
    private Set arGdsdeclArDocuments;

    // --------------------------------------------------------------------------
    // Accessors and Mutators
    // --------------------------------------------------------------------------

    public Long getArGdsdeclGkey() {
        return arGdsdeclGkey;
    }

    public void setArGdsdeclGkey(Long arGdsdeclGkey) {
        this.arGdsdeclGkey = arGdsdeclGkey;
    }

    public Date getArGdsdeclArchiveDate() {
        return arGdsdeclArchiveDate;
    }

    public void setArGdsdeclArchiveDate(Date arGdsdeclArchiveDate) {
        // ArchiveGoodsDeclaration.onArchive sets this to the current time.
        this.arGdsdeclArchiveDate = arGdsdeclArchiveDate;
    }

    public Long getArGdsdeclOriginalGkey() {
        return arGdsdeclOriginalGkey;
    }

    public void setArGdsdeclOriginalGkey(Long arGdsdeclOriginalGkey) {
        this.arGdsdeclOriginalGkey = arGdsdeclOriginalGkey;
    }

    public Long getArGdsdeclSeq() {
        return arGdsdeclSeq;
    }

    public void setArGdsdeclSeq(Long arGdsdeclSeq) {
        this.arGdsdeclSeq = arGdsdeclSeq;
    }

    public String getArGdsdeclDescription() {
        return arGdsdeclDescription;
    }

    public void setArGdsdeclDescription(String arGdsdeclDescription) {
        this.arGdsdeclDescription = arGdsdeclDescription;
    }

    public Long getArGdsdeclQuantity() {
        return arGdsdeclQuantity;
    }

    public void setArGdsdeclQuantity(Long arGdsdeclQuantity) {
        this.arGdsdeclQuantity = arGdsdeclQuantity;
    }

    public String getArGdsdeclQuantityType() {
        return arGdsdeclQuantityType;
    }

    public void setArGdsdeclQuantityType(String arGdsdeclQuantityType) {
        this.arGdsdeclQuantityType = arGdsdeclQuantityType;
    }

    public ArchiveGoodsBase getArGdsdeclArchiveGoods() {
        return arGdsdeclArchiveGoods;
    }

    public void setArGdsdeclArchiveGoods(ArchiveGoodsBase arGdsdeclArchiveGoods) {
        this.arGdsdeclArchiveGoods = arGdsdeclArchiveGoods;
    }

    /**
     * @return returns arGdsdeclArDocuments
     */
    public Set getArGdsdeclArDocuments() {
        return arGdsdeclArDocuments;
    }

    /**
     * @param arGdsDocuments sets arGdsdeclArDocuments
     */
    public void setArGdsdeclArDocuments(Set arGdsDocuments) {
        // Stores the reference directly; element conversion happens only in
        // ArchiveGoodsDeclaration.setArGdsdeclDocuments.
        this.arGdsdeclArDocuments = arGdsDocuments;
    }

}
