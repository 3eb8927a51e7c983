package com.talbero.framework.persistence;

/** Stand-in for the host framework: an entity that is archived into an entity of another class. */
public interface IArchiveable {

  boolean doArchive();

  Class getArchiveClass();
}
