package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeckingRestrictionEnum extends AtomizedEnum {

  public static DeckingRestrictionEnum getEnum(String inName) {
    return (DeckingRestrictionEnum) getEnum(DeckingRestrictionEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DeckingRestrictionEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DeckingRestrictionEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DeckingRestrictionEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DeckingRestrictionEnum.class);
  }

  protected DeckingRestrictionEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeDeckingRestrictionEnum";
  }
}
