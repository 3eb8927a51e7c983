/*
 * Moves a carrier visit between visit phases and applies the matching change to each unit facility
 * visit found on it, either inline or through a Quartz background job.
 * transitionCarrierAndUnitsOnboard maps the requested phase to a task code, updates the carrier
 * visit, and flushes. It then queries the primary keys of the affected unit facility visits and
 * hands each key to UnitJobCallback. rerouteUnitsOnboard follows the same query-then-process path
 * with UnitRerouteCallback, which moves units to another facility. The background jobs get all
 * their inputs from the job data map under the string key constants, restore the caller's user and
 * security context, and throttle each unit to a configured update rate.
 */
package com.talbero.inventory.business.units;

import com.google.common.base.Preconditions;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.vessel.IVesselVisitDetails;
import com.talbero.argo.portal.store.ICarrierBinStore;
import com.talbero.argo.portal.store.ICarrierStoreHelper;
import com.talbero.argo.portal.store.ICarrierStoreIndexer;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.DoubleValue;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.security.apiobj.SecuritySessionID;
import com.talbero.security.authentication.context.ISecurityContext;
import com.talbero.security.authentication.context.ISecurityContextManager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.security.context.SecurityContextHolder;

/**
 * This manager gets the carrierVisits moving.
 */
public class CarrierManagerPea extends BaseSessionPea implements CarrierManager {

	// This is the QuartzJobDetail key store for the list of unit primary keys.
	private static final String UFV_PKS_KEY = "UFV_PKS";
	
	// This is the QuartzJobDetail key store for the next carrier visit primary key.
	private static final String NEXT_CV_KEY = "NEXT_CV_KEY";
	
	// This is the QuartzJobDetail key store for the current carrier visit primary key.
	private static final String CURRENT_CV_KEY = "CURRENT_CV_KEY";

	// This is the QuartzJobDetail key store reference to the facility to which the units are to be rerouted.
	private static final String UFV_FACILITY = "UFV_FACILITY";
    
    // This is the QuartzJobDetail key store for the type of task.
    private static final String TASK_KEY = "TASK";

    // This is the QuartzJobDetail key store for the security context.
    private static final String SECURITY_CONTEXT_KEY = "SECURITY_CONTEXT";

	// Arrive the unit.
	public static final int TASK_ARRIVING = 0;
	// Depart the unit.
	public static final int TASK_DEPARTING = 1;
	// Close the unit.
	public static final int TASK_CLOSING = 3;
	// Recall and depart
	public static final int TASK_RECALL_DEPART = 4;
	// Recall and inbound
	public static final int TASK_RECALL_INBOUND = 5;
	// Reroute
	public static final int TASK_REROUTE = 6;


    /**
     * If the target phase is DEPARTED and the visit has a next facility, the next visit is found
     * or created first so departing units can be handed to it. Otherwise the next visit stays
     * null. Both cases then go to the five-argument overload.
     */
    @Override
    @Nullable
    public String transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum inCarrierPhase, CarrierVisit inCv, Date inEventTime, boolean inExecuteInBackground)
        throws BizViolation {
        CarrierVisit nextVisit = null;
        if (CarrierVisitPhaseEnum.DEPARTED.equals(inCarrierPhase) && inCv.getCvNextFacility() != null) {
            nextVisit = inCv.findOrCreateNextVisit();
        }
        return transitionCarrierAndUnitsOnboard(inCarrierPhase, inCv, inEventTime, inExecuteInBackground, nextVisit);
    }

    @Override
    public String generateVesselStatistics(CarrierVisit inCv) throws BizViolation {
        // The job name is built from the visit id, and callers can use the returned name to track
        // the job. The job receives only the thread user context and the visit's primary key; it
        // carries no security context entry.
        String jobName = "GeenerateStatistics-" + inCv.getCvId();

        QuartzJobDetail qj = new QuartzJobDetail(jobName,
                GenerateStatisitcsJob.class);
        UserContext uc = ContextHelper.getThreadUserContext();
        qj.setJobParm("QuartzUserContext", uc);
        qj.setJobParm(CURRENT_CV_KEY, inCv.getCvGkey());
        qj.fire();
        return jobName;
    }

	/**
	 * Throws BizViolation when inCv is null, or when departing with a next facility but no
	 * inNextCv. Returns the job name when run in the background, and null when run in the
	 * foreground.
	 */
	@Override
	@Nullable
	public String transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum inCarrierPhase, CarrierVisit inCv, Date inEventTime, boolean inExecuteInBackground, CarrierVisit inNextCv)
			throws BizViolation {

		if (inCv == null) {
			throw BizViolation.create(InventoryPropertyKeys.ERROR_CARRIERVISIT_IS_NULL, null);
		}

        // Final copies so that the anonymous departure callback below can capture the visit and
        // the time.
        final CarrierVisit currentCarrierVisit = inCv;
        final Date actualTimeIn = inEventTime;

		LocTypeEnum carrierMode = inCv.getCvCarrierMode();
		// The checks run in this order, so CLOSED and DEPARTED win before the recall test is
		// tried. A canceled train is treated as a close. Any other phase, including INBOUND,
		// ARRIVED or a canceled vessel, becomes TASK_ARRIVING. For example, a request for INBOUND
		// on a visit whose current phase is ARRIVED gives TASK_RECALL_INBOUND if the visit reports
		// it as a recall. The same request on a DEPARTED visit gives TASK_RECALL_DEPART.
		int task;
		if (CarrierVisitPhaseEnum.CLOSED.equals(inCarrierPhase)) {
			task = TASK_CLOSING;
		}
		else if (CarrierVisitPhaseEnum.DEPARTED.equals(inCarrierPhase)) {
			task = TASK_DEPARTING;
		}
		else if (inCv.isNewPhaseRecallingVisit(inCarrierPhase)) {
			if (CarrierVisitPhaseEnum.DEPARTED.equals(inCv.getCvVisitPhase())) {
				task = TASK_RECALL_DEPART;
			}
			else {
				// Recalling our train or vessel from arrived back to inbound
				task = TASK_RECALL_INBOUND;
			}
		}
		else if (CarrierVisitPhaseEnum.CANCELED.equals(inCarrierPhase) && LocTypeEnum.TRAIN.equals(carrierMode)) {
			//Cancel train just like the close
			task = TASK_CLOSING;
		}
		else {
			task = TASK_ARRIVING;
		}
		
		// The next visit key is set only for a departure with a next facility. In every other case
		// it stays null, and UnitJobCallback then passes a null next visit to depart.
		Serializable nextCarrierVisitPrimaryKey = null;
		if (task == TASK_DEPARTING && inCv.getCvNextFacility() != null ) {
			if (inNextCv == null) {
				throw BizViolation.create(InventoryPropertyKeys.MISSING_NEXT_VISIT, null, inCv.getCvId(), inCv.getCvNextFacility().getFcyName());
			}

			nextCarrierVisitPrimaryKey = inNextCv.getCvGkey();
		}

		// Picks the carrier-visit update and the job name prefix; a departure of visit id V01, for
		// example, is named "Depart-V01". Recalling a departure clears ATD, and recalling to
		// inbound clears ATA.
		String jobName;
		if (task == TASK_ARRIVING && CarrierVisitPhaseEnum.ARRIVED.equals(inCarrierPhase)) {
            inCv.arriveToFacility(actualTimeIn);
			jobName = "Arrive-" + inCv.getCvId();
		}
		else if (CarrierVisitPhaseEnum.DEPARTED.equals(inCarrierPhase)) {
            // The departure runs in its own PersistenceTemplate transaction under the thread user
            // context, not as a direct call like the other phases.
            new PersistenceTemplate(ContextHelper.getThreadUserContext()).invoke(
                    new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            currentCarrierVisit.departFromFacility(actualTimeIn);
                        }
                    }
            );

            jobName = "Depart-" + inCv.getCvId();
            LOGGER.warn(inCv + " departed at " + inCv.getCvATD());
		}
		else if (CarrierVisitPhaseEnum.CLOSED.equals(inCarrierPhase)) {
			inCv.setCvVisitPhase(CarrierVisitPhaseEnum.CLOSED);
			jobName = "Close-" + inCv.getCvId();
		}
		else if (CarrierVisitPhaseEnum.CANCELED.equals(inCarrierPhase) && LocTypeEnum.TRAIN.equals(carrierMode)) {
			inCv.setCvVisitPhase(CarrierVisitPhaseEnum.CANCELED);
			jobName = "Cancel-" + inCv.getCvId();
		}
		else if (task == TASK_ARRIVING && CarrierVisitPhaseEnum.INBOUND.equals(inCarrierPhase)) {
			inCv.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			jobName = "Activate-" + inCv.getCvId();
		}
		else if (task == TASK_RECALL_DEPART) {
			inCv.setCvVisitPhase(inCarrierPhase);
			inCv.setCvATD(null);
			jobName = "RecallDepart-" + inCv.getCvId();
		}
		else if (task == TASK_RECALL_INBOUND) {
			inCv.setCvVisitPhase(inCarrierPhase);
			inCv.setCvATA(null);
			jobName = "RecallInbound-" + inCv.getCvId();
		}
		else {
			// Reached by a TASK_ARRIVING phase other than ARRIVED or INBOUND, such as a canceled
			// vessel. Nothing has been changed on the visit at this point.
			throw BizFailure.create("invalid phase passed to transitionCarrierAndUnitsOnboard: " + inCarrierPhase);
		}
		
		// flush the phase changes before moving units
		HibernateApi.getInstance().flush();

        // Only vessel visits that become INBOUND or ARRIVED are indexed. indexCarrierVisitIfNeeded
        // skips any visit that already has a bin model.
        if (LocTypeEnum.VESSEL == carrierMode && (inCarrierPhase == CarrierVisitPhaseEnum.INBOUND || inCarrierPhase == CarrierVisitPhaseEnum.ARRIVED)) {

        // Index the carrier visit bins when the vessel visit becomes inbound or arrived
            indexCarrierVisitIfNeeded(inCv);

        }

		// The rail manager is looked up by bean name and used only when the lookup returns a bean.
		if (LocTypeEnum.TRAIN.equals(carrierMode)) {
			ArgoRailManager rm = (ArgoRailManager) Roastery.getBean("argoRailManager");
			if (rm != null) {
				rm.updateRailcarVisibilityInSPARCSOnVisitPhaseChange(inCv);
			}
		}

		// flush the phase changes
		HibernateApi.getInstance().flush();

		// now get the units.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY);
		// A train's units may sit at a railcar position or at a train position, so both location
		// types are accepted. The rail manager supplies the junction that ties them to this visit;
		// its flag is true only for departing and closing. If it returns a null junction, no
		// predicate is added.
		if(LocTypeEnum.TRAIN.equals(carrierMode)) {
			dq.addDqPredicate(
				PredicateFactory.disjunction()
					.add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
					.add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRAIN)));

			ArgoRailManager argoRailManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
			Junction junction = (task == TASK_DEPARTING || task == TASK_CLOSING)
					? argoRailManager.getUnitsOnBoardTvQueryJunction(inCv.getCvGkey(), true)
					: argoRailManager.getUnitsOnBoardTvQueryJunction(inCv.getCvGkey(), false);

            if (junction != null) {
			    dq.addDqPredicate(junction);
            }
		}
		else {
			// Every other mode matches on position type, position key and the visit's facility.
			// The train branch adds no facility filter.
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, carrierMode));
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCv.getCvGkey()));
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inCv.getCvFacility().getFcyGkey()));
		}
		
		// When closing, departing or recalling a departure, restrict the units further
		if (task == TASK_CLOSING || task == TASK_DEPARTING || task == TASK_RECALL_DEPART) {
			// A train that is being closed or canceled takes every unit whose actual inbound or
			// outbound visit is this one. A vessel that is closing, departing or recalling a
			// departure leaves out S30_ECIN units. Train departures, train recalls and other modes
			// get no extra filter.
			if (LocTypeEnum.TRAIN.equals(carrierMode) &&
					(CarrierVisitPhaseEnum.CANCELED.equals(inCarrierPhase) || CarrierVisitPhaseEnum.CLOSED.equals(inCarrierPhase))) {
				//If we are cancelling or closing a train, then include all the units involved that are either inbound or outbound on the train
				//Including units transshipping
				dq.addDqPredicate(PredicateFactory.disjunction()
									.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCv.getCvGkey()))
									.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCv.getCvGkey())));
			}
			else if (LocTypeEnum.VESSEL.equals(carrierMode)) {
				// Otherwise, for a vessel, we must exclude S30.
				dq.addDqPredicate(PredicateFactory.ne(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S30_ECIN));
			}
		}

        // The array is indexed by the row number itself, so the copy relies on getFirstResult()
        // being 0. For example, three rows starting at 0 fill slots 0 to 2.
        QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        Serializable[] primaryKeys = new Serializable[queryResult.getCurrentResultCount()];
        int from = queryResult.getFirstResult();
        for (int row = from; row < (from + queryResult.getCurrentResultCount()); row++) {
            primaryKeys[row] = (Serializable) queryResult.getValue(row, 0);
        }

		LOGGER.debug("found this many primary keys on board: " + primaryKeys.length);
		
		// A background job gets its inputs through the data map under the key constants. The
		// foreground loop reuses one callback and calls doInTransaction directly rather than
		// through a PersistenceTemplate, so every unit runs in whatever transaction the caller
		// holds.
		if (inExecuteInBackground) {
			LOGGER.debug("departing in background: " + primaryKeys.length);
			QuartzJobDetail qj = new QuartzJobDetail(jobName,
				TransitionUnitsJob.class);
			UserContext uc = ContextHelper.getThreadUserContext();
			qj.setJobParm("QuartzUserContext", uc);

			// The security context is stored only when the user context has a session id. Without
			// one, the job logs a warning and runs without setting a context.
			ISecurityContextManager securityContextManager = (ISecurityContextManager) PortalApplicationContext.getBean("securityContextManager");
			SecuritySessionID sid = uc.getSecuritySessionId();
			if (sid != null) {
				ISecurityContext securityContext = securityContextManager.getSecureContext(sid);
				qj.setJobParm(SECURITY_CONTEXT_KEY, securityContext);
			}

			qj.setJobParm(UFV_PKS_KEY, primaryKeys);
			qj.setJobParm(TASK_KEY, task);
			qj.setJobParm(NEXT_CV_KEY, nextCarrierVisitPrimaryKey);
			qj.setJobParm(CURRENT_CV_KEY, inCv.getCvGkey());

			qj.fire();
			return jobName;
		}
		else {
			LOGGER.debug("departing in foreground: " + primaryKeys.length);
			UnitJobCallback unitJobCallback = new UnitJobCallback(task, nextCarrierVisitPrimaryKey, inCv.getCvGkey());
			// A BizViolation for one unit is caught and logged inside the callback, so the loop
			// goes on to the next key. Other exceptions stop the loop.
			for (Serializable primaryKey : primaryKeys) {
				unitJobCallback.setPrimaryKey(primaryKey);
				unitJobCallback.doInTransaction();
			}
			return null;
		}
	}

    /**
     * Acts only when a vessel bin store indexer exists. The matching bin store must then exist, or
     * Preconditions throws NullPointerException. Blocks are added only when indexing is on and the
     * visit has no bin model yet, so a second call for the same visit does nothing. The pair's
     * first value is used as the abn key and its second as the yard key, and both must be
     * non-null.
     */
    private void indexCarrierVisitIfNeeded(@NotNull CarrierVisit inCv) {

        ICarrierStoreHelper carrierStoreHelper = (ICarrierStoreHelper) PortalApplicationContext.getBean("carrierStoreHelper");

        Long cvGkey = inCv.getCvGkey();

        ICarrierStoreIndexer vesselStoreIndexer = carrierStoreHelper.getCarrierBinStoreIndexer(CarrierModeEnum.VESSEL);
        if (vesselStoreIndexer != null) {
            ICarrierBinStore vesselBinStore = carrierStoreHelper.getCarrierBinStore(CarrierModeEnum.VESSEL);
            Preconditions.checkNotNull(vesselBinStore, "Carrier bin store not found");

            if (vesselStoreIndexer.isCarrierBinModelIndexingOn() && vesselBinStore.getCarrierBinModel(cvGkey) == null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(String.format("Adding carrier visit blocks of carrier visit %s to carrier store bin indexer of Ldc.", inCv.getCvGkey()));
                }

                DoubleValue<Long, Long> yardGkeyAbnGkeyPair = vesselStoreIndexer.getCarrierVisitAbnAndYardGKeyPair(UserContext.getThreadUserContext(), cvGkey);
                Long abnGKey = yardGkeyAbnGkeyPair.getFirst();
                Long yardGkey = yardGkeyAbnGkeyPair.getSecond();
                if (abnGKey != null && yardGkey != null) {
                    vesselStoreIndexer.addCarrierBinModelBlocksToYardStoreIndexer(yardGkey, abnGKey, cvGkey);
                }
            }
        }
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Nullable
	public String rerouteUnitsOnboard(CarrierVisit inCv, Facility inNewFacility, boolean inExecuteInBackground) throws BizViolation {

		// Unlike a phase transition, a reroute changes nothing on the carrier visit. The same job
		// name prefix is used for the background and the foreground path.
		String jobName = "Reroute-" + inCv.getCvId();

		// now get the units.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY);
		LocTypeEnum carrierMode = inCv.getCvCarrierMode();
		// Trains use the single-argument junction from the rail manager. Other modes match
		// position type and position key only, and no facility filter is applied in either case.
		if(LocTypeEnum.TRAIN.equals(carrierMode)) {
			dq.addDqPredicate(
				PredicateFactory.disjunction()
					.add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.RAILCAR))
					.add(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRAIN))
			);

			ArgoRailManager argoRailManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
			Junction junction = argoRailManager.getUnitsOnBoardTvQueryJunction(inCv.getCvGkey());

            if (junction != null) {
			    dq.addDqPredicate(junction);
            }
		}
		else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, carrierMode));
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCv.getCvGkey()));
		}
		// Both branches also require the unit's actual inbound or outbound visit to be this visit.
		dq.addDqPredicate(PredicateFactory.disjunction()
					.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCv.getCvGkey()))
					.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCv.getCvGkey())));
		
		// Set scoping to false for the carriers, that's all we need.
		dq.setScopingEnabled(false);

		// flush the phase changes
		HibernateApi.getInstance().flush();

		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Serializable[] primaryKeys = new Serializable[queryResult.getCurrentResultCount()];
		int from = queryResult.getFirstResult();
		for (int row = from; row < (from + queryResult.getCurrentResultCount()); row++) {
			primaryKeys[row] = (Serializable) queryResult.getValue(row, 0);
		}

		LOGGER.debug("found this many primary keys on board: " + primaryKeys.length);

		// The background job gets the new facility's primary key rather than the entity, so it can
		// reload the facility in its own session. RerouteUnitsJob reads the keys and the facility
		// from the map.
		if (inExecuteInBackground) {
			LOGGER.debug("rerouting in background: " + primaryKeys.length);
			QuartzJobDetail qj = new QuartzJobDetail(jobName,
				RerouteUnitsJob.class);
			UserContext uc = ContextHelper.getThreadUserContext();
			qj.setJobParm("QuartzUserContext", uc);

			ISecurityContextManager securityContextManager = (ISecurityContextManager) PortalApplicationContext.getBean("securityContextManager");
			SecuritySessionID sid = uc.getSecuritySessionId();
			if (sid != null) {
				ISecurityContext securityContext = securityContextManager.getSecureContext(sid);
				qj.setJobParm(SECURITY_CONTEXT_KEY, securityContext);
			}

			qj.setJobParm(UFV_PKS_KEY, primaryKeys);
			qj.setJobParm(TASK_KEY, TASK_REROUTE);
			qj.setJobParm(UFV_FACILITY, inNewFacility.getPrimaryKey());

			qj.fire();

			return jobName;
		}
		else {
			LOGGER.debug("rerouting in foreground: " + primaryKeys.length);
			// As in the transition method, the callback runs directly for each key in the caller's
			// transaction. A BizViolation skips only that unit.
			UnitRerouteCallback unitJobCallback = new UnitRerouteCallback(inNewFacility.getPrimaryKey());
			for (Serializable primaryKey : primaryKeys) {
				unitJobCallback.setPrimaryKey(primaryKey);
				unitJobCallback.doInTransaction();
			}
			return null;
		}
	}

	/**
	 * Each unit runs in its own PersistenceTemplate transaction under the stored user context.
	 * Progress starts at 2 and, after n of N units, is (100*n)/N + 2; for example, 3 of 4 gives 77
	 * and the last unit gives 102. An empty key array skips the loop, so no division by zero
	 * occurs.
	 */
	public static class TransitionUnitsJob implements Job {
		@SuppressWarnings("unchecked")
		public void execute(JobExecutionContext inJobExecutionContext)
				throws JobExecutionException {
			java.util.Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
			UserContext uc = (UserContext) jobDataMap.get("QuartzUserContext");

			ISecurityContext sc = (ISecurityContext) jobDataMap.get(SECURITY_CONTEXT_KEY);

			if (sc != null) {
				SecurityContextHolder.setContext(sc);
			}
			else {
				LOGGER.warn("security context is null...");
			}

			Serializable[] primaryKeys = (Serializable[]) jobDataMap.get(UFV_PKS_KEY);
			// The value is unboxed from Integer, so the TASK entry must be present.
			// transitionCarrierAndUnitsOnboard always sets it.
			int task = (Integer) jobDataMap.get(TASK_KEY);
			Serializable nextCarrierVisitPrimaryKey = (Serializable) jobDataMap.get(NEXT_CV_KEY);
			Serializable currentCarrierVisitPrimaryKey = (Serializable) jobDataMap.get(CURRENT_CV_KEY);

			PersistenceTemplate pt = new PersistenceTemplate(uc);

			QuartzHelper.updateProgress(inJobExecutionContext, 2);
			int unitsArrived = 0;
			UnitJobCallback unitJobCallback = new UnitJobCallback(task, nextCarrierVisitPrimaryKey, currentCarrierVisitPrimaryKey);
			// Integer division: a rate of 20 gives 50 ms per unit, and a rate above 1000 gives 0,
			// so the job never sleeps. A rate of 0 would throw ArithmeticException.
			long msPerUnit = (1000L / ArgoConfig.CORE_UNIT_UPDATE_RATE.getValue(uc));
			for (Serializable primaryKey : primaryKeys) {
				long timeStartMillis = ArgoUtils.timeNowMillis();
				unitJobCallback.setPrimaryKey(primaryKey);
				pt.invoke(unitJobCallback);
				unitsArrived++;
				QuartzHelper.updateProgress(inJobExecutionContext, (100 * unitsArrived) / primaryKeys.length + 2);
				// Sleeps only for the rest of the unit's time slot. For example, a unit that took
				// 30 ms against a 50 ms slot leads to a 20 ms sleep. An interrupt is swallowed and
				// the loop goes on.
				long msToSleep = msPerUnit - ArgoUtils.timeNowMillis() + timeStartMillis;
				if (msToSleep > 0) {
					try {
						Thread.sleep(msToSleep);
					}
					catch (InterruptedException e) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("ignoring interrupted exception");
						}
					}
				}
			}
			SecurityContextHolder.clearContext();
		}
	}

    /**
     * Runs statistics generation for one visit in a single transaction. Any exception is caught,
     * registered with the bound message collector when one exists, and logged, so the job itself
     * ends normally.
     */
    public static class GenerateStatisitcsJob implements Job{

        public void execute(JobExecutionContext inJobExecutionContext) throws JobExecutionException {
            LOGGER.warn("Executing GenerateStatisitcsJob : STARTS : Carrier Manager Pea:");
            java.util.Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
            UserContext uc = (UserContext) jobDataMap.get("QuartzUserContext");
            final Serializable cvGkey = (Serializable) jobDataMap.get(CURRENT_CV_KEY);

            PersistenceTemplate pt = new PersistenceTemplate(uc);
            pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        ArgoVesselManager am = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
                        am.generateStatistics(cvGkey);
                    } catch (Exception e) {
                        TransactionParms parms =  TransactionParms.getBoundParms();
                        MessageCollector msgCollector = parms.getMessageCollector();
                        if( msgCollector != null ) {
                            msgCollector.registerExceptions(e);
                        }
                        LOGGER.error("Error while executing GenerateStatisitcsJob : " + e.getMessage());

                    }
                }
            });
        }
    }

	/**
	 * One instance is reused for many units: setPrimaryKey must be called before each
	 * doInTransaction. The unit and both visits are reloaded by key on every call, so the entities
	 * belong to the session that is active at that moment.
	 */
	private static class UnitJobCallback extends CarinaPersistenceCallback {
		private final int _task;
		private Serializable _primaryKey;
		private final Serializable _nextCvPrimaryKey;
		private final Serializable _currentCVPrimaryKey;

		UnitJobCallback(int inTask, Serializable inNextCvPrimaryKey, Serializable inCurrentCVPrimaryKey) {
			_task = inTask;
			_nextCvPrimaryKey = inNextCvPrimaryKey;
			_currentCVPrimaryKey = inCurrentCVPrimaryKey;
		}

		public void setPrimaryKey(Serializable inPrimaryKey) {
			_primaryKey = inPrimaryKey;
		}

		@Override
		protected void doInTransaction() {
			UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _primaryKey);
			CarrierVisit nextCv = _nextCvPrimaryKey == null ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, _nextCvPrimaryKey);

			CarrierVisit currentCv = _currentCVPrimaryKey == null ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, _currentCVPrimaryKey);

			// Dispatches on the task code. A BizViolation is logged and the unit is left as
			// rectify or depart left it, while other exceptions propagate to the caller.
			try {
				UnitVisitStateEnum state = ufv.getUfvVisitState();
				if (_task == TASK_DEPARTING) {
					ufv.depart(nextCv);
				}
				else if (_task == TASK_CLOSING) {
					// Closing, which also covers a canceled train, only marks the unit as not
					// visible in SPARCS.
					ufv.setUfvVisibleInSparcs(Boolean.FALSE);
				}
				else if (_task == TASK_RECALL_DEPART) {
					// The time-in values are saved because rectify may change them and they are
					// partly restored afterwards.
					Date preRectifyTimeIn = ufv.getUfvTimeIn();
					Date preRectifyTimeEcIn = ufv.getUfvTimeEcIn();
					RectifyParms parms = new RectifyParms();
					//Compute this while we still know the current visit
					if ((currentCv != null && currentCv.getCvNextCv() != null &&ufv.getUfvActualIbCv().equals(ufv.getUfvActualObCv())) ||
						(ufv.getUfvActualObCv().isGenericCv()) ||
						(ufv.getUfvActualIbCv().equals(currentCv) && UnitCategoryEnum.TRANSSHIP.equals(ufv.getUfvUnit().getUnitCategory())) ||
						(!RestowTypeEnum.RESTOW.equals(ufv.getUfvRestowType()) && UnitCategoryEnum.THROUGH.equals(ufv.getUfvUnit().getUnitCategory())) 	) {
						// Any one of the four conditions sends the unit back to S20_INBOUND. For
						// example, a unit whose actual inbound and outbound visits differ, whose
						// outbound visit is not generic, and whose category is neither transship
						// nor through returns to S60_LOADED.
						parms.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
					}
					else {
						parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
					}

					parms.setRecallDepartedObCv(currentCv);
					parms.setEraseHistory(true);
					parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
					parms.setEventNote("recall departed");

					ufv.rectify(parms);

					//Restore the time in values that were unset before rectify
					if (preRectifyTimeIn == null || ufv.getUfvTimeIn() == null){
						ufv.setUfvTimeIn(preRectifyTimeIn);
					}
					if (preRectifyTimeEcIn == null) {
						ufv.setUfvTimeEcIn(null);
					}
				}
				//Recall inbound simply goes back to S10
				else if (_task == TASK_RECALL_INBOUND) {
					UserMessage warningMsg = null;
					// This must be checked before rectify, because rectify moves the transit state
					// away from S60_LOADED. The current visit is dereferenced here, so this task
					// needs the current visit key, which the transition method always supplies.
					if (UnitCategoryEnum.IMPORT.equals(ufv.getUfvUnit().getUnitCategory()) && ufv.getUfvTransitState().equals(UfvTransitStateEnum.S60_LOADED) &&
							(LocTypeEnum.TRAIN.equals(currentCv.getLocType()) || LocTypeEnum.RAILCAR.equals(currentCv.getLocType()))) {
						warningMsg = BizWarning.create(InventoryPropertyKeys.LOADED_UNIT_IS_ROLLED_BACK_TO_ADVISED_STATE, null, ufv.getUfvUnit().getUnitId(), ufv.getUfvObCv().getCvId());
					}
					RectifyParms parms = new RectifyParms();
					parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
					parms.setEraseHistory(true);
					parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
					parms.setEventNote("recall inbound");
					parms.setUnitVisitState(UnitVisitStateEnum.ADVISED);
					ufv.rectify(parms);
					// The warning is appended only after rectify succeeds. A BizViolation jumps to
					// the catch block first.
					if (warningMsg != null) {
						MessageCollectorUtils.getMessageCollector().appendMessage(warningMsg);
					}
				}
				else {
					// ARRIVING.
					if (!UnitVisitStateEnum.ADVISED.equals(state) && !UnitVisitStateEnum.ACTIVE.equals(state)) {
						LOGGER.warn("Cannot receive unit <" + ufv + "> as it is in a state other than ACTIVE or ADVISED");
					}
					else {
						// Set a new train position and flush, then restore the last known position and flush again
						if (currentCv != null && LocTypeEnum.TRAIN.equals(currentCv.getCvCarrierMode()) && _task == TASK_ARRIVING && UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState())) {
							LocPosition currentPosition = ufv.getUfvLastKnownPosition();   //get current position (so when we set new position and flush, the generated event is correct)
							String doorDirection = ufv.getUfvDoorDirection() == null ? null : ufv.getUfvDoorDirection().getKey();
							LocPosition railcarPos = LocPosition.createTrainPosition(currentCv, null, null, doorDirection);   //create new position for event rather than updating old position
							ufv.setUfvLastKnownPosition(railcarPos);  //set position to new unpersisted railcarPos (so wrong position is not persisted)
							HibernateApi.getInstance().flush();
							ufv.setUfvLastKnownPosition(currentPosition);				//reset position to old position
							HibernateApi.getInstance().flush();
						}

						//Advised intra-vessel units advance to inbound, others become active
						if (UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
							// A unit that was already ACTIVE gets no state change here.
							if (isIntraVesselVisit(currentCv)) {
								advanceIntraUfv2Inbound(currentCv, ufv);
							}
							else {
								ufv.makeActive();
							}
						}
					}
				}
				// Set after each unit that did not throw a BizViolation, including units skipped
				// because of their state.
				ContextHelper.setThreadLowPriorityQueueMode(true);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Unit Id: " + ufv.getUfvUnit().getUnitId() + " Transit state: " + ufv.getUfvTransitState() + " Visit State: " + ufv.getUfvVisitState());
                }
            }
			catch (BizViolation bv) {
				LOGGER.error("doInTransaction: Could not process Unit " + ufv + " due to: " + bv);
			}
		}

		/**
		 * False for a null visit or a non-vessel visit. Otherwise it needs the propagation setting
		 * on and either a visit rotation or another open visit of the same vessel.
		 */
		private static boolean isIntraVesselVisit(CarrierVisit inCv) throws BizViolation{
			return inCv != null &&
					LocTypeEnum.VESSEL.equals(inCv.getCvCarrierMode()) &&
					CarrierVisibilitySetting.shouldPropagate() &&
					(inCv.isInVisitRotation() || cvHasAnotherVisitInComplex(inCv));
		}

		/**
		 * Searches the thread complex for visits with the same vessel name in the CREATED, INBOUND
		 * or ARRIVED phase. More than one match counts as another visit.
		 */
		private static boolean cvHasAnotherVisitInComplex(CarrierVisit inCv) throws BizViolation {
			ArgoVesselManager argoVesselManager = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
			List<IVesselVisitDetails> vesselVisitDetails = argoVesselManager.findVesselVisitsByVesselName(ContextHelper.getThreadComplex(),
																  inCv.getCarrierVehicleName(),
																  new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.CREATED,CarrierVisitPhaseEnum.INBOUND,CarrierVisitPhaseEnum.ARRIVED});
			return vesselVisitDetails != null && vesselVisitDetails.size() > 1;
		}

		/**
		 * The unit always becomes S20_INBOUND and visible, and its visit state defaults to
		 * ADVISED. Only a first-in-rotation visit can make it ACTIVE, either when the unit has no
		 * active visit or by taking over from an active visit that is not first in rotation, which
		 * is demoted to ADVISED. For example, if the unit already has a first-in-rotation active
		 * visit, this one stays ADVISED.
		 */
		private void advanceIntraUfv2Inbound(CarrierVisit inCv, UnitFacilityVisit inUfv) {
			UnitFacilityVisit activeUfv = inUfv.getUfvUnit().getUnitActiveUfvNowActive();
			UnitVisitStateEnum newVisitState = UnitVisitStateEnum.ADVISED;
			if (inCv.isFirstInVisitRotation()) {
					if (activeUfv == null) {
						newVisitState = UnitVisitStateEnum.ACTIVE;
						inUfv.getUfvUnit().setUnitActiveUfv(inUfv);
					}
					else if (inUfv.isFirstInRotation() && !activeUfv.isFirstInRotation()) {
						activeUfv.setUfvVisitState(UnitVisitStateEnum.ADVISED);
						newVisitState = UnitVisitStateEnum.ACTIVE;
						inUfv.getUfvUnit().setUnitActiveUfv(inUfv);
					}
			}
			inUfv.setUfvVisitState(newVisitState);
			inUfv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
			inUfv.setUfvVisibleInSparcs(Boolean.TRUE);
		}
	}

    /**
     * Uses the same progress formula and per-unit throttle as TransitionUnitsJob, with a reroute
     * callback that is reused for each key.
     */
    public static class RerouteUnitsJob implements Job {
		@SuppressWarnings("unchecked")
		public void execute(JobExecutionContext inJobExecutionContext)
				throws JobExecutionException {
			java.util.Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
			UserContext uc = (UserContext) jobDataMap.get("QuartzUserContext");
			
			ISecurityContext sc = (ISecurityContext) jobDataMap.get(SECURITY_CONTEXT_KEY);

			if (sc != null) {
				SecurityContextHolder.setContext(sc);
			}
			else {
				LOGGER.warn("security context is null...");
			}

			Serializable[] primaryKeys = (Serializable[]) jobDataMap.get(UFV_PKS_KEY);
			Serializable newFacilityPrimaryKey = (Serializable) jobDataMap.get(UFV_FACILITY);

			PersistenceTemplate pt = new PersistenceTemplate(uc);

			QuartzHelper.updateProgress(inJobExecutionContext, 2);
			int unitsArrived = 0;
			UnitRerouteCallback unitRerouteCallback = new UnitRerouteCallback(newFacilityPrimaryKey);
			long msPerUnit = (1000L / ArgoConfig.CORE_UNIT_UPDATE_RATE.getValue(uc));
			for (Serializable primaryKey : primaryKeys) {
				long timeStartMillis = ArgoUtils.timeNowMillis();
				unitRerouteCallback.setPrimaryKey(primaryKey);
				pt.invoke(unitRerouteCallback);
				unitsArrived++;
				QuartzHelper.updateProgress(inJobExecutionContext, (100 * unitsArrived)/primaryKeys.length + 2);
				long msToSleep = msPerUnit - ArgoUtils.timeNowMillis() + timeStartMillis;
				if(msToSleep > 0) {
					try {
						Thread.sleep(msToSleep);
					} catch (InterruptedException e) {
						if(LOGGER.isDebugEnabled()) {
							LOGGER.debug("ignoring interrupted exception");
						}
					}
				}
			}
			SecurityContextHolder.clearContext();
		}
	}

	/**
	 * Reused across units in the same way as UnitJobCallback: setPrimaryKey must be called before
	 * each doInTransaction.
	 */
	private static class UnitRerouteCallback extends CarinaPersistenceCallback  {
		private Serializable _primaryKey;
		private final Serializable _newFacility;

		UnitRerouteCallback(Serializable inNewFacilityPrimaryKey) {
			_newFacility = inNewFacilityPrimaryKey;
		}

		public void setPrimaryKey(Serializable inPrimaryKey) {
			_primaryKey = inPrimaryKey;
		}

		@Override
		protected void doInTransaction() {
			UnitFacilityVisit ufv =  (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _primaryKey);
			Facility newFacility = (Facility) HibernateApi.getInstance().load(Facility.class, _newFacility);

			try {
				RectifyParms parms = new RectifyParms();
				parms.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
				parms.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
				parms.setEventToRecord(EventEnum.UNIT_REROUTE);
				// The event note is built before the facility is replaced, so it still names the
				// old facility.
				parms.setEventNote("OB Carrier rerouted to go to facility " + newFacility.getId() + " instead of facility " + ufv.getUfvFacility().getId());
				// If rectify throws, the facility is not changed and the error is only logged.
				ufv.rectify(parms);
				ufv.setUfvFacility(newFacility);
			} catch (BizViolation bv) {
				LOGGER.error("doInTransaction: Could not process Unit " + ufv + " due to: " + bv);
			}
		}
	}

	/**
	 * Static, so the static nested job classes can log without an instance of the manager.
	 */
	private static final Logger LOGGER = Logger.getLogger(CarrierManagerPea.class);
}
