package com.talbero.framework.portal.extensions;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.common.api.QueryResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the two-field sort of a mobile list; the extra fields map each list column to the entity field read for it. */
public class MobileTwoFieldSortDomainQueryContext implements IMobileTwoFieldSortDomainQueryContext {

  private MetafieldId _entityFirstSortField;
  private MetafieldId _entitySecondSortField;
  private boolean _firstSortAscendingOrder = true;
  private boolean _secondSortAscendingOrder = true;
  private final Map<MetafieldId, MetafieldId> _additionalFieldsToRetrieveMap = new LinkedHashMap<MetafieldId, MetafieldId>();
  private QueryResult _domainQueryResultLastExecuted;

  public MetafieldId getEntityFirstSortField() {
    return _entityFirstSortField;
  }

  public MetafieldId getEntitySecondSortField() {
    return _entitySecondSortField;
  }

  public boolean isFirstSortAscendingOrder() {
    return _firstSortAscendingOrder;
  }

  public boolean isSecondSortAscendingOrder() {
    return _secondSortAscendingOrder;
  }

  public Map<MetafieldId, MetafieldId> getAdditionalFieldsToRetrieveMap() {
    return _additionalFieldsToRetrieveMap;
  }

  public List<MetafieldId> getAdditionalFieldsToRetrieve() {
    return new ArrayList<MetafieldId>(_additionalFieldsToRetrieveMap.values());
  }

  public void setDomainQueryResultLastExecuted(QueryResult inResult) {
    _domainQueryResultLastExecuted = inResult;
  }
}
