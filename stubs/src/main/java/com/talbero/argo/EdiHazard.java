/*
 * Keeps each hazard attribute in a plain private field behind a getter and setter pair, with no
 * checks or conversion, so a getter returns exactly what its setter last stored and null for
 * anything never set. The nested identification-number holder starts as null and, having no addNew
 * method here, must be built and passed to its setter before its two parts can be read.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI hazard, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiHazard {
    private String _deckRestrictions;
    private String _emergencyContact;
    private String _emergencyScheduleNbr;
    private String _explosiveClass;
    private String _flashPoint;
    private String _flashPointUnit;
    private String _hazardDescription;
    private HazardIdentificationNbr _hazardIdentificationNbr;
    private String _hazardLabel1;
    private String _hazardLabel2;
    private String _hazardLabel3;
    private String _hazardProperName;
    private String _hazardQuantity;
    private String _hazardTechnicalName;
    private String _hazardWt;
    private String _hazardWtUnit;
    private String _imdgClass;
    private String _imdgPageNbr;
    private Object _limitedQty;
    private Boolean _marinePollutants;
    private String _medicalFirstAidGuideNbr;
    private String _nbrType;
    private String _packingGroup;
    private String _packingInstruction;
    private String _plannerReferenceNbr;
    private String _secondaryIMO1;
    private String _secondaryIMO2;
    private String _unNbr;

    public String getDeckRestrictions() {
        return _deckRestrictions;
    }

    public void setDeckRestrictions(String inDeckRestrictions) {
        _deckRestrictions = inDeckRestrictions;
    }

    public String getEmergencyContact() {
        return _emergencyContact;
    }

    public void setEmergencyContact(String inEmergencyContact) {
        _emergencyContact = inEmergencyContact;
    }

    public String getEmergencyScheduleNbr() {
        return _emergencyScheduleNbr;
    }

    public void setEmergencyScheduleNbr(String inEmergencyScheduleNbr) {
        _emergencyScheduleNbr = inEmergencyScheduleNbr;
    }

    public String getExplosiveClass() {
        return _explosiveClass;
    }

    public void setExplosiveClass(String inExplosiveClass) {
        _explosiveClass = inExplosiveClass;
    }

    public String getFlashPoint() {
        return _flashPoint;
    }

    public void setFlashPoint(String inFlashPoint) {
        _flashPoint = inFlashPoint;
    }

    public String getFlashPointUnit() {
        return _flashPointUnit;
    }

    public void setFlashPointUnit(String inFlashPointUnit) {
        _flashPointUnit = inFlashPointUnit;
    }

    public String getHazardDescription() {
        return _hazardDescription;
    }

    public void setHazardDescription(String inHazardDescription) {
        _hazardDescription = inHazardDescription;
    }

    public HazardIdentificationNbr getHazardIdentificationNbr() {
        return _hazardIdentificationNbr;
    }

    public void setHazardIdentificationNbr(HazardIdentificationNbr inHazardIdentificationNbr) {
        _hazardIdentificationNbr = inHazardIdentificationNbr;
    }

    public String getHazardLabel1() {
        return _hazardLabel1;
    }

    public void setHazardLabel1(String inHazardLabel1) {
        _hazardLabel1 = inHazardLabel1;
    }

    public String getHazardLabel2() {
        return _hazardLabel2;
    }

    public void setHazardLabel2(String inHazardLabel2) {
        _hazardLabel2 = inHazardLabel2;
    }

    public String getHazardLabel3() {
        return _hazardLabel3;
    }

    public void setHazardLabel3(String inHazardLabel3) {
        _hazardLabel3 = inHazardLabel3;
    }

    public String getHazardProperName() {
        return _hazardProperName;
    }

    public void setHazardProperName(String inHazardProperName) {
        _hazardProperName = inHazardProperName;
    }

    public String getHazardQuantity() {
        return _hazardQuantity;
    }

    public void setHazardQuantity(String inHazardQuantity) {
        _hazardQuantity = inHazardQuantity;
    }

    public String getHazardTechnicalName() {
        return _hazardTechnicalName;
    }

    public void setHazardTechnicalName(String inHazardTechnicalName) {
        _hazardTechnicalName = inHazardTechnicalName;
    }

    public String getHazardWt() {
        return _hazardWt;
    }

    public void setHazardWt(String inHazardWt) {
        _hazardWt = inHazardWt;
    }

    public String getHazardWtUnit() {
        return _hazardWtUnit;
    }

    public void setHazardWtUnit(String inHazardWtUnit) {
        _hazardWtUnit = inHazardWtUnit;
    }

    public String getImdgClass() {
        return _imdgClass;
    }

    public void setImdgClass(String inImdgClass) {
        _imdgClass = inImdgClass;
    }

    public String getImdgPageNbr() {
        return _imdgPageNbr;
    }

    public void setImdgPageNbr(String inImdgPageNbr) {
        _imdgPageNbr = inImdgPageNbr;
    }

    public Object getLimitedQty() {
        return _limitedQty;
    }

    public void setLimitedQty(Object inLimitedQty) {
        _limitedQty = inLimitedQty;
    }

    public Boolean getMarinePollutants() {
        return _marinePollutants;
    }

    public void setMarinePollutants(Boolean inMarinePollutants) {
        _marinePollutants = inMarinePollutants;
    }

    public String getMedicalFirstAidGuideNbr() {
        return _medicalFirstAidGuideNbr;
    }

    public void setMedicalFirstAidGuideNbr(String inMedicalFirstAidGuideNbr) {
        _medicalFirstAidGuideNbr = inMedicalFirstAidGuideNbr;
    }

    public String getNbrType() {
        return _nbrType;
    }

    public void setNbrType(String inNbrType) {
        _nbrType = inNbrType;
    }

    public String getPackingGroup() {
        return _packingGroup;
    }

    public void setPackingGroup(String inPackingGroup) {
        _packingGroup = inPackingGroup;
    }

    public String getPackingInstruction() {
        return _packingInstruction;
    }

    public void setPackingInstruction(String inPackingInstruction) {
        _packingInstruction = inPackingInstruction;
    }

    public String getPlannerReferenceNbr() {
        return _plannerReferenceNbr;
    }

    public void setPlannerReferenceNbr(String inPlannerReferenceNbr) {
        _plannerReferenceNbr = inPlannerReferenceNbr;
    }

    public String getSecondaryIMO1() {
        return _secondaryIMO1;
    }

    public void setSecondaryIMO1(String inSecondaryIMO1) {
        _secondaryIMO1 = inSecondaryIMO1;
    }

    public String getSecondaryIMO2() {
        return _secondaryIMO2;
    }

    public void setSecondaryIMO2(String inSecondaryIMO2) {
        _secondaryIMO2 = inSecondaryIMO2;
    }

    public String getUnNbr() {
        return _unNbr;
    }

    public void setUnNbr(String inUnNbr) {
        _unNbr = inUnNbr;
    }

    /** The hazard identification numbers of the EDI hazard. */
    public static class HazardIdentificationNbr {
        private String _hazardIdentificationNbrUpper;
        private String _substanceIdentificationNbrLower;

        public String getHazardIdentificationNbrUpper() {
            return _hazardIdentificationNbrUpper;
        }

        public void setHazardIdentificationNbrUpper(String inHazardIdentificationNbrUpper) {
            _hazardIdentificationNbrUpper = inHazardIdentificationNbrUpper;
        }

        public String getSubstanceIdentificationNbrLower() {
            return _substanceIdentificationNbrLower;
        }

        public void setSubstanceIdentificationNbrLower(String inSubstanceIdentificationNbrLower) {
            _substanceIdentificationNbrLower = inSubstanceIdentificationNbrLower;
        }
    }
}
