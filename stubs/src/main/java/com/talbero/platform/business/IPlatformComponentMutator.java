package com.talbero.platform.business;

import java.util.Date;

/** Stand-in for the host framework: a customization component being filled from an entity. */
public interface IPlatformComponentMutator extends IPlatformComponent {
  void setBusinessName(String inName);

  void setComponentDesc(String inDesc);

  void setAuditFields(Date inCreated, String inCreator, Date inChanged, String inChanger);
}
