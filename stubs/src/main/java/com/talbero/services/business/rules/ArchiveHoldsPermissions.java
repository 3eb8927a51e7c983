/*
 * The constructor casts three impediment values out of the ValueObject, so a value of another type
 * throws ClassCastException. existsByNaturalKey is true when any stored row matches both the class
 * and the natural key.
 */
package com.talbero.services.business.rules;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.ValueObject;
import com.talbero.services.ServicesArchiveField;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;

/** Stand-in for the host framework: the archived copy of a hold or permission of an entity, kept by the stand-in persistence. */
public class ArchiveHoldsPermissions extends HibernatingEntity {
  private Long arFlagGkey;
  private LogicalEntityEnum arFlagImpedimentAppliedToClass;
  private Serializable arFlagImpedimentAppliedToPrimaryKey;
  private String arFlagImpedimentAppliedToNaturalKey;

  /** Takes the impediment's values from the value object (archive field ids). */
  public ArchiveHoldsPermissions(ValueObject inVo) {
    arFlagImpedimentAppliedToClass = (LogicalEntityEnum) inVo.getFieldValue(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_CLASS);
    arFlagImpedimentAppliedToPrimaryKey = (Serializable) inVo.getFieldValue(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_PRIMARY_KEY);
    arFlagImpedimentAppliedToNaturalKey = (String) inVo.getFieldValue(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_NATURAL_KEY);
  }

  public static boolean existsByNaturalKey(LogicalEntityEnum inClass, String inNaturalKey) {
    return ServicesStore.findFirst("ArchiveHoldsPermissions", "arFlagImpedimentAppliedToClass", inClass, "arFlagImpedimentAppliedToNaturalKey",
                                   inNaturalKey) != null;
  }

  @Override
  public Serializable getPrimaryKey() {
    return arFlagGkey;
  }

  public Long getArFlagGkey() { return arFlagGkey; }
  public void setArFlagGkey(Long inGkey) { arFlagGkey = inGkey; }
  public LogicalEntityEnum getArFlagImpedimentAppliedToClass() { return arFlagImpedimentAppliedToClass; }
  public Serializable getArFlagImpedimentAppliedToPrimaryKey() { return arFlagImpedimentAppliedToPrimaryKey; }
  public String getArFlagImpedimentAppliedToNaturalKey() { return arFlagImpedimentAppliedToNaturalKey; }
}
