package com.talbero.inventory.business.units;

import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiTrainVisit;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.ScopedBizUnit;

/**
 * Posts a rail activity: a unit deramped from its inbound train visit into the yard, or ramped from the yard onto its
 * outbound train visit, as the vessel poster discharges and loads.
 */
public class RailActivityPosterPea extends VesselActivityPosterPea {

	/**
	 * The train visit of the EDI carrier visit's train id at the facility, made when it is not known yet; the generic
	 * train visit when it names no train.
	 */
	@Override
	protected CarrierVisit findCarrierVisit(EdiPostingContext inEdiPostingContext, Facility inFacility, EdiCarrierVisit inEdiVisit,
											ScopedBizUnit inLine, boolean inIsInbound) {
		EdiTrainVisit ediTrainVisit = inEdiVisit == null ? null : inEdiVisit.getEdiTrainVisit();
		if (ediTrainVisit == null || isEmpty(ediTrainVisit.getTrainId())) {
			return CarrierVisit.getGenericTrainVisit(inFacility.getFcyComplex());
		}
		return CarrierVisit.findOrCreateTrainVisit(inFacility, ediTrainVisit.getTrainId());
	}
}
