package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the XpsImportStateEnum atom, real constants keyed by their names. */
public class XpsImportStateEnum extends AtomizedEnum {

  public static final XpsImportStateEnum READY = new XpsImportStateEnum("READY", "atom.XpsImportStateEnum.READY.description", "atom.XpsImportStateEnum.READY.code", "", "", "");
  public static final XpsImportStateEnum AWAIT_MANUAL_IMPORT = new XpsImportStateEnum("AWAIT_MANUAL_IMPORT", "atom.XpsImportStateEnum.AWAIT_MANUAL_IMPORT.description", "atom.XpsImportStateEnum.AWAIT_MANUAL_IMPORT.code", "", "", "");

  public static XpsImportStateEnum getEnum(String inName) {
    return (XpsImportStateEnum) getEnum(XpsImportStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(XpsImportStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(XpsImportStateEnum.class);
  }

  public static Collection getList() {
    return getEnumList(XpsImportStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(XpsImportStateEnum.class);
  }

  protected XpsImportStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeXpsImportStateEnum";
  }
}
