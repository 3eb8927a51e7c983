/*
 * Declares the four compass directions as AtomizedEnum constants. The static lookups delegate to
 * inherited helpers with the class literal, and getList returns the getEnumList result.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CompassDirectionEnum atom, real constants keyed by their names. */
public class CompassDirectionEnum extends AtomizedEnum {

  public static final CompassDirectionEnum EAST = new CompassDirectionEnum("EAST", "atom.CompassDirectionEnum.EAST.description", "atom.CompassDirectionEnum.EAST.code", "", "", "");
  public static final CompassDirectionEnum NORTH = new CompassDirectionEnum("NORTH", "atom.CompassDirectionEnum.NORTH.description", "atom.CompassDirectionEnum.NORTH.code", "", "", "");
  public static final CompassDirectionEnum SOUTH = new CompassDirectionEnum("SOUTH", "atom.CompassDirectionEnum.SOUTH.description", "atom.CompassDirectionEnum.SOUTH.code", "", "", "");
  public static final CompassDirectionEnum WEST = new CompassDirectionEnum("WEST", "atom.CompassDirectionEnum.WEST.description", "atom.CompassDirectionEnum.WEST.code", "", "", "");

  public static CompassDirectionEnum getEnum(String inName) {
    return (CompassDirectionEnum) getEnum(CompassDirectionEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CompassDirectionEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CompassDirectionEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CompassDirectionEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CompassDirectionEnum.class);
  }

  protected CompassDirectionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCompassDirectionEnum";
  }
}
