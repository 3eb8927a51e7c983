/*
 * Gives the two phases a decking history record can carry, CALCULATED and SELECTED, as framework
 * AtomizedEnum constants. Static helpers pass this class to inherited lookups.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeckingHistoryRecordPhaseEnum extends AtomizedEnum {

  public static final DeckingHistoryRecordPhaseEnum CALCULATED = new DeckingHistoryRecordPhaseEnum("CALCULATED", "atom.DeckingHistoryRecordPhaseEnum.CALCULATED.description", "atom.DeckingHistoryRecordPhaseEnum.CALCULATED.code", "", "", "");
  public static final DeckingHistoryRecordPhaseEnum SELECTED = new DeckingHistoryRecordPhaseEnum("SELECTED", "atom.DeckingHistoryRecordPhaseEnum.SELECTED.description", "atom.DeckingHistoryRecordPhaseEnum.SELECTED.code", "", "", "");

  /**
   * Delegates to the inherited lookup with this class's literal, then casts the result to this
   * type. Callers therefore need no cast of their own to use CALCULATED or SELECTED.
   */
  public static DeckingHistoryRecordPhaseEnum getEnum(String inName) {
    return (DeckingHistoryRecordPhaseEnum) getEnum(DeckingHistoryRecordPhaseEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DeckingHistoryRecordPhaseEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DeckingHistoryRecordPhaseEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DeckingHistoryRecordPhaseEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DeckingHistoryRecordPhaseEnum.class);
  }

  protected DeckingHistoryRecordPhaseEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeDeckingHistoryRecordPhaseEnum";
  }
}
