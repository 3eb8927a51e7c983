/*
 * Declares five constants, CUSTOMS, LINEOP, NONE, TERMINAL and VESSELOP, each built through the
 * protected constructor with its field name as key and matching atom.HandlingReasonEnum resource
 * keys. The static methods hold no state of their own; each forwards HandlingReasonEnum.class to
 * the AtomizedEnum helper of the same name, so lookup, map, list and iterator all draw on whatever
 * the superclass keeps for this class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandlingReasonEnum extends AtomizedEnum {

  public static final HandlingReasonEnum CUSTOMS = new HandlingReasonEnum("CUSTOMS", "atom.HandlingReasonEnum.CUSTOMS.description", "atom.HandlingReasonEnum.CUSTOMS.code", "", "", "");
  public static final HandlingReasonEnum LINEOP = new HandlingReasonEnum("LINEOP", "atom.HandlingReasonEnum.LINEOP.description", "atom.HandlingReasonEnum.LINEOP.code", "", "", "");
  /**
   * NONE is an ordinary constant with key NONE, not a null marker, so code testing for it compares
   * against this instance.
   */
  public static final HandlingReasonEnum NONE = new HandlingReasonEnum("NONE", "atom.HandlingReasonEnum.NONE.description", "atom.HandlingReasonEnum.NONE.code", "", "", "");
  public static final HandlingReasonEnum TERMINAL = new HandlingReasonEnum("TERMINAL", "atom.HandlingReasonEnum.TERMINAL.description", "atom.HandlingReasonEnum.TERMINAL.code", "", "", "");
  public static final HandlingReasonEnum VESSELOP = new HandlingReasonEnum("VESSELOP", "atom.HandlingReasonEnum.VESSELOP.description", "atom.HandlingReasonEnum.VESSELOP.code", "", "", "");

  public static HandlingReasonEnum getEnum(String inName) {
    return (HandlingReasonEnum) getEnum(HandlingReasonEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(HandlingReasonEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(HandlingReasonEnum.class);
  }

  public static Collection getList() {
    // Calls the same getEnumList helper as getEnumList, so both return the same result; only the
    // declared type differs.
    return getEnumList(HandlingReasonEnum.class);
  }

  public static Iterator iterator() {
    return iterator(HandlingReasonEnum.class);
  }

  protected HandlingReasonEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeHandlingReasonEnum";
  }
}
