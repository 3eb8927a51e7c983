/*
 * Declares eight states as constants of an AtomizedEnum subclass, each with its field name as key
 * and description and code resource keys under atom.LoadingSlotStateEnum. The static accessors
 * keep no state and forward LoadingSlotStateEnum.class to the superclass helpers for lookup by
 * name, the whole map, the list and an iterator. getMappingClassName returns the persistence-side
 * class name as a string literal.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadingSlotStateEnum extends AtomizedEnum {

  /**
   * Every constant passes empty strings for both colours and the icon path, so none of these
   * states supplies its own colour or icon values here.
   */
  public static final LoadingSlotStateEnum EMPTY = new LoadingSlotStateEnum("EMPTY", "atom.LoadingSlotStateEnum.EMPTY.description", "atom.LoadingSlotStateEnum.EMPTY.code", "", "", "");
  public static final LoadingSlotStateEnum LOADINGUNITINSLOT = new LoadingSlotStateEnum("LOADINGUNITINSLOT", "atom.LoadingSlotStateEnum.LOADINGUNITINSLOT.description", "atom.LoadingSlotStateEnum.LOADINGUNITINSLOT.code", "", "", "");
  public static final LoadingSlotStateEnum LOADINGUNITPLANNEDTOSLOT = new LoadingSlotStateEnum("LOADINGUNITPLANNEDTOSLOT", "atom.LoadingSlotStateEnum.LOADINGUNITPLANNEDTOSLOT.description", "atom.LoadingSlotStateEnum.LOADINGUNITPLANNEDTOSLOT.code", "", "", "");
  /**
   * Four keys pair MATCH or MISMATCH with TBD or UNIT before PLANNEDTOSLOT; each is a whole,
   * separate key, so MATCHTBDPLANNEDTOSLOT and MISMATCHTBDPLANNEDTOSLOT share no object or data.
   */
  public static final LoadingSlotStateEnum MATCHTBDPLANNEDTOSLOT = new LoadingSlotStateEnum("MATCHTBDPLANNEDTOSLOT", "atom.LoadingSlotStateEnum.MATCHTBDPLANNEDTOSLOT.description", "atom.LoadingSlotStateEnum.MATCHTBDPLANNEDTOSLOT.code", "", "", "");
  public static final LoadingSlotStateEnum MATCHUNITPLANNEDTOSLOT = new LoadingSlotStateEnum("MATCHUNITPLANNEDTOSLOT", "atom.LoadingSlotStateEnum.MATCHUNITPLANNEDTOSLOT.description", "atom.LoadingSlotStateEnum.MATCHUNITPLANNEDTOSLOT.code", "", "", "");
  public static final LoadingSlotStateEnum MISMATCHTBDPLANNEDTOSLOT = new LoadingSlotStateEnum("MISMATCHTBDPLANNEDTOSLOT", "atom.LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT.description", "atom.LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT.code", "", "", "");
  public static final LoadingSlotStateEnum MISMATCHUNITPLANNEDTOSLOT = new LoadingSlotStateEnum("MISMATCHUNITPLANNEDTOSLOT", "atom.LoadingSlotStateEnum.MISMATCHUNITPLANNEDTOSLOT.description", "atom.LoadingSlotStateEnum.MISMATCHUNITPLANNEDTOSLOT.code", "", "", "");
  public static final LoadingSlotStateEnum UNITINSLOT = new LoadingSlotStateEnum("UNITINSLOT", "atom.LoadingSlotStateEnum.UNITINSLOT.description", "atom.LoadingSlotStateEnum.UNITINSLOT.code", "", "", "");

  public static LoadingSlotStateEnum getEnum(String inName) {
    // Casts whatever the superclass returns for this name to LoadingSlotStateEnum.
    return (LoadingSlotStateEnum) getEnum(LoadingSlotStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(LoadingSlotStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(LoadingSlotStateEnum.class);
  }

  public static Collection getList() {
    return getEnumList(LoadingSlotStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(LoadingSlotStateEnum.class);
  }

  protected LoadingSlotStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // Renaming the persistence class means editing this literal by hand, since the compiler does
    // not check it.
    return "com.talbero.inventory.persistence.atoms.UserTypeLoadingSlotStateEnum";
  }
}
