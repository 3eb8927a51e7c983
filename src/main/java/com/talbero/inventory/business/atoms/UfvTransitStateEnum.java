/*
 * Declares eight constants whose keys are S10_ADVISED, S20_INBOUND, S30_ECIN, S40_YARD, S50_ECOUT,
 * S60_LOADED, S70_DEPARTED and S99_RETIRED, each with matching atom.UfvTransitStateEnum resource
 * keys and empty colour and icon arguments. The static accessors forward UfvTransitStateEnum.class
 * to the AtomizedEnum helpers, and the class itself neither stores nor compares states.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UfvTransitStateEnum extends AtomizedEnum {

  /**
   * The S-number prefix is part of each key string, so the key for this constant is S10_ADVISED in
   * full, not ADVISED.
   */
  public static final UfvTransitStateEnum S10_ADVISED = new UfvTransitStateEnum("S10_ADVISED", "atom.UfvTransitStateEnum.S10_ADVISED.description", "atom.UfvTransitStateEnum.S10_ADVISED.code", "", "", "");
  public static final UfvTransitStateEnum S20_INBOUND = new UfvTransitStateEnum("S20_INBOUND", "atom.UfvTransitStateEnum.S20_INBOUND.description", "atom.UfvTransitStateEnum.S20_INBOUND.code", "", "", "");
  public static final UfvTransitStateEnum S30_ECIN = new UfvTransitStateEnum("S30_ECIN", "atom.UfvTransitStateEnum.S30_ECIN.description", "atom.UfvTransitStateEnum.S30_ECIN.code", "", "", "");
  public static final UfvTransitStateEnum S40_YARD = new UfvTransitStateEnum("S40_YARD", "atom.UfvTransitStateEnum.S40_YARD.description", "atom.UfvTransitStateEnum.S40_YARD.code", "", "", "");
  public static final UfvTransitStateEnum S50_ECOUT = new UfvTransitStateEnum("S50_ECOUT", "atom.UfvTransitStateEnum.S50_ECOUT.description", "atom.UfvTransitStateEnum.S50_ECOUT.code", "", "", "");
  public static final UfvTransitStateEnum S60_LOADED = new UfvTransitStateEnum("S60_LOADED", "atom.UfvTransitStateEnum.S60_LOADED.description", "atom.UfvTransitStateEnum.S60_LOADED.code", "", "", "");
  public static final UfvTransitStateEnum S70_DEPARTED = new UfvTransitStateEnum("S70_DEPARTED", "atom.UfvTransitStateEnum.S70_DEPARTED.description", "atom.UfvTransitStateEnum.S70_DEPARTED.code", "", "", "");
  /**
   * No method in this class parses or compares the numeric prefixes; they are only characters
   * within the keys.
   */
  public static final UfvTransitStateEnum S99_RETIRED = new UfvTransitStateEnum("S99_RETIRED", "atom.UfvTransitStateEnum.S99_RETIRED.description", "atom.UfvTransitStateEnum.S99_RETIRED.code", "", "", "");

  public static UfvTransitStateEnum getEnum(String inName) {
    // Casts the superclass result to UfvTransitStateEnum; the name passed has to be the full
    // prefixed key to correspond to one of the constants above.
    return (UfvTransitStateEnum) getEnum(UfvTransitStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(UfvTransitStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(UfvTransitStateEnum.class);
  }

  public static Collection getList() {
    // Same result as getEnumList, returned as Collection.
    return getEnumList(UfvTransitStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(UfvTransitStateEnum.class);
  }

  protected UfvTransitStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeUfvTransitStateEnum";
  }
}
