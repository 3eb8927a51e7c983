package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WaStatusEnum atom, real constants keyed by their names. */
public class WaStatusEnum extends AtomizedEnum {

  public static final WaStatusEnum ABORTED = new WaStatusEnum("ABORTED", "atom.WaStatusEnum.ABORTED.description", "atom.WaStatusEnum.ABORTED.code", "", "", "");
  public static final WaStatusEnum COMPLETED = new WaStatusEnum("COMPLETED", "atom.WaStatusEnum.COMPLETED.description", "atom.WaStatusEnum.COMPLETED.code", "", "", "");
  public static final WaStatusEnum REJECTED = new WaStatusEnum("REJECTED", "atom.WaStatusEnum.REJECTED.description", "atom.WaStatusEnum.REJECTED.code", "", "", "");

  public static WaStatusEnum getEnum(String inName) {
    return (WaStatusEnum) getEnum(WaStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WaStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WaStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WaStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WaStatusEnum.class);
  }

  protected WaStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWaStatusEnum";
  }
}
