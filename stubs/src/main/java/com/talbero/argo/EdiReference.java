package com.talbero.argo;

/** Stand-in for the host framework: the EDI reference, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiReference {
    private String _referenceNbr;
    private String _referenceType;

    public String getReferenceNbr() {
        return _referenceNbr;
    }

    public void setReferenceNbr(String inReferenceNbr) {
        _referenceNbr = inReferenceNbr;
    }

    public String getReferenceType() {
        return _referenceType;
    }

    public void setReferenceType(String inReferenceType) {
        _referenceType = inReferenceType;
    }
}
