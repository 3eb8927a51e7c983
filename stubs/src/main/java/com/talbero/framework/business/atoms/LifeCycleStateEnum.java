package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: whether a reference entity is active or obsolete. */
public class LifeCycleStateEnum extends AtomizedEnum {

  public static final LifeCycleStateEnum ACTIVE = new LifeCycleStateEnum("ACT", "atom.LifeCycleStateEnum.ACTIVE.description",
      "atom.LifeCycleStateEnum.ACTIVE.code", "", "", "");
  public static final LifeCycleStateEnum OBSOLETE = new LifeCycleStateEnum("OBS", "atom.LifeCycleStateEnum.OBSOLETE.description",
      "atom.LifeCycleStateEnum.OBSOLETE.code", "", "", "");

  protected LifeCycleStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeLifeCycleStateEnum";
  }
}
