package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.context.RecapContext;
import com.talbero.framework.util.message.MessageCollector;

import java.util.List;

/** Stand-in for the host framework: counts and sums of a query's entities, grouped as a recap (table of counts) asks. */
public interface IRecapBizFacade {

  List<Object[]> getRecapCounts(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inQuery, RecapContext inContext);

  List<Object[]> getRecapSumCounts(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inQuery, RecapContext inContext,
                               MetafieldId inSumField);
}
