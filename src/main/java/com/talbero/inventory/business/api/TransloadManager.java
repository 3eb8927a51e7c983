/*
 * Declares transload operations on unit facility visits: moving a unit into a destination
 * container, stripping and stuffing with maps of containerized units, off-hire/on-hire at a given
 * time, breakbulk stuffing, core stuffing and re-export. Every operation except transloadUnit
 * returns a UnitFacilityVisit, and every operation declares BizViolation. Overloads extend a
 * shorter signature by appending parameters.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Date;
import java.util.Map;

public interface TransloadManager
{
	public static final String BEAN_ID = "transloadManager";

	/**
	 * Returns nothing; this is the only operation here that does not hand back a visit.
	 */
	public void transloadUnit(UnitFacilityVisit inUnitFacilityVisit, Container inDestinationCtr) throws BizViolation;

	public UnitFacilityVisit stripUnit(
			UnitFacilityVisit inUnitFacilityVisit,
			Map inContainerizedUnits,
			boolean inForcePods,
			String inCrgBooking,
			String inTruckSearchCriteria) throws
                                         BizViolation;

    /**
     * Adds an inForce flag to the five-argument strip.
     */
    public UnitFacilityVisit stripUnit(
			UnitFacilityVisit inUnitFacilityVisit,
			Map inContainerizedUnits,
			boolean inForcePods,
			String inCrgBooking,
			String inTruckSearchCriteria,
			boolean inForce) throws BizViolation;

    /**
     * Adds FieldChanges to the forced strip.
     */
    public UnitFacilityVisit stripUnit(
			UnitFacilityVisit inUnitFacilityVisit,
			Map inContainerizedUnits,
			boolean inForcePods,
			String inCrgBooking,
			String inTruckSearchCriteria,
			boolean inForce,
            FieldChanges inFieldChanges) throws BizViolation;

	public UnitFacilityVisit stuffUnit(
			UnitFacilityVisit inUnitFacilityVisit,
			Map inContainerizedUnits,
			boolean inForcePods,
			String inCrgBooking,
			String inTruckSearchCriteria
			) throws BizViolation;

	/**
	 * Adds a unit category and an inForce flag to the five-argument stuff.
	 */
	public UnitFacilityVisit stuffUnit(
			UnitFacilityVisit inUnitFacilityVisit,
			Map inContainerizedUnits,
			boolean inForcePods,
			String inCrgBooking,
			String inTruckSearchCriteria,
			UnitCategoryEnum inCategory,
			boolean inForce
			) throws BizViolation;

    /**
     * Adds FieldChanges to the categorized, forced stuff.
     */
    public UnitFacilityVisit stuffUnit(
			UnitFacilityVisit inUnitFacilityVisit,
			Map inContainerizedUnits,
			boolean inForcePods,
			String inCrgBooking,
			String inTruckSearchCriteria,
			UnitCategoryEnum inCategory,
			boolean inForce,
            FieldChanges inFieldChanges
			) throws BizViolation;

   public UnitFacilityVisit offHireOnHireUnit(UnitFacilityVisit inUnitFacilityVisit, Map inContainerizedUnits, String inCrgBooking, Date inOnhireTime) throws BizViolation;

	/**
	 * Takes a map of breakbulk units in place of containerized units, and has no force-pods flag.
	 */
	public UnitFacilityVisit stuffBreakbulk(UnitFacilityVisit inUnitFacilityVisit,
            								Map inBreakBulkUnits,
            								String inCrgBooking,
            								String inTruckSearchCriteria) throws BizViolation;

	/**
	 * Takes both the visit being stuffed and an inbound visit.
	 */
	public UnitFacilityVisit coreStuffUfv(UnitFacilityVisit inUfv, UnitFacilityVisit inIbUfv) throws BizViolation;

	public UnitFacilityVisit coreStuffUfv(UnitFacilityVisit inUfv, UnitFacilityVisit inIbUfv, UnitCategoryEnum category, boolean inForce) throws BizViolation;

	/**
	 * Adds Long flags to the categorized, forced overload.
	 */
	public UnitFacilityVisit coreStuffUfv(UnitFacilityVisit inUfv, UnitFacilityVisit inIbUfv, UnitCategoryEnum category, boolean inForce, Long inFlags) throws BizViolation;

   public UnitFacilityVisit coreOnHireOffHireUfv(UnitFacilityVisit inIbUfv, Date inOnHireTime) throws BizViolation;

   	public UnitFacilityVisit reExportUnit(UnitFacilityVisit inUfv) throws BizViolation;

}
