package com.talbero.argo;

/** Stand-in for the host framework: the EDI vessel codes, an XmlBeans-like data class the EDI posters read and fill. */
public class VesselCodes {
    private String _callSign;
    private String _id;
    private String _lloydsCode;

    public String getCallSign() {
        return _callSign;
    }

    public void setCallSign(String inCallSign) {
        _callSign = inCallSign;
    }

    public String getId() {
        return _id;
    }

    public void setId(String inId) {
        _id = inId;
    }

    public String getLloydsCode() {
        return _lloydsCode;
    }

    public void setLloydsCode(String inLloydsCode) {
        _lloydsCode = inLloydsCode;
    }
}
