package com.talbero.argo;

/** Stand-in for the host framework: the EDI saudi container, an XmlBeans-like data class the EDI posters read and fill. */
public class SaudiContainer {
    private String _grossWeight;
    private String _tareWeight;

    public String getGrossWeight() {
        return _grossWeight;
    }

    public void setGrossWeight(String inGrossWeight) {
        _grossWeight = inGrossWeight;
    }

    public String getTareWeight() {
        return _tareWeight;
    }

    public void setTareWeight(String inTareWeight) {
        _tareWeight = inTareWeight;
    }
}
