package com.talbero.argo;

/** Stand-in for the host framework: the EDI vent settings, an XmlBeans-like data class the EDI posters read and fill. */
public class VentSettings {
    private String _unit;
    private String _value;

    public String getUnit() {
        return _unit;
    }

    public void setUnit(String inUnit) {
        _unit = inUnit;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String inValue) {
        _value = inValue;
    }
}
