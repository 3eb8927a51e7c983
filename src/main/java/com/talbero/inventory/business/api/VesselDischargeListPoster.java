/*
 * Declares one operation that posts a discharge-list XmlObject for a carrier visit within an EDI
 * posting context and returns a Unit, possibly failing with BizViolation.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import org.apache.xmlbeans.XmlObject;

/**
 * Posts vessel discharge lists.
 */
public interface VesselDischargeListPoster {

  Unit postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject, CarrierVisit inCv) throws BizViolation;
}
