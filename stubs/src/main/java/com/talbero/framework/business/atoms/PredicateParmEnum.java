package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: how the value of a saved predicate is given. */
public class PredicateParmEnum extends AtomizedEnum {

  public static final PredicateParmEnum NO_PARM = new PredicateParmEnum("NO_PARM", "atom.PredicateParmEnum.NO_PARM.description", "atom.PredicateParmEnum.NO_PARM.code", "", "", "");

  public static PredicateParmEnum getEnum(String inName) {
    return (PredicateParmEnum) getEnum(PredicateParmEnum.class, inName);
  }

  protected PredicateParmEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypePredicateParmEnum";
  }
}
