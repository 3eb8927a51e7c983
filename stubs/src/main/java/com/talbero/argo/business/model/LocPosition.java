package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

/**
 * Stand-in for the host framework: the position of a unit, a value object naming the location (yard, carrier
 * visit, container) by type, id and gkey, and the slot, orientation, tier and slot on carriage there; a yard slot's bin is
 * the yard's bin that it names.
 */
public class LocPosition implements Serializable {

  private static final String PHONY_YARD_SLOT = "PHONY";
  private static final String APRON = "APRON";

  private LocTypeEnum posLocType;
  private String posLocId;
  private Long posLocGkey;
  private String posSlot;
  private String posOrientation;
  private String posName;
  private AbstractBin posBin;
  private Long posTier;
  private String posSlotOnCarriage;
  private String posOperationalPosId;

  public LocPosition() {
  }

  private LocPosition(LocTypeEnum inType, String inLocId, Long inLocGkey, String inSlot, String inOrientation) {
    posLocType = inType;
    posLocId = inLocId;
    posLocGkey = inLocGkey;
    posSlot = inSlot;
    posOrientation = inOrientation;
    posName = buildPosName();
  }

  // factories

  public static LocPosition createLocPosition(ILocation inLocation, String inSlot, String inOrientation) {
    if (inLocation == null) {
      return new LocPosition(LocTypeEnum.UNKNOWN, null, null, inSlot, inOrientation);
    }
    return new LocPosition(inLocation.getLocType(), inLocation.getLocId(), inLocation.getLocGkey(), inSlot, inOrientation);
  }

  public static LocPosition createLocPosition(Yard inYard, String inSlot, String inOrientation, String inSlotOnCarriage) {
    LocPosition pos = createLocPosition(inYard, inSlot, inOrientation);
    pos.setPosSlotOnCarriage(inSlotOnCarriage);
    return pos;
  }

  /**
   * A yard slot with its bin: the yard's bin of that name, else the stack named by the slot without its ".tier", the tier
   * then kept too. Insisting on a valid bin, an empty slot is refused, and so is one in a block the yard holds (its
   * leading letters) that names none of its bins; the stand-in yard models only the blocks it holds.
   */
  public static LocPosition createYardPosition(Yard inYard, String inSlot, String inOrientation, EquipBasicLengthEnum inBasicLength,
                                               boolean inInsistOnValidBin) throws BizViolation {
    LocPosition pos = createLocPosition(inYard, inSlot, inOrientation);
    if (inYard != null && inSlot != null && inSlot.trim().length() > 0) {
      pos.setPosBin(inYard.findBin(inSlot));
      int dot = inSlot.lastIndexOf('.');
      AbstractBin stack = pos.getPosBin() == null && dot > 0 && inSlot.substring(dot + 1).matches("\\d{1,9}")
          ? inYard.findBin(inSlot.substring(0, dot)) : null;
      if (stack instanceof AbstractStack) {
        pos.setPosBin(stack);
        pos.setPosTier(Long.valueOf(inSlot.substring(dot + 1)));
      }
    }
    if (inInsistOnValidBin && pos.getPosBin() == null && (inSlot == null || inSlot.trim().length() == 0
        || inYard != null && inYard.findBin(pos.getBlockName()) != null)) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("INVALID_YARD_SLOT"), null, inSlot);
    }
    return pos;
  }

  public static LocPosition createYardPosition(Yard inYard, AbstractBin inBin, String inSlot, EquipBasicLengthEnum inBasicLength, Long inTier) throws BizViolation {
    LocPosition pos = createLocPosition(inYard, inSlot, null);
    pos.setPosBin(inBin);
    pos.setPosTier(inTier);
    return pos;
  }

  public static LocPosition createVesselPosition(CarrierVisit inCv, String inSlot, String inOrientation) {
    return inCv == null ? new LocPosition(LocTypeEnum.VESSEL, null, null, inSlot, inOrientation)
        : createLocPosition(inCv, inSlot, inOrientation);
  }

  public static LocPosition createVesselPosition(CarrierVisit inCv, String inSlot, String inOrientation, boolean inValidate) {
    return createVesselPosition(inCv, inSlot, inOrientation);
  }

  public static LocPosition createTruckPosition(CarrierVisit inCv, String inSlot, String inOrientation) {
    return createLocPosition(inCv, inSlot, inOrientation);
  }

  public static LocPosition createTruckPosition(CarrierVisit inCv, String inSlot, String inOrientation, String inOperationalPosId) {
    LocPosition pos = createLocPosition(inCv, inSlot, inOrientation);
    pos.setPosOperationalPosId(inOperationalPosId);
    return pos;
  }

  /** A position on a railcar of a train visit: the railcar is the slot, the place on the car the slot on carriage. */
  public static LocPosition createTrainPosition(CarrierVisit inCv, String inRailcar, String inPositionOnCar, String inOrientation) {
    LocPosition pos = createLocPosition(inCv, inRailcar, inOrientation);
    pos.setPosSlotOnCarriage(inPositionOnCar);
    return pos;
  }

  public static LocPosition createRailcarPosition(ILocation inLocation, String inSlot, String inOrientation) {
    return createLocPosition(inLocation, inSlot, inOrientation);
  }

  public static LocPosition createContainerizedPosition(String inContainerId, Serializable inContainerGkey) {
    return new LocPosition(LocTypeEnum.CONTAINER, inContainerId, (Long) inContainerGkey, null, null);
  }

  public static LocPosition resolvePosition(Facility inFacility, LocTypeEnum inLocType, String inLocId, String inSlot, String inOrientation,
                                            EquipBasicLengthEnum inBasicLength) {
    ILocation location = null;
    if (LocTypeEnum.YARD.equals(inLocType)) {
      location = Yard.findYard(inLocId, inFacility);
    } else if (inLocType != null && inLocId != null) {
      try {
        location = CarrierVisit.findCarrierVisit(inFacility, inLocType, inLocId);
      } catch (BizViolation e) {
        throw BizFailure.wrap(e);
      }
    }
    if (location == null) {
      return new LocPosition(inLocType, inLocId, null, inSlot, inOrientation);
    }
    return createLocPosition(location, inSlot, inOrientation);
  }

  public static LocPosition copyUpdatePosition(LocPosition inCurrent, LocPosition inNew, boolean inKeepSlot, boolean inKeepOrientation,
                                               boolean inKeepSlotOnCarriage) {
    LocPosition pos = new LocPosition(inNew.getPosLocType(), inNew.getPosLocId(), inNew.getPosLocGkey(),
        inKeepSlot ? inCurrent.getPosSlot() : inNew.getPosSlot(), inKeepOrientation ? inCurrent.getPosOrientation() : inNew.getPosOrientation());
    pos.setPosSlotOnCarriage(inKeepSlotOnCarriage ? inCurrent.getPosSlotOnCarriage() : inNew.getPosSlotOnCarriage());
    pos.setPosBin(inNew.getPosBin());
    pos.setPosTier(inNew.getPosTier());
    pos.setPosOperationalPosId(inNew.getPosOperationalPosId());
    return pos;
  }

  // slot names

  public static String getPhonyYardSlotId() {
    return PHONY_YARD_SLOT;
  }

  public static boolean isApron(String inSlot) {
    return inSlot != null && inSlot.toUpperCase().startsWith(APRON);
  }

  public static char getPositionPrefixChar(LocTypeEnum inLocType) {
    if (LocTypeEnum.YARD.equals(inLocType)) {
      return 'Y';
    } else if (LocTypeEnum.VESSEL.equals(inLocType)) {
      return 'V';
    } else if (LocTypeEnum.TRUCK.equals(inLocType)) {
      return 'T';
    } else if (LocTypeEnum.TRAIN.equals(inLocType) || LocTypeEnum.RAILCAR.equals(inLocType)) {
      return 'R';
    } else if (LocTypeEnum.CONTAINER.equals(inLocType)) {
      return 'C';
    }
    return 'U';
  }

  /** The stack of a yard slot name: the part before the last '.', which is the tier. */
  public static String getBinNameFromSlotName(String inSlotName) {
    if (inSlotName == null) {
      return null;
    }
    int dot = inSlotName.lastIndexOf('.');
    return dot < 0 ? inSlotName : inSlotName.substring(0, dot);
  }

  public static String getTierNameFromSlotName(String inSlotName) throws BizViolation {
    int dot = inSlotName == null ? -1 : inSlotName.lastIndexOf('.');
    if (dot < 0 || dot == inSlotName.length() - 1) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("NO_TIER_IN_SLOT_NAME"), null, inSlotName);
    }
    return inSlotName.substring(dot + 1);
  }

  public static BinNameTypeEnum getBinNameTypeEnumFromEquipBasicLengthEnum(EquipBasicLengthEnum inBasicLength) {
    return EquipBasicLengthEnum.BASIC40.equals(inBasicLength) ? BinNameTypeEnum.ALTERNATE : BinNameTypeEnum.STANDARD;
  }

  public String buildPosName() {
    StringBuilder sb = new StringBuilder().append(getPositionPrefixChar(posLocType)).append('-');
    sb.append(posLocId == null ? "" : posLocId);
    if (posSlot != null && posSlot.length() > 0) {
      sb.append('-').append(posSlot);
    }
    return sb.toString();
  }

  // kinds

  public boolean isYardPosition() {
    return LocTypeEnum.YARD.equals(posLocType);
  }

  public boolean isVesselPosition() {
    return LocTypeEnum.VESSEL.equals(posLocType);
  }

  public boolean isTruckPosition() {
    return LocTypeEnum.TRUCK.equals(posLocType);
  }

  public boolean isRailPosition() {
    return LocTypeEnum.TRAIN.equals(posLocType) || LocTypeEnum.RAILCAR.equals(posLocType);
  }

  public boolean isCarrierPosition() {
    return isVesselPosition() || isTruckPosition() || isRailPosition();
  }

  public boolean isGrounded() {
    return isYardPosition() && posSlotOnCarriage == null;
  }

  public boolean hasValidSlotPositionOnCarriage() {
    return posSlotOnCarriage != null && posSlotOnCarriage.matches("\\d+");
  }

  private boolean isYardSlot(String inPrefix) {
    return isYardPosition() && posSlot != null && posSlot.toUpperCase().startsWith(inPrefix);
  }

  public boolean isTIPC() {
    return isYardSlot("TIP");
  }

  public boolean isEQPC() {
    return isYardSlot("EQP");
  }

  public boolean isFailToDeck() {
    return isYardSlot("FTD");
  }

  public boolean isTransferZone() {
    return isYardSlot("TZ");
  }

  public boolean isWatersideTransferPoint() {
    return isYardSlot("WTP");
  }

  public boolean isLandsideTransferPoint() {
    return isYardSlot("LTP");
  }

  public boolean isCantileverTransferPoint() {
    return isYardSlot("CTP");
  }

  public boolean isQcPlatformPosition() {
    return isYardSlot("QCP");
  }

  public boolean isRampBin() {
    return isYardSlot("RAMP");
  }

  public boolean isAscBin() {
    return isYardSlot("ASC");
  }

  public boolean isProtectedYardPosition() {
    return isYardSlot("PROT");
  }

  public String getBlockName() {
    if (!isYardPosition() || posSlot == null) {
      return null;
    }
    int i = 0;
    while (i < posSlot.length() && Character.isLetter(posSlot.charAt(i))) {
      i++;
    }
    return i == 0 ? getBinNameFromSlotName(posSlot) : posSlot.substring(0, i);
  }

  public boolean isCorePositionChanged(LocPosition inOther) {
    return inOther == null || !eq(posLocType, inOther.posLocType) || !eq(posLocId, inOther.posLocId) || !eq(posSlot, inOther.posSlot);
  }

  // resolution

  public ILocation resolveLocation() {
    if (posLocGkey == null) {
      return null;
    }
    if (isYardPosition()) {
      return HibernateApi.getInstance().get(Yard.class, posLocGkey);
    }
    if (isCarrierPosition() || LocTypeEnum.UNKNOWN.equals(posLocType)) {
      return CarrierVisit.findCarrierVisitByGkey(posLocGkey);
    }
    return null;
  }

  public ILocation getLocation() {
    return resolveLocation();
  }

  public Yard resolveYard() {
    return isYardPosition() ? (Yard) resolveLocation() : null;
  }

  public Facility resolveFacility() {
    ILocation loc = resolveLocation();
    return loc == null ? null : loc.getLocFacility();
  }

  public CarrierVisit resolveInboundCarrierVisit() {
    ILocation loc = resolveLocation();
    return loc == null ? null : loc.getInboundCv();
  }

  public CarrierVisit resolveOutboundCarrierVisit() {
    ILocation loc = resolveLocation();
    return loc == null ? null : loc.getOutboundCv();
  }

  // updates

  public void updatePosSlotOnCarriage(String inSlotOnCarriage) throws BizViolation {
    posSlotOnCarriage = inSlotOnCarriage;
  }

  public void updatePosOperationalPosId(String inOperationalPosId) {
    posOperationalPosId = inOperationalPosId;
  }

  public void updatePosTruckSlot(String inSlot) {
    posSlot = inSlot;
    posName = buildPosName();
  }

  // properties

  public LocTypeEnum getPosLocType() {
    return posLocType;
  }

  public void setPosLocType(LocTypeEnum inValue) {
    posLocType = inValue;
  }

  public String getPosLocId() {
    return posLocId;
  }

  public void setPosLocId(String inValue) {
    posLocId = inValue;
  }

  public Long getPosLocGkey() {
    return posLocGkey;
  }

  public void setPosLocGkey(Long inValue) {
    posLocGkey = inValue;
  }

  public String getPosSlot() {
    return posSlot;
  }

  public void setPosSlot(String inValue) {
    posSlot = inValue;
  }

  public String getPosOrientation() {
    return posOrientation;
  }

  public void setPosOrientation(String inValue) {
    posOrientation = inValue;
  }

  public String getPosName() {
    return posName;
  }

  public void setPosName(String inValue) {
    posName = inValue;
  }

  public AbstractBin getPosBin() {
    return posBin;
  }

  public void setPosBin(AbstractBin inValue) {
    posBin = inValue;
  }

  public Long getPosTier() {
    return posTier;
  }

  public void setPosTier(Long inValue) {
    posTier = inValue;
  }

  public String getPosSlotOnCarriage() {
    return posSlotOnCarriage;
  }

  public void setPosSlotOnCarriage(String inValue) {
    posSlotOnCarriage = inValue;
  }

  public String getPosOperationalPosId() {
    return posOperationalPosId;
  }

  public void setPosOperationalPosId(String inValue) {
    posOperationalPosId = inValue;
  }

  private static boolean eq(Object inA, Object inB) {
    return inA == null ? inB == null : inA.equals(inB);
  }

  public boolean equals(Object inOther) {
    if (!(inOther instanceof LocPosition)) {
      return false;
    }
    LocPosition that = (LocPosition) inOther;
    return !isCorePositionChanged(that) && eq(posLocGkey, that.posLocGkey) && eq(posOrientation, that.posOrientation)
        && eq(posSlotOnCarriage, that.posSlotOnCarriage);
  }

  public int hashCode() {
    return (posLocId == null ? 0 : posLocId.hashCode()) * 31 + (posSlot == null ? 0 : posSlot.hashCode());
  }

  public String toString() {
    return posName != null ? posName : buildPosName();
  }

  /** At the same location (type and id). */
  public boolean isSameLocation(LocPosition inOther) {
    return inOther != null && eq(posLocType, inOther.posLocType) && eq(posLocId, inOther.posLocId);
  }

  /** At the same location and slot. */
  public boolean isSamePosition(LocPosition inOther) {
    return isSameLocation(inOther) && eq(posSlot, inOther.posSlot);
  }

  /** A yard position on a chassis (with a slot on the carriage). */
  public boolean isWheeled() {
    return isYardPosition() && posSlotOnCarriage != null;
  }

  /** Takes the slot name the user gave, and the tier from it (the part after the last dot, when it is a number). */
  public void updateBinAndTierFromAncestorAndUserSlotName(LocTypeEnum inLocType, String inSlotName) {
    posSlot = inSlotName;
    int dot = inSlotName == null ? -1 : inSlotName.lastIndexOf('.');
    if (dot >= 0 && inSlotName.substring(dot + 1).matches("\\d{1,9}")) {
      posTier = Long.valueOf(inSlotName.substring(dot + 1));
    }
    posName = buildPosName();
  }
}
