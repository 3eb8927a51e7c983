package com.talbero.argo.business.reference;

import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

/** Stand-in for the host framework: finds or creates the equipment an SNX equipment element names. */
public interface ISnxEquipmentParser {

  Equipment parseEquipmentElement(Element inElement) throws BizViolation;
}
