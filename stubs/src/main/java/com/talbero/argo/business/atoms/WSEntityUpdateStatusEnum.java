package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WSEntityUpdateStatusEnum atom, real constants keyed by their names. */
public class WSEntityUpdateStatusEnum extends AtomizedEnum {

  public static final WSEntityUpdateStatusEnum ENTITY_NOT_FOUND = new WSEntityUpdateStatusEnum("ENTITY_NOT_FOUND", "atom.WSEntityUpdateStatusEnum.ENTITY_NOT_FOUND.description", "atom.WSEntityUpdateStatusEnum.ENTITY_NOT_FOUND.code", "", "", "");
  public static final WSEntityUpdateStatusEnum FAILED = new WSEntityUpdateStatusEnum("FAILED", "atom.WSEntityUpdateStatusEnum.FAILED.description", "atom.WSEntityUpdateStatusEnum.FAILED.code", "", "", "");
  public static final WSEntityUpdateStatusEnum SUCCESSFUL = new WSEntityUpdateStatusEnum("SUCCESSFUL", "atom.WSEntityUpdateStatusEnum.SUCCESSFUL.description", "atom.WSEntityUpdateStatusEnum.SUCCESSFUL.code", "", "", "");

  public static WSEntityUpdateStatusEnum getEnum(String inName) {
    return (WSEntityUpdateStatusEnum) getEnum(WSEntityUpdateStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WSEntityUpdateStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WSEntityUpdateStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WSEntityUpdateStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WSEntityUpdateStatusEnum.class);
  }

  protected WSEntityUpdateStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWSEntityUpdateStatusEnum";
  }
}
