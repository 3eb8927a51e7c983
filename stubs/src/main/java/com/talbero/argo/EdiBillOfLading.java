package com.talbero.argo;

/** Stand-in for the host framework: the EDI bill of lading, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiBillOfLading {
    private String _blCategory;
    private String _blNbr;

    public String getBlCategory() {
        return _blCategory;
    }

    public void setBlCategory(String inBlCategory) {
        _blCategory = inBlCategory;
    }

    public String getBlNbr() {
        return _blNbr;
    }

    public void setBlNbr(String inBlNbr) {
        _blNbr = inBlNbr;
    }
}
