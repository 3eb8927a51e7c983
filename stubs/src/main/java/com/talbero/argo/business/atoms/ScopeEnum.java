package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the ScopeEnum atom, real constants keyed by their names. */
public class ScopeEnum extends AtomizedEnum {

  public static final ScopeEnum YARD = new ScopeEnum("YARD", "atom.ScopeEnum.YARD.description", "atom.ScopeEnum.YARD.code", "", "", "");
  public static final ScopeEnum COMPLEX = new ScopeEnum("COMPLEX", "atom.ScopeEnum.COMPLEX.description", "atom.ScopeEnum.COMPLEX.code", "", "", "");
  public static final ScopeEnum OPERATOR = new ScopeEnum("OPERATOR", "atom.ScopeEnum.OPERATOR.description", "atom.ScopeEnum.OPERATOR.code", "", "", "");
  public static final ScopeEnum FACILITY = new ScopeEnum("FACILITY", "atom.ScopeEnum.FACILITY.description", "atom.ScopeEnum.FACILITY.code", "", "", "");

  public static ScopeEnum getEnum(String inName) {
    return (ScopeEnum) getEnum(ScopeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(ScopeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(ScopeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(ScopeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(ScopeEnum.class);
  }

  protected ScopeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeScopeEnum";
  }
}
