package com.talbero.framework.metafields;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: how a field came to be. */
public class MetafieldCreationTypeEnum extends AtomizedEnum {

  public static final MetafieldCreationTypeEnum SYSTEM_FLEX_FIELD = new MetafieldCreationTypeEnum("SYSTEM_FLEX_FIELD", "atom.MetafieldCreationTypeEnum.SYSTEM_FLEX_FIELD.description", "atom.MetafieldCreationTypeEnum.SYSTEM_FLEX_FIELD.code", "", "", "");

  protected MetafieldCreationTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                                      String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeMetafieldCreationTypeEnum";
  }
}
