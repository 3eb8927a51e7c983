/*
 * Declares inventory statistics queries that return raw Maps: units in the facility by category,
 * moves and throughput per day or week, import dwell, facility TEUs, and units on board a carrier.
 * It also declares one request/response method for carrier-visit operations progress.
 */
package com.talbero.inventory.business.api;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.Map;

public interface InventoryStatistics {
    public static final String BEAN_ID = "inventoryStatistics";

    public Map calcUnitsInFacilityByCategory();

    /**
     * The daily and weekly calculations each take the hour at which a counting day starts.
     */
    public Map calcMovesPerDay(int inFirstHour);

    public Map calcThroughputPerDay(int inFirstHour);

    public Map calcThroughputPerWeek(int inFirstHour);

    public Map calcImportDwell();

    public Map calcFacilityTeus();

    public Map calcUnitsOnBoardCarrierByLineLengthCategory(Serializable inCarrierVisitGkey);

    /**
     * Same shape as the on-board count above, but over archived units; both take a Serializable
     * carrier visit gkey.
     */
    public Map calcArchivedUnitsOnBoardCarrierByLineLengthCategory(Serializable inCarrierVisitGkey);

    /**
     * Writes its result into the BizResponse in place of returning a Map.
     */
    public void getCvOpsProgressStats(BizRequest inReq, BizResponse inRes) throws BizViolation;
}
