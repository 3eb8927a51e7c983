/*
 * Defines the two operating modes SINGLE and TWIN as framework AtomizedEnum constants. Static
 * helpers delegate to the base class for this type, and the persistence-side type is named by
 * string.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EClerkOperationModeEnum extends AtomizedEnum {

  public static final EClerkOperationModeEnum SINGLE = new EClerkOperationModeEnum("SINGLE", "atom.EClerkOperationModeEnum.SINGLE.description", "atom.EClerkOperationModeEnum.SINGLE.code", "", "", "");
  public static final EClerkOperationModeEnum TWIN = new EClerkOperationModeEnum("TWIN", "atom.EClerkOperationModeEnum.TWIN.description", "atom.EClerkOperationModeEnum.TWIN.code", "", "", "");

  public static EClerkOperationModeEnum getEnum(String inName) {
    return (EClerkOperationModeEnum) getEnum(EClerkOperationModeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EClerkOperationModeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EClerkOperationModeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EClerkOperationModeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EClerkOperationModeEnum.class);
  }

  /**
   * The constructor is protected, so only this class, its subclasses and the same package can
   * create values. SINGLE and TWIN pass empty strings for both colours and the icon path.
   */
  protected EClerkOperationModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeEClerkOperationModeEnum";
  }
}
