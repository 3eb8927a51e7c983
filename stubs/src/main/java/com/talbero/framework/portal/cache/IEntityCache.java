package com.talbero.framework.portal.cache;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: a cache of entity values; the marker field tells when a cached entity was last updated. */
public interface IEntityCache {

  MetafieldId MOST_RECENT_UPDATE_FOR_CACHED_ENTITY = MetafieldIdFactory.valueOf("mostRecentUpdateForCachedEntity");
}
