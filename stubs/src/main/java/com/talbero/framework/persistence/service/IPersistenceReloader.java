package com.talbero.framework.persistence.service;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: reloads the persistence configuration (mappings, extensions). */
public interface IPersistenceReloader {

  void reloadPersistence(UserContext inUserContext);
}
