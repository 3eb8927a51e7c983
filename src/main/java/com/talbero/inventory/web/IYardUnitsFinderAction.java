/*
 * Declares a mobile action whose signatures fit one unit search. Digits read from a map of
 * FieldChanges go to findUnitsInYard, whose QueryResult feeds getResultCount and
 * validateUnitSearchResult, and the int count feeds resultReturnedMaxRows. The process methods
 * then write into the same in-out map.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.Map;

public interface IYardUnitsFinderAction extends IMobileAction {

    void init(WebRequestContext inContext, Map<String, FieldChanges> inOutProgramData);

    String getUnitDigits(Map<String, FieldChanges> inProgramData);

    /**
     * Overloads narrow the read to one variform id and, in the next overload, to one field id as
     * well.
     */
    String getUnitDigits(Map<String, FieldChanges> inProgramData, String inVariformId);

    String getUnitDigits(Map<String, FieldChanges> inProgramData, String inVariformId, MetafieldId inMetafieldId);

    QueryResult findUnitsInYard(String inDigits, WebRequestContext inContext);

    int getResultCount(QueryResult inResult);

    MessageCollector validateUnitSearchResult(QueryResult inResult, String inDigits);

    MessageCollector validateUnitSearchResult(QueryResult inResult, String inDigits, boolean inIsLoad);

    boolean resultReturnedMaxRows(int inResultCount);

    void processEmptySearchResults(Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext);

    /**
     * Takes a single unit facility visit gkey rather than the QueryResult that the multi and max
     * handlers take.
     */
    void processSingleUnit(Serializable inUfvGkey, Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext);

    void processMultiSearchResults(QueryResult inResult, Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext);

    void processMaxSearchResults(QueryResult inResult, Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext);

    void createEventTypesCutomLOV(Serializable inUfvGkey, Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext);
}
