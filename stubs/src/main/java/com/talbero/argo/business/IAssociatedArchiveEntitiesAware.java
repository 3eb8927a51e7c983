package com.talbero.argo.business;

import com.talbero.framework.persistence.Entity;

import java.util.List;

/** Stand-in for the host framework: an archive entity that archives associated entities with it and is linked to its archived parent. */
public interface IAssociatedArchiveEntitiesAware {

  List<Entity> getAssociatedEntities();

  void linkParentEntity(Entity inEntity);
}
