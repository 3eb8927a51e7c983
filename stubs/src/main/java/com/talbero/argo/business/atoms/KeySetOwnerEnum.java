package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the KeySetOwnerEnum atom, real constants keyed by their names. */
public class KeySetOwnerEnum extends AtomizedEnum {

  public static final KeySetOwnerEnum USER = new KeySetOwnerEnum("USER", "atom.KeySetOwnerEnum.USER.description", "atom.KeySetOwnerEnum.USER.code", "", "", "");

  public static KeySetOwnerEnum getEnum(String inName) {
    return (KeySetOwnerEnum) getEnum(KeySetOwnerEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(KeySetOwnerEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(KeySetOwnerEnum.class);
  }

  public static Collection getList() {
    return getEnumList(KeySetOwnerEnum.class);
  }

  public static Iterator iterator() {
    return iterator(KeySetOwnerEnum.class);
  }

  protected KeySetOwnerEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeKeySetOwnerEnum";
  }
}
