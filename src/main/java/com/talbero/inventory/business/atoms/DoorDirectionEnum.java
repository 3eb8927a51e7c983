/*
 * Holds eight door direction values as framework AtomizedEnum constants. They mix compass
 * directions with AFT and FWD, and add ANY and UNKNOWN. Static helpers pass this class to the base
 * class for lookup and listing, and a string names the persistence-side type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoorDirectionEnum extends AtomizedEnum {

  /**
   * The field name, the key and the middle segment of both resource keys are the same text in
   * every constant. For example, AFT gives "atom.DoorDirectionEnum.AFT.description", so renaming a
   * field without its key and resource keys would leave them out of step.
   */
  public static final DoorDirectionEnum AFT = new DoorDirectionEnum("AFT", "atom.DoorDirectionEnum.AFT.description", "atom.DoorDirectionEnum.AFT.code", "", "", "");
  public static final DoorDirectionEnum ANY = new DoorDirectionEnum("ANY", "atom.DoorDirectionEnum.ANY.description", "atom.DoorDirectionEnum.ANY.code", "", "", "");
  public static final DoorDirectionEnum EAST = new DoorDirectionEnum("EAST", "atom.DoorDirectionEnum.EAST.description", "atom.DoorDirectionEnum.EAST.code", "", "", "");
  public static final DoorDirectionEnum FWD = new DoorDirectionEnum("FWD", "atom.DoorDirectionEnum.FWD.description", "atom.DoorDirectionEnum.FWD.code", "", "", "");
  public static final DoorDirectionEnum NORTH = new DoorDirectionEnum("NORTH", "atom.DoorDirectionEnum.NORTH.description", "atom.DoorDirectionEnum.NORTH.code", "", "", "");
  public static final DoorDirectionEnum SOUTH = new DoorDirectionEnum("SOUTH", "atom.DoorDirectionEnum.SOUTH.description", "atom.DoorDirectionEnum.SOUTH.code", "", "", "");
  public static final DoorDirectionEnum UNKNOWN = new DoorDirectionEnum("UNKNOWN", "atom.DoorDirectionEnum.UNKNOWN.description", "atom.DoorDirectionEnum.UNKNOWN.code", "", "", "");
  public static final DoorDirectionEnum WEST = new DoorDirectionEnum("WEST", "atom.DoorDirectionEnum.WEST.description", "atom.DoorDirectionEnum.WEST.code", "", "", "");

  public static DoorDirectionEnum getEnum(String inName) {
    return (DoorDirectionEnum) getEnum(DoorDirectionEnum.class, inName);
  }

  /**
   * Returns a raw Map, so keys and values come back as Object and the caller must cast them.
   */
  public static Map getEnumMap() {
    return getEnumMap(DoorDirectionEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DoorDirectionEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DoorDirectionEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DoorDirectionEnum.class);
  }

  protected DoorDirectionEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeDoorDirectionEnum";
  }
}
