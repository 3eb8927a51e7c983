/*
 * Base persistent state for an archived goods record: plain fields with getters and setters, with
 * identity taken from arGdsGkey. getPrimaryKey, equals and hashCode all read the key through
 * getArGdsGkey, so an instance without a key behaves as a distinct object until one is set. The
 * subclass ArchiveGoodsBase adds the conversion setters that fill the id, hazards and declaration
 * fields.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.imdg.ArchiveHazards;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@SuppressWarnings("serial")
public abstract class ArchiveGoodsBaseHbr extends HibernatingEntity implements Serializable {

    /**
     * {@inheritDoc}
     */
    public Serializable getPrimaryKey() {
        // Returns the same key that equals and hashCode use; it is null until a key has been
        // assigned.
        return getArGdsGkey();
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

        Object id = getArGdsGkey();
        // A record with no key equals only itself, through the identity check above, so two
        // unsaved records with identical field values are still unequal.
        if (id == null) {
            return false;
        }

        // Any subclass instance passes this check, and the comparison is by key alone: two records
        // whose keys are both 42L are equal even if every other field differs.
        if (!(other instanceof ArchiveGoodsBaseHbr)) {
            return false;
        }
        ArchiveGoodsBaseHbr that = (ArchiveGoodsBaseHbr) other;
        return id.equals(that.getArGdsGkey());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        Object id = getArGdsGkey();
        // Falls back to the identity hash while the key is null, so the hash changes once a key is
        // set; a record placed in a hash-based set before that may not be found afterwards.
        return (id == null ? System.identityHashCode(this) : id.hashCode());
    }

    // --------------------------------------------------------------------------
    // Data members
    // --------------------------------------------------------------------------

    private Long arGdsGkey;

    /**
     *  Date when a purge happens.
     */
    private Date arGdsArchiveDate;

    /**
     * Kept separate from arGdsGkey and not read by equals, hashCode or getPrimaryKey.
     */
    private Long arGdsOriginalGkey;

    private String arGdsObsoleteConsignee;

    private String arGdsObsoleteShipper;

    /**
     * Holds only the id taken from a ScopedBizUnit by ArchiveGoodsBase.setArGdsConsigneeBzu, not a
     * reference to the unit itself.
     */
    private String arGdsConsigneeBzuId;

    /**
     * Filled the same way from the shipper's ScopedBizUnit id.
     */
    private String arGdsShipperBzuId;

    /**
     * Filled from Commodity.getCmdyId by ArchiveGoodsBase.setArGdsCommodity.
     */
    private String arGdsCommodityId;

    private String arGdsOrigin;

    private String arGdsDestination;

    private Boolean arGdsIsHazardous;

    private String arGdsImdgTypes;

    private String arGdsThreeMainHazardUNNumbers;

    private String arGdsBlNbr;

    private Date arGdsHazardsUpdated;

    private ArchiveUnit arGdsUnit;
    
    /**
     * Hazards
     */
    private ArchiveHazards arGdsArchiveHazards;

    /**
     * Raw Set: in a purge job it holds the ArchiveGoodsDeclaration clones built by
     * ArchiveGoodsBase.setArGdsDeclaration, and otherwise whatever set was passed in.
     */
    private Set arGdsArDeclaration;

    private ReeferRqmnts arGdsReeferRqmnts;

    // --------------------------------------------------------------------------
    // Accessors and Mutators
    // --------------------------------------------------------------------------


    public Long getArGdsGkey() {
        return arGdsGkey;
    }

    public void setArGdsGkey(Long arGdsGkey) {
        this.arGdsGkey = arGdsGkey;
    }

    public Date getArGdsArchiveDate() {
        return arGdsArchiveDate;
    }

    public void setArGdsArchiveDate(Date arGdsArchiveDate) {
        // ArchiveGoodsBase.onArchive sets this to the current time.
        this.arGdsArchiveDate = arGdsArchiveDate;
    }

    public Long getArGdsOriginalGkey() {
        return arGdsOriginalGkey;
    }

    public void setArGdsOriginalGkey(Long arGdsOriginalGkey) {
        this.arGdsOriginalGkey = arGdsOriginalGkey;
    }

    public String getArGdsObsoleteConsignee() {
        return arGdsObsoleteConsignee;
    }

    public void setArGdsObsoleteConsignee(String arGdsObsoleteConsignee) {
        this.arGdsObsoleteConsignee = arGdsObsoleteConsignee;
    }

    public String getArGdsObsoleteShipper() {
        return arGdsObsoleteShipper;
    }

    public void setArGdsObsoleteShipper(String arGdsObsoleteShipper) {
        this.arGdsObsoleteShipper = arGdsObsoleteShipper;
    }

    public String getArGdsConsigneeBzuId() {
        return arGdsConsigneeBzuId;
    }

    public void setArGdsConsigneeBzuId(String arGdsConsigneeBzuId) {
        this.arGdsConsigneeBzuId = arGdsConsigneeBzuId;
    }

    public String getArGdsShipperBzuId() {
        return arGdsShipperBzuId;
    }

    public void setArGdsShipperBzuId(String arGdsShipperBzuId) {
        this.arGdsShipperBzuId = arGdsShipperBzuId;
    }

    public String getArGdsCommodityId() {
        return arGdsCommodityId;
    }

    public void setArGdsCommodityId(String arGdsCommodityId) {
        this.arGdsCommodityId = arGdsCommodityId;
    }

    public String getArGdsOrigin() {
        return arGdsOrigin;
    }

    public void setArGdsOrigin(String arGdsOrigin) {
        this.arGdsOrigin = arGdsOrigin;
    }

    public String getArGdsDestination() {
        return arGdsDestination;
    }

    public void setArGdsDestination(String arGdsDestination) {
        this.arGdsDestination = arGdsDestination;
    }

    public Boolean getArGdsIsHazardous() {
        return arGdsIsHazardous;
    }

    public void setArGdsIsHazardous(Boolean arGdsIsHazardous) {
        this.arGdsIsHazardous = arGdsIsHazardous;
    }

    public String getArGdsImdgTypes() {
        return arGdsImdgTypes;
    }

    public void setArGdsImdgTypes(String arGdsImdgTypes) {
        this.arGdsImdgTypes = arGdsImdgTypes;
    }

    public String getArGdsThreeMainHazardUNNumbers() {
        return arGdsThreeMainHazardUNNumbers;
    }

    public void setArGdsThreeMainHazardUNNumbers(String arGdsThreeMainHazardUNNumbers) {
        this.arGdsThreeMainHazardUNNumbers = arGdsThreeMainHazardUNNumbers;
    }

    public String getArGdsBlNbr() {
        return arGdsBlNbr;
    }

    public void setArGdsBlNbr(String arGdsBlNbr) {
        this.arGdsBlNbr = arGdsBlNbr;
    }

    public Date getArGdsHazardsUpdated() {
        return arGdsHazardsUpdated;
    }

    public void setArGdsHazardsUpdated(Date arGdsHazardsUpdated) {
        this.arGdsHazardsUpdated = arGdsHazardsUpdated;
    }

    public ArchiveUnit getArGdsUnit() {
        return arGdsUnit;
    }

    public void setArGdsUnit(ArchiveUnit arGdsUnit) {
        this.arGdsUnit = arGdsUnit;
    }

    /**
     * @return returns ArchiveHazards
     */
    public ArchiveHazards getArGdsArchiveHazards() {
        return arGdsArchiveHazards;
    }

    /**
     * @param archiveHazards sets ArchiveHazards
     */
    public void setArGdsArchiveHazards(ArchiveHazards archiveHazards) {
        // Stores the given reference, null included; the ArchiveGoodsBase.setArGdsHazards path
        // never passes null.
        this.arGdsArchiveHazards = archiveHazards;
    }

    /**
     * @return returns arGdsArDeclaration
     */
    public Set getArGdsArDeclaration() {
        return arGdsArDeclaration;
    }

    /**
     * @param arGdsArDeclaration sets arGdsArDeclaration
     */
    public void setArGdsArDeclaration(Set arGdsArDeclaration) {
        // Assigns the reference directly; unlike ArchiveGoodsBase.setArGdsDeclaration it neither
        // converts elements nor ignores null.
        this.arGdsArDeclaration = arGdsArDeclaration;
    }

    public ReeferRqmnts getArGdsReeferRqmnts() {
        return arGdsReeferRqmnts;
    }

    public void setArGdsReeferRqmnts(ReeferRqmnts arGdsReeferRqmnts) {
        this.arGdsReeferRqmnts = arGdsReeferRqmnts;
    }

}
