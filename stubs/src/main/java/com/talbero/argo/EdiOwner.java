package com.talbero.argo;

/** Stand-in for the host framework: the EDI owner, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiOwner {
    private String _owner;
    private String _ownerCodeAgency;

    public String getOwner() {
        return _owner;
    }

    public void setOwner(String inOwner) {
        _owner = inOwner;
    }

    public String getOwnerCodeAgency() {
        return _ownerCodeAgency;
    }

    public void setOwnerCodeAgency(String inOwnerCodeAgency) {
        _ownerCodeAgency = inOwnerCodeAgency;
    }
}
