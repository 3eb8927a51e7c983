/*
 * Declares a set with one constant, DISCHARGE, keyed DISCHARGE with resource keys under
 * atom.RailInspectionOperationsEnum, and forwards every static lookup to AtomizedEnum with
 * RailInspectionOperationsEnum.class. Its DISCHARGE is a separate object from the constant of the
 * same name in HatchclerkOperationsEnum, since each is constructed by its own class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RailInspectionOperationsEnum extends AtomizedEnum {

  public static final RailInspectionOperationsEnum DISCHARGE = new RailInspectionOperationsEnum("DISCHARGE", "atom.RailInspectionOperationsEnum.DISCHARGE.description", "atom.RailInspectionOperationsEnum.DISCHARGE.code", "", "", "");

  public static RailInspectionOperationsEnum getEnum(String inName) {
    return (RailInspectionOperationsEnum) getEnum(RailInspectionOperationsEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(RailInspectionOperationsEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(RailInspectionOperationsEnum.class);
  }

  public static Collection getList() {
    // Same call as getEnumList, typed as Collection.
    return getEnumList(RailInspectionOperationsEnum.class);
  }

  public static Iterator iterator() {
    return iterator(RailInspectionOperationsEnum.class);
  }

  protected RailInspectionOperationsEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // Fully qualified class name as a literal; the compiler does not check it.
    return "com.talbero.inventory.persistence.atoms.UserTypeRailInspectionOperationsEnum";
  }
}
