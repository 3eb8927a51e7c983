package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A to-be-determined unit: an empty of a type and line planned onto a carrier before the actual
 * container is known. The actual unit takes over its properties and work instructions when it fills
 * the slot.
 */
public class TbdUnit extends TbdUnitHbr {

  public static TbdUnit hydrate(Serializable inGkey) {
    return (TbdUnit) HibernateApi.getInstance().load(TbdUnit.class, inGkey);
  }

  public static TbdUnit createTbdEmpty(Facility inFacility, CarrierVisit inCv, EquipType inEqType, ScopedBizUnit inLineOperator,
                                       UnitCategoryEnum inCategory) {
    return createTbdEmpty(inFacility, inCv, inEqType, inLineOperator, inCategory, null, RestowTypeEnum.NONE);
  }

  /** A new active empty of the type and line, to leave on the carrier visit. */
  public static TbdUnit createTbdEmpty(Facility inFacility, CarrierVisit inCv, EquipType inEqType, ScopedBizUnit inLineOperator,
                                       UnitCategoryEnum inCategory, RoutingPoint inPod1, RestowTypeEnum inRestowType) {
    TbdUnit tbdu = new TbdUnit();
    tbdu.setTbduFacility(inFacility);
    tbdu.setTbduVisitState(UnitVisitStateEnum.ACTIVE);
    tbdu.setTbduCategory(inCategory);
    tbdu.setTbduFreightKind(FreightKindEnum.MTY);
    tbdu.setTbduEquipType(inEqType);
    tbdu.setTbduClass(inEqType.getEqtypClass());
    tbdu.setTbduLineOperator(inLineOperator);
    tbdu.setTbduObCv(inCv);
    tbdu.setTbduPOD1(inPod1);
    tbdu.setTbduRestowType(inRestowType);
    tbdu.setTbduIsPendingDelete(Boolean.FALSE);
    HibernateApi.getInstance().save(tbdu);
    return tbdu;
  }

  /** A new TBD unit with all the properties of this one. */
  public TbdUnit cloneTbdUnit() {
    TbdUnit clone = new TbdUnit();
    try {
      PropertyUtils.copyProperties(clone, this);
    } catch (Exception e) {
      throw BizFailure.wrap(e);
    }
    clone.setTbduGkey(null);
    clone.setTbduPkey(null);
    HibernateApi.getInstance().save(clone);
    return clone;
  }

  /** The work instructions planned for the TBD unit of the gkey, in move order; the first decides whether it may go. */
  public static List<WorkInstruction> checkIfTbdUnitCanBeDeleted(Long inTbdUnitGkey) {
    return hydrate(inTbdUnitGkey).getWorkInstructions(true);
  }

  public WorkInstruction getNextWorkInstruction() {
    List<WorkInstruction> wis = getWorkInstructions(true);
    return wis.isEmpty() ? null : wis.get(0);
  }

  private List<WorkInstruction> getWorkInstructions(boolean inExcludeComplete) {
    List<WorkInstruction> wis = new ArrayList<WorkInstruction>();
    DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction").addDqPredicate(PredicateFactory.eq(MovesField.WI_TBD_UNIT, getTbduGkey()));
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      WorkInstruction wi = (WorkInstruction) o;
      if (!inExcludeComplete || !WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
        wis.add(wi);
      }
    }
    Collections.sort(wis, new Comparator<WorkInstruction>() {
      public int compare(WorkInstruction inA, WorkInstruction inB) {
        Double a = inA.getWiMoveNumber() == null ? 0d : inA.getWiMoveNumber();
        Double b = inB.getWiMoveNumber() == null ? 0d : inB.getWiMoveNumber();
        return a.compareTo(b);
      }
    });
    return wis;
  }

  /** The unit of the visit takes over the category, routing and outbound carrier planned for the TBD unit. */
  public void copyTBDPropertiesToUfv(UnitFacilityVisit inUfv) {
    Unit unit = inUfv.getUfvUnit();
    if (getTbduCategory() != null) {
      unit.setUnitCategory(getTbduCategory());
    }
    if (getTbduDrayStatus() != null) {
      unit.setUnitDrayStatus(getTbduDrayStatus());
    }
    if (getTbduRemark() != null) {
      unit.setUnitRemark(getTbduRemark());
    }
    if (getTbduRestowType() != null) {
      inUfv.setUfvRestowType(getTbduRestowType());
    }
    Routing routing = unit.getUnitRouting();
    if (routing != null) {
      if (getTbduPOD1() != null) {
        routing.setRtgPOD1(getTbduPOD1());
      }
      if (getTbduPOD2() != null) {
        routing.setRtgPOD2(getTbduPOD2());
      }
      if (getTbduRoutingGroup() != null) {
        routing.setRtgGroup(getTbduRoutingGroup());
      }
    }
    if (getTbduObCv() != null) {
      inUfv.setUfvIntendedObCv(getTbduObCv());
      if (routing != null) {
        routing.setRtgDeclaredCv(getTbduObCv());
      }
    }
  }

  /** The work instructions still to do for the TBD unit become those of the visit in the current yard. */
  public static void copyWiFromTbd(UnitFacilityVisit inUfv, TbdUnit inTbdUnit) {
    UnitYardVisit uyv = inUfv.getUyvForYard(ContextHelper.getThreadYard());
    for (WorkInstruction wi : inTbdUnit.getWorkInstructions(true)) {
      wi.setWiUyv(uyv);
      wi.setWiTbdUnit(null);
    }
  }

  public void updateSerialRanges(String inSerialRanges) {
    setTbduSerialRanges(inSerialRanges);
  }

  public void updateYardPosition(String inYardPosition) {
    setTbduYardPosition(inYardPosition);
  }

  /**
   * Whether the equipment's number lies in the serial ranges of the TBD unit: comma separated numbers or
   * from-to pairs of numbers. No ranges takes any equipment.
   */
  public boolean isEqIdWithinRange(Equipment inEquipment) {
    String ranges = getTbduSerialRanges();
    if (ranges == null || ranges.trim().isEmpty()) {
      return true;
    }
    String id = inEquipment.getEqIdNoCheckDigit() != null ? inEquipment.getEqIdNoCheckDigit() : inEquipment.getEqIdFull();
    long nbr;
    try {
      nbr = Long.parseLong(id.replaceAll("[^0-9]", ""));
    } catch (NumberFormatException e) {
      return false;
    }
    for (String range : ranges.split(",")) {
      String[] ends = range.trim().split("-");
      try {
        long from = Long.parseLong(ends[0].trim());
        long to = ends.length > 1 ? Long.parseLong(ends[1].trim()) : from;
        if (nbr >= from && nbr <= to) {
          return true;
        }
      } catch (NumberFormatException e) {
        // not a range of numbers: takes nothing
      }
    }
    return false;
  }

  public String getTbduObCvtring() {
    return getTbduObCv() == null ? null : getTbduObCv().getCvId();
  }

  //--------------------------------------------------------------------------------------------
  // the container fields XPS reads; a TBD unit has no container yet
  //--------------------------------------------------------------------------------------------

  public String getContainerargoEquipmentId() {
    return null;
  }

  public String getContainerargoBillOfLading() {
    return null;
  }

  public String getContainerargoBookingNumber() {
    return getTbduBkgNbr();
  }

  public String getContainerargoBookingRelease() {
    return null;
  }

  public String getContainerargoRemarks() {
    return getTbduRemark();
  }

  public String getContainerargoContainerGrade() {
    return null;
  }

  public String getContainerargoContainerCondition() {
    return null;
  }

  public String getContainerargoTruckCompany() {
    return null;
  }

  public String getContainerargoTruckLicense() {
    return null;
  }

  public String getContainerargoTransId() {
    return null;
  }

  public String getContainerargoPositionOnTruck() {
    return null;
  }
}
