/*
 * Declares three constants whose keys are the strings I, II and III, equal to their field names,
 * with resource keys of the form atom.HazardPackingGroupEnum.<KEY>.description and .code. Each
 * static accessor passes HazardPackingGroupEnum.class to the AtomizedEnum helper, and
 * getMappingClassName names the persistence-side class as a string.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HazardPackingGroupEnum extends AtomizedEnum {

  /**
   * Key and field name are identical, so the key for the field III is the three-character string
   * III.
   */
  public static final HazardPackingGroupEnum I = new HazardPackingGroupEnum("I", "atom.HazardPackingGroupEnum.I.description", "atom.HazardPackingGroupEnum.I.code", "", "", "");
  public static final HazardPackingGroupEnum II = new HazardPackingGroupEnum("II", "atom.HazardPackingGroupEnum.II.description", "atom.HazardPackingGroupEnum.II.code", "", "", "");
  public static final HazardPackingGroupEnum III = new HazardPackingGroupEnum("III", "atom.HazardPackingGroupEnum.III.description", "atom.HazardPackingGroupEnum.III.code", "", "", "");

  public static HazardPackingGroupEnum getEnum(String inName) {
    return (HazardPackingGroupEnum) getEnum(HazardPackingGroupEnum.class, inName);
  }

  public static Map getEnumMap() {
    // Raw Map return type: key and value types are set by the superclass helper, and callers cast
    // what they read.
    return getEnumMap(HazardPackingGroupEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(HazardPackingGroupEnum.class);
  }

  public static Collection getList() {
    return getEnumList(HazardPackingGroupEnum.class);
  }

  public static Iterator iterator() {
    return iterator(HazardPackingGroupEnum.class);
  }

  protected HazardPackingGroupEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeHazardPackingGroupEnum";
  }
}
