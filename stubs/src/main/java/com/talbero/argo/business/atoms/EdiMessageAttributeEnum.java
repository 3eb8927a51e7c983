/*
 * Declares three constants keyed by their names, each with empty colour and icon strings; the
 * static lookups delegate to the inherited methods, and getMappingClassName returns a fixed class
 * name string.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EdiMessageAttributeEnum atom, real constants keyed by their names. */
public class EdiMessageAttributeEnum extends AtomizedEnum {

  public static final EdiMessageAttributeEnum UNIT_OOG = new EdiMessageAttributeEnum("UNIT_OOG", "atom.EdiMessageAttributeEnum.UNIT_OOG.description", "atom.EdiMessageAttributeEnum.UNIT_OOG.code", "", "", "");
  public static final EdiMessageAttributeEnum UNIT_REEFER = new EdiMessageAttributeEnum("UNIT_REEFER", "atom.EdiMessageAttributeEnum.UNIT_REEFER.description", "atom.EdiMessageAttributeEnum.UNIT_REEFER.code", "", "", "");
  public static final EdiMessageAttributeEnum UNIT_HAZARDS = new EdiMessageAttributeEnum("UNIT_HAZARDS", "atom.EdiMessageAttributeEnum.UNIT_HAZARDS.description", "atom.EdiMessageAttributeEnum.UNIT_HAZARDS.code", "", "", "");

  public static EdiMessageAttributeEnum getEnum(String inName) {
    return (EdiMessageAttributeEnum) getEnum(EdiMessageAttributeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EdiMessageAttributeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EdiMessageAttributeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EdiMessageAttributeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EdiMessageAttributeEnum.class);
  }

  protected EdiMessageAttributeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEdiMessageAttributeEnum";
  }
}
