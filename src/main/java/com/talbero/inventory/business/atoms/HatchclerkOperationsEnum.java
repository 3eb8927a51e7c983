/*
 * Declares a set with one constant, DISCHARGE, keyed DISCHARGE with resource keys
 * atom.HatchclerkOperationsEnum.DISCHARGE.description and .code. Lookup by name, the map, the list
 * and the iterator are all answered by AtomizedEnum helpers given HatchclerkOperationsEnum.class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HatchclerkOperationsEnum extends AtomizedEnum {

  public static final HatchclerkOperationsEnum DISCHARGE = new HatchclerkOperationsEnum("DISCHARGE", "atom.HatchclerkOperationsEnum.DISCHARGE.description", "atom.HatchclerkOperationsEnum.DISCHARGE.code", "", "", "");

  public static HatchclerkOperationsEnum getEnum(String inName) {
    return (HatchclerkOperationsEnum) getEnum(HatchclerkOperationsEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(HatchclerkOperationsEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(HatchclerkOperationsEnum.class);
  }

  public static Collection getList() {
    return getEnumList(HatchclerkOperationsEnum.class);
  }

  public static Iterator iterator() {
    return iterator(HatchclerkOperationsEnum.class);
  }

  /**
   * Protected, so outside this package further instances can only come from subclasses; DISCHARGE
   * passes empty strings for the three trailing arguments.
   */
  protected HatchclerkOperationsEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // Held as a string literal rather than a class reference, so the compiler does not check it.
    return "com.talbero.inventory.persistence.atoms.UserTypeHatchclerkOperationsEnum";
  }
}
