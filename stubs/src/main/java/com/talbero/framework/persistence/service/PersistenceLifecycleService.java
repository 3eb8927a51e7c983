package com.talbero.framework.persistence.service;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: the "persistenceLifecycleService" bean; the in-memory store has no mappings to reload. */
public class PersistenceLifecycleService implements IPersistenceReloader {

  public void reloadPersistence(UserContext inUserContext) {
  }
}
