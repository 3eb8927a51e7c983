/*
 * Holds every stored attribute of one dangerous-goods line of a Hazards list as plain
 * getter/setter pairs with no checks, so any value, null included, is accepted. Hazards creates
 * each item through addHazardItem, filling the back-reference, both class fields, the UN number,
 * the number type and the sequence. It later copies most remaining fields in and out by metafield
 * through its value objects, and keeps the placard links apart.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields of HazardItem; behaviour lives in the subclass.
 */
public abstract class HazardItemHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key, returned by getPrimaryKey; Hazards.addHazardItem never sets it.
     */
    private Long hzrdiGkey;
    /**
     * The owning Hazards; Hazards.addHazardItem points it at the list the item is added to.
     */
    private Hazards hzrdiHazards;
    /**
     * Position within the owning list: addHazardItem gives one more than the highest existing
     * value, starting at 1. Deletions do not renumber, so sequences 1, 2 and 3 with 2 deleted give
     * 4 next. Hazards.seqNeedsInitialization reports items where this is still null.
     */
    private Long hzrdiSeq;
    /**
     * Hazards.findHazardItem(ImdgClass) matches on this field, and getWorstHazardClass reports its
     * key for the most severe item.
     */
    private ImdgClass hzrdiImdgClass;
    /**
     * Set to the same class as hzrdiImdgClass when Hazards.addHazardItem creates the item; nothing
     * in the shown code keeps the two in step afterwards.
     */
    private ImdgClass hzrdiImdgCode;
    /**
     * UN number as text; Hazards.findHazardItem(String) matches it exactly, and
     * getTopThreeUniqueHazUNNums counts it, skipping null.
     */
    private String hzrdiUNnum;
    /**
     * May be null, since addHazardItem passes the caller's value through unchecked.
     */
    private HazardsNumberTypeEnum hzrdiNbrType;
    /**
     * Boxed, so null is a third state besides true and false.
     */
    private Boolean hzrdiLtdQty;
    private String hzrdiPackageType;
    private String hzrdiInhalationZone;
    /**
     * Compatibility letter split off a class string: for "1.4G", Hazards.addHazardItem stores "G"
     * here and class 1.4 in hzrdiImdgClass.
     */
    private String hzrdiExplosiveClass;
    private String hzrdiPageNumber;
    /**
     * Boxed, so it stays null unless a value is set.
     */
    private Double hzrdiFlashPoint;
    private String hzrdiTechName;
    private String hzrdiProperName;
    private String hzrdiEMSNumber;
    private String hzrdiERGNumber;
    private String hzrdiMFAG;
    /**
     * Enum value that may be null; no default is applied here.
     */
    private HazardPackingGroupEnum hzrdiPackingGroup;
    private String hzrdiHazIdUpper;
    private String hzrdiSubstanceLower;
    private Double hzrdiWeight;
    private String hzrdiPlannerRef;
    private Long hzrdiQuantity;
    private String hzrdiMoveMethod;
    /**
     * Secondary classes share the type of the primary class, but none of the class lookups in
     * Hazards read them.
     */
    private ImdgClass hzrdiSecondaryIMO1;
    private ImdgClass hzrdiSecondaryIMO2;
    private String hzrdiDeckRestrictions;
    /**
     * Boxed, so null is a third state besides true and false.
     */
    private Boolean hzrdiMarinePollutants;
    private String hzrdiDcLgRef;
    private String hzrdiEmergencyTelephone;
    private String hzrdiNotes;
    /**
     * Read by the worst-fire-code step in Hazards: the fire code of the first item in severity
     * order that has one becomes the list's worst fire code.
     */
    private HazardFireCode hzrdiFireCode;
    /**
     * Raw set of HazardItemPlacard entries; Hazards casts each element to that type when building
     * value objects, so an element of any other type fails there with a ClassCastException.
     */
    private Set hzrdiPlacardSet;

    /**
     * Uses the gkey, so an item whose gkey was never set returns null.
     */
    public Serializable getPrimaryKey() {
        return getHzrdiGkey();
    }

    public Long getHzrdiGkey() {
        return hzrdiGkey;
    }

    public void setHzrdiGkey(Long inValue) {
        hzrdiGkey = inValue;
    }

    public Hazards getHzrdiHazards() {
        return hzrdiHazards;
    }

    public void setHzrdiHazards(Hazards inValue) {
        hzrdiHazards = inValue;
    }

    public Long getHzrdiSeq() {
        return hzrdiSeq;
    }

    public void setHzrdiSeq(Long inValue) {
        hzrdiSeq = inValue;
    }

    public ImdgClass getHzrdiImdgClass() {
        return hzrdiImdgClass;
    }

    public void setHzrdiImdgClass(ImdgClass inValue) {
        hzrdiImdgClass = inValue;
    }

    public ImdgClass getHzrdiImdgCode() {
        return hzrdiImdgCode;
    }

    public void setHzrdiImdgCode(ImdgClass inValue) {
        hzrdiImdgCode = inValue;
    }

    public String getHzrdiUNnum() {
        return hzrdiUNnum;
    }

    public void setHzrdiUNnum(String inValue) {
        hzrdiUNnum = inValue;
    }

    public HazardsNumberTypeEnum getHzrdiNbrType() {
        return hzrdiNbrType;
    }

    public void setHzrdiNbrType(HazardsNumberTypeEnum inValue) {
        hzrdiNbrType = inValue;
    }

    public Boolean getHzrdiLtdQty() {
        return hzrdiLtdQty;
    }

    public void setHzrdiLtdQty(Boolean inValue) {
        hzrdiLtdQty = inValue;
    }

    public String getHzrdiPackageType() {
        return hzrdiPackageType;
    }

    public void setHzrdiPackageType(String inValue) {
        hzrdiPackageType = inValue;
    }

    public String getHzrdiInhalationZone() {
        return hzrdiInhalationZone;
    }

    public void setHzrdiInhalationZone(String inValue) {
        hzrdiInhalationZone = inValue;
    }

    public String getHzrdiExplosiveClass() {
        return hzrdiExplosiveClass;
    }

    public void setHzrdiExplosiveClass(String inValue) {
        hzrdiExplosiveClass = inValue;
    }

    public String getHzrdiPageNumber() {
        return hzrdiPageNumber;
    }

    public void setHzrdiPageNumber(String inValue) {
        hzrdiPageNumber = inValue;
    }

    public Double getHzrdiFlashPoint() {
        return hzrdiFlashPoint;
    }

    public void setHzrdiFlashPoint(Double inValue) {
        hzrdiFlashPoint = inValue;
    }

    public String getHzrdiTechName() {
        return hzrdiTechName;
    }

    public void setHzrdiTechName(String inValue) {
        hzrdiTechName = inValue;
    }

    public String getHzrdiProperName() {
        return hzrdiProperName;
    }

    public void setHzrdiProperName(String inValue) {
        hzrdiProperName = inValue;
    }

    public String getHzrdiEMSNumber() {
        return hzrdiEMSNumber;
    }

    public void setHzrdiEMSNumber(String inValue) {
        hzrdiEMSNumber = inValue;
    }

    public String getHzrdiERGNumber() {
        return hzrdiERGNumber;
    }

    public void setHzrdiERGNumber(String inValue) {
        hzrdiERGNumber = inValue;
    }

    public String getHzrdiMFAG() {
        return hzrdiMFAG;
    }

    public void setHzrdiMFAG(String inValue) {
        hzrdiMFAG = inValue;
    }

    public HazardPackingGroupEnum getHzrdiPackingGroup() {
        return hzrdiPackingGroup;
    }

    public void setHzrdiPackingGroup(HazardPackingGroupEnum inValue) {
        hzrdiPackingGroup = inValue;
    }

    public String getHzrdiHazIdUpper() {
        return hzrdiHazIdUpper;
    }

    public void setHzrdiHazIdUpper(String inValue) {
        hzrdiHazIdUpper = inValue;
    }

    public String getHzrdiSubstanceLower() {
        return hzrdiSubstanceLower;
    }

    public void setHzrdiSubstanceLower(String inValue) {
        hzrdiSubstanceLower = inValue;
    }

    public Double getHzrdiWeight() {
        return hzrdiWeight;
    }

    public void setHzrdiWeight(Double inValue) {
        hzrdiWeight = inValue;
    }

    public String getHzrdiPlannerRef() {
        return hzrdiPlannerRef;
    }

    public void setHzrdiPlannerRef(String inValue) {
        hzrdiPlannerRef = inValue;
    }

    public Long getHzrdiQuantity() {
        return hzrdiQuantity;
    }

    public void setHzrdiQuantity(Long inValue) {
        hzrdiQuantity = inValue;
    }

    public String getHzrdiMoveMethod() {
        return hzrdiMoveMethod;
    }

    public void setHzrdiMoveMethod(String inValue) {
        hzrdiMoveMethod = inValue;
    }

    public ImdgClass getHzrdiSecondaryIMO1() {
        return hzrdiSecondaryIMO1;
    }

    public void setHzrdiSecondaryIMO1(ImdgClass inValue) {
        hzrdiSecondaryIMO1 = inValue;
    }

    public ImdgClass getHzrdiSecondaryIMO2() {
        return hzrdiSecondaryIMO2;
    }

    public void setHzrdiSecondaryIMO2(ImdgClass inValue) {
        hzrdiSecondaryIMO2 = inValue;
    }

    public String getHzrdiDeckRestrictions() {
        return hzrdiDeckRestrictions;
    }

    public void setHzrdiDeckRestrictions(String inValue) {
        hzrdiDeckRestrictions = inValue;
    }

    public Boolean getHzrdiMarinePollutants() {
        return hzrdiMarinePollutants;
    }

    public void setHzrdiMarinePollutants(Boolean inValue) {
        hzrdiMarinePollutants = inValue;
    }

    public String getHzrdiDcLgRef() {
        return hzrdiDcLgRef;
    }

    public void setHzrdiDcLgRef(String inValue) {
        hzrdiDcLgRef = inValue;
    }

    public String getHzrdiEmergencyTelephone() {
        return hzrdiEmergencyTelephone;
    }

    public void setHzrdiEmergencyTelephone(String inValue) {
        hzrdiEmergencyTelephone = inValue;
    }

    public String getHzrdiNotes() {
        return hzrdiNotes;
    }

    public void setHzrdiNotes(String inValue) {
        hzrdiNotes = inValue;
    }

    public HazardFireCode getHzrdiFireCode() {
        return hzrdiFireCode;
    }

    public void setHzrdiFireCode(HazardFireCode inValue) {
        hzrdiFireCode = inValue;
    }

    public Set getHzrdiPlacardSet() {
        return hzrdiPlacardSet;
    }

    public void setHzrdiPlacardSet(Set inValue) {
        hzrdiPlacardSet = inValue;
    }
}
