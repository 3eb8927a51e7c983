package com.talbero.argo.business.snx;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.BizViolation;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.jdom.Element;

/**
 * Stand-in for the host framework: reads {@code <position loc-type location slot orientation slot-on-carriage/>}: a yard
 * slot of the yard named (or the given yard), with its bin (LocPosition.createYardPosition), a slot on the given inbound or outbound carrier when the location is its id,
 * else on the carrier visit of that mode and id at the yard's facility.
 */
public class SnxPositionParser extends AbstractSnxEntityImporter implements ISnxPositionParser {

  public void parseElement(Element inElement) throws BizViolation {
    throw genericViolation("<position> is read only as part of another element");
  }

  public LocPosition parsePositionElement(Element inElement, Yard inYard, CarrierVisit inIbCv, CarrierVisit inObCv,
                                          EquipBasicLengthEnum inBasicLength) throws BizViolation {
    LocTypeEnum locType = (LocTypeEnum) getRequiredAttributeValue(inElement, "loc-type", LocTypeEnum.class);
    String locId = getOptionalAttributeString(inElement, "location", null);
    String slot = getOptionalAttributeString(inElement, "slot", null);
    String orientation = getOptionalAttributeString(inElement, "orientation", null);
    LocPosition pos;
    if (LocTypeEnum.YARD.equals(locType)) {
      Yard yard = locId == null || inYard == null || locId.equals(inYard.getYrdId()) ? inYard : Yard.findYard(locId, inYard.getYrdFacility());
      if (yard == null) {
        throw badReference("location", locId);
      }
      // the slot's bin where the yard has one; a slot in a block of the yard that names no bin of it is refused
      pos = LocPosition.createYardPosition(yard, slot, orientation, inBasicLength, slot != null && !slot.trim().isEmpty());
      pos.setPosSlotOnCarriage(getOptionalAttributeString(inElement, "slot-on-carriage", null));
    } else if (isCv(inIbCv, locType, locId)) {
      pos = LocPosition.createLocPosition(inIbCv, slot, orientation);
    } else if (isCv(inObCv, locType, locId)) {
      pos = LocPosition.createLocPosition(inObCv, slot, orientation);
    } else {
      pos = LocPosition.resolvePosition(inYard == null ? null : inYard.getYrdFacility(), locType, locId, slot, orientation, inBasicLength);
    }
    return pos;
  }

  private static boolean isCv(CarrierVisit inCv, LocTypeEnum inLocType, String inLocId) {
    return inCv != null && inLocType.equals(inCv.getLocType()) && (inLocId == null || inLocId.equals(inCv.getCvId()));
  }
}
