package com.talbero.argo.business.api;

import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

/** Stand-in for the host framework: records the event an SNX event element describes (bean "snxEventImporter"). */
public interface ISnxEventParser {

  IEvent parseEventElement(Element inElement) throws BizViolation;
}
