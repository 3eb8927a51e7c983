package com.talbero.argo;

/** Stand-in for the host framework: the EDI organization codes, an XmlBeans-like data class the EDI posters read and fill. */
public class OrganizationCodes {
    private String _bicCode;
    private String _id;
    private String _scacCode;

    public String getBicCode() {
        return _bicCode;
    }

    public void setBicCode(String inBicCode) {
        _bicCode = inBicCode;
    }

    public String getId() {
        return _id;
    }

    public void setId(String inId) {
        _id = inId;
    }

    public String getScacCode() {
        return _scacCode;
    }

    public void setScacCode(String inScacCode) {
        _scacCode = inScacCode;
    }
}
