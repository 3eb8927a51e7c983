/*
 * Enumerates the item types BITMAP_1, BITMAP_2, REGULAR, TEXT_FIELDS and WEIGHT_ARRAY as framework
 * AtomizedEnum constants. Each is built from its key and two resource keys derived from it, and
 * static helpers delegate to the base class for this type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterItemXpsTypeEnum extends AtomizedEnum {

  /**
   * The key "BITMAP_1" is also the middle segment of both resource keys, as in every constant
   * here, and the display arguments stay empty.
   */
  public static final FilterItemXpsTypeEnum BITMAP_1 = new FilterItemXpsTypeEnum("BITMAP_1", "atom.FilterItemXpsTypeEnum.BITMAP_1.description", "atom.FilterItemXpsTypeEnum.BITMAP_1.code", "", "", "");
  public static final FilterItemXpsTypeEnum BITMAP_2 = new FilterItemXpsTypeEnum("BITMAP_2", "atom.FilterItemXpsTypeEnum.BITMAP_2.description", "atom.FilterItemXpsTypeEnum.BITMAP_2.code", "", "", "");
  public static final FilterItemXpsTypeEnum REGULAR = new FilterItemXpsTypeEnum("REGULAR", "atom.FilterItemXpsTypeEnum.REGULAR.description", "atom.FilterItemXpsTypeEnum.REGULAR.code", "", "", "");
  public static final FilterItemXpsTypeEnum TEXT_FIELDS = new FilterItemXpsTypeEnum("TEXT_FIELDS", "atom.FilterItemXpsTypeEnum.TEXT_FIELDS.description", "atom.FilterItemXpsTypeEnum.TEXT_FIELDS.code", "", "", "");
  public static final FilterItemXpsTypeEnum WEIGHT_ARRAY = new FilterItemXpsTypeEnum("WEIGHT_ARRAY", "atom.FilterItemXpsTypeEnum.WEIGHT_ARRAY.description", "atom.FilterItemXpsTypeEnum.WEIGHT_ARRAY.code", "", "", "");

  public static FilterItemXpsTypeEnum getEnum(String inName) {
    return (FilterItemXpsTypeEnum) getEnum(FilterItemXpsTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(FilterItemXpsTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(FilterItemXpsTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(FilterItemXpsTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(FilterItemXpsTypeEnum.class);
  }

  protected FilterItemXpsTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // Names the persistence class as a string literal, which the compiler does not check against
    // the real class.
    return "com.talbero.inventory.persistence.atoms.UserTypeFilterItemXpsTypeEnum";
  }
}
