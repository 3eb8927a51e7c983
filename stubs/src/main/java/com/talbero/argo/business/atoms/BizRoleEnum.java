package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the BizRoleEnum atom, real constants keyed by their names. */
public class BizRoleEnum extends AtomizedEnum {

  public static final BizRoleEnum LINEOP = new BizRoleEnum("LINEOP", "atom.BizRoleEnum.LINEOP.description", "atom.BizRoleEnum.LINEOP.code", "", "", "");
  public static final BizRoleEnum HAULIER = new BizRoleEnum("HAULIER", "atom.BizRoleEnum.HAULIER.description", "atom.BizRoleEnum.HAULIER.code", "", "", "");
  public static final BizRoleEnum AGENT = new BizRoleEnum("AGENT", "atom.BizRoleEnum.AGENT.description", "atom.BizRoleEnum.AGENT.code", "", "", "");
  public static final BizRoleEnum SHIPPER = new BizRoleEnum("SHIPPER", "atom.BizRoleEnum.SHIPPER.description", "atom.BizRoleEnum.SHIPPER.code", "", "", "");

  public static BizRoleEnum getEnum(String inName) {
    return (BizRoleEnum) getEnum(BizRoleEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(BizRoleEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(BizRoleEnum.class);
  }

  public static Collection getList() {
    return getEnumList(BizRoleEnum.class);
  }

  public static Iterator iterator() {
    return iterator(BizRoleEnum.class);
  }

  protected BizRoleEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeBizRoleEnum";
  }
}
