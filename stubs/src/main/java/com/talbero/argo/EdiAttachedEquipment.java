/*
 * Holds attached equipment values as plain String fields: each getter returns what its setter
 * stored, or null until set.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI attached equipment, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiAttachedEquipment {
    private String _attachedEquipmentClass;
    private String _attachedEquipmentNbr;
    private String _attachedEquipmentNotes;
    private String _attachedEquipmentRfrType;
    private String _attachedEquipmentType;

    public String getAttachedEquipmentClass() {
        return _attachedEquipmentClass;
    }

    public void setAttachedEquipmentClass(String inAttachedEquipmentClass) {
        _attachedEquipmentClass = inAttachedEquipmentClass;
    }

    public String getAttachedEquipmentNbr() {
        return _attachedEquipmentNbr;
    }

    public void setAttachedEquipmentNbr(String inAttachedEquipmentNbr) {
        _attachedEquipmentNbr = inAttachedEquipmentNbr;
    }

    public String getAttachedEquipmentNotes() {
        return _attachedEquipmentNotes;
    }

    public void setAttachedEquipmentNotes(String inAttachedEquipmentNotes) {
        _attachedEquipmentNotes = inAttachedEquipmentNotes;
    }

    public String getAttachedEquipmentRfrType() {
        return _attachedEquipmentRfrType;
    }

    public void setAttachedEquipmentRfrType(String inAttachedEquipmentRfrType) {
        _attachedEquipmentRfrType = inAttachedEquipmentRfrType;
    }

    public String getAttachedEquipmentType() {
        return _attachedEquipmentType;
    }

    public void setAttachedEquipmentType(String inAttachedEquipmentType) {
        _attachedEquipmentType = inAttachedEquipmentType;
    }
}
