/*
 * Declares five constants keyed by their names, with empty colour and icon strings; each static
 * lookup hands this class to the inherited method, and getList returns what getEnumList does.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the DrayStatusEnum atom, real constants keyed by their names. */
public class DrayStatusEnum extends AtomizedEnum {

  public static final DrayStatusEnum TRANSFER = new DrayStatusEnum("TRANSFER", "atom.DrayStatusEnum.TRANSFER.description", "atom.DrayStatusEnum.TRANSFER.code", "", "", "");
  public static final DrayStatusEnum OFFSITE = new DrayStatusEnum("OFFSITE", "atom.DrayStatusEnum.OFFSITE.description", "atom.DrayStatusEnum.OFFSITE.code", "", "", "");
  public static final DrayStatusEnum FORWARD = new DrayStatusEnum("FORWARD", "atom.DrayStatusEnum.FORWARD.description", "atom.DrayStatusEnum.FORWARD.code", "", "", "");
  public static final DrayStatusEnum DRAYIN = new DrayStatusEnum("DRAYIN", "atom.DrayStatusEnum.DRAYIN.description", "atom.DrayStatusEnum.DRAYIN.code", "", "", "");
  public static final DrayStatusEnum RETURN = new DrayStatusEnum("RETURN", "atom.DrayStatusEnum.RETURN.description", "atom.DrayStatusEnum.RETURN.code", "", "", "");

  public static DrayStatusEnum getEnum(String inName) {
    return (DrayStatusEnum) getEnum(DrayStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DrayStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DrayStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DrayStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DrayStatusEnum.class);
  }

  protected DrayStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeDrayStatusEnum";
  }
}
