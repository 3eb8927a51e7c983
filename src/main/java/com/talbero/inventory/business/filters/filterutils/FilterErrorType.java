package com.talbero.inventory.business.filters.filterutils;

/**
 * Outcome of testing a unit against a filter: eNoError when it fits, otherwise the first criterion that failed.
 */
public enum FilterErrorType {
    eNoError,
    eCommodityError,
    eCurLocQualError,
    eDepartKindError,
    eFromToError,
    eFutureLocQualError,
    eHazardsError,
    eLiftTypeError,
    eMountedError,
    eMoveKindError,
    eOpenForReceivalError,
    ePlannedError,
    ePowError,
    ePredicateError,
    eRealPosError,
    eSeqPosError,
    eTwinLiftVesselError,
    eTwinLiftYardError,
    eVesselBayError,
    eYardBlockError,
    eYardRowError,
    eYardStackError,
    eYardTierError
}
