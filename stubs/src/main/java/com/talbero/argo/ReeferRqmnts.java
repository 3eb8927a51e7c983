package com.talbero.argo;

/** Stand-in for the host framework: the EDI reefer requirements, an XmlBeans-like data class the EDI posters read. */
public class ReeferRqmnts {
    private String _rfVentRequired;
    private String _rfVentRequiredUnit;
    private String _rfCo2Required;
    private String _rfO2Required;
    private String _rfHumidityRequired;
    private String _rfLatestOnPowerTime;

    public String getRfVentRequired() {
        return _rfVentRequired;
    }

    public void setRfVentRequired(String inRfVentRequired) {
        _rfVentRequired = inRfVentRequired;
    }

    public String getRfVentRequiredUnit() {
        return _rfVentRequiredUnit;
    }

    public void setRfVentRequiredUnit(String inRfVentRequiredUnit) {
        _rfVentRequiredUnit = inRfVentRequiredUnit;
    }

    public String getRfCo2Required() {
        return _rfCo2Required;
    }

    public void setRfCo2Required(String inRfCo2Required) {
        _rfCo2Required = inRfCo2Required;
    }

    public String getRfO2Required() {
        return _rfO2Required;
    }

    public void setRfO2Required(String inRfO2Required) {
        _rfO2Required = inRfO2Required;
    }

    public String getRfHumidityRequired() {
        return _rfHumidityRequired;
    }

    public void setRfHumidityRequired(String inRfHumidityRequired) {
        _rfHumidityRequired = inRfHumidityRequired;
    }

    public String getRfLatestOnPowerTime() {
        return _rfLatestOnPowerTime;
    }

    public void setRfLatestOnPowerTime(String inRfLatestOnPowerTime) {
        _rfLatestOnPowerTime = inRfLatestOnPowerTime;
    }
}
