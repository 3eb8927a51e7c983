package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI container seal number, an XmlBeans-like data class the EDI posters read and fill. */
public class ContainerSealNumber {
    private List<EdiContainerSealNumber> _containerSealNumberList = new ArrayList<EdiContainerSealNumber>();

    public List<EdiContainerSealNumber> getContainerSealNumberList() {
        return _containerSealNumberList;
    }
}
