package com.talbero.argo.portal.store;

/** Stand-in for the host framework: a cache of carrier bin models by carrier visit. */
public interface ICarrierBinStore {

    Object getCarrierBinModel(Long inCvGkey);
}
