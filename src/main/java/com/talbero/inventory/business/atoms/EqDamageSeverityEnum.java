/*
 * Lists the equipment damage severities NONE, MINOR, MAJOR and REPAIRED as framework AtomizedEnum
 * constants. Static helpers pass this class to inherited lookup and listing methods, and
 * getMappingClassName names the matching persistence class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EqDamageSeverityEnum extends AtomizedEnum {

  public static final EqDamageSeverityEnum NONE = new EqDamageSeverityEnum("NONE", "atom.EqDamageSeverityEnum.NONE.description", "atom.EqDamageSeverityEnum.NONE.code", "", "", "");
  public static final EqDamageSeverityEnum MINOR = new EqDamageSeverityEnum("MINOR", "atom.EqDamageSeverityEnum.MINOR.description", "atom.EqDamageSeverityEnum.MINOR.code", "", "", "");
  public static final EqDamageSeverityEnum MAJOR = new EqDamageSeverityEnum("MAJOR", "atom.EqDamageSeverityEnum.MAJOR.description", "atom.EqDamageSeverityEnum.MAJOR.code", "", "", "");
  public static final EqDamageSeverityEnum REPAIRED = new EqDamageSeverityEnum("REPAIRED", "atom.EqDamageSeverityEnum.REPAIRED.description", "atom.EqDamageSeverityEnum.REPAIRED.code", "", "", "");

  /**
   * Hands the name to the inherited getEnum with this class's literal and casts the result back to
   * this type. What happens for an unknown name is decided by the base class.
   */
  public static EqDamageSeverityEnum getEnum(String inName) {
    return (EqDamageSeverityEnum) getEnum(EqDamageSeverityEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EqDamageSeverityEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EqDamageSeverityEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EqDamageSeverityEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EqDamageSeverityEnum.class);
  }

  protected EqDamageSeverityEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeEqDamageSeverityEnum";
  }
}
