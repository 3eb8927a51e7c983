package com.talbero.framework.persistence;

/** Stand-in for the host framework: an archive entity, filled from the entity it archives. */
public interface IArchiveLifeCycle {

  void onArchive(HibernatingEntity inEntity);
}
