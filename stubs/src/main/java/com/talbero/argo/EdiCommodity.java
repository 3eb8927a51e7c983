/*
 * Holds commodity values as plain fields: each getter returns what its setter stored, or null
 * until set, and nothing is checked or converted. addNewCommodityVentSettings replaces any held
 * settings with a fresh empty object and returns it.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI commodity, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiCommodity {
    private String _co2Required;
    private String _commodityCode;
    private String _commodityDescription;
    private String _commodityShortName;
    private String _commodityTemperature;
    private VentSettings _commodityVentSettings;
    private String _consignee;
    private String _destination;
    private Port _destinationPort;
    private String _humidityRequired;
    private String _latestOnPowerTime;
    private String _o2Required;
    private String _origin;
    private Port _originPort;
    private String _shipper;

    public String getCo2Required() {
        return _co2Required;
    }

    public void setCo2Required(String inCo2Required) {
        _co2Required = inCo2Required;
    }

    public String getCommodityCode() {
        return _commodityCode;
    }

    public void setCommodityCode(String inCommodityCode) {
        _commodityCode = inCommodityCode;
    }

    public String getCommodityDescription() {
        return _commodityDescription;
    }

    public void setCommodityDescription(String inCommodityDescription) {
        _commodityDescription = inCommodityDescription;
    }

    public String getCommodityShortName() {
        return _commodityShortName;
    }

    public void setCommodityShortName(String inCommodityShortName) {
        _commodityShortName = inCommodityShortName;
    }

    public String getCommodityTemperature() {
        return _commodityTemperature;
    }

    public void setCommodityTemperature(String inCommodityTemperature) {
        _commodityTemperature = inCommodityTemperature;
    }

    public VentSettings getCommodityVentSettings() {
        return _commodityVentSettings;
    }

    public void setCommodityVentSettings(VentSettings inCommodityVentSettings) {
        _commodityVentSettings = inCommodityVentSettings;
    }

    public VentSettings addNewCommodityVentSettings() {
        _commodityVentSettings = new VentSettings();
        return _commodityVentSettings;
    }

    public String getConsignee() {
        return _consignee;
    }

    public void setConsignee(String inConsignee) {
        _consignee = inConsignee;
    }

    public String getDestination() {
        return _destination;
    }

    public void setDestination(String inDestination) {
        _destination = inDestination;
    }

    public Port getDestinationPort() {
        return _destinationPort;
    }

    public void setDestinationPort(Port inDestinationPort) {
        _destinationPort = inDestinationPort;
    }

    public String getHumidityRequired() {
        return _humidityRequired;
    }

    public void setHumidityRequired(String inHumidityRequired) {
        _humidityRequired = inHumidityRequired;
    }

    public String getLatestOnPowerTime() {
        return _latestOnPowerTime;
    }

    public void setLatestOnPowerTime(String inLatestOnPowerTime) {
        _latestOnPowerTime = inLatestOnPowerTime;
    }

    public String getO2Required() {
        return _o2Required;
    }

    public void setO2Required(String inO2Required) {
        _o2Required = inO2Required;
    }

    public String getOrigin() {
        return _origin;
    }

    public void setOrigin(String inOrigin) {
        _origin = inOrigin;
    }

    public Port getOriginPort() {
        return _originPort;
    }

    public void setOriginPort(Port inOriginPort) {
        _originPort = inOriginPort;
    }

    public String getShipper() {
        return _shipper;
    }

    public void setShipper(String inShipper) {
        _shipper = inShipper;
    }
}
