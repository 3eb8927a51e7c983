package com.talbero.argo;

/** Stand-in for the host framework: the EDI weight, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiWeight {
    private String _wtUnit;
    private String _wtValue;

    public String getWtUnit() {
        return _wtUnit;
    }

    public void setWtUnit(String inWtUnit) {
        _wtUnit = inWtUnit;
    }

    public String getWtValue() {
        return _wtValue;
    }

    public void setWtValue(String inWtValue) {
        _wtValue = inWtValue;
    }
}
