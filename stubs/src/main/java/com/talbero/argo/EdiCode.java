package com.talbero.argo;

/** Stand-in for the host framework: the EDI code, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiCode {
    private String _ediCode;

    public String getEdiCode() {
        return _ediCode;
    }

    public void setEdiCode(String inEdiCode) {
        _ediCode = inEdiCode;
    }
}
