/*
 * Two named color-by choices, CONTAINER_LENGTH and POD, built on the framework's AtomizedEnum
 * base, each holding a key plus description and code resource keys, with blank color and icon
 * arguments. The static lookup, map, list and iterator methods all pass ColorByEnum.class to the
 * base so it selects only this class's constants.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ColorByEnum extends AtomizedEnum {

  public static final ColorByEnum CONTAINER_LENGTH = new ColorByEnum(
      "CONTAINER_LENGTH",
      "atom.ColorByEnum.CONTAINER_LENGTH.description",
      "atom.ColorByEnum.CONTAINER_LENGTH.code",
      "", "", "");
  public static final ColorByEnum POD = new ColorByEnum(
      "POD",
      "atom.ColorByEnum.POD.description",
      "atom.ColorByEnum.POD.code",
      "", "", "");

  public static ColorByEnum getEnum(String inName) {
      return (ColorByEnum)getEnum(ColorByEnum.class, inName);
  }

  public static Map getEnumMap() {
      return getEnumMap(ColorByEnum.class);
  }

  public static List getEnumList() {
      return getEnumList(ColorByEnum.class);
  }

  /**
   * Returns the same result as getEnumList, exposed under the Collection type.
   */
  public static Collection getList() {
      return getEnumList(ColorByEnum.class);
  }

  public static Iterator iterator() {
      return iterator(ColorByEnum.class);
  }

  /**
   * Protected, so new values come from the constants above or from subclasses.
   */
  protected ColorByEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                        String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
      super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  /**
   * Names the persistence-side class that maps this enum, as a fixed string.
   */
  @Override
  public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeColorByEnum";
    }
  }
