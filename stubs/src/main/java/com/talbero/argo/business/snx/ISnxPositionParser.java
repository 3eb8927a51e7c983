package com.talbero.argo.business.snx;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.BizViolation;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.jdom.Element;

/** Stand-in for the host framework: reads an SNX position element into a position (bean "snxPositionParser"). */
public interface ISnxPositionParser {

  LocPosition parsePositionElement(Element inElement, Yard inYard, CarrierVisit inIbCv, CarrierVisit inObCv,
                                   EquipBasicLengthEnum inBasicLength) throws BizViolation;
}
