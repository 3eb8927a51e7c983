package com.talbero.argo.portal.store;

import com.talbero.argo.business.atoms.CarrierModeEnum;

/** Stand-in for the host framework: the carrier bin-model stores (bean "carrierStoreHelper"); the stand-in host indexes no bin models, so it has no store or indexer for any mode. */
public class CarrierStoreHelper implements ICarrierStoreHelper {

    public ICarrierBinStore getCarrierBinStore(CarrierModeEnum inMode) {
        return null;
    }

    public ICarrierStoreIndexer getCarrierBinStoreIndexer(CarrierModeEnum inMode) {
        return null;
    }
}
