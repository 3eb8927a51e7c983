/*
 * Holds the three decking restriction values, NONE, TRANSFER_DIRECT and TRANSFER_RACK, as
 * framework AtomizedEnum constants. Each carries derived resource keys, static helpers delegate to
 * the base class for this type, and getMappingClassName names the matching persistence class by
 * string.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeckingRestrictionEnum extends AtomizedEnum {

  public static final DeckingRestrictionEnum NONE = new DeckingRestrictionEnum("NONE", "atom.DeckingRestrictionEnum.NONE.description", "atom.DeckingRestrictionEnum.NONE.code", "", "", "");
  public static final DeckingRestrictionEnum TRANSFER_DIRECT = new DeckingRestrictionEnum("TRANSFER_DIRECT", "atom.DeckingRestrictionEnum.TRANSFER_DIRECT.description", "atom.DeckingRestrictionEnum.TRANSFER_DIRECT.code", "", "", "");
  public static final DeckingRestrictionEnum TRANSFER_RACK = new DeckingRestrictionEnum("TRANSFER_RACK", "atom.DeckingRestrictionEnum.TRANSFER_RACK.description", "atom.DeckingRestrictionEnum.TRANSFER_RACK.code", "", "", "");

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

  /**
   * Returns a raw Iterator over whatever the inherited helper yields for this class. Callers must
   * cast each element to DeckingRestrictionEnum, and with the raw type the compiler does not check
   * that cast.
   */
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
