/*
 * Derives a flag's status, veto details and next action from an impediment fetched through the
 * "servicesManager" bean. The impediment chosen is the first one listed for this flag's unit whose
 * flag gkey equals this flag's gkey. Whichever getter runs first stores a found impediment in
 * _impd, and later calls reuse it. A failed lookup is not stored, so every call retries until one
 * succeeds. The veto getters pick one veto from that impediment, and getUnitFlagAction maps the
 * status to an action.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.IVeto;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.argo.business.atoms.FlagStatusEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.business.Roastery;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public class UnitFlag extends UnitFlagHbr {

  /**
   * Returns null when no impediment for the unit carries this flag's gkey.
   */
  @Nullable
  public FlagStatusEnum getUnitFlagStatus() {
    if (_impd == null) {
      _impd = getImpediment();
    }
    return _impd == null ? null : _impd.getStatus();
  }

  /**
   * Attempts to get an impediment for this unit flag instance. At present we are trying to match with
   * a criteria of unit.id and flag.gkey
   *
   * @return : found impediment else null
   */
  @Nullable
  private IImpediment getImpediment() {
    // The bean is looked up on every call; a null collection from the services manager ends the
    // search with null.
    ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
    Collection impedimentInfos = servicesMgr.getImpedimentsForEntity(this.getUnitflgUnit());
    if (impedimentInfos == null) return null;
    Iterator iterator = impedimentInfos.iterator();
    while (iterator.hasNext()) {
      IImpediment impediment = (IImpediment) iterator.next();
      // A flag whose gkey is null matches nothing, so the loop runs to the end and returns null.
      if (this.getUnitflgGkey() != null && this.getUnitflgGkey().equals(impediment.getFlagGkey()))
        return impediment;
    }
    return null;
  }

  /**
   * Each veto getter calls getVeto on its own, so reading all four re-selects the same veto four
   * times from the cached impediment.
   */
  public String getUnitFlagVetoedNote() {
    IVeto veto = getVeto();
    return veto == null ? null : veto.getVetoedNote();
  }

  public String getUnitFlagVetoedReferenceId() {
    IVeto veto = getVeto();
    return veto == null ? null : veto.getVetoedReferenceId();
  }

  public String getUnitFlagVetoedBy() {
    IVeto veto = getVeto();
    return veto == null ? null : veto.getVetoedBy();

  }

  public Date getUnitFlagVetoedDate() {
    IVeto veto = getVeto();
    return veto == null ? null : veto.getDate();
  }

  @Nullable
  private IVeto getVeto() {
    if (_impd == null) {
      _impd = getImpediment();
    }
    // The veto is chosen against the logical entity type of the impediment's affected entity.
    return _impd == null ? null : getVetoForEntity(_impd.getAffectedEntity().getLogicalEntityType(), _impd.getVetoes());
  }

  private static IVeto getVetoForEntity(LogicalEntityEnum inEntityType, Collection inVetoes) {
    if (inVetoes == null || inVetoes.size() <= 0) {
      return null;

    } else {
      Iterator it = inVetoes.iterator();

      // A lone veto is returned without checking its entity class. With several, the first whose
      // vetoed entity class differs from the affected type wins: vetoes of classes [A, B] against
      // affected type A give the B veto, and [A, A] gives null.
      if (inVetoes.size() == 1) {
        return (IVeto) it.next();
      } else {
        while (it.hasNext()) {
          IVeto currentVeto = (IVeto) it.next();

          LogicalEntityEnum vetoedEntityClass = currentVeto.getVetoedEntityClass();

          if (!vetoedEntityClass.equals(inEntityType)) {
            return currentVeto;
          }
        }
        return null;

      }

    }
  }

  public FlagActionEnum getUnitFlagAction() {
    FlagStatusEnum status = getUnitFlagStatus();

    // ACTIVE gives RELEASE_HOLD and GRANTED gives CANCEL_PERMISSION. REQUIRED gives
    // GRANT_PERMISSION only when the impediment's applied-to key and class equal those of its
    // affected entity; otherwise it falls through to null.
    if (FlagStatusEnum.ACTIVE.equals(status)) {
      return FlagActionEnum.RELEASE_HOLD;

    } else if (FlagStatusEnum.REQUIRED.equals(status)) {
      if (_impd == null)
        _impd = getImpediment();
      if (_impd != null) {
        Serializable flagEntityKey = _impd.getAppliedToPrimaryKey();
        LogicalEntityEnum flagEntityEnum = _impd.getAppliedToClass();
        if (flagEntityKey.equals(_impd.getAffectedEntity().getPrimaryKey())
            && flagEntityEnum.equals(_impd.getAffectedEntity().getLogicalEntityType())) {
          return FlagActionEnum.GRANT_PERMISSION;
        }
      }
    }
    // A REQUIRED flag that failed the match above also reaches this test, fails it, and returns
    // null.
    if (FlagStatusEnum.GRANTED.equals(status)) {
      return FlagActionEnum.CANCEL_PERMISSION;
    }


    return null;
  }

  /**
   * Once set, this field is never cleared in this class, so later changes to the unit's
   * impediments are not seen by this instance.
   */
  private IImpediment _impd;


}
