package com.talbero.argo;

/** Stand-in for the host framework: the EDI container seal number, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiContainerSealNumber {
    private String _containerSealNumberId;

    public String getContainerSealNumberId() {
        return _containerSealNumberId;
    }

    public void setContainerSealNumberId(String inContainerSealNumberId) {
        _containerSealNumberId = inContainerSealNumberId;
    }
}
