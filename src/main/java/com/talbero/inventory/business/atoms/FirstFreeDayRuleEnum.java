/*
 * Declares NO_RULE as the only first-free-day rule value, together with the standard AtomizedEnum
 * lookup helpers and the name of the matching persistence class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirstFreeDayRuleEnum extends AtomizedEnum {

  public static final FirstFreeDayRuleEnum NO_RULE = new FirstFreeDayRuleEnum("NO_RULE", "atom.FirstFreeDayRuleEnum.NO_RULE.description", "atom.FirstFreeDayRuleEnum.NO_RULE.code", "", "", "");

  public static FirstFreeDayRuleEnum getEnum(String inName) {
    return (FirstFreeDayRuleEnum) getEnum(FirstFreeDayRuleEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(FirstFreeDayRuleEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(FirstFreeDayRuleEnum.class);
  }

  public static Collection getList() {
    return getEnumList(FirstFreeDayRuleEnum.class);
  }

  public static Iterator iterator() {
    return iterator(FirstFreeDayRuleEnum.class);
  }

  /**
   * The constructor is protected, so outside the package and subclasses no values can be added,
   * and NO_RULE remains the only constant this class creates.
   */
  protected FirstFreeDayRuleEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeFirstFreeDayRuleEnum";
  }
}
