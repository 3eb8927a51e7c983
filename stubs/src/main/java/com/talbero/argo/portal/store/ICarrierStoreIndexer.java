package com.talbero.argo.portal.store;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.DoubleValue;

/** Stand-in for the host framework: indexes carrier bin models into the yard store. */
public interface ICarrierStoreIndexer {

    boolean isCarrierBinModelIndexingOn();

    DoubleValue<Long, Long> getCarrierVisitAbnAndYardGKeyPair(UserContext inUserContext, Long inCvGkey);

    void addCarrierBinModelBlocksToYardStoreIndexer(Long inYardGkey, Long inAbnGkey, Long inCvGkey);
}
