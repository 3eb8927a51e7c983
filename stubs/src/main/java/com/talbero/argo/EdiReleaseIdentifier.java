/*
 * Nothing adds to the code list, so the size is 0, the array is empty and indexed gets throw.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI release identifier, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiReleaseIdentifier {
    private String _isUnitDirectIbToObMove;
    private String _releaseIdentifierNbr;
    private List<EdiCode> _ediAdditionalEdiCodesList = new ArrayList<EdiCode>();

    public String getIsUnitDirectIbToObMove() {
        return _isUnitDirectIbToObMove;
    }

    public void setIsUnitDirectIbToObMove(String inIsUnitDirectIbToObMove) {
        _isUnitDirectIbToObMove = inIsUnitDirectIbToObMove;
    }

    public String getReleaseIdentifierNbr() {
        return _releaseIdentifierNbr;
    }

    public void setReleaseIdentifierNbr(String inReleaseIdentifierNbr) {
        _releaseIdentifierNbr = inReleaseIdentifierNbr;
    }

    public EdiCode[] getEdiAdditionalEdiCodesArray() {
        return _ediAdditionalEdiCodesList.toArray(new EdiCode[_ediAdditionalEdiCodesList.size()]);
    }

    public EdiCode getEdiAdditionalEdiCodesArray(int inIndex) {
        return _ediAdditionalEdiCodesList.get(inIndex);
    }

    public int sizeOfEdiAdditionalEdiCodesArray() {
        return _ediAdditionalEdiCodesList.size();
    }
}
