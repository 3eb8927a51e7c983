package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.InventoryCarrierVisibilityUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.bento.AbstractEcMessageHandler;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.util.concurrent.NamedThreadFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;

/**
 * This class holds the carrier rotation logic for multi-facility's system. Carrier rotation includes adding new carrier visit, insert before or after
 * other carrier visit and sequencing of the carrier visit in the rotation.
 *
 */
class MultiFacilityCarrierVisitRotationManager {
	private MultiFacilityCarrierVisitRotationManager() {

	}

	/**
	 * Pretend that existing plans are cancelled and re-created as aging ufvs.
	 *
	 * @param inCv
	 */
	protected static void pretendCancellingAllPlans(@NotNull CarrierVisit inCv) {
		if (CarrierVisibilitySetting.shouldPropagatePlansOrPlanSave()) {
			List<PlanCancellationBean> planCancellationList = PlanCancellationBean.findPlans(inCv);
			planCancellationList.forEach(MultiFacilityCarrierVisitRotationManager::pretendPlanCancellation);
			// The flush runs only when at least one plan was processed.
			if (!planCancellationList.isEmpty()) {
				HibernateApi.getInstance().flush();
			}
		}
	}

	/**
	 * Syncs the onboard units between the given carrier visits for an added vessel and propagates the plans of inCv.
	 *
	 * @param inCv
	 * @param inNextCv
	 * @param inShiftOrderEnum
	 */
	public static void syncOnboardUnitsAndPlans(@NotNull CarrierVisit inCv, CarrierVisit inNextCv, ShiftOrderEnum inShiftOrderEnum) {
		if (CarrierVisibilitySetting.shouldPropagate()) {
			syncOnboardUnitsForAddVessel(inCv, inNextCv, inShiftOrderEnum);
			propagateAllPlans(inCv);
		}
	}

	protected static void syncOnboardUnitsForAddVessel(CarrierVisit inCv, CarrierVisit inNextCv, ShiftOrderEnum inShiftOrderEnum) {
		CarrierVisibilityManager cm = getCvm();
		Serializable[] selectedCvOnBoardUfvsGkeys = null;
		// BEFORE means the new inCv precedes inNextCv. inNextCv's onboard units are copied into
		// inCv without going further. AFTER copies inCv's onboard units into inNextCv and
		// propagates them down the rotation.
		if (ShiftOrderEnum.BEFORE == inShiftOrderEnum) {
			selectedCvOnBoardUfvsGkeys = UnitBase.getFndr().findAllOnBoardUfvGkeys(inNextCv);
			//Restore ONBOARD units for the new carrier visit
			restoreOnboardUnitsForAddVessel(inCv, selectedCvOnBoardUfvsGkeys, false);
		} else {
			selectedCvOnBoardUfvsGkeys = UnitBase.getFndr().findAllOnBoardUfvGkeys(inCv);
			//Restore ONBOARD units for the new carrier visit as:
			// 1. Restore ONBOARD units for the new carrier visit in the current CV
			// 2. Restore ONBOARD units for the new carrier visit in the successive CV's
			restoreOnboardUnitsForAddVessel(inNextCv, selectedCvOnBoardUfvsGkeys, true);
		}

	}


	/**
	 * Adds the onboard units of inCv that are missing on inNextCv to inNextCv.
	 *
	 * @param inCv
	 * @param inNextCv
	 * @param inDeletedUfvs
	 * @param inIsReversePropagationOff
	 */
	protected static void syncOnboardUnits(CarrierVisit inCv, CarrierVisit inNextCv, List<UnitFacilityVisit> inDeletedUfvs, boolean inIsReversePropagationOff) {
		CarrierVisibilityManager cm = getCvm();
		//Restore ONBOARD units for the new carrier visit
		List<UnitFacilityVisit> nextOnboardUfvs = UnitBase.getFndr().findAllOnBoardUfv(inNextCv);
		List<UnitFacilityVisit> onboardUfvs = UnitBase.getFndr().findAllOnBoardUfv(inCv);
		List<UnitFacilityVisit> ufvList = getNonMatchingUfvs(onboardUfvs, nextOnboardUfvs);
		// The units of the next CV are restored into inCv only when inCv has no onboard units at
		// all. In that case every non-conflicting next-CV unit is added.
		if (onboardUfvs.isEmpty() && !inIsReversePropagationOff) {
			restoreOnboardUnits(inCv, onboardUfvs, nextOnboardUfvs);
		}
		//Ufvs removed or marked as conflicting during reconciliation are not added again.
		ufvList.removeAll(inDeletedUfvs);
		List<WorkInstruction> wiList = AbstractEcMessageHandler.getUnitFinder().findAllPlans(inCv, null);
		// When moves are propagated, noneMatch is always true and no ufv is filtered here.
		// Otherwise a unit with a discharge plan on inCv is not carried to the next CV.
		ufvList.stream()
				.filter(dischUfv -> wiList.stream()
						.noneMatch(wi -> {
							if (!CarrierVisibilitySetting.shouldPropagateMoves()) {
								return wi.getWiMoveKind().equals(WiMoveKindEnum.VeslDisch) && wi.getWiUfv().getUfvUnit().getUnitId().equals(dischUfv.getUfvUnit().getUnitId());
							}
							return false;
						}))
				//As there can be multiple ufvs in the rotation for one unit we need to consider the leg in which the position conflict happened to find the next UFV.
				.filter(ufv -> !ufv.hasPositionConflict())
				.collect(Collectors.toList())
				.forEach(ufv -> deriveAndAddNextUfv(ufv, inNextCv));
	}

	private static List<UnitFacilityVisit> getNonMatchingUfvs(List<UnitFacilityVisit> inOnboardUfvs,
															  List<UnitFacilityVisit> inNextOnboardUfvs) {
		// A next-CV ufv with a position conflict does not count as a match, so its unit is still
		// reported as non-matching.
		return inOnboardUfvs.stream()
				.filter(onboardUfv ->
						inNextOnboardUfvs.stream()
								.noneMatch(nextOnboardUfv -> nextOnboardUfv.getUfvUnit().getUnitId().equals(onboardUfv.getUfvUnit().getUnitId())&&!nextOnboardUfv.hasPositionConflict()))
				.collect(Collectors.toList());
	}


	/**
	 * Reconciles the onboard inventory of the selected CV and the target CV in the rotation
	 * 1. Removes the inconsistent onboard units
	 * 2. Propagates the position changes and onboard units
	 * 3. Propagates the plans
	 *
	 * @param inSelectedCv
	 * @param inCvShiftOrderEnum
	 * @param inTargetCv
	 * @param inModifiedList
	 */
	protected static void reconcileCarrierInv(@NotNull CarrierVisit inSelectedCv, ShiftOrderEnum inCvShiftOrderEnum, @NotNull CarrierVisit inTargetCv, Map<Long, com.talbero.argo.business.model.CarrierVisitPositionAware> inModifiedList) {
		CarrierVisit targetCv = inTargetCv;
		com.talbero.argo.business.model.CarrierVisitPositionAware positionAware = inModifiedList.get(inSelectedCv.getCvGkey());
		// Rotation positions are zero-based. With four visits at positions 0..3, only position 3
		// is last. The selected CV must be present in inModifiedList.
		boolean isLastInVisitRotation =  positionAware.getPosition() == inModifiedList.size() -1 ;

		// For AFTER, the comparison target becomes the selected CV's own next CV, unless the
		// selected CV is last in the rotation.
		if (ShiftOrderEnum.AFTER.equals(inCvShiftOrderEnum) && !isLastInVisitRotation) {
			targetCv = inSelectedCv.getCvNextCv();
		}

		//Reconcile preceding and succeeding rotation CVs inventory
		List<UnitFacilityVisit> selectedCvOnboardUfvs = AbstractEcMessageHandler.getUnitFinder().findAllOnBoardUfv(inSelectedCv);
		List<UnitFacilityVisit> targetCvOnboardUfvs = AbstractEcMessageHandler.getUnitFinder().findAllOnBoardUfv(targetCv);
		List<UnitFacilityVisit> listOfInconsistentUfvs = new ArrayList<>();
		//If before delete has happened and there are conflict positions we need to revert them.
		if (ShiftOrderEnum.BEFORE.equals(inCvShiftOrderEnum) && CarrierVisibilitySetting.shouldPropagatePlanSave()) {
			revertConflictPoistion(selectedCvOnboardUfvs);
		}
		listOfInconsistentUfvs = getNonMatchingUfvs(selectedCvOnboardUfvs, targetCvOnboardUfvs);
		// When plans are propagated, planned ufvs are kept out of the deletion list for AFTER.
		if (ShiftOrderEnum.AFTER.equals(inCvShiftOrderEnum) && CarrierVisibilitySetting.shouldPropagatePlans()) {
			listOfInconsistentUfvs = listOfInconsistentUfvs.stream()
					.filter(ufv -> !ufv.hasPlan())
					.collect(Collectors.toList());
		}
		List<UnitFacilityVisit> deletedOrConflictUfvs = deleteInconsistentOnboardUfvs(listOfInconsistentUfvs, targetCv);
		if (!deletedOrConflictUfvs.isEmpty()) {
			// Removed or conflicted ufvs are dropped so they are neither restored nor used for
			// position propagation below.
			targetCvOnboardUfvs.removeAll(deletedOrConflictUfvs);
		}
		if (!isLastInVisitRotation && !targetCvOnboardUfvs.isEmpty()) {
			restoreOnboardUnits(inSelectedCv, selectedCvOnboardUfvs, targetCvOnboardUfvs);
		}
		propagatePosChange(selectedCvOnboardUfvs, targetCvOnboardUfvs, inSelectedCv, positionAware.getPosition());
		// Call restore method before propagate plans for last Cv in rotation, because UFVs will be removed
		if (isLastInVisitRotation) {
			syncOnboardUnits(targetCv, inSelectedCv, deletedOrConflictUfvs, true);
			propagateAllPlans(targetCv);
		} else {
			syncOnboardUnits(inSelectedCv, targetCv, deletedOrConflictUfvs, false);
			propagateAllPlans(inSelectedCv);
			propagateAllPlans(targetCv);
		}
	}

	/**
	 * Syncs the planned inventory of all plans of the given CV whose ufv has no position conflict, unless moves are propagated.
	 *
	 * @param inCv
	 */
	protected static void propagateAllPlans(CarrierVisit inCv) {
		List<WorkInstruction> wiList = AbstractEcMessageHandler.getUnitFinder().findAllPlans(inCv, null);
		// When moves are propagated, no planned inventory is synced here.
		if (!CarrierVisibilitySetting.shouldPropagateMoves()) {
			wiList.stream()
					.filter(wi -> !wi.getWiUfv().hasPositionConflict())
					.collect(Collectors.toList())
					.forEach(wi -> wi.syncPlannedInventory(inCv));
		}
	}

	/**
	 * Adds the onboard units of the next rotation CV that don't exist in the current CV and have no position conflict.
	 *
	 * @param inCv
	 * @param inOnboardUfvs
	 * @param inNextOnboardUfvs
	 */
	private static void restoreOnboardUnits(CarrierVisit inCv, List<UnitFacilityVisit> inOnboardUfvs, List<UnitFacilityVisit> inNextOnboardUfvs) {
		inNextOnboardUfvs.stream()
				.filter(nextOnboardUfv ->
						inOnboardUfvs.stream()
								.noneMatch(onboardUfv -> onboardUfv.getUfvUnit().getUnitId().equals(nextOnboardUfv.getUfvUnit().getUnitId())))
				.filter(ufv -> !ufv.hasPositionConflict())
				.collect(Collectors.toList())
				.forEach(ufv -> deriveAndAddNextUfv(ufv, inCv,false));
	}

	/**
	 * This method restores the Onboard units on reconciling the Carrier Inventory for Addvessel scenario. The ufvs are processed
	 * in batches by parallel tasks.
	 *
	 * @param inCv
	 * @param inUfvGkeys
	 * @param inIsAddAfter
	 */
	private static void restoreOnboardUnitsForAddVessel(CarrierVisit inCv, Serializable[] inUfvGkeys, Boolean inIsAddAfter) {
		List<AddUfvWorker> addUfvTaskList = new ArrayList<AddUfvWorker>(inUfvGkeys.length);

		// Break the inUfvGkeys array into smaller arrays or groups.
		// The size of each group is determined by MULTI_FACILITY_VESSEL_VISIBILITY_BATCH_SIZE.
		int batchSize = (int) ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY_BATCH_SIZE.getValue(ContextHelper.getThreadUserContext());
		// Each worker gets a contiguous slice of the gkeys. With 25 gkeys and a batch size of 10,
		// loopSize is 2 and remainingSize is 5, so there are three workers for indexes 0-9, 10-19
		// and 20-24. The configured batch size must be at least 1, because zero makes the division
		// throw ArithmeticException.
		int loopSize = inUfvGkeys.length / batchSize;
		int remainingSize = inUfvGkeys.length % batchSize;
		int i = 0;
		int j = 0;
		int arrayIncrementer = 0;
		// The audit lives in a thread-local of the calling thread. Pool threads cannot see it, so
		// the same instance is handed to every worker.
		CarrierInventoryAudit audit = InventoryCarrierVisibilityUtils.getThreadCarrierInventoryAudit();
		for (i = 0; i < loopSize; i++) {
			arrayIncrementer = 0;
			Serializable[] ufvGkeys = new Serializable[batchSize];
			for (j = i * (batchSize); j < (i + 1) * (batchSize); j++) {
				ufvGkeys[arrayIncrementer] = inUfvGkeys[j];
				arrayIncrementer++;
			}

			//Loop through each group and add an ufv add task for each group.
			addUfvTaskList.add(new AddUfvWorker(UserContext.getThreadUserContext(), ufvGkeys, inCv.getCvGkey(), inIsAddAfter, audit));
		}
		if (remainingSize > 0) {
			arrayIncrementer = 0;
			Serializable[] ufvGkeys = new Serializable[remainingSize];
			for (i = (loopSize) * batchSize; i < inUfvGkeys.length; i++) {
				ufvGkeys[arrayIncrementer] = inUfvGkeys[i];
				arrayIncrementer++;
			}

			//Add ufv add task for the remaining number of units.
			addUfvTaskList.add(new AddUfvWorker(UserContext.getThreadUserContext(), ufvGkeys, inCv.getCvGkey(), inIsAddAfter, audit));
		}


		if (!addUfvTaskList.isEmpty()) {
			int threadPoolSize = (int) ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY_NUM_PARALLEL_JOBS.getValue(ContextHelper.getThreadUserContext());

			//Generates a thread with a custom name mentioned.
			ThreadFactory threadFactory = new NamedThreadFactory(Executors.defaultThreadFactory(), "Add Vessel In Complex Rotation");
			// A new pool is made on every call and shut down in the finally block. Its size comes
			// from configuration, independent of the number of batches.
			ExecutorService executorService = Executors.newFixedThreadPool(threadPoolSize, threadFactory);
			List<Future<UfvAddResult>> results = null;

			try {
				//Execute submitted Task
				results = executorService.invokeAll(addUfvTaskList);
			} catch (InterruptedException inE) {
				LOGGER.error("Unexpected error occured : " + CarinaUtils.unwrap(inE));
				Thread.currentThread().interrupt();
				return;
			} finally {
				executorService.shutdown();
			}

			for (Future<UfvAddResult> future : results) {
				try {
					UfvAddResult result = future.get();
					// Each batch has its own transaction and message collector, so one failing
					// batch does not stop the others. Only batches whose collector holds an error
					// are written to the audit.
					if (result._mc.hasError()) {
						//Updates audit table
						insertIntoCarrierInventoryAuditTable(result);
					}
				} catch (InterruptedException inE) {
					LOGGER.error("Unexpected error occured : " + CarinaUtils.unwrap(inE));
				} catch (ExecutionException inE) {
					// A task that threw out of call() is only logged; no audit rows are written
					// for it.
					LOGGER.error("The execution of Future task has failed due to : " + CarinaUtils.unwrap(inE));
				}
			}
		}
	}

	/**
	 * Collects all information on the failed ufv add task and inserts it into the carrier_inventory_audit table.
	 *
	 * @param inUfvAddResult
	 */
	private static void insertIntoCarrierInventoryAuditTable(UfvAddResult inUfvAddResult) {
			// An audit row is written for every ufv in the failed batch, not only for the failing
			// unit. Ufvs listed before the failing unit get null notes. Once that unit is reached,
			// notes stays set to its messages for the ufvs that follow.
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			List<UnitFacilityVisit> failedUfvs = unitFinder.findUfvsByGkeys(inUfvAddResult._ufvGkeys);
			String errorUnitId = inUfvAddResult._errorUnitId;
			StringBuilder errorMsgs = new StringBuilder();
			String notes = null;
			for (UnitFacilityVisit failedUfv: failedUfvs) {
				if (errorUnitId != null && failedUfv.getUfvUnit().getUnitId().equals(errorUnitId)) {
					for (Object object : inUfvAddResult._mc.getMessages()) {
						errorMsgs.append(object);
					}
					notes = errorMsgs.toString();
				}
				CarrierInventoryAudit.recordCarrierInventoryAuditForFailedUfvs(failedUfv, CarrierInventoryAuditResultEnum.UFV_CREATE_FAILED, notes);
			}
	}

	/**
	 * This class holds the result of an ufv add task. It sends back the security context, user context, all ufv gkeys
	 * which were part of the input array , Carrier Visit gkey ,  Message collector and errorUnitId generated  at the end of the execution to the caller.
	 *
	 */
	private static class UfvAddResult {
		private SecurityContext _securityContext;
		private UserContext _uc;
		private Serializable[] _ufvGkeys;
		private Serializable _cvGkey;
		private MessageCollector _mc;
		private String _errorUnitId;

		private UfvAddResult(SecurityContext inSecurityContext, UserContext inUc, Serializable[] inUfvGkeys, Serializable inCvGkey, MessageCollector inMc, String inErrorUnitId) {
			_securityContext = inSecurityContext;
			_uc = inUc;
			_ufvGkeys = inUfvGkeys;
			_cvGkey = inCvGkey;
			_mc = inMc;
			_errorUnitId = inErrorUnitId;
		}
	}


	/**
	 * This class is a callable class that creates the ufv's of one batch of ufv gkeys for handling the add vessel scenarios
	 * for Complex Rotation.
	 *
	 */
	private static class AddUfvWorker implements Callable<UfvAddResult> {

		private SecurityContext _securityContext;
		private UserContext _uc;
		private Serializable[] _ufvGkeys;
		private Serializable _cvGkey;
		private Boolean _isAddAfter;
		private CarrierInventoryAudit _carrierVisibilityAudit;

		{
			// The instance initializer runs inside the constructor on the calling thread, so it
			// captures the caller's security context. call() later runs on a pool thread and
			// installs that context inside the transaction.
			this._securityContext = SecurityContextHolder.getContext();
		}

		private AddUfvWorker(UserContext inUc, Serializable[] inUfvGkeys, Serializable inCvGkey, Boolean inIsAddAfter, CarrierInventoryAudit inAudit) {
			_uc = inUc;
			_ufvGkeys = inUfvGkeys;
			_cvGkey = inCvGkey;
			_isAddAfter = inIsAddAfter;
			_carrierVisibilityAudit = inAudit;
		}

		@Override
		public UfvAddResult call() {
			try {
				// This is a one-element array so that the anonymous callback can record the
				// failing unit id despite the effectively-final rule.
				final String[] errorUnit = new String[1];

				//This is to get carrier visibility audit stored in manage vessel rotation to thread service on the server.
				InventoryCarrierVisibilityUtils.setThreadCarrierInventoryAudit(_carrierVisibilityAudit);

				MessageCollector mc = new PersistenceTemplate(_uc).invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						SecurityContextHolder.setContext(_securityContext);

						// hydrate carrier visit once and use that in the for loop.
						CarrierVisit cv = CarrierVisit.hydrate(_cvGkey);

						for (int i = 0; i < _ufvGkeys.length; i++) {
							UnitFacilityVisit ufv = null;
							try {
								ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, _ufvGkeys[i]);
								// A gkey whose ufv no longer exists comes back null and is
								// skipped, as are ufvs with a position conflict.
								if (ufv != null && !ufv.hasPositionConflict()) {
									deriveAndAddNextUfvForAddVessel(ufv, cv, _isAddAfter);
								}
							} catch (Exception inE) {
								if (ufv != null) {
									errorUnit[0] = ufv.getUfvUnit().getUnitId();
								}
								// The unit id is recorded before rethrowing, so the caller can
								// attach the error messages to that unit in the audit.
								throw inE;
							}
						}
					}
				});
				return new UfvAddResult(_securityContext, _uc, _ufvGkeys, _cvGkey, mc, errorUnit[0]);
			} finally {
				InventoryCarrierVisibilityUtils.removeThreadLocalValue();
			}
		}
	}

	/**
	 * Derives the position of the next ufv and adds it to the given CV with propagation on.
	 *
	 * @param inUfv
	 * @param inNextCv
	 */
	private static void deriveAndAddNextUfv(UnitFacilityVisit inUfv, CarrierVisit inNextCv) {
		deriveAndAddNextUfv(inUfv, inNextCv, true);
	}
	/**
	 * Derives the position of the next ufv from the latest shift on board plan or the arrive position and adds it to the given CV.
	 *
	 * @param inUfv
	 * @param inCarrierVisit
	 * @param inIsPropagationOn
	 */
	private static void deriveAndAddNextUfv(UnitFacilityVisit inUfv, CarrierVisit inCarrierVisit, boolean inIsPropagationOn) {
		LocPosition pos = null;
		if (inIsPropagationOn) {
			WorkInstruction wi = inUfv.findLatestPlan();
			// A ShiftOnBoard latest plan wins over the arrive position, because it is where the
			// unit will sit when leaving this leg.
			pos = (wi != null && wi.getWiMoveKind() == WiMoveKindEnum.ShiftOnBoard) ? wi.getWiPosition() : inUfv.getUfvArrivePosition();
		} else {
			pos = inUfv.getUfvArrivePosition();
		}
		addNextUfv(inUfv, pos, inCarrierVisit, inIsPropagationOn);
	}

	/**
	 * This is an extension of the deriveAndAddNextUfv(UnitFacilityVisit inUfv, CarrierVisit inCarrierVisit, boolean inIsPropagationOn) method.
	 * If moves are not propagated and the latest plan of the ufv is a vessel discharge, it will
	 * not create the ufv for the succeeding leg of the trade route.
	 *
	 * @param inUfv
	 * @param inCarrierVisit
	 * @param inIsPropagationOn
	 */
	private static void deriveAndAddNextUfvForAddVessel(UnitFacilityVisit inUfv, CarrierVisit inCarrierVisit, boolean inIsPropagationOn){
		LocPosition pos = null;
		if (inIsPropagationOn) {
			WorkInstruction wi = inUfv.findLatestPlan();
			// A unit being discharged on this leg gets no ufv on the succeeding leg.
			if (!CarrierVisibilitySetting.shouldPropagateMoves() && wi != null && WiMoveKindEnum.VeslDisch == wi.getWiMoveKind()) {
				return;
			}
			pos = (wi != null && wi.getWiMoveKind() == WiMoveKindEnum.ShiftOnBoard) ? wi.getWiPosition() : inUfv.getUfvArrivePosition();
		} else {
			pos = inUfv.getUfvArrivePosition();
		}
		addNextUfv(inUfv, pos, inCarrierVisit, inIsPropagationOn);
	}

	/**
	 * This method checks conditions for creating the next ufv and then creates the corresponding ufv's in the desired facility. If the input argument - isPropagationOn
	 * is passed as true,it will also create the successive ufv's for the inUfv.
	 *
	 * @param inUfv
	 * @param inPosition
	 * @param inNextCv
	 * @param inIsPropagationOn
	 */
	private static void addNextUfv(UnitFacilityVisit inUfv, LocPosition inPosition, CarrierVisit inNextCv, boolean inIsPropagationOn) {
		createInternalOnboardUnit(inUfv, inPosition, inNextCv, inIsPropagationOn);
	}

	/**
	 * This method checks the facility of operation and then creates the ufv for the facility.
	 *
	 * @param inUfv
	 * @param inPosition
	 * @param inNextCv
	 * @param inIsPropagationOn
	 */
	private static void createInternalOnboardUnit(UnitFacilityVisit inUfv, LocPosition inPosition, CarrierVisit inNextCv,
												  boolean inIsPropagationOn) {
		try {
			// An existing plan on the next CV stops creation. With no next CV, only a conflicted
			// position may be reverted, and only when plan save propagation is on.
			if (inNextCv != null && !checkPlanAlreadyExists(inNextCv, inUfv, inIsPropagationOn)) {
				LocPosition posOnNextCv = LocPosition.createLocPosition(inNextCv, inPosition.getPosSlot(), inPosition.getPosOrientation());
				UnitFacilityVisit nextFcyUfv = inUfv.getUfvUnit().getUfvForFacilityLiveOnly(inNextCv.getCvFacility());
				// An existing live ufv in the next facility outbound on this CV is reused. Its
				// position is corrected only when plans are propagated, and no new ufv is created.
				if (nextFcyUfv != null && inNextCv.equals(nextFcyUfv.getUfvObCv())) {
					if (CarrierVisibilitySetting.shouldPropagatePlans()) {
						nextFcyUfv = inUfv.getUfvFromUfvSet(inNextCv);
						if (nextFcyUfv != null && !nextFcyUfv.getUfvLastKnownPosition().isSamePosition(posOnNextCv)) {
							nextFcyUfv.correctPosition(posOnNextCv, false);
						}
					}
				} else {
					nextFcyUfv = createUfv(inUfv.getUfvUnit(), inNextCv.getLocFacility(), posOnNextCv, inNextCv);
				}
				// This recursion resolves the CV from the new ufv's arrive position and moves on
				// to that CV's next CV. It continues until getCvNextCv returns null.
				if (inIsPropagationOn && nextFcyUfv != null) {
					addNextUfv(nextFcyUfv, nextFcyUfv.getUfvArrivePosition());
				}
			} else if (inNextCv == null && CarrierVisibilitySetting.shouldPropagatePlanSave() && inUfv.hasPositionConflict()) {
				inUfv.revertConflictPosition();
			}
		} catch (BizViolation inBizViolation) {
			LOGGER.debug("Unable to create UFV for next CarrierVisit " + inBizViolation.toString());
			MessageCollector mc = ContextHelper.getThreadMessageCollector();
			if (mc != null) {
				mc.registerExceptions(inBizViolation);
			}
		}
	}

	/**
	 * Creates a Ufv in a particular location and assigns it to a certain CV.
	 *
	 * @param inUfvUnit
	 * @param inLocFacility
	 * @param inPosOnCv
	 * @param inCv
	 * @return
	 * @throws BizViolation
	 */
	private static UnitFacilityVisit createUfv(Unit inUfvUnit, Facility inLocFacility, LocPosition inPosOnCv, CarrierVisit inCv) throws BizViolation {
		UnitFacilityVisit newUfv = UnitFacilityVisit.createUnitFacilityVisit(inUfvUnit, inLocFacility, inPosOnCv, inCv);
		// A visit still in the CREATED phase gets an advised ufv. Any later phase gets an inbound
		// ufv that is also made visible in SPARCS.
		if (CarrierVisitPhaseEnum.CREATED.equals(inCv.getCvVisitPhase())) {
			newUfv.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
		} else {
			newUfv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
			newUfv.setUfvVisibleInSparcs(Boolean.TRUE);
		}
		newUfv.setUfvVisitState(UnitVisitStateEnum.ADVISED);
		newUfv.setNewlyCreated(true);
		CarrierInventoryAudit.recordCarrierInventoryAudit(inCv, newUfv, CarrierInventoryAuditResultEnum.UFV_CREATED);
		return newUfv;
	}

	/**
	 * Validates whether a plan already exists for the next CV and whether the propagation is turned on or off, depending on which further action can be
	 * decided
	 *
	 * @param inNextCv
	 * @param inUfv
	 * @param inIsPropagationOn
	 * @return
	 */
	private static boolean checkPlanAlreadyExists(CarrierVisit inNextCv, UnitFacilityVisit inUfv, boolean inIsPropagationOn) {
		// With move propagation on, plans never block creation.
		if (CarrierVisibilitySetting.shouldPropagateMoves()) {
			return false;
		}
		List<WorkInstruction> wiList = AbstractEcMessageHandler.getUnitFinder().findNextCvPlans(inNextCv, inUfv, null);
		// With propagation off, any plan on the next CV blocks creation.
		if (!wiList.isEmpty() && !inIsPropagationOn) {
			return true;
		} else {
			for (WorkInstruction wi : wiList) {
				// The first discharge plan always blocks creation. A load plan blocks it only with
				// plan save propagation on, after marking the conflict. The flush makes that mark
				// visible to later queries.
				if (wi.getWiMoveKind() == WiMoveKindEnum.VeslDisch) {
					if (CarrierVisibilitySetting.shouldPropagatePlanSave() && wi.getWiUfv().hasPositionConflict()) {
						wi.getWiUfv().revertConflictPosition(inUfv);
					}
					return true;
				} else if (wi.getWiMoveKind() == WiMoveKindEnum.VeslLoad) {
					if (CarrierVisibilitySetting.shouldPropagatePlanSave()) {
						wi.getWiUfv().markUfvForPlanConflict(inNextCv);
						HibernateApi.getInstance().flush();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether the ufv exists in the vessel information passed in, in the given facility, and exactly the same position as we expect.
	 *
	 * @param inVisit
	 * @param inUfv
	 * @return
	 */
	private static boolean hasOnBoardItem(CarrierVisit inVisit, UnitFacilityVisit inUfv) {
		if (inUfv != null && inVisit != null) {
			DomainQuery dq = QueryUtils.createDomainQuery(UnitFacilityVisit.class.getSimpleName()).
					addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, inUfv.getUfvGkey())).
					addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, inVisit.getCvCarrierMode())).
					addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inVisit.getCvGkey()));
			dq.setScopingEnabled(false);
			return HibernateApi.getInstance().existsByDomainQuery(dq);
		}
		return false;
	}

	private static void addNextUfv(UnitFacilityVisit inUfv, LocPosition inPosition) {
		CarrierVisit cv = CarrierVisit.hydrate(inPosition.getPosLocGkey());
		CarrierVisit nextCv = cv == null ? null : cv.getCvNextCv();
		addNextUfv(inUfv, inPosition, nextCv, true);
	}

	private static void revertConflictPoistion(List<UnitFacilityVisit> inUfvs) {
		for (UnitFacilityVisit ufv : inUfvs) {
			if (ufv.hasPositionConflict()) {
				ufv.revertConflictPosition();
			}
		}
	}

	private static boolean determineConflictOnboardUfvDeletion(@NotNull CarrierVisit inCv, @NotNull CarrierVisit inNextCv, List<UnitFacilityVisit> inOnboardUfvs) {
		CarrierVisit actualCv = (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class, inCv.getCvGkey());
		return actualCv != null && !actualCv.isInVisitRotation() && !inOnboardUfvs.isEmpty() && inNextCv.isInVisitRotation();
	}


	/**
	 * Calls either removeVisibilityFromSuccessiveVisits, updateVisibilityInSuccessiveVisits
	 * or revertConflictPosition, deriveAndAddNextUfv based on move kind.
	 *
	 * @param inPlanCancellationBean bean to recreate plan as aging UFV
	 */
	private static void pretendPlanCancellation(PlanCancellationBean inPlanCancellationBean) {
		CarrierVisit cv = inPlanCancellationBean.getCv();
		//Do not use the cancelled wi in the Plan Cancellation
		WorkInstruction wi = WorkInstruction.hydrate(inPlanCancellationBean.getWiGkey());
		// Nothing happens when the plan is gone by the time the bean is processed.
		if (wi == null) {
			return;
		}
		UnitFacilityVisit ufv = wi.getWiUfv();
		WiMoveKindEnum moveKind = wi.getWiMoveKind();
		UnitFacilityVisitVisibility visibilityPropagation = ufv.getUfvVisibility();

		if (Objects.equals(moveKind, WiMoveKindEnum.VeslLoad)) {
			visibilityPropagation.removeVisibilityFromSuccessiveVisits();
		} else if (Objects.equals(moveKind, WiMoveKindEnum.VeslDisch)) {
			// The next ufv is re-added only when there was no conflict position to revert.
			if (!ufv.revertConflictPosition()) {
				visibilityPropagation.deriveAndAddNextUfv(ufv.getUfvArrivePosition(), cv.getCvNextCv());
			}
		} else if (Objects.equals(moveKind, WiMoveKindEnum.ShiftOnBoard)) {
			visibilityPropagation.updateVisibilityInSuccessiveVisits(cv, ufv.getUfvLastKnownPosition());
		}
	}

	private static void propagatePosChange(List<UnitFacilityVisit> inOnboardUfvs, List<UnitFacilityVisit> inNextOnboardUfvs, CarrierVisit inCv,
										   int inCvPositionInRotation) {
		// With no onboard units on the current CV there is nothing to take positions from, so
		// every position stays as it is.
		if (inOnboardUfvs.isEmpty()) return;
		// This selects next-CV ufvs whose slot matches no slot on the current CV; current ufvs
		// with a null slot are ignored. If the current CV holds slots A and B and the next holds A
		// and C, only the ufv at C is selected.
		inNextOnboardUfvs.stream().filter(nextOnboardUfv ->
				inOnboardUfvs.stream()
						.filter(ufv -> ufv.getUfvLastKnownPosition().getPosSlot() != null)
						.noneMatch(onboardUfv -> onboardUfv.getUfvLastKnownPosition().getPosSlot().equals(nextOnboardUfv.getUfvLastKnownPosition().getPosSlot()))
		).collect(Collectors.toList()).forEach(ufv -> {
			UnitFacilityVisit currUfv = ufv.getUfvFromUfvSet(inCv);
			if (currUfv != null && currUfv.getUfvLastKnownPosition().isVesselPosition() &&
					(inCvPositionInRotation == 0 || currUfv.getFinalPlanForMoveKind(WiMoveKindEnum.ShiftOnBoard) == null)) {
				WorkInstruction currCvWi = currUfv.findLatestPlan();
				LOGGER.debug("Next UFV's Last Known Position : " + ufv.getUfvLastKnownPosition());
				LocPosition newPos = LocPosition.createLocPosition(inCv, (ufv.getUfvLastKnownPosition().getPosSlot()), ufv.getUfvLastKnownPosition().getPosOrientation());
				if (!newPos.equals(currUfv.getUfvLastKnownPosition())) {
					currUfv.setUfvLastKnownPosition(newPos);
					// The arrive position is set together with the last known position, because
					// later derivations fall back to the arrive position.
					currUfv.setUfvArrivePosition(newPos);
					CarrierInventoryAudit.recordCarrierInventoryAudit(inCv, currUfv, CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);
				}
				if (currCvWi != null && WiMoveKindEnum.ShiftOnBoard.equals(currCvWi.getWiMoveKind())) {
					getCvm().recreateCompletedWi(currCvWi);
				}
				HibernateApi.getInstance().flush();
			}
		});
	}

	/**
	 * Checks the given ufv list for inconsistencies in position. Removes the visibility or marks the ufv for plan conflict
	 * and returns the affected ufvs.
	 *
	 * @param inUfvList The Ufv list to be checked
	 * @param inNextCv  The target CV
	 * @return
	 */
	private static List<UnitFacilityVisit> deleteInconsistentOnboardUfvs(List<UnitFacilityVisit> inUfvList, final CarrierVisit inNextCv) {
		List<UnitFacilityVisit> deletedUfvs = new ArrayList<>();
		inUfvList.forEach(ufv -> {
			UnitFacilityVisit nextUfv = ufv.getUfvFromUfvSet(inNextCv);
			// A next ufv that is inbound on the target is removed only when it has a position
			// conflict.
			if (nextUfv != null && inNextCv.equals(nextUfv.getInboundCarrierVisit())) {
				if (nextUfv.hasPositionConflict()) {
					boolean isDeleted = ufv.getUfvVisibility().removeVisibilityFromCurrentVisit(ufv.getInboundCarrierVisit());
					if (isDeleted) {
						deletedUfvs.add(ufv);
					}
				}
			} else {
				// A planned ufv under plan save propagation is marked as conflicting rather than
				// removed, but it is still returned so callers do not re-add it.
				if (CarrierVisibilitySetting.shouldPropagatePlanSave() && ufv.hasPlan()) {
					ufv.markUfvForPlanConflict(ufv.getUfvActualIbCv());
					deletedUfvs.add(ufv);
				} else {
					if (ufv.getUfvVisibility().removeVisibilityFromCurrentVisit(ufv.getInboundCarrierVisit())) {
						deletedUfvs.add(ufv);
					}
				}
			}
		});
		return deletedUfvs;
	}


	/**
	 * This  method  propagates the failed creation of UFV's during Vessel Rotation.
	 *
	 * @param inInvAuditPrimaryGkeys This is an input array containing gkeys  of all failed ufv creation attempts.
	 */
	public static void propagateFailedUfvs(Serializable[] inInvAuditPrimaryGkeys) {
		List<CarrierInventoryAudit> invenotoryAuditList = CarrierInventoryAudit.getCarrierInvetoryAudit(inInvAuditPrimaryGkeys);
		for (CarrierInventoryAudit inventoryAudit : invenotoryAuditList) {
			if (CarrierInventoryAuditResultEnum.UFV_CREATE_FAILED == inventoryAudit.getCiaResult()) {
				CarrierVisit inAffectedCv = CarrierVisit.hydrate(inventoryAudit.getCiaPrimaryCvGkey());
				UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inventoryAudit.getCiaUfvGkey());
				if (ufv != null) {
					//We need this bcos we do not have any way to determine from what context an audit was created.
					if (CarrierInventoryAuditTriggerEnum.ADD_AFTER == inventoryAudit.getCiaTrigger()) {
						deriveAndAddNextUfv(ufv, inAffectedCv, true);
					} else {
						deriveAndAddNextUfv(ufv, inAffectedCv, false);
					}
					// The result is updated only for audits whose ufv still exists. Missing ufvs
					// keep the failed state.
					inventoryAudit.setCiaResult();
				}
			}
		}
	}

	private static CarrierVisibilityManager getCvm() {
		return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	}

	private static final Logger LOGGER = Logger.getLogger(MultiFacilityCarrierVisitRotationManager.class);
}
