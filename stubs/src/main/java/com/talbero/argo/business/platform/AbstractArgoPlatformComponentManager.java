package com.talbero.argo.business.platform;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.platform.business.IPlatformComponent;
import com.talbero.platform.business.IPlatformComponentMutator;

/**
 * Stand-in for the host framework: the base of a manager of entities of one name that the platform shows as customization
 * components of a type and content type. The platform that lists the components is not part of the stand-in.
 */
public abstract class AbstractArgoPlatformComponentManager<E extends HibernatingEntity> {

  private final String _componentType;
  private final String _entityName;
  private String _supportedContentType;

  protected AbstractArgoPlatformComponentManager(String inComponentType, String inEntityName) {
    _componentType = inComponentType;
    _entityName = inEntityName;
  }

  protected void setSupportedContentType(String inContentType) {
    _supportedContentType = inContentType;
  }

  /** The query of the managed entities: all of the entity name. */
  protected DomainQuery createDomainQuery() {
    return QueryUtils.createDomainQuery(_entityName);
  }

  protected abstract IPlatformComponent convertEntityToPlatformComponent(E inEntity, IPlatformComponentMutator inComponent);
}
