package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: how the server runs. */
public class ServerModeEnum extends AtomizedEnum {

  public static final ServerModeEnum SERVLET = new ServerModeEnum("SERVLET", "atom.ServerModeEnum.SERVLET.description", "atom.ServerModeEnum.SERVLET.code", "", "", "");

  public static ServerModeEnum getEnum(String inName) {
    return (ServerModeEnum) getEnum(ServerModeEnum.class, inName);
  }

  protected ServerModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeServerModeEnum";
  }
}
