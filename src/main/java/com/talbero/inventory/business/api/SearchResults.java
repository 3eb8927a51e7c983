package com.talbero.inventory.business.api;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * The outcome of a search by digits: how many distinct matches were found, the primary key of the match when it
 * is one, and the primary keys of all matches when there are several.
 */
public class SearchResults {

  private final int _foundCount;
  private final Serializable _foundPrimaryKey;
  private final Set<Serializable> _foundMultiplePrimaryKeys;

  private SearchResults(int inFoundCount, Serializable inFoundPrimaryKey, Set<Serializable> inFoundMultiplePrimaryKeys) {
    _foundCount = inFoundCount;
    _foundPrimaryKey = inFoundPrimaryKey;
    _foundMultiplePrimaryKeys = inFoundMultiplePrimaryKeys;
  }

  public static SearchResults create(int inFoundCount, Serializable inFoundPrimaryKey) {
    Set<Serializable> keys = inFoundPrimaryKey == null ? Collections.<Serializable>emptySet() : Collections.singleton(inFoundPrimaryKey);
    return new SearchResults(inFoundCount, inFoundPrimaryKey, keys);
  }

  public static SearchResults create(int inFoundCount, Set inFoundPrimaryKeys) {
    return new SearchResults(inFoundCount, null, inFoundPrimaryKeys);
  }

  public int getFoundCount() {
    return _foundCount;
  }

  public Serializable getFoundPrimaryKey() {
    return _foundPrimaryKey;
  }

  public Set<Serializable> getFoundMultiplePrimaryKeys() {
    return _foundMultiplePrimaryKeys;
  }
}
