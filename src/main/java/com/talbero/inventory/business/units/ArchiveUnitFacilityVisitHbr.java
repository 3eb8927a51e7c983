/*
 * Holds the persistent state of an archived unit facility visit: times, states, positions, flags,
 * flex values and the archive unit it belongs to. Carrier visits are kept as a pair of plain gkey
 * and id values, while the facility stays a reference to a Facility entity. Every accessor reads
 * or writes one field with no checks, and equality and hashing rest on arUfvGkey alone.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.YardStowRqmntEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Persistent fields of the archive copy of a unit facility visit.
 */
public abstract class ArchiveUnitFacilityVisitHbr extends HibernatingEntity implements Serializable {

  /**
   * This archive row's own key; it is null until assigned and is the basis of getPrimaryKey,
   * equals and hashCode.
   */
  private Long arUfvGkey;
  /**
   * Each carrier visit is split into a Long gkey and a String id with no link between them, so
   * changing one leaves the other as it was.
   */
  private Long arUfvActualIbCvGkey;
  private String arUfvActualIbCvId;
  private Long arUfvActualObCvGkey;
  private String arUfvActualObCvId;
  /**
   * The Boolean wrappers here can hold null as well as true or false; unboxing a null into a
   * boolean throws NullPointerException.
   */
  private Boolean arUfvAnomalyForExpDkng;
  private Date arUfvArchiveDate;
  /**
   * The arrive and last known positions are two separate ArchiveLocPosition objects, each held by
   * reference.
   */
  private ArchiveLocPosition arUfvArrivePositionComp;
  private Date arUfvChanged;
  /**
   * Kept as a live Facility entity, unlike the carrier visits, which are flattened to a gkey and
   * an id.
   */
  private Facility arUfvFacility;
  /**
   * Although named as dates, the eight flex date fields are declared String, so nothing here
   * parses, formats or orders them as dates.
   */
  private String arUfvFlexDate01;
  private String arUfvFlexDate02;
  private String arUfvFlexDate03;
  private String arUfvFlexDate04;
  private String arUfvFlexDate05;
  private String arUfvFlexDate06;
  private String arUfvFlexDate07;
  private String arUfvFlexDate08;
  /**
   * Ten free-form flex strings, numbered 01 to 10, each read and written unchanged.
   */
  private String arUfvFlexString01;
  private String arUfvFlexString02;
  private String arUfvFlexString03;
  private String arUfvFlexString04;
  private String arUfvFlexString05;
  private String arUfvFlexString06;
  private String arUfvFlexString07;
  private String arUfvFlexString08;
  private String arUfvFlexString09;
  private String arUfvFlexString10;
  private String arUfvGuaranteePartyId;
  private HandlingReasonEnum arUfvHandlingReason;
  /**
   * arUfvHasChanged is a flag, while arUfvChanged above is a Date; they are separate fields that
   * nothing here keeps in step.
   */
  private Boolean arUfvHasChanged;
  /**
   * The intended pair sits apart from the actual pair above, so the two pairs can hold different
   * values.
   */
  private Long arUfvIntendedObCvGkey;
  private String arUfvIntendedObCvId;
  private Boolean arUfvIsSparcsStopped;
  private ArchiveLocPosition arUfvLastKnownPositionComp;
  private String arUfvLineGuaranteePartyId;
  /**
   * Unlike its neighbours, this field carries no ar prefix in its name.
   */
  private String ufvPowerGuaranteePartyId;
  private RestowTypeEnum arUfvRestowType;
  /**
   * Four timestamps with no ordering enforced here; a time out earlier than the time in would be
   * stored as given.
   */
  private Date arUfvTimeComplete;
  private Date arUfvTimeIn;
  private Date arUfvTimeOfLastMove;
  private Date arUfvTimeOut;
  private UfvTransitStateEnum arUfvTransitState;
  /**
   * Only this side of the unit link is stored; setArUfvUnit does not add the visit to the unit's
   * arUnitArUfvSet.
   */
  private ArchiveUnit arUfvUnit;
  /**
   * Raw List, so the compiler does not check element types. The getter returns this same instance,
   * and changes made through it alter this entity's list.
   */
  private List arUfvUyvList;
  /**
   * The verification and visibility flags are independent Booleans; none is derived from another
   * here.
   */
  private Boolean arUfvVerifiedForLoad;
  private Boolean arUfvVerifiedYardPosition;
  private Boolean arUfvVisibleInSparcs;
  /**
   * Visit state and transit state are two separate enum fields, set independently of each other.
   */
  private UnitVisitStateEnum arUfvVisitState;
  private YardStowRqmntEnum arUfvYardStowageType;

  public Serializable getPrimaryKey() {
    // Returns null for an instance whose gkey has not been set.
    return getArUfvGkey();
  }

  public boolean equals(Object inObject) {
    // The identity check runs first, so an instance always equals itself, even with a null gkey.
    if (this == inObject) {
      return true;
    }
    // Only arUfvGkey is compared; two instances with gkey 42 are equal even if every other field
    // differs.
    Object id = getArUfvGkey();
    // A null gkey makes the result false for any other object. The instanceof test admits any
    // subclass of this base.
    if (id == null || !(inObject instanceof ArchiveUnitFacilityVisitHbr)) {
      return false;
    }
    return id.equals(((ArchiveUnitFacilityVisitHbr) inObject).getArUfvGkey());
  }

  public int hashCode() {
    Object id = getArUfvGkey();
    // Falls back to the identity hash when there is no gkey, matching equals. The hash therefore
    // changes once the gkey is first set.
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getArUfvGkey() {
    return arUfvGkey;
  }

  public void setArUfvGkey(Long inArUfvGkey) {
    arUfvGkey = inArUfvGkey;
  }

  public Long getArUfvActualIbCvGkey() {
    return arUfvActualIbCvGkey;
  }

  /**
   * Writes only the gkey; the matching arUfvActualIbCvId is set through its own setter.
   */
  public void setArUfvActualIbCvGkey(Long inArUfvActualIbCvGkey) {
    arUfvActualIbCvGkey = inArUfvActualIbCvGkey;
  }

  public String getArUfvActualIbCvId() {
    return arUfvActualIbCvId;
  }

  public void setArUfvActualIbCvId(String inArUfvActualIbCvId) {
    arUfvActualIbCvId = inArUfvActualIbCvId;
  }

  public Long getArUfvActualObCvGkey() {
    return arUfvActualObCvGkey;
  }

  public void setArUfvActualObCvGkey(Long inArUfvActualObCvGkey) {
    arUfvActualObCvGkey = inArUfvActualObCvGkey;
  }

  public String getArUfvActualObCvId() {
    return arUfvActualObCvId;
  }

  public void setArUfvActualObCvId(String inArUfvActualObCvId) {
    arUfvActualObCvId = inArUfvActualObCvId;
  }

  public Boolean getArUfvAnomalyForExpDkng() {
    return arUfvAnomalyForExpDkng;
  }

  public void setArUfvAnomalyForExpDkng(Boolean inArUfvAnomalyForExpDkng) {
    arUfvAnomalyForExpDkng = inArUfvAnomalyForExpDkng;
  }

  public Date getArUfvArchiveDate() {
    return arUfvArchiveDate;
  }

  public void setArUfvArchiveDate(Date inArUfvArchiveDate) {
    arUfvArchiveDate = inArUfvArchiveDate;
  }

  public ArchiveLocPosition getArUfvArrivePositionComp() {
    return arUfvArrivePositionComp;
  }

  public void setArUfvArrivePositionComp(ArchiveLocPosition inArUfvArrivePositionComp) {
    arUfvArrivePositionComp = inArUfvArrivePositionComp;
  }

  public Date getArUfvChanged() {
    return arUfvChanged;
  }

  public void setArUfvChanged(Date inArUfvChanged) {
    arUfvChanged = inArUfvChanged;
  }

  public Facility getArUfvFacility() {
    return arUfvFacility;
  }

  /**
   * Stores the Facility reference as given; passing null clears it.
   */
  public void setArUfvFacility(Facility inArUfvFacility) {
    arUfvFacility = inArUfvFacility;
  }

  public String getArUfvFlexDate01() {
    return arUfvFlexDate01;
  }

  /**
   * Stores the string unchanged; no date format is applied on the way in or out.
   */
  public void setArUfvFlexDate01(String inArUfvFlexDate01) {
    arUfvFlexDate01 = inArUfvFlexDate01;
  }

  public String getArUfvFlexDate02() {
    return arUfvFlexDate02;
  }

  public void setArUfvFlexDate02(String inArUfvFlexDate02) {
    arUfvFlexDate02 = inArUfvFlexDate02;
  }

  public String getArUfvFlexDate03() {
    return arUfvFlexDate03;
  }

  public void setArUfvFlexDate03(String inArUfvFlexDate03) {
    arUfvFlexDate03 = inArUfvFlexDate03;
  }

  public String getArUfvFlexDate04() {
    return arUfvFlexDate04;
  }

  public void setArUfvFlexDate04(String inArUfvFlexDate04) {
    arUfvFlexDate04 = inArUfvFlexDate04;
  }

  public String getArUfvFlexDate05() {
    return arUfvFlexDate05;
  }

  public void setArUfvFlexDate05(String inArUfvFlexDate05) {
    arUfvFlexDate05 = inArUfvFlexDate05;
  }

  public String getArUfvFlexDate06() {
    return arUfvFlexDate06;
  }

  public void setArUfvFlexDate06(String inArUfvFlexDate06) {
    arUfvFlexDate06 = inArUfvFlexDate06;
  }

  public String getArUfvFlexDate07() {
    return arUfvFlexDate07;
  }

  public void setArUfvFlexDate07(String inArUfvFlexDate07) {
    arUfvFlexDate07 = inArUfvFlexDate07;
  }

  public String getArUfvFlexDate08() {
    return arUfvFlexDate08;
  }

  public void setArUfvFlexDate08(String inArUfvFlexDate08) {
    arUfvFlexDate08 = inArUfvFlexDate08;
  }

  public String getArUfvFlexString01() {
    return arUfvFlexString01;
  }

  public void setArUfvFlexString01(String inArUfvFlexString01) {
    arUfvFlexString01 = inArUfvFlexString01;
  }

  public String getArUfvFlexString02() {
    return arUfvFlexString02;
  }

  public void setArUfvFlexString02(String inArUfvFlexString02) {
    arUfvFlexString02 = inArUfvFlexString02;
  }

  public String getArUfvFlexString03() {
    return arUfvFlexString03;
  }

  public void setArUfvFlexString03(String inArUfvFlexString03) {
    arUfvFlexString03 = inArUfvFlexString03;
  }

  public String getArUfvFlexString04() {
    return arUfvFlexString04;
  }

  public void setArUfvFlexString04(String inArUfvFlexString04) {
    arUfvFlexString04 = inArUfvFlexString04;
  }

  public String getArUfvFlexString05() {
    return arUfvFlexString05;
  }

  public void setArUfvFlexString05(String inArUfvFlexString05) {
    arUfvFlexString05 = inArUfvFlexString05;
  }

  public String getArUfvFlexString06() {
    return arUfvFlexString06;
  }

  public void setArUfvFlexString06(String inArUfvFlexString06) {
    arUfvFlexString06 = inArUfvFlexString06;
  }

  public String getArUfvFlexString07() {
    return arUfvFlexString07;
  }

  public void setArUfvFlexString07(String inArUfvFlexString07) {
    arUfvFlexString07 = inArUfvFlexString07;
  }

  public String getArUfvFlexString08() {
    return arUfvFlexString08;
  }

  public void setArUfvFlexString08(String inArUfvFlexString08) {
    arUfvFlexString08 = inArUfvFlexString08;
  }

  public String getArUfvFlexString09() {
    return arUfvFlexString09;
  }

  public void setArUfvFlexString09(String inArUfvFlexString09) {
    arUfvFlexString09 = inArUfvFlexString09;
  }

  public String getArUfvFlexString10() {
    return arUfvFlexString10;
  }

  public void setArUfvFlexString10(String inArUfvFlexString10) {
    arUfvFlexString10 = inArUfvFlexString10;
  }

  public String getArUfvGuaranteePartyId() {
    return arUfvGuaranteePartyId;
  }

  public void setArUfvGuaranteePartyId(String inArUfvGuaranteePartyId) {
    arUfvGuaranteePartyId = inArUfvGuaranteePartyId;
  }

  public HandlingReasonEnum getArUfvHandlingReason() {
    return arUfvHandlingReason;
  }

  /**
   * Accepts any HandlingReasonEnum value or null; nothing here relates it to the visit state.
   */
  public void setArUfvHandlingReason(HandlingReasonEnum inArUfvHandlingReason) {
    arUfvHandlingReason = inArUfvHandlingReason;
  }

  public Boolean getArUfvHasChanged() {
    return arUfvHasChanged;
  }

  public void setArUfvHasChanged(Boolean inArUfvHasChanged) {
    arUfvHasChanged = inArUfvHasChanged;
  }

  public Long getArUfvIntendedObCvGkey() {
    return arUfvIntendedObCvGkey;
  }

  public void setArUfvIntendedObCvGkey(Long inArUfvIntendedObCvGkey) {
    arUfvIntendedObCvGkey = inArUfvIntendedObCvGkey;
  }

  public String getArUfvIntendedObCvId() {
    return arUfvIntendedObCvId;
  }

  public void setArUfvIntendedObCvId(String inArUfvIntendedObCvId) {
    arUfvIntendedObCvId = inArUfvIntendedObCvId;
  }

  public Boolean getArUfvIsSparcsStopped() {
    return arUfvIsSparcsStopped;
  }

  public void setArUfvIsSparcsStopped(Boolean inArUfvIsSparcsStopped) {
    arUfvIsSparcsStopped = inArUfvIsSparcsStopped;
  }

  public ArchiveLocPosition getArUfvLastKnownPositionComp() {
    return arUfvLastKnownPositionComp;
  }

  /**
   * Replaces the whole position reference; the previous ArchiveLocPosition object is not modified.
   */
  public void setArUfvLastKnownPositionComp(ArchiveLocPosition inArUfvLastKnownPositionComp) {
    arUfvLastKnownPositionComp = inArUfvLastKnownPositionComp;
  }

  public String getArUfvLineGuaranteePartyId() {
    return arUfvLineGuaranteePartyId;
  }

  public void setArUfvLineGuaranteePartyId(String inArUfvLineGuaranteePartyId) {
    arUfvLineGuaranteePartyId = inArUfvLineGuaranteePartyId;
  }

  public RestowTypeEnum getArUfvRestowType() {
    return arUfvRestowType;
  }

  public void setArUfvRestowType(RestowTypeEnum inArUfvRestowType) {
    arUfvRestowType = inArUfvRestowType;
  }

  public Date getArUfvTimeComplete() {
    return arUfvTimeComplete;
  }

  public void setArUfvTimeComplete(Date inArUfvTimeComplete) {
    arUfvTimeComplete = inArUfvTimeComplete;
  }

  public Date getArUfvTimeIn() {
    return arUfvTimeIn;
  }

  /**
   * The Date object is stored as passed, not copied, so a caller that later mutates it changes
   * this field too.
   */
  public void setArUfvTimeIn(Date inArUfvTimeIn) {
    arUfvTimeIn = inArUfvTimeIn;
  }

  public Date getArUfvTimeOfLastMove() {
    return arUfvTimeOfLastMove;
  }

  public void setArUfvTimeOfLastMove(Date inArUfvTimeOfLastMove) {
    arUfvTimeOfLastMove = inArUfvTimeOfLastMove;
  }

  public Date getArUfvTimeOut() {
    return arUfvTimeOut;
  }

  public void setArUfvTimeOut(Date inArUfvTimeOut) {
    arUfvTimeOut = inArUfvTimeOut;
  }

  public UfvTransitStateEnum getArUfvTransitState() {
    return arUfvTransitState;
  }

  public void setArUfvTransitState(UfvTransitStateEnum inArUfvTransitState) {
    arUfvTransitState = inArUfvTransitState;
  }

  public ArchiveUnit getArUfvUnit() {
    return arUfvUnit;
  }

  /**
   * Sets only this visit's side; the unit's arUnitArUfvSet and arUnitActiveUfv are left as they
   * were.
   */
  public void setArUfvUnit(ArchiveUnit inArUfvUnit) {
    arUfvUnit = inArUfvUnit;
  }

  public List getArUfvUyvList() {
    return arUfvUyvList;
  }

  /**
   * Replaces the list reference itself; the elements of the old list are not touched.
   */
  public void setArUfvUyvList(List inArUfvUyvList) {
    arUfvUyvList = inArUfvUyvList;
  }

  public Boolean getArUfvVerifiedForLoad() {
    return arUfvVerifiedForLoad;
  }

  public void setArUfvVerifiedForLoad(Boolean inArUfvVerifiedForLoad) {
    arUfvVerifiedForLoad = inArUfvVerifiedForLoad;
  }

  public Boolean getArUfvVerifiedYardPosition() {
    return arUfvVerifiedYardPosition;
  }

  public void setArUfvVerifiedYardPosition(Boolean inArUfvVerifiedYardPosition) {
    arUfvVerifiedYardPosition = inArUfvVerifiedYardPosition;
  }

  public Boolean getArUfvVisibleInSparcs() {
    return arUfvVisibleInSparcs;
  }

  public void setArUfvVisibleInSparcs(Boolean inArUfvVisibleInSparcs) {
    arUfvVisibleInSparcs = inArUfvVisibleInSparcs;
  }

  public UnitVisitStateEnum getArUfvVisitState() {
    return arUfvVisitState;
  }

  public void setArUfvVisitState(UnitVisitStateEnum inArUfvVisitState) {
    arUfvVisitState = inArUfvVisitState;
  }

  public YardStowRqmntEnum getArUfvYardStowageType() {
    return arUfvYardStowageType;
  }

  public void setArUfvYardStowageType(YardStowRqmntEnum inArUfvYardStowageType) {
    arUfvYardStowageType = inArUfvYardStowageType;
  }

  /**
   * These accessors follow the field's unprefixed name, so the bean property they expose is
   * ufvPowerGuaranteePartyId, not an arUfv form.
   */
  public String getUfvPowerGuaranteePartyId() {
    return ufvPowerGuaranteePartyId;
  }

  public void setUfvPowerGuaranteePartyId(String inUfvPowerGuaranteePartyId) {
    ufvPowerGuaranteePartyId = inUfvPowerGuaranteePartyId;
  }
}
