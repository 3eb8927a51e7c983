package com.talbero.argo.portal.store;

import com.talbero.argo.business.atoms.CarrierModeEnum;

/** Stand-in for the host framework: the carrier bin-model stores (bean "carrierStoreHelper"), by carrier mode. */
public interface ICarrierStoreHelper {

    ICarrierBinStore getCarrierBinStore(CarrierModeEnum inMode);

    ICarrierStoreIndexer getCarrierBinStoreIndexer(CarrierModeEnum inMode);
}
