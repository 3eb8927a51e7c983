package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeckingDetailsFieldsEnum extends AtomizedEnum {

  public static DeckingDetailsFieldsEnum getEnum(String inName) {
    return (DeckingDetailsFieldsEnum) getEnum(DeckingDetailsFieldsEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DeckingDetailsFieldsEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DeckingDetailsFieldsEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DeckingDetailsFieldsEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DeckingDetailsFieldsEnum.class);
  }

  protected DeckingDetailsFieldsEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeDeckingDetailsFieldsEnum";
  }
}
