package com.talbero.argo.business.reference;

import java.util.Collection;

/** Stand-in for the host framework: one rule of the EDI unit matching settings (EDI category, unit category, transit states, outbound visit, action). */
public class EdiUnitPredicate {

  private final String _ediCategory;
  private final String _unitCategory;
  private final Collection<String> _unitTstates;
  private final String _existingObCv;
  private final String _action;

  public EdiUnitPredicate(String inEdiCategory, String inUnitCategory, Collection<String> inUnitTstates, String inExistingObCv, String inAction) {
    _ediCategory = inEdiCategory;
    _unitCategory = inUnitCategory;
    _unitTstates = inUnitTstates;
    _existingObCv = inExistingObCv;
    _action = inAction;
  }

  public String getEdiCategory() {
    return _ediCategory;
  }

  public String getUnitCategory() {
    return _unitCategory;
  }

  public Collection<String> getUnitTstates() {
    return _unitTstates;
  }

  public String getExistingObCv() {
    return _existingObCv;
  }

  public String getAction() {
    return _action;
  }
}
