package com.talbero.framework.configuration.metafield.providers;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.util.scope.ScopeCoordinates;

/** Stand-in for the host framework: gives the metafield dictionary of the current user's scope or of a given scope. */
public interface IMetafieldDictionaryScopedProvider {

  IMetafieldDictionary getMetafieldDictionary();

  IMetafieldDictionary getMetafieldDictionary(ScopeCoordinates inScope);

  void reset();
}
