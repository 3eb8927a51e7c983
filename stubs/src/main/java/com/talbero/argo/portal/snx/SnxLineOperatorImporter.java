package com.talbero.argo.portal.snx;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import org.jdom.Element;

/** Stand-in for the host framework: imports {@code <line-operator id=".."/>} (bean "snxLineOperatorImporter"): finds or creates the line operator of that id. */
public class SnxLineOperatorImporter extends AbstractSnxEntityImporter {

    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "id");
        LineOperator.findOrCreateLineOperator(getRequiredAttributeStringValue(inElement, "id"));
    }
}
