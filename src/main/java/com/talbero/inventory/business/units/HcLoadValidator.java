package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.util.BizViolation;

import java.util.List;
import java.util.Map;

/**
 * Validates a load reported by the hatch clerk: the unit against the slot it is loaded to, merging or
 * swapping with TBD units planned to that slot.
 */
public interface HcLoadValidator {

  void validate(UnitFacilityVisit inLoadingUfv, LocPosition inLoadingPos) throws BizViolation;

  void validate(UnitFacilityVisit inLoadingUfv, LocPosition inLoadingPos, VisitDetails inVvd) throws BizViolation;

  /**
   * @param inOutTbdGkeys receives the TBD units the load merges with
   * @param inPosResponseFromXPS the position answer of XPS, if any
   * @param inCurrentMode the lift mode, e.g. "SINGLE"
   */
  void validate(UnitFacilityVisit inLoadingUfv, LocPosition inLoadingPos, VisitDetails inVvd, Map<String, Long> inOutTbdGkeys,
                Map<String, Object> inPosResponseFromXPS, String inCurrentMode) throws BizViolation;

  Boolean isTbdMergeRequired();

  Boolean isLoadSwapRequired();

  List<TbdUnit> getPlannedTbdUnitsToSlot();
}
