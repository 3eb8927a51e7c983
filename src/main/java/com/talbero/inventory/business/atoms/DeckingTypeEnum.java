/*
 * Declares a decking type enum with HOUSEKEEPING as its only constant, plus the standard
 * AtomizedEnum lookup and listing helpers for this class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeckingTypeEnum extends AtomizedEnum {

  /**
   * The resource keys follow "atom.DeckingTypeEnum." plus the key plus ".description" or ".code",
   * and the display arguments are empty.
   */
  public static final DeckingTypeEnum HOUSEKEEPING = new DeckingTypeEnum("HOUSEKEEPING", "atom.DeckingTypeEnum.HOUSEKEEPING.description", "atom.DeckingTypeEnum.HOUSEKEEPING.code", "", "", "");

  public static DeckingTypeEnum getEnum(String inName) {
    return (DeckingTypeEnum) getEnum(DeckingTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DeckingTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DeckingTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DeckingTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DeckingTypeEnum.class);
  }

  protected DeckingTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeDeckingTypeEnum";
  }
}
