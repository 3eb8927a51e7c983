package com.talbero.argo.business.vessel;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;

/** Stand-in for the host framework: vessel helpers: a change may not move a unit onto or off a locked carrier visit. */
public class VesselUtils {

  /** Refuses the change of the field when its new carrier visit (the visit or its key) is locked. */
  public static void validateCvLocked(FieldChanges inChanges, MetafieldId inField) throws BizViolation {
    FieldChange fc = inChanges.getFieldChange(inField);
    Object value = fc == null ? null : fc.getNewValue();
    CarrierVisit cv = value instanceof CarrierVisit ? (CarrierVisit) value : value instanceof Serializable ? CarrierVisit.hydrate((Serializable) value) : null;
    if (cv != null) {
      cv.validateCvLocked();
    }
  }

  /** Also refuses it when the current carrier visit, which the change would leave, is locked. */
  public static void validateCvLocked(FieldChanges inChanges, MetafieldId inField, CarrierVisit inCurrentCv) throws BizViolation {
    validateCvLocked(inChanges, inField);
    if (inCurrentCv != null && inChanges.hasFieldChange(inField)) {
      inCurrentCv.validateCvLocked();
    }
  }
}
