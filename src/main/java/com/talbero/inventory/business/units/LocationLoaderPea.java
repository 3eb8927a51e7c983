package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ILocationLoader;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;

import java.io.Serializable;

/**
 * This class implement the ILocationLoader.
 *
 */
public class LocationLoaderPea implements ILocationLoader {
	/**
	 * Gets a carrier visit by a carrier GKey. The
	 * full details of the carrier visit are loaded.
	 *
	 * @param inCarrierMode the carrier mode of the carrier visit carrier
	 * @param inGkey        the carrier visit GKey
	 * @return the persisted carrier visit with the given GKey
	 */
	public ILocation loadCarrierByGkey(LocTypeEnum inCarrierMode, Serializable inGkey) {
		// Mapping: YARD loads a Yard, CONTAINER loads a Unit, RAILCAR fails, and every other mode,
		// including null, loads a CarrierVisit.
		if (LocTypeEnum.YARD.equals(inCarrierMode)) {
			// Uses load; getCarrierByGkey follows the same mapping but uses get.
			return (ILocation) HibernateApi.getInstance().load(Yard.class, inGkey);
		} else if (!LocTypeEnum.RAILCAR.equals(inCarrierMode) && !LocTypeEnum.CONTAINER.equals(inCarrierMode)) {
			return (ILocation) HibernateApi.getInstance().load(CarrierVisit.class, inGkey);
		} else if (LocTypeEnum.CONTAINER.equals(inCarrierMode)) {
			return (ILocation) HibernateApi.getInstance().load(Unit.class, inGkey);
		} else {
			// Only RAILCAR reaches this branch; it always throws.
			throw BizFailure.create("can't load railcar in inventory app");
		}
	}

	/**
	 * Gets a carrier visit by a carrier GKey. This
	 * differs from load() in that it may not load all of
	 * the details of the carrier visit.
	 *
	 * @param inCarrierMode the carrier mode of the carrier visit carrier
	 * @param inGkey        the carrier visit GKey
	 * @return the persisted carrier visit with the given GKey
	 */
	public ILocation getCarrierByGkey(LocTypeEnum inCarrierMode, Serializable inGkey) {
		// Same mode mapping as loadCarrierByGkey, so any change there should be made here too.
		if (LocTypeEnum.YARD.equals(inCarrierMode)) {
			return (ILocation) HibernateApi.getInstance().get(Yard.class, inGkey);
		} else if (!LocTypeEnum.RAILCAR.equals(inCarrierMode) && !LocTypeEnum.CONTAINER.equals(inCarrierMode)) {
			return (ILocation) HibernateApi.getInstance().get(CarrierVisit.class, inGkey);
		} else if (LocTypeEnum.CONTAINER.equals(inCarrierMode)) {
			return (ILocation) HibernateApi.getInstance().get(Unit.class, inGkey);
		} else {
			throw BizFailure.create("can't load railcar in inventory app");
		}
	}
}
