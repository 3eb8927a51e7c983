package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IconFormatEnum extends AtomizedEnum {

  public static IconFormatEnum getEnum(String inName) {
    return (IconFormatEnum) getEnum(IconFormatEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(IconFormatEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(IconFormatEnum.class);
  }

  public static Collection getList() {
    return getEnumList(IconFormatEnum.class);
  }

  public static Iterator iterator() {
    return iterator(IconFormatEnum.class);
  }

  protected IconFormatEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeIconFormatEnum";
  }
}
