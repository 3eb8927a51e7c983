package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;

/**
 * A POD and carrier visit pair. There are no setters, so both values are fixed at construction.
 * The constructor does not check for null.
 */
public class RouteResult {
    /**
     * POD
     **/
	private RoutingPoint _pod;
    /**
     * Vessel
     **/
	private CarrierVisit _carrierVisit;

    /**
     * Constructor
     *
     * @param inPOD                POD
     * @param inCarrierVisit Vessel
     */
    public RouteResult(RoutingPoint inPOD, CarrierVisit inCarrierVisit) {
        _pod = inPOD;
        _carrierVisit = inCarrierVisit;
    }

    /**
     * get Pod
     *
     * @return POD
     */
    public RoutingPoint getPod() {
        return _pod;
    }

    /**
     * get Vessel
     *
     * @return Vessel
     */
    public CarrierVisit getCarrierVisit() {
        return _carrierVisit;
    }
}
