/*
 * Declares two constants, Breakbulk and Containerized, whose field names, keys and resource-key
 * segments all use the same mixed case, unlike the upper-case keys in the other classes of this
 * package. Static lookups pass WSUnitIdentificationTypeEnum.class to the AtomizedEnum helpers.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WSUnitIdentificationTypeEnum extends AtomizedEnum {

  /**
   * The key is Breakbulk exactly as written, and the resource keys are
   * atom.WSUnitIdentificationTypeEnum.Breakbulk.description and .code, so the casing is the same
   * in all three strings.
   */
  public static final WSUnitIdentificationTypeEnum Breakbulk = new WSUnitIdentificationTypeEnum("Breakbulk", "atom.WSUnitIdentificationTypeEnum.Breakbulk.description", "atom.WSUnitIdentificationTypeEnum.Breakbulk.code", "", "", "");
  public static final WSUnitIdentificationTypeEnum Containerized = new WSUnitIdentificationTypeEnum("Containerized", "atom.WSUnitIdentificationTypeEnum.Containerized.description", "atom.WSUnitIdentificationTypeEnum.Containerized.code", "", "", "");

  public static WSUnitIdentificationTypeEnum getEnum(String inName) {
    // Forwards inName to the superclass lookup unchanged; no case folding happens here.
    return (WSUnitIdentificationTypeEnum) getEnum(WSUnitIdentificationTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WSUnitIdentificationTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WSUnitIdentificationTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WSUnitIdentificationTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WSUnitIdentificationTypeEnum.class);
  }

  protected WSUnitIdentificationTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // Persistence class named by a string literal, which the compiler does not check.
    return "com.talbero.inventory.persistence.atoms.UserTypeWSUnitIdentificationTypeEnum";
  }
}
