/*
 * Runs a carrier visit add or shift within a visit rotation as a Quartz background job; the
 * rotation is a chain of visits linked by their next-visit field. execute reads a user context,
 * two visit keys, an insert-order string and a security context from the job data map, installs
 * the security context for the work and clears it afterwards. The work runs in one persistence
 * transaction and is handed, as a callback, to the carrier visibility manager together with a
 * context built from both visits. When that callback runs, it dispatches on the order string. Adds
 * link the new visit before or after the target and may sync onboard units. Shifts relink the
 * chain, reconcile carrier inventory, and demote or promote onboard unit facility visits when the
 * rotation's first visit changes.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.CarrierVisitPositionAware;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InvField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.bento.AbstractEcMessageHandler;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.security.authentication.context.ISecurityContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.security.context.SecurityContextHolder;

public class MultiFacilityUnitPropagationJob implements Job
{
	/**
	 * Keys the scheduler must use when filling the job data map; execute reads the values under
	 * exactly these names.
	 */
	private static final String TARGET_CV_KEY = "TARGET_CV_KEY";
	private static final String NEW_CV_KEY = "NEW_CV_KEY";                  // Also used as selected cv for SHIFT
	private static final String CV_INSERT_ORDER = "CV_INSERT_ORDER";
	/**
	 * Accepted insert-order values; addOrShiftCv does nothing for any other string.
	 */
	private static final String ADD_BEFORE = "ADD_BEFORE";
	private static final String ADD_AFTER = "ADD_AFTER";
	private static final String SHIFT_BEFORE = "SHIFT_BEFORE";
	private static final String SHIFT_AFTER = "SHIFT_AFTER";
	/**
	 * Job data map key for the ISecurityContext; execute fails without a value under it.
	 */
	public static final String SECURITY_CONTEXT = "SECURITY_CONTEXT";

	@Override
	public void execute(JobExecutionContext inJobExecutionContext) throws JobExecutionException
	{
		final Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
		final UserContext uc = (UserContext) jobDataMap.get("QuartzUserContext");
		final Serializable newCvGkey = (Serializable) jobDataMap.get(NEW_CV_KEY);
		final Serializable targetCvGkey = (Serializable) jobDataMap.get(TARGET_CV_KEY);
		final String cvInsertOrder = (String) jobDataMap.get(CV_INSERT_ORDER);
		final ISecurityContext sc = (ISecurityContext) jobDataMap.get(SECURITY_CONTEXT);

		// A missing security context stops the job before any visit is touched.
		if (sc == null)
		{
			throw BizFailure.create("No Security Context associated with the UserContext");
		}

		SecurityContextHolder.setContext(sc);
		// The finally block clears the context set above, so it does not stay on the worker thread
		// even when the rotation change throws.
		try
		{
			addOrShiftCvInVisitRotation(uc, newCvGkey, targetCvGkey, cvInsertOrder);
		}
		finally
		{
			// Clear the security context
			SecurityContextHolder.clearContext();
		}
		// Logged only when the work returns normally.
		LOGGER.info(" Vessel Shift Job has completed ");
	}

	/**
	 * If any of the two keys or the order is null, it returns without opening a transaction. The
	 * visits are hydrated inside the transaction so every change made by the callback belongs to
	 * it.
	 */
	void addOrShiftCvInVisitRotation(UserContext inUc, final Serializable inNewCvGkey, final Serializable inTargetCvGkey, final String inCvInsertOrder)
	{
		if (null == inTargetCvGkey || null == inNewCvGkey || null == inCvInsertOrder)
		{
			return;
		}
		new PersistenceTemplate(inUc).invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final CarrierVisit newCv = CarrierVisit.hydrate(inNewCvGkey);
				final CarrierVisit targetCv = CarrierVisit.hydrate(inTargetCvGkey);
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Background job has started adding/inserting CV into CV rotaion :: New Cv [" + newCv.getCarrierVehicleName()
							+ "] targetCv [" + targetCv.getCarrierVehicleName() + "] InsertOrder [" + inCvInsertOrder + "]");
				}

				// The rotation change is wrapped as a callback rather than run here; it executes
				// only when the visibility manager invokes it.
				IPropagateVisibility propagateVisibility = () ->
				{
					addOrShiftCv(inCvInsertOrder, newCv, targetCv);
				};
				CarrierVisibilityContext visibilityContext = CarrierVisibilityContext.createContextForVslAddOrShift(propagateVisibility, newCv, targetCv, inCvInsertOrder);

				getCvM().propagateVisibility(visibilityContext);
			}
		});
	}

	private void addOrShiftCv(String inCvInsertOrder, CarrierVisit inNewCV, CarrierVisit inTargetCv)
	{
		
		if (ADD_BEFORE.equals(inCvInsertOrder))
		{
			addCvBefore(inNewCV, inTargetCv);
		}
		else if (ADD_AFTER.equals(inCvInsertOrder))
		{	addCvAfter(inNewCV, inTargetCv);
		}
		else if (SHIFT_BEFORE.equals(inCvInsertOrder))
		{	shiftCvBefore(inNewCV, inTargetCv); //in context NewCV=selectedCv
		}
		else if (SHIFT_AFTER.equals(inCvInsertOrder))
		{
			shiftCvAfter(inNewCV, inTargetCv); //in context NewCV=selectedCv
		}
	}

	private void addCvBefore(CarrierVisit inNewCv, CarrierVisit inTargetCv)
	{
		// The new visit is linked ahead of the target, then synced with the new visit as the
		// earlier visit and the target as the next one.
		inTargetCv.linkBefore(inNewCv);
		syncOnboardUnitsAndPlansIfPropagateAllowed(inNewCv, inTargetCv, ShiftOrderEnum.BEFORE);
	}

	private void addCvAfter(CarrierVisit inNewCv, CarrierVisit inTargetCv)
	{
		inTargetCv.linkVisit(inNewCv);
		// The target is linked to the new visit, so the sync below passes the target as the
		// earlier visit and the new visit as the next.
		syncOnboardUnitsAndPlansIfPropagateAllowed(inTargetCv, inNewCv, ShiftOrderEnum.AFTER);
	}

	private void syncOnboardUnitsAndPlansIfPropagateAllowed(@NotNull CarrierVisit inCv, CarrierVisit inNextCv, ShiftOrderEnum inShiftOrderEnum)
	{
		// Unit and plan syncing is gated on the global propagate setting; without it only the
		// links change.
		if (CarrierVisibilitySetting.shouldPropagate())
		{
			// sync onboard UFVs and their plans to the next visit
			MultiFacilityCarrierVisitRotationManager.syncOnboardUnitsAndPlans(inCv, inNextCv, inShiftOrderEnum);
		}
	}

	private void shiftCvBefore(CarrierVisit inSelectedCv, CarrierVisit inTargetCv)
	{
		// Moves the selected visit to sit directly before the target. With rotation A→B→C→D and D
		// shifted before B: C's next becomes D's old next (null), D's next becomes B, and A's next
		// becomes D, giving A→D→B→C.
		final List<CarrierVisit> cvList = inSelectedCv.getCvRotationList();
		Map<Long, CarrierVisitPositionAware> rotationList = CarrierVisitPositionAware.buildCarrierVisitPositionAware(cvList);

		// A target outside the selected visit's rotation leaves everything unchanged.
		if (!rotationList.containsKey(inTargetCv.getCvGkey()))
		{			
			return;
		}

		CarrierVisitPositionAware selectedCvPosAware = rotationList.get(inSelectedCv.getCvGkey());
		CarrierVisitPositionAware targetCvPosAware = rotationList.get(inTargetCv.getCvGkey());

		final CarrierVisit prevOfSelectedCv = selectedCvPosAware.getPreviousCv();
		final CarrierVisit prevOfTargetCv = targetCvPosAware.getPreviousCv();
		final CarrierVisit nextOfSelectedCv = inSelectedCv.getCvNextCv();
		// The selected visit already sits directly before the target, so there is nothing to move.
		if (inSelectedCv.equals(prevOfTargetCv))
		{
			return;
		}

		//Demote all UFV to Advised state of current Cv, if Cv shifted to the first position
		if (targetCvPosAware.isFirst())
		{
			demoteUfvToAdvised(inTargetCv);
		}

		// Plans are collected before relinking; the load plans are used afterwards to clean up
		// visibility at the selected visit's old neighbours.
		List<WorkInstruction> loadWiList = AbstractEcMessageHandler.getUnitFinder().findAllPlans(inSelectedCv, WiMoveKindEnum.VeslLoad);
		List<WorkInstruction> shobWiList = AbstractEcMessageHandler.getUnitFinder().findAllPlans(inSelectedCv, WiMoveKindEnum.ShiftOnBoard);
		// Updates the successive-visit visibility of each shift-on-board unit, starting at its
		// outbound visit and its last known position.
		pretendCancellingSHOBPlans(shobWiList);
		if (prevOfSelectedCv != null)
		{
			// Closes the gap left by the selected visit: its predecessor now points to the
			// selected visit's old next, which has not yet changed.
			prevOfSelectedCv.updateCvNextCv(inSelectedCv.getCvNextCv());
		}
		inSelectedCv.updateCvNextCv(inTargetCv);
		if (prevOfTargetCv != null)
		{
			prevOfTargetCv.updateCvNextCv(inSelectedCv);
		}

		MultiFacilityCarrierVisitRotationManager.reconcileCarrierInv(inSelectedCv, ShiftOrderEnum.BEFORE, inTargetCv, CarrierVisitPositionAware.buildCarrierVisitPositionAware(cvList));
		// Flushes the relinked next-visit fields to the database before the onboard sync and plan
		// propagation below run.
		HibernateApi.getInstance().flush();
		// Skipped when the selected visit had no successor, no previous visit, or its old
		// previous visit was the target.
		if (nextOfSelectedCv != null && prevOfSelectedCv != null && !prevOfSelectedCv.equals(inTargetCv))
		{
			// decide change in visibility
			MultiFacilityCarrierVisitRotationManager.syncOnboardUnits(prevOfSelectedCv, nextOfSelectedCv, new ArrayList<>(), true);

			MultiFacilityCarrierVisitRotationManager.propagateAllPlans(prevOfSelectedCv);
			
			// The load plans gathered before the move drive the removal of stale onboard
			// visibility at the old next visit.
			findAndRemoveInvalidOnboardUfvIfAny(prevOfSelectedCv,nextOfSelectedCv,loadWiList);
		}
		if (targetCvPosAware.isFirst())
		{
			promoteUfvToActive(inSelectedCv);
		}
	}

	/**
	 * Moves the selected visit to sit directly after the target. With rotation A→B→C→D and A
	 * shifted after C: A is first, so it is demoted; C's next is cleared, A's next becomes D, and
	 * C's next becomes A, giving B→C→A→D, after which B is promoted as the new first.
	 */
	private void shiftCvAfter(CarrierVisit inSelectedCv, CarrierVisit inTargetCv)
	{
		final List<CarrierVisit> cvList = inSelectedCv.getCvRotationList();
		Map<Long, CarrierVisitPositionAware> rotationList = CarrierVisitPositionAware.buildCarrierVisitPositionAware(cvList);

		if (!rotationList.containsKey(inTargetCv.getCvGkey()))
		{
			return;
		}
		final CarrierVisit nextOfSelectedCv = inSelectedCv.getCvNextCv();
		final CarrierVisit nextOfTargetCv = inTargetCv.getCvNextCv();
		// The selected visit is already directly after the target, so there is nothing to move.
		if (inSelectedCv.equals(nextOfTargetCv))
		{
			return;
		}
		boolean isArrivingLast = false;
		if (nextOfTargetCv == null)
		{
			isArrivingLast = true;
		}
		CarrierVisitPositionAware cvPosAware = rotationList.get(inSelectedCv.getCvGkey());
		final CarrierVisit prevOfSelectedCv = cvPosAware.getPreviousCv();
		if (cvPosAware.isFirst())
		{
			demoteUfvToAdvised(inSelectedCv);
		}
		inTargetCv.updateCvNextCv(null);
		// All plans of the selected visit are treated as cancelled before it is moved to its new
		// place.
		MultiFacilityCarrierVisitRotationManager.pretendCancellingAllPlans(inSelectedCv);
		inSelectedCv.updateCvNextCv(nextOfTargetCv);
		if (prevOfSelectedCv != null)
		{
			prevOfSelectedCv.updateCvNextCv(nextOfSelectedCv);
		}

		inTargetCv.updateCvNextCv(inSelectedCv);
		MultiFacilityCarrierVisitRotationManager.reconcileCarrierInv(inSelectedCv, ShiftOrderEnum.AFTER, inTargetCv, CarrierVisitPositionAware.buildCarrierVisitPositionAware(cvList));

		// The visit that followed the selected one has become first, so its onboard unit facility
		// visits are promoted.
		if (cvPosAware.isFirst())
		{
			promoteUfvToActive(nextOfSelectedCv);
		}
	}

	private void demoteUfvToAdvised(CarrierVisit inCv)
	{
		demoteOrPromoteOnboardUfv(inCv, UnitVisitStateEnum.ADVISED);
	}

	private void promoteUfvToActive(CarrierVisit inCv)
	{
		demoteOrPromoteOnboardUfv(inCv, UnitVisitStateEnum.ACTIVE);
	}

	private void pretendCancellingSHOBPlans(List<WorkInstruction> inShobWiList)
	{
		// Each shift-on-board plan refreshes its unit's visibility in visits after the unit's
		// outbound visit, using the unit's last known position.
		for (WorkInstruction wi : inShobWiList)
		{
			UnitFacilityVisit ufv = wi.getWiUfv();
			CarrierVisit cv = ufv.getUfvObCv();
			ufv.getUfvVisibility().updateVisibilityInSuccessiveVisits(cv, ufv.getUfvLastKnownPosition());
		}
	}

	private void findAndRemoveInvalidOnboardUfvIfAny(CarrierVisit inPrevOfSelectedCv, CarrierVisit inNextOfSelectedCv, List<WorkInstruction> inLoadWiList)
	{
		// Runs only when plan-save propagation is enabled.
		if (CarrierVisibilitySetting.shouldPropagatePlanSave())
		{
			for(WorkInstruction wi : inLoadWiList)
			{
				UnitFacilityVisit ufv= wi.getWiUfv();
				UnitFacilityVisit prevUfv = ufv.getUfvFromUfvSet(inPrevOfSelectedCv);

				UnitFacilityVisit nextUfv = ufv.getUfvFromUfvSet(inNextOfSelectedCv);
				// Acts only on units that have a facility visit at the old next visit but none at
				// the old previous visit; that visibility no longer has a source after the move.
				// When such a visit has no plan, its visibility in successive visits is removed as
				// well.
				if(prevUfv== null && nextUfv!= null ){
					if(!nextUfv.hasPlan())
					{
						nextUfv.getUfvVisibility().removeVisibilityFromSuccessiveVisits();

					}

					nextUfv.getUfvVisibility().removeVisibilityFromCurrentVisit(inNextOfSelectedCv);
				}
			}
		}
	}

	private void demoteOrPromoteOnboardUfv(CarrierVisit inCarrierVisit, final UnitVisitStateEnum inVisitPhaseEnum)
	{
		// Visits still in the CREATED phase keep their unit visit states untouched.
		if(CarrierVisitPhaseEnum.CREATED.equals(inCarrierVisit.getCvVisitPhase())){
			return;
		}
		final UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		List<UnitFacilityVisit> onBoardUfvList = uf.findAllUfvOnBoard(inCarrierVisit);
		if (onBoardUfvList.isEmpty())
		{
			return;
		}
		for (UnitFacilityVisit ufv : onBoardUfvList)
		{
			// Demotion applies to every onboard unit facility visit; promotion only to those whose
			// unit has no active facility visit yet.
			if (!UnitVisitStateEnum.ACTIVE.equals(inVisitPhaseEnum) || ufvHasNoActiveUnit(ufv))
			{
				modifyUfvVisitState(ufv.getUfvGkey(), inVisitPhaseEnum);
			}
		}		
	}

	private void modifyUfvVisitState(final Serializable inUfvGkey, final UnitVisitStateEnum inUnitVisitStateEnum)
	{
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		// The no-active check is repeated on the hydrated object before promoting; the promoted
		// visit also becomes the unit's active one.
		if (UnitVisitStateEnum.ACTIVE.equals(inUnitVisitStateEnum) && ufvHasNoActiveUnit(ufv))
		{
			ufv.setFieldValue(InvField.UFV_VISIT_STATE, inUnitVisitStateEnum);
			ufv.getUfvUnit().setUnitActiveUfv(ufv);

		}
		if (UnitVisitStateEnum.ADVISED.equals(inUnitVisitStateEnum))
		{
			ufv.setFieldValue(InvField.UFV_VISIT_STATE, inUnitVisitStateEnum);
			// Demoting also clears the unit's active facility visit.
			ufv.getUfvUnit().setUnitActiveUfv(null);
		}
	}

	/**
	 * Returns true when none of the unit's facility visits is active, the given one included, so a
	 * unit that is already active elsewhere is never promoted twice.
	 */
	private boolean ufvHasNoActiveUnit(UnitFacilityVisit inUfv)
	{
		for (Iterator iterator = inUfv.getUfvUnit().getUnitUfvSet().iterator(); iterator.hasNext(); )
		{
			UnitFacilityVisit ufv = (UnitFacilityVisit) iterator.next();
			if (ufv.isActiveUfv())
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * The visibility manager is looked up as a named bean on each call.
	 */
	private CarrierVisibilityManager getCvM()
	{
		return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	}

    private static final Logger LOGGER = Logger.getLogger(MultiFacilityUnitPropagationJob.class);
}
