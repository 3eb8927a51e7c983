/*
 * Holds the gross-mass values as plain strings, with no parsing of the unit or the date.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI verified gross mass, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiVerifiedGrossMass {
    private String _verifiedGrossWt;
    private String _verifiedGrossWtUnit;
    private String _vgmEntity;
    private String _vgmVerifiedDate;

    public String getVerifiedGrossWt() {
        return _verifiedGrossWt;
    }

    public void setVerifiedGrossWt(String inVerifiedGrossWt) {
        _verifiedGrossWt = inVerifiedGrossWt;
    }

    public String getVerifiedGrossWtUnit() {
        return _verifiedGrossWtUnit;
    }

    public void setVerifiedGrossWtUnit(String inVerifiedGrossWtUnit) {
        _verifiedGrossWtUnit = inVerifiedGrossWtUnit;
    }

    public String getVgmEntity() {
        return _vgmEntity;
    }

    public void setVgmEntity(String inVgmEntity) {
        _vgmEntity = inVgmEntity;
    }

    public String getVgmVerifiedDate() {
        return _vgmVerifiedDate;
    }

    public void setVgmVerifiedDate(String inVgmVerifiedDate) {
        _vgmVerifiedDate = inVgmVerifiedDate;
    }
}
