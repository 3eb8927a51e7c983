package com.talbero.framework.business.model;

import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.List;

/** Stand-in for the host framework: the query of the entities a purge removes, with its description and settings. */
public class PurgeQuery {

  private final DomainQuery _domainQuery;
  private final PropertyKey _description;
  private final List<Config> _configSettings;

  public PurgeQuery(DomainQuery inDomainQuery, PropertyKey inDescription, List<Config> inConfigSettings) {
    _domainQuery = inDomainQuery;
    _description = inDescription;
    _configSettings = inConfigSettings;
  }

  public DomainQuery getDomainQuery() {
    return _domainQuery;
  }

  public PropertyKey getDescription() {
    return _description;
  }

  public List<Config> getConfigSettings() {
    return _configSettings;
  }
}
