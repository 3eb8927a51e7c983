/*
 * Defines three fixed values of an atomized enum and offers lookups that all call static helpers
 * in AtomizedEnum with this class. Passing the class keeps each lookup to these constants only.
 * getMappingClassName names the persistence class used for this type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YardStowRqmntEnum extends AtomizedEnum {

  public static final YardStowRqmntEnum EITHER = new YardStowRqmntEnum("EITHER", "atom.YardStowRqmntEnum.EITHER.description", "atom.YardStowRqmntEnum.EITHER.code", "", "", "");
  public static final YardStowRqmntEnum GROUND = new YardStowRqmntEnum("GROUND", "atom.YardStowRqmntEnum.GROUND.description", "atom.YardStowRqmntEnum.GROUND.code", "", "", "");
  public static final YardStowRqmntEnum WHEELS = new YardStowRqmntEnum("WHEELS", "atom.YardStowRqmntEnum.WHEELS.description", "atom.YardStowRqmntEnum.WHEELS.code", "", "", "");

  public static YardStowRqmntEnum getEnum(String inName) {
    return (YardStowRqmntEnum) getEnum(YardStowRqmntEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(YardStowRqmntEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(YardStowRqmntEnum.class);
  }

  /**
   * Gives the same result as getEnumList, only typed as Collection.
   */
  public static Collection getList() {
    return getEnumList(YardStowRqmntEnum.class);
  }

  public static Iterator iterator() {
    return iterator(YardStowRqmntEnum.class);
  }

  /**
   * Being protected, instances can be made only here, in subclasses or in this package.
   */
  protected YardStowRqmntEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // The class is named as a plain string, so renaming that class is not caught by the compiler.
    return "com.talbero.inventory.persistence.atoms.UserTypeYardStowRqmntEnum";
  }
}
