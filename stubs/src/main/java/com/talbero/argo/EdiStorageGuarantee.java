package com.talbero.argo;

/** Stand-in for the host framework: the EDI storage guarantee, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiStorageGuarantee {
    private String _guaranteeDate;
    private String _guarantorId;
    private String _guarantorIdEncoding;

    public String getGuaranteeDate() {
        return _guaranteeDate;
    }

    public void setGuaranteeDate(String inGuaranteeDate) {
        _guaranteeDate = inGuaranteeDate;
    }

    public String getGuarantorId() {
        return _guarantorId;
    }

    public void setGuarantorId(String inGuarantorId) {
        _guarantorId = inGuarantorId;
    }

    public String getGuarantorIdEncoding() {
        return _guarantorIdEncoding;
    }

    public void setGuarantorIdEncoding(String inGuarantorIdEncoding) {
        _guarantorIdEncoding = inGuarantorIdEncoding;
    }
}
