/*
 * The six values are plain strings with no schema types or checks, unlike XmlBeans-generated
 * setters, which write into the document's XML.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI temperature, an XmlBeans-like data class the EDI posters read and fill. */
public class Temperature {
    private String _maxTemperature;
    private String _maxTemperatureUnit;
    private String _minTemperature;
    private String _minTemperatureUnit;
    private String _preferredTemperature;
    private String _preferredTemperatureUnit;

    public String getMaxTemperature() {
        return _maxTemperature;
    }

    public void setMaxTemperature(String inMaxTemperature) {
        _maxTemperature = inMaxTemperature;
    }

    public String getMaxTemperatureUnit() {
        return _maxTemperatureUnit;
    }

    public void setMaxTemperatureUnit(String inMaxTemperatureUnit) {
        _maxTemperatureUnit = inMaxTemperatureUnit;
    }

    public String getMinTemperature() {
        return _minTemperature;
    }

    public void setMinTemperature(String inMinTemperature) {
        _minTemperature = inMinTemperature;
    }

    public String getMinTemperatureUnit() {
        return _minTemperatureUnit;
    }

    public void setMinTemperatureUnit(String inMinTemperatureUnit) {
        _minTemperatureUnit = inMinTemperatureUnit;
    }

    public String getPreferredTemperature() {
        return _preferredTemperature;
    }

    public void setPreferredTemperature(String inPreferredTemperature) {
        _preferredTemperature = inPreferredTemperature;
    }

    public String getPreferredTemperatureUnit() {
        return _preferredTemperatureUnit;
    }

    public void setPreferredTemperatureUnit(String inPreferredTemperatureUnit) {
        _preferredTemperatureUnit = inPreferredTemperatureUnit;
    }
}
