package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: the verb of a saved predicate: a junction, a comparison or a test. */
public class PredicateVerbEnum extends AtomizedEnum {

  public static final PredicateVerbEnum AND = new PredicateVerbEnum("AND", "atom.PredicateVerbEnum.AND.description", "atom.PredicateVerbEnum.AND.code", "", "", "");
  public static final PredicateVerbEnum OR = new PredicateVerbEnum("OR", "atom.PredicateVerbEnum.OR.description", "atom.PredicateVerbEnum.OR.code", "", "", "");
  public static final PredicateVerbEnum EQ = new PredicateVerbEnum("EQ", "atom.PredicateVerbEnum.EQ.description", "atom.PredicateVerbEnum.EQ.code", "", "", "");
  public static final PredicateVerbEnum NE = new PredicateVerbEnum("NE", "atom.PredicateVerbEnum.NE.description", "atom.PredicateVerbEnum.NE.code", "", "", "");
  public static final PredicateVerbEnum LT = new PredicateVerbEnum("LT", "atom.PredicateVerbEnum.LT.description", "atom.PredicateVerbEnum.LT.code", "", "", "");
  public static final PredicateVerbEnum LE = new PredicateVerbEnum("LE", "atom.PredicateVerbEnum.LE.description", "atom.PredicateVerbEnum.LE.code", "", "", "");
  public static final PredicateVerbEnum GT = new PredicateVerbEnum("GT", "atom.PredicateVerbEnum.GT.description", "atom.PredicateVerbEnum.GT.code", "", "", "");
  public static final PredicateVerbEnum GE = new PredicateVerbEnum("GE", "atom.PredicateVerbEnum.GE.description", "atom.PredicateVerbEnum.GE.code", "", "", "");
  public static final PredicateVerbEnum IN = new PredicateVerbEnum("IN", "atom.PredicateVerbEnum.IN.description", "atom.PredicateVerbEnum.IN.code", "", "", "");
  public static final PredicateVerbEnum NULL = new PredicateVerbEnum("NULL", "atom.PredicateVerbEnum.NULL.description", "atom.PredicateVerbEnum.NULL.code", "", "", "");
  public static final PredicateVerbEnum NOT_NULL = new PredicateVerbEnum("NOT_NULL", "atom.PredicateVerbEnum.NOT_NULL.description", "atom.PredicateVerbEnum.NOT_NULL.code", "", "", "");
  public static final PredicateVerbEnum MATCHES = new PredicateVerbEnum("MATCHES", "atom.PredicateVerbEnum.MATCHES.description", "atom.PredicateVerbEnum.MATCHES.code", "", "", "");
  public static final PredicateVerbEnum TRUE = new PredicateVerbEnum("TRUE", "atom.PredicateVerbEnum.TRUE.description", "atom.PredicateVerbEnum.TRUE.code", "", "", "");
  public static final PredicateVerbEnum FALSE = new PredicateVerbEnum("FALSE", "atom.PredicateVerbEnum.FALSE.description", "atom.PredicateVerbEnum.FALSE.code", "", "", "");
  public static final PredicateVerbEnum AFTER = new PredicateVerbEnum("AFTER", "atom.PredicateVerbEnum.AFTER.description", "atom.PredicateVerbEnum.AFTER.code", "", "", "");
  public static final PredicateVerbEnum BEFORE = new PredicateVerbEnum("BEFORE", "atom.PredicateVerbEnum.BEFORE.description", "atom.PredicateVerbEnum.BEFORE.code", "", "", "");
  public static final PredicateVerbEnum TIME_ONLY_AFTER = new PredicateVerbEnum("TIME_ONLY_AFTER", "atom.PredicateVerbEnum.TIME_ONLY_AFTER.description", "atom.PredicateVerbEnum.TIME_ONLY_AFTER.code", "", "", "");
  public static final PredicateVerbEnum TIME_ONLY_BEFORE = new PredicateVerbEnum("TIME_ONLY_BEFORE", "atom.PredicateVerbEnum.TIME_ONLY_BEFORE.description", "atom.PredicateVerbEnum.TIME_ONLY_BEFORE.code", "", "", "");
  public static final PredicateVerbEnum TIME_ONLY_IS = new PredicateVerbEnum("TIME_ONLY_IS", "atom.PredicateVerbEnum.TIME_ONLY_IS.description", "atom.PredicateVerbEnum.TIME_ONLY_IS.code", "", "", "");

  public static PredicateVerbEnum getEnum(String inName) {
    return (PredicateVerbEnum) getEnum(PredicateVerbEnum.class, inName);
  }

  protected PredicateVerbEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypePredicateVerbEnum";
  }
}
