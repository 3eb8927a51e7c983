package com.talbero.framework.portal.extensions;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.query.common.api.QueryResult;

import java.util.List;

/** Stand-in for the host framework: how a mobile list is sorted (two fields) and which extra fields it reads; keeps the last result. */
public interface IMobileTwoFieldSortDomainQueryContext {

  MetafieldId getEntityFirstSortField();

  MetafieldId getEntitySecondSortField();

  boolean isFirstSortAscendingOrder();

  boolean isSecondSortAscendingOrder();

  List<MetafieldId> getAdditionalFieldsToRetrieve();

  void setDomainQueryResultLastExecuted(QueryResult inResult);
}
