package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the InbondEnum atom, real constants keyed by their names. */
public class InbondEnum extends AtomizedEnum {

  public static final InbondEnum INBOND = new InbondEnum("INBOND", "atom.InbondEnum.INBOND.description", "atom.InbondEnum.INBOND.code", "", "", "");

  public static InbondEnum getEnum(String inName) {
    return (InbondEnum) getEnum(InbondEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(InbondEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(InbondEnum.class);
  }

  public static Collection getList() {
    return getEnumList(InbondEnum.class);
  }

  public static Iterator iterator() {
    return iterator(InbondEnum.class);
  }

  protected InbondEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeInbondEnum";
  }
}
