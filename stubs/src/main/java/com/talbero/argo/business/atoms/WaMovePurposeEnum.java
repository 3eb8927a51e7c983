package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WaMovePurposeEnum atom, real constants keyed by their names. */
public class WaMovePurposeEnum extends AtomizedEnum {

  public static final WaMovePurposeEnum ITV_DELIVER = new WaMovePurposeEnum("ITV_DELIVER", "atom.WaMovePurposeEnum.ITV_DELIVER.description", "atom.WaMovePurposeEnum.ITV_DELIVER.code", "", "", "");

  public static WaMovePurposeEnum getEnum(String inName) {
    return (WaMovePurposeEnum) getEnum(WaMovePurposeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WaMovePurposeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WaMovePurposeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WaMovePurposeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WaMovePurposeEnum.class);
  }

  protected WaMovePurposeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWaMovePurposeEnum";
  }
}
