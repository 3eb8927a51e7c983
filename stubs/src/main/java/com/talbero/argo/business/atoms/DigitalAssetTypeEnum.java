/*
 * Declares a single asset-type constant, with static lookups delegating to inherited helpers using
 * the class literal.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the DigitalAssetTypeEnum atom, real constants keyed by their names. */
public class DigitalAssetTypeEnum extends AtomizedEnum {

  public static final DigitalAssetTypeEnum GROOVY = new DigitalAssetTypeEnum("GROOVY", "atom.DigitalAssetTypeEnum.GROOVY.description", "atom.DigitalAssetTypeEnum.GROOVY.code", "", "", "");

  public static DigitalAssetTypeEnum getEnum(String inName) {
    return (DigitalAssetTypeEnum) getEnum(DigitalAssetTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DigitalAssetTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DigitalAssetTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DigitalAssetTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DigitalAssetTypeEnum.class);
  }

  protected DigitalAssetTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeDigitalAssetTypeEnum";
  }
}
