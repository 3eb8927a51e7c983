package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * This is a class used to represent archived hazard entities
 *
 */
public abstract class ArchiveHazardItemHbr extends HibernatingEntity implements Serializable {

    /**
     * PK definitions - synthetic key
     */
    private Long arHzrdiGkey;

    /**
     * Date on which the object was archived
     */
    private Date arHzrdiArchiveDate;

    /**
     * GKey of the object that was archived
     */
    private Long arHzrdiOriginalGkey;

    /**
     * Reference to the ImdgClass
     */
    private ImdgClass arHzrdiImdgClass;

    /**
     * Free text UN# - common for user and IMDG.
     */
    private String arHzrdiUNnum;

    /**
     * IMDG defined UN number type
     */
    private HazardsNumberTypeEnum arHzrdiNbrType;

    /**
     * Value indicating this limited quantity UN no.
     */
    private Boolean arHzrdiLtdQty;

    /**
     * Value indicating this limited quantity UN no. packaging.
     */
    private String arHzrdiPackageType;

    /**
     * Free text PPF Inhalant zone
     */
    private String arHzrdiInhalationZone;

    /**
     * IMDG code of the item
     */
    private ImdgClass arHzrdiImdgCode;

    /**
     * can be null, any IMDG code might include an explosive class
     */
    private String arHzrdiExplosiveClass;

    /**
     * Free text page number
     */
    private String arHzrdiPageNumber;

    /**
     * Flash point
     */
    private Double arHzrdiFlashPoint;

    /**
     * Free text tech name
     */
    private String arHzrdiTechName;

    /**
     * Free text proper name
     */
    private String arHzrdiProperName;

    /**
     * Free text EMS number
     */
    private String arHzrdiEMSNumber;

    /**
     * Free text ERG number
     */
    private String arHzrdiERGNumber;

    /**
     * Free text MFAG number
     */
    private String arHzrdiMFAG;

    /**
     * Packing group
     */
    private HazardPackingGroupEnum arHzrdiPackingGroup;

    /**
     * Uppercased value of the item's hazards identifier.
     */
    private String arHzrdiHazIdUpper;

    /**
     * Lowercased value of the item's hazards substance name.
     */
    private String arHzrdiSubstanceLower;

    /**
     * Weight
     */
    private Double arHzrdiWeight;

    /**
     * Freetext PPF Planner's reference
     */
    private String arHzrdiPlannerRef;

    /**
     * Freetext PPF Quantity
     */
    private Long arHzrdiQuantity;

    /**
     * Freetext PPF Method of movement
     */
    private String arHzrdiMoveMethod;

    /**
     * Optional Secondary IMO ref 1
     */
    private ImdgClass arHzrdiSecondaryIMO1;

    /**
     * Optional Secondary IMO ref 2
     */
    private ImdgClass arHzrdiSecondaryIMO2;

    /**
     * Free text PPF deck restrictions
     */
    private String arHzrdiDeckRestrictions;

    /**
     * PPF Marine pollutants
     */
    private Boolean arHzrdiMarinePollutants;

    /**
     * PolyCode DC/LG Ref - Free text
     */
    private String arHzrdiDcLgRef;

    /**
     * EmergencyTelephone - Free Text
     */
    private String arHzrdiEmergencyTelephone;

    /**
     * Additional notes - optional field
     */
    private String arHzrdiNotes;

    /**
     * Fire code as XML written by ArchiveHazardFireCodeXML.toXml; it can be read back with
     * ArchiveHazardFireCodeXML.fromXml.
     */
    private String arHzrdiFireCodeXML;

    /**
     * Optional Sequence
     */
    private Long arHzrdiSeq;

    /**
     * Parent link to the ArchiveHazards object
     */
    private ArchiveHazards arHzrdiHazards;

    /**
     * Gets the Primary Key
     */
    public Serializable getPrimaryKey() {
        // The synthetic gkey is null until one is assigned.
        return getArHzrdiGkey();
    }

//****************************************************************************************************
//   PRIMARY KEY "EQUALS" AND "HASHCODE" ARE DEFINED HERE - NORMALLY THEY WOULD NOT NEED TO BE      *
//****************************************************************************************************

    /**
     * Determines object equality according to this object's primary key value.
     *
     * @param other Object to compare to this.
     *
     * @return true if other is an instance of this class
     */
    public boolean equals(Object other) {
        // An item with no gkey is equal only to itself. Two unsaved items with the same content
        // are never equal.
        if (this == other) {
            return true;
        }
        final Object id = getArHzrdiGkey();
        if (id == null) {
            return false;
        } else if (!(other instanceof ArchiveHazardItemHbr)) {
            return false;
        }
        final ArchiveHazardItemHbr that = (ArchiveHazardItemHbr) other;
        return id.equals(that.getArHzrdiGkey());
    }

    /**
     * Returns object hash code according to this object's primary key value.
     *
     * @return object hash code representing this object.
     */
    public int hashCode() {
        // The hash switches from identity to the gkey once a gkey is set. An item placed in a
        // hash-based collection before then cannot be found after the gkey is assigned.
        final Object id = getArHzrdiGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Getter for property 'arHzrdiGkey'
     *
     * @return Value for property 'arHzrdiGkey'.
     */
    public Long getArHzrdiGkey() {
        return arHzrdiGkey;
    }

    /**
     * Setter for property 'arHzrdiGkey'.
     *
     * @param inValue Value to set for property 'arHzrdiGkey'.
     */
    public void setArHzrdiGkey(Long inValue) {
        // Changing the gkey changes both equals and hashCode.
        arHzrdiGkey = inValue;
    }

    /**
     * Getter for property 'arHzrdiArchiveDate'.
     *
     * @return Value for property 'arHzrdiArchiveDate'.
     */
    public Date getArHzrdiArchiveDate() {
        return arHzrdiArchiveDate;
    }

    /**
     * Setter for property 'arHzrdiArchiveDate'.
     *
     * @param inValue Value to set for property 'arHzrdiArchiveDate'.
     */
    public void setArHzrdiArchiveDate(Date inValue) {
        // onArchive in ArchiveHazardItem sets this to the current time.
        arHzrdiArchiveDate = inValue;
    }

    /**
     * Getter for property 'arHzrdiOriginalGkey'.
     *
     * @return Value for property 'arHzrdiOriginalGkey'.
     */
    public Long getArHzrdiOriginalGkey() {
        return arHzrdiOriginalGkey;
    }

    /**
     * Setter for property 'arHzrdiOriginalGkey'.
     *
     * @param inValue Value to set for property 'arHzrdiOriginalGkey'.
     */
    public void setArHzrdiOriginalGkey(Long inValue) {
        // Holds the gkey of the source item this archive row was copied from. It is distinct from
        // this row's own gkey.
        arHzrdiOriginalGkey = inValue;
    }

    /**
     * Getter for property 'arHzrdiImdgClass'.
     *
     * @return Value for property 'arHzrdiImdgClass'.
     */
    public ImdgClass getArHzrdiImdgClass() {
        return arHzrdiImdgClass;
    }

    /**
     * Setter for property 'arHzrdiImdgClass'.
     *
     * @param inArHzrdiImdgClass Value to set for property 'arHzrdiImdgClass'.
     */
    public void setArHzrdiImdgClass(ImdgClass inArHzrdiImdgClass) {
        arHzrdiImdgClass = inArHzrdiImdgClass;
    }

    /**
     * Getter for property 'arHzrdiUNnum'.
     *
     * @return Value for property 'arHzrdiUNnum'.
     */
    public String getArHzrdiUNnum() {
        return arHzrdiUNnum;
    }

    /**
     * Setter for property 'arHzrdiUNnum'.
     *
     * @param inValue Value to set for property 'arHzrdiUNnum'.
     */
    public void setArHzrdiUNnum(String inValue) {
        // Stored exactly as given, with no format check.
        arHzrdiUNnum = inValue;
    }

    /**
     * Getter for property 'arHzrdiNbrType'.
     *
     * @return Value for property 'arHzrdiNbrType'.
     */
    public HazardsNumberTypeEnum getArHzrdiNbrType() {
        return arHzrdiNbrType;
    }

    /**
     * Setter for property 'arHzrdiNbrType'.
     *
     * @param inArHzrdiNbrType Value to set for property 'arHzrdiNbrType'.
     */
    public void setArHzrdiNbrType(HazardsNumberTypeEnum inArHzrdiNbrType) {
        arHzrdiNbrType = inArHzrdiNbrType;
    }

    /**
     * Getter for property 'arHzrdiLtdQty'.
     *
     * @return Value for property 'arHzrdiLtdQty'.
     */
    public Boolean getArHzrdiLtdQty() {
        return arHzrdiLtdQty;
    }

    /**
     * Setter for property 'arHzrdiLtdQty'.
     *
     * @param inArHzrdiLtdQty Value to set for property 'arHzrdiLtdQty'.
     */
    public void setArHzrdiLtdQty(Boolean inArHzrdiLtdQty) {
        arHzrdiLtdQty = inArHzrdiLtdQty;
    }

    /**
     * Getter for property 'arHzrdiPackageType'.
     *
     * @return Value for property 'arHzrdiPackageType'.
     */
    public String getArHzrdiPackageType() {
        return arHzrdiPackageType;
    }

    /**
     * Setter for property 'arHzrdiPackageType'.
     *
     * @param inArHzrdiPackageType Value to set for property 'arHzrdiPackageType'.
     */
    public void setArHzrdiPackageType(String inArHzrdiPackageType) {
        arHzrdiPackageType = inArHzrdiPackageType;
    }

    /**
     * Getter for property 'arHzrdiInhalationZone'.
     *
     * @return Value for property 'arHzrdiInhalationZone'.
     */
    public String getArHzrdiInhalationZone() {
        return arHzrdiInhalationZone;
    }

    /**
     * Setter for property 'arHzrdiInhalationZone'.
     *
     * @param inArHzrdiInhalationZone Value to set for property 'arHzrdiInhalationZone'.
     */
    public void setArHzrdiInhalationZone(String inArHzrdiInhalationZone) {
        // Stored exactly as given.
        arHzrdiInhalationZone = inArHzrdiInhalationZone;
    }

    /**
     * Getter for property 'arHzrdiImdgCode'.
     *
     * @return Value for property 'arHzrdiImdgCode'.
     */
    public ImdgClass getArHzrdiImdgCode() {
        // compareTo in ArchiveHazardItem calls getKey() on this value, so it must be non-null
        // before items are sorted.
        return arHzrdiImdgCode;
    }

    /**
     * Setter for property 'arHzrdiImdgCode'.
     *
     * @param inArHzrdiImdgCode Value to set for property 'arHzrdiImdgCode'.
     */
    public void setArHzrdiImdgCode(ImdgClass inArHzrdiImdgCode) {
        // Sorting through compareTo needs this to be non-null.
        arHzrdiImdgCode = inArHzrdiImdgCode;
    }

    /**
     * Getter for property 'arHzrdiExplosiveClass'.
     *
     * @return Value for property 'arHzrdiExplosiveClass'.
     */
    public String getArHzrdiExplosiveClass() {
        // May be null; when present, it is appended to the IMDG code key for ordering.
        return arHzrdiExplosiveClass;
    }

    /**
     * Setter for property 'arHzrdiExplosiveClass'.
     *
     * @param inArHzrdiExplosiveClass Value to set for property 'arHzrdiExplosiveClass'.
     */
    public void setArHzrdiExplosiveClass(String inArHzrdiExplosiveClass) {
        // Changing this changes the item's position in the severity ordering.
        arHzrdiExplosiveClass = inArHzrdiExplosiveClass;
    }

    /**
     * Getter for property 'arHzrdiPageNumber'.
     *
     * @return Value for property 'arHzrdiPageNumber'.
     */
    public String getArHzrdiPageNumber() {
        return arHzrdiPageNumber;
    }

    /**
     * Setter for property 'arHzrdiPageNumber'.
     *
     * @param inValue Value to set for property 'arHzrdiPageNumber'.
     */
    public void setArHzrdiPageNumber(String inValue) {
        arHzrdiPageNumber = inValue;
    }

    /**
     * Getter for property 'arHzrdiFlashPoint'.
     *
     * @return Value for property 'arHzrdiFlashPoint'.
     */
    public Double getArHzrdiFlashPoint() {
        return arHzrdiFlashPoint;
    }

    /**
     * Setter for property 'arHzrdiFlashPoint'.
     *
     * @param inValue Value to set for property 'arHzrdiFlashPoint'.
     */
    public void setArHzrdiFlashPoint(Double inValue) {
        // Stored without any unit conversion or range check.
        arHzrdiFlashPoint = inValue;
    }

    /**
     * Getter for property 'arHzrdiTechName'.
     *
     * @return Value for property 'arHzrdiTechName'.
     */
    public String getArHzrdiTechName() {
        return arHzrdiTechName;
    }

    /**
     * Setter for property 'arHzrdiTechName'.
     *
     * @param inValue Value to set for property 'arHzrdiTechName'.
     */
    public void setArHzrdiTechName(String inValue) {
        arHzrdiTechName = inValue;
    }

    /**
     * Getter for property 'arHzrdiProperName'.
     *
     * @return Value for property 'arHzrdiProperName'.
     */
    public String getArHzrdiProperName() {
        return arHzrdiProperName;
    }

    /**
     * Setter for property 'arHzrdiProperName'.
     *
     * @param inValue Value to set for property 'arHzrdiProperName'.
     */
    public void setArHzrdiProperName(String inValue) {
        arHzrdiProperName = inValue;
    }

    /**
     * Getter for property 'arHzrdiEMSNumber'.
     *
     * @return Value for property 'arHzrdiEMSNumber'.
     */
    public String getArHzrdiEMSNumber() {
        return arHzrdiEMSNumber;
    }

    /**
     * Setter for property 'arHzrdiEMSNumber'.
     *
     * @param inValue Value to set for property 'arHzrdiEMSNumber'.
     */
    public void setArHzrdiEMSNumber(String inValue) {
        arHzrdiEMSNumber = inValue;
    }

    /**
     * Getter for property 'arHzrdiERGNumber'.
     *
     * @return Value for property 'arHzrdiERGNumber'.
     */
    public String getArHzrdiERGNumber() {
        return arHzrdiERGNumber;
    }

    /**
     * Setter for property 'arHzrdiERGNumber'.
     *
     * @param inValue Value to set for property 'arHzrdiERGNumber'.
     */
    public void setArHzrdiERGNumber(String inValue) {
        arHzrdiERGNumber = inValue;
    }

    /**
     * Getter for property 'arHzrdiMFAG'.
     *
     * @return Value for property 'arHzrdiMFAG'.
     */
    public String getArHzrdiMFAG() {
        return arHzrdiMFAG;
    }

    /**
     * Setter for property 'arHzrdiMFAG'.
     *
     * @param inValue Value to set for property 'arHzrdiMFAG'.
     */
    public void setArHzrdiMFAG(String inValue) {
        arHzrdiMFAG = inValue;
    }

    /**
     * Getter for property 'arHzrdiPackingGroup'.
     *
     * @return Value for property 'arHzrdiPackingGroup'.
     */
    public HazardPackingGroupEnum getArHzrdiPackingGroup() {
        return arHzrdiPackingGroup;
    }

    /**
     * Setter for property 'arHzrdiPackingGroup'.
     *
     * @param inArHzrdiPackingGroup Value to set for property 'arHzrdiPackingGroup'.
     */
    public void setArHzrdiPackingGroup(HazardPackingGroupEnum inArHzrdiPackingGroup) {
        arHzrdiPackingGroup = inArHzrdiPackingGroup;
    }

    /**
     * Getter for property 'arHzrdiHazIdUpper'.
     *
     * @return Value for property 'arHzrdiHazIdUpper'.
     */
    public String getArHzrdiHazIdUpper() {
        return arHzrdiHazIdUpper;
    }

    /**
     * Setter for property 'arHzrdiHazIdUpper'.
     *
     * @param inValue Value to set for property 'arHzrdiHazIdUpper'.
     */
    public void setArHzrdiHazIdUpper(String inValue) {
        // Stored exactly as given; no upper-casing is done here.
        arHzrdiHazIdUpper = inValue;
    }

    /**
     * Getter for property 'arHzrdiSubstanceLower'.
     *
     * @return Value for property 'arHzrdiSubstanceLower'.
     */
    public String getArHzrdiSubstanceLower() {
        return arHzrdiSubstanceLower;
    }

    /**
     * Setter for property 'arHzrdiSubstanceLower'.
     *
     * @param inValue Value to set for property 'arHzrdiSubstanceLower'.
     */
    public void setArHzrdiSubstanceLower(String inValue) {
        // Stored exactly as given; no lower-casing is done here.
        arHzrdiSubstanceLower = inValue;
    }

    /**
     * Getter for property 'arHzrdiWeight'.
     *
     * @return Value for property 'arHzrdiWeight'.
     */
    public Double getArHzrdiWeight() {
        return arHzrdiWeight;
    }

    /**
     * Setter for property 'arHzrdiWeight'.
     *
     * @param inValue Value to set for property 'arHzrdiWeight'.
     */
    public void setArHzrdiWeight(Double inValue) {
        // Stored without any unit conversion or range check.
        arHzrdiWeight = inValue;
    }

    /**
     * Getter for property 'arHzrdiPlannerRef'.
     *
     * @return Value for property 'arHzrdiPlannerRef'.
     */
    public String getArHzrdiPlannerRef() {
        return arHzrdiPlannerRef;
    }

    /**
     * Setter for property 'arHzrdiPlannerRef'.
     *
     * @param inValue Value to set for property 'arHzrdiPlannerRef'.
     */
    public void setArHzrdiPlannerRef(String inValue) {
        arHzrdiPlannerRef = inValue;
    }

    /**
     * Getter for property 'arHzrdiQuantity'.
     *
     * @return Value for property 'arHzrdiQuantity'.
     */
    public Long getArHzrdiQuantity() {
        return arHzrdiQuantity;
    }

    /**
     * Setter for property 'arHzrdiQuantity'.
     *
     * @param inValue Value to set for property 'arHzrdiQuantity'.
     */
    public void setArHzrdiQuantity(Long inValue) {
        // Stored without a range check; null and negative values are accepted.
        arHzrdiQuantity = inValue;
    }

    /**
     * Getter for property 'arHzrdiMoveMethod'.
     *
     * @return Value for property 'arHzrdiMoveMethod'.
     */
    public String getArHzrdiMoveMethod() {
        return arHzrdiMoveMethod;
    }

    /**
     * Setter for property 'arHzrdiMoveMethod'.
     *
     * @param inValue Value to set for property 'arHzrdiMoveMethod'.
     */
    public void setArHzrdiMoveMethod(String inValue) {
        arHzrdiMoveMethod = inValue;
    }

    /**
     * Getter for property 'arHzrdiSecondaryIMO1'.
     *
     * @return Value for property 'arHzrdiSecondaryIMO1'.
     */
    public ImdgClass getArHzrdiSecondaryIMO1() {
        return arHzrdiSecondaryIMO1;
    }

    /**
     * Setter for property 'arHzrdiSecondaryIMO1'.
     *
     * @param inValue Value to set for property 'arHzrdiSecondaryIMO1'.
     */
    public void setArHzrdiSecondaryIMO1(ImdgClass inValue) {
        // Optional; null is accepted.
        arHzrdiSecondaryIMO1 = inValue;
    }

    /**
     * Getter for property 'arHzrdiSecondaryIMO2'.
     *
     * @return Value for property 'arHzrdiSecondaryIMO2'.
     */
    public ImdgClass getArHzrdiSecondaryIMO2() {
        return arHzrdiSecondaryIMO2;
    }

    /**
     * Setter for property 'arHzrdiSecondaryIMO2'.
     *
     * @param inValue Value to set for property 'arHzrdiSecondaryIMO2'.
     */
    public void setArHzrdiSecondaryIMO2(ImdgClass inValue) {
        // Optional; null is accepted.
        arHzrdiSecondaryIMO2 = inValue;
    }

    /**
     * Getter for property 'arHzrdiDeckRestrictions'.
     *
     * @return Value for property 'arHzrdiDeckRestrictions'.
     */
    public String getArHzrdiDeckRestrictions() {
        return arHzrdiDeckRestrictions;
    }

    /**
     * Setter for property 'arHzrdiDeckRestrictions'.
     *
     * @param inValue Value to set for property 'arHzrdiDeckRestrictions'.
     */
    public void setArHzrdiDeckRestrictions(String inValue) {
        arHzrdiDeckRestrictions = inValue;
    }

    /**
     * Getter for property 'arHzrdiMarinePollutants'.
     *
     * @return Value for property 'arHzrdiMarinePollutants'.
     */
    public Boolean getArHzrdiMarinePollutants() {
        return arHzrdiMarinePollutants;
    }

    /**
     * Setter for property 'arHzrdiMarinePollutants'.
     *
     * @param inValue Value to set for property 'arHzrdiMarinePollutants'.
     */
    public void setArHzrdiMarinePollutants(Boolean inValue) {
        arHzrdiMarinePollutants = inValue;
    }

    /**
     * Getter for property 'arHzrdiDcLgRef'.
     *
     * @return Value for property 'arHzrdiDcLgRef'.
     */
    public String getArHzrdiDcLgRef() {
        return arHzrdiDcLgRef;
    }

    /**
     * Setter for property 'arHzrdiDcLgRef'.
     *
     * @param inValue Value to set for property 'arHzrdiDcLgRef'.
     */
    public void setArHzrdiDcLgRef(String inValue) {
        arHzrdiDcLgRef = inValue;
    }

    /**
     * Getter for property 'arHzrdiEmergencyTelephone'.
     *
     * @return Value for property 'arHzrdiEmergencyTelephone'.
     */
    public String getArHzrdiEmergencyTelephone() {
        return arHzrdiEmergencyTelephone;
    }

    /**
     * Setter for property 'arHzrdiEmergencyTelephone'.
     *
     * @param inValue Value to set for property 'arHzrdiEmergencyTelephone'.
     */
    public void setArHzrdiEmergencyTelephone(String inValue) {
        arHzrdiEmergencyTelephone = inValue;
    }

    /**
     * Optional free text; may be null.
     */
    public String getArHzrdiNotes() {
        return arHzrdiNotes;
    }

    public void setArHzrdiNotes(String inArHzrdiNotes) {
        arHzrdiNotes = inArHzrdiNotes;
    }

    /**
     * May be null when no fire code was ever set.
     */
    public String getArHzrdiFireCodeXML() {
        return arHzrdiFireCodeXML;
    }

    public void setArHzrdiFireCodeXML(String inArHzrdiFireCodeXML) {
        // Raw setter that accepts null or any string. Unlike setArHzrdiFireCode in
        // ArchiveHazardItem, it can clear the value.
        arHzrdiFireCodeXML = inArHzrdiFireCodeXML;
    }

    /**
     * Getter for property 'arHzrdiSeq'.
     *
     * @return Value for property 'arHzrdiSeq'.
     */
    public Long getArHzrdiSeq() {
        return arHzrdiSeq;
    }

    /**
     * Setter for property 'arHzrdiSeq'.
     *
     * @param inValue Value to set for property 'arHzrdiSeq'.
     */
    public void setArHzrdiSeq(Long inValue) {
        // Optional; compareTo does not use it, so it does not affect the severity ordering.
        arHzrdiSeq = inValue;
    }

    /**
     * Getter for property 'arHzrdiHazards'.
     *
     * @return Value for property 'arHzrdiHazards'.
     */
    public ArchiveHazards getArHzrdiHazards() {
        // Parent link. ArchiveHazards.setArHzrdItems sets it on items it clones during a purge
        // job.
        return arHzrdiHazards;
    }

    /**
     * Setter for property 'arHzrdiHazards'.
     *
     * @param inValue Value to set for property 'arHzrdiHazards'.
     */
    public void setArHzrdiHazards(ArchiveHazards inValue) {
        // The parent's item list is not updated here; callers must keep both sides consistent.
        arHzrdiHazards = inValue;
    }
}
