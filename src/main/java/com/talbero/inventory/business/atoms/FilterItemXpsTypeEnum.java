package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterItemXpsTypeEnum extends AtomizedEnum {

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
    return "com.talbero.inventory.persistence.atoms.UserTypeFilterItemXpsTypeEnum";
  }
}
