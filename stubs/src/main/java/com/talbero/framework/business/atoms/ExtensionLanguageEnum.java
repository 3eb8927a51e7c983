package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: the language of a code extension. */
public class ExtensionLanguageEnum extends AtomizedEnum {

  public static final ExtensionLanguageEnum GROOVY = new ExtensionLanguageEnum("GROOVY", "atom.ExtensionLanguageEnum.GROOVY.description", "atom.ExtensionLanguageEnum.GROOVY.code", "", "", "");

  public static ExtensionLanguageEnum getEnum(String inName) {
    return (ExtensionLanguageEnum) getEnum(ExtensionLanguageEnum.class, inName);
  }

  protected ExtensionLanguageEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeExtensionLanguageEnum";
  }
}
