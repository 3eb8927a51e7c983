package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierDirectionEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;

import java.util.Date;

import org.jdom.Element;

/**
 * Class to import data to change the state of a carrier visit and units on board it. The direction of the
 * transition is given on the XML as IB for inbound or OB for outbound. This is a very simple controller for
 * use when importing data into a system via SNX.
 */
public class SnxTransitImporter extends AbstractSnxInventoryEntityImporter {

	/**
	 * The carrier visit is looked up in the thread facility by mode and carrier-id; none found
	 * throws. Only IB and OB directions are handled.
	 */
	public void parseElement(Element inElement) throws BizViolation {

		// Use Direction to determine what direction the transition applies in
		CarrierDirectionEnum direction = (CarrierDirectionEnum) getRequiredAttributeValue(inElement, "direction", CarrierDirectionEnum.class);
		String carrierId = getRequiredAttributeStringValue(inElement, "carrier-id");
		LocTypeEnum mode = (LocTypeEnum) getRequiredAttributeValue(inElement, "mode", LocTypeEnum.class);
		// Timestamp is optional; null is passed on to the carrier manager.
		Date timestamp = (Date) getOptionalAttributeValue(inElement, "timestamp", Date.class, null);
		CarrierVisit cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), mode, carrierId);
		if (cv == null) {
			throw genericViolation("could not find carrier visit with ID: " + carrierId);
		}

		// Truck visits transition in the foreground; every other mode runs in the background.
		boolean executeInBackground = !LocTypeEnum.TRUCK.equals(mode);
		CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
		if (CarrierDirectionEnum.IB.equals(direction)) {
			// The visit is forced to INBOUND before it and its units move to ARRIVED. OB likewise
			// forces COMPLETE before DEPARTED.
			cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv, timestamp, executeInBackground);
		} else {
			if (CarrierDirectionEnum.OB.equals(direction)) {
				cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
				cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, timestamp, executeInBackground);
			} else {
				throw genericViolation("direction enum not supported: " + direction);
			}
		}
	}
}
