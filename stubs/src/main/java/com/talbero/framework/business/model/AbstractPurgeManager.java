package com.talbero.framework.business.model;

import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.portal.UserContext;

import java.util.Date;
import java.util.Map;

/** Stand-in for the host framework: base of the purge managers: named purge queries and their cutoff dates. */
public abstract class AbstractPurgeManager {

  public abstract Map<String, PurgeQuery> getPurgeQueries(UserContext inUc, long inNowMillis);

  /** Now less the configured number of days to retain. */
  public Date getCutoffDate(UserContext inUc, long inNowMillis, LongConfig inDaysToRetain) {
    return new Date(inNowMillis - 24L * 60L * 60L * 1000L * inDaysToRetain.getValue(inUc));
  }
}
