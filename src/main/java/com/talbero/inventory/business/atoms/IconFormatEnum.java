/*
 * Declares three constants, EQUIPMENT_ID, MULTI_LIFT and SEQUENCE, each keyed by its own field
 * name with atom.IconFormatEnum resource keys and empty colour and icon arguments. The static
 * methods add no logic and pass IconFormatEnum.class to the matching AtomizedEnum helper.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IconFormatEnum extends AtomizedEnum {

  public static final IconFormatEnum EQUIPMENT_ID = new IconFormatEnum("EQUIPMENT_ID", "atom.IconFormatEnum.EQUIPMENT_ID.description", "atom.IconFormatEnum.EQUIPMENT_ID.code", "", "", "");
  public static final IconFormatEnum MULTI_LIFT = new IconFormatEnum("MULTI_LIFT", "atom.IconFormatEnum.MULTI_LIFT.description", "atom.IconFormatEnum.MULTI_LIFT.code", "", "", "");
  public static final IconFormatEnum SEQUENCE = new IconFormatEnum("SEQUENCE", "atom.IconFormatEnum.SEQUENCE.description", "atom.IconFormatEnum.SEQUENCE.code", "", "", "");

  public static IconFormatEnum getEnum(String inName) {
    // The superclass result is cast to IconFormatEnum; what comes back for a name outside the
    // three keys depends on that helper.
    return (IconFormatEnum) getEnum(IconFormatEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(IconFormatEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(IconFormatEnum.class);
  }

  public static Collection getList() {
    // Same call as getEnumList, returned under the wider Collection type.
    return getEnumList(IconFormatEnum.class);
  }

  public static Iterator iterator() {
    return iterator(IconFormatEnum.class);
  }

  protected IconFormatEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeIconFormatEnum";
  }
}
