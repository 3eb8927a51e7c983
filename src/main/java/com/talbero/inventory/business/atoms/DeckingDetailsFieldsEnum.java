/*
 * Names the fields of a decking details record, from allocation filter and group names through
 * slot penalties to thread name and traffic regimes. Each name is a constant of the framework's
 * AtomizedEnum base class, with static helpers that delegate to the base class for this type and a
 * string naming the matching persistence class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeckingDetailsFieldsEnum extends AtomizedEnum {

  /**
   * Each constant passes its own name as the key and derives both resource keys from it:
   * "atom.DeckingDetailsFieldsEnum.ALLOCATION_FILTER_NAME.description" and ".code" here. The empty
   * strings leave colours and icon path unset.
   */
  public static final DeckingDetailsFieldsEnum ALLOCATION_FILTER_NAME = new DeckingDetailsFieldsEnum("ALLOCATION_FILTER_NAME", "atom.DeckingDetailsFieldsEnum.ALLOCATION_FILTER_NAME.description", "atom.DeckingDetailsFieldsEnum.ALLOCATION_FILTER_NAME.code", "", "", "");
  public static final DeckingDetailsFieldsEnum ALLOCATION_GROUP_NAME = new DeckingDetailsFieldsEnum("ALLOCATION_GROUP_NAME", "atom.DeckingDetailsFieldsEnum.ALLOCATION_GROUP_NAME.description", "atom.DeckingDetailsFieldsEnum.ALLOCATION_GROUP_NAME.code", "", "", "");
  public static final DeckingDetailsFieldsEnum ALTERNATIVE_SLOT_PENALTIES = new DeckingDetailsFieldsEnum("ALTERNATIVE_SLOT_PENALTIES", "atom.DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_PENALTIES.description", "atom.DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_PENALTIES.code", "", "", "");
  public static final DeckingDetailsFieldsEnum ALTERNATIVE_SLOT_TITLE = new DeckingDetailsFieldsEnum("ALTERNATIVE_SLOT_TITLE", "atom.DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_TITLE.description", "atom.DeckingDetailsFieldsEnum.ALTERNATIVE_SLOT_TITLE.code", "", "", "");
  public static final DeckingDetailsFieldsEnum APPLIED_PENALTIES = new DeckingDetailsFieldsEnum("APPLIED_PENALTIES", "atom.DeckingDetailsFieldsEnum.APPLIED_PENALTIES.description", "atom.DeckingDetailsFieldsEnum.APPLIED_PENALTIES.code", "", "", "");
  public static final DeckingDetailsFieldsEnum THREAD_NAME = new DeckingDetailsFieldsEnum("THREAD_NAME", "atom.DeckingDetailsFieldsEnum.THREAD_NAME.description", "atom.DeckingDetailsFieldsEnum.THREAD_NAME.code", "", "", "");
  public static final DeckingDetailsFieldsEnum TRAFFIC_REGIMES = new DeckingDetailsFieldsEnum("TRAFFIC_REGIMES", "atom.DeckingDetailsFieldsEnum.TRAFFIC_REGIMES.description", "atom.DeckingDetailsFieldsEnum.TRAFFIC_REGIMES.code", "", "", "");

  public static DeckingDetailsFieldsEnum getEnum(String inName) {
    return (DeckingDetailsFieldsEnum) getEnum(DeckingDetailsFieldsEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DeckingDetailsFieldsEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DeckingDetailsFieldsEnum.class);
  }

  /**
   * This method has the same body as getEnumList and differs only in its declared Collection
   * return type.
   */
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
    // Returned as a literal string rather than a class reference, so it must be updated by hand if
    // that persistence class is renamed.
    return "com.talbero.inventory.persistence.atoms.UserTypeDeckingDetailsFieldsEnum";
  }
}
