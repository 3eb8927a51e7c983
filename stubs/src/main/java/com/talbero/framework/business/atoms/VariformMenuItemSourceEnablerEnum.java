package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: how many selected rows enable a menu item. */
public class VariformMenuItemSourceEnablerEnum extends AtomizedEnum {

  public static final VariformMenuItemSourceEnablerEnum ONE_SOURCE = new VariformMenuItemSourceEnablerEnum("ONE_SOURCE", "atom.VariformMenuItemSourceEnablerEnum.ONE_SOURCE.description", "atom.VariformMenuItemSourceEnablerEnum.ONE_SOURCE.code", "", "", "");

  public static VariformMenuItemSourceEnablerEnum getEnum(String inName) {
    return (VariformMenuItemSourceEnablerEnum) getEnum(VariformMenuItemSourceEnablerEnum.class, inName);
  }

  protected VariformMenuItemSourceEnablerEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeVariformMenuItemSourceEnablerEnum";
  }
}
