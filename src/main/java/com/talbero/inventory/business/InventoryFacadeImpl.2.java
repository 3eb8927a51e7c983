package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.services.IServiceExtract;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.QuartzFrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.units.JobRefreshUnits;
import com.talbero.inventory.business.units.JobRemoveOutgateUnits;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Concrete implementation of InventoryFacade containing business methods for the Inventory Model (Unit) context.
 */

public class InventoryFacadeImpl
		extends BaseSessionPea
		implements InventoryFacade
{

	public void updateOnPowerStatus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("updateOnPowerStatus: inRequest = " + inRequest);
		}

		// Only the first crud operation and its first primary key are used.
		CrudOperation crudOperation = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crudOperation.getFieldChanges();
		Serializable unitGkey = (Serializable) crudOperation.getPrimaryKeys()[0];
		CrudResult result = new CrudResult(crudOperation.getKey());
		// The CrudResult is added before the unit lookup, so it is already on the response if the
		// lookup fails.
		inOutResponse.addCrudResult(result);

		Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, unitGkey);
		if (unit == null) {
			throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Unit", unitGkey);
		}

		FieldChange fieldChange = changes.getFieldChange(UnitField.UFV_IS_POWERED);
		// Each flag is null when its field is not among the changes, so absent and false reach
		// updateOnPowerStatus differently.
		Boolean isOnPower = fieldChange == null ? null : (Boolean) fieldChange.getNewValue();

		fieldChange = changes.getFieldChange(UnitField.UFV_WANT_POWERED);
		Boolean wantOnPower = fieldChange == null ? null : (Boolean) fieldChange.getNewValue();

		fieldChange = changes.getFieldChange(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
		Boolean recordEvent = fieldChange == null ? null : (Boolean) fieldChange.getNewValue();

		unit.updateOnPowerStatus(isOnPower, wantOnPower, recordEvent);

	}

	/**
	 * Cancels the selected events. To be cancelled an event must be queued and must not be a reefer, storage or
	 * line storage event.
	 *
	 * @param inRequest     The Carina Portal business domain request object.
	 * @param inOutResponse The Carina Portal business domain response object.
	 * @throws BizViolation The business exceptions encountered by the pea during processing
	 */
	public void cancelEvent(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Object[] primaryKeys = crud.getPrimaryKeys();
		String className = crud.getClassName();
		IServiceExtract[] events = new IServiceExtract[primaryKeys.length];
		BizViolation bizViolation = null;
		for (int i = 0; i < primaryKeys.length; i++) {
			Class targetClass = HiberCache.entityName2EntityClass(className);
			IServiceExtract serviceExtract = (IServiceExtract) HibernateApi.getInstance().get(targetClass, (Serializable) primaryKeys[i]);
			events[i] = serviceExtract;
			String eventType = serviceExtract.getEventType();
			String status = serviceExtract.getStatus();
			if (!status.equals("QUEUED")) {
				// Violations chain through the previous one, so a single exception reports every
				// problem found across all selected events.
				bizViolation = new BizViolation(InventoryPropertyKeys.BILLING_EVENT_CANCEL_NOT_IN_QUEUED_STATUS, null, bizViolation, null, new Object[]{eventType,
																																							   status});
			}
			if (serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.REEFER.getKey()) || serviceExtract.getServiceId().equals(
					ChargeableUnitEventTypeEnum.STORAGE.getKey()) || serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey())) {
				bizViolation = new BizViolation(InventoryPropertyKeys.BILLING_EVENT_CANCEL_NOT_ALLOWED_FOR_TYPE, null, bizViolation, null, new Object[]{eventType});
			}
			// Once any earlier event has raised a violation, later events are still checked but no
			// longer cancelled. Events processed before the first violation have already been
			// marked cancelled here.
			if (bizViolation == null) {
				Long eventGkey = serviceExtract.getEventGkey();
				if (eventGkey != null) {
					Event event = (Event) HibernateApi.getInstance().get(Event.class, eventGkey);
					if (event != null) {
						// The source event gets BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE as its
						// batch id before its extract is cancelled.
						event.setFieldValue(ServicesField.EVNT_BILLING_EXTRACT_BATCH_ID, Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE);
					} else {
						// A missing source event is only logged; the extract is still cancelled.
						LOGGER.error("Could not locate event for event type " + eventType + " (gkey " + eventGkey + ")");
					}
				}
				serviceExtract.setStatusCancelled();
			}
		}
		if (bizViolation != null) {
			throw bizViolation;
		}
	}

	/**
	 * Schedules the remove-outgates and refresh-units background jobs and reports either the scheduling failures or
	 * a launch warning in the response.
	 */
	@SuppressWarnings("unused")
	public void startUnitBackgroundJobs(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
		BizViolation bv = null;

		// Each job is scheduled in its own try block, so a failure on the first one does not stop
		// the second from being scheduled.
		try {
			JobRemoveOutgateUnits.scheduleJob(node);
		} catch (BizFailure bf) {
			// The BizFailure is rewrapped as a BizViolation under JOB_ALREADY_RUNNING, with the
			// job name as parameter, so it can be registered on the response.
			bv = BizViolation.create(
					QuartzFrameworkPropertyKeys.JOB_ALREADY_RUNNING,
					BizViolation.create((PropertyKey) bf.getMessageKey(), bf.getCause(), (BizViolation) null, bf.getMetafieldId(), bf.getParms()),
					"remove-outgates"
			);
		}

		try {
			JobRefreshUnits.scheduleJob(node);
		} catch (BizFailure bf) {
			bv = BizViolation.create(
					QuartzFrameworkPropertyKeys.JOB_ALREADY_RUNNING,
					BizViolation.create((PropertyKey) bf.getMessageKey(), bf.getCause(), (BizViolation) null, bf.getMetafieldId(), bf.getParms()),
					"refresh-units"
			);
		}

		// The launch warning is registered only when both jobs were scheduled without failure.
		if (bv != null) {
			inOutResponse.registerExceptions(bv);
		} else {
			BizViolation bw = BizWarning.create(InventoryPropertyKeys.UNIT_REFRESHER_LAUNCHED, null);
			inOutResponse.registerExceptions(bw);
		}
	}


	public void createStorageReeferExtractEvents(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String jobName = "CreateStorageRefferExtractEventsJob";
		QuartzJobDetail qj = new QuartzJobDetail(jobName, CreateStorageRefferExtractEventsJob.class);
		// The job runs on a Quartz thread that has no thread user context, so the caller's context
		// travels in the job data map.
		qj.setJobParm("QuartzUserContext", ContextHelper.getThreadUserContext());
		qj.fire();
		ValueObject vh = new ValueObject(null);
		// The job name is returned so the caller can identify the fired job.
		vh.setFieldValue((MetafieldId) null, jobName);
		inOutResponse.setResult(vh);
	}

	public static class CreateStorageRefferExtractEventsJob implements Job {

		@SuppressWarnings("unchecked")
		public void execute(final JobExecutionContext inJobExecutionContext) throws JobExecutionException {
			JobDetail jobDetail = inJobExecutionContext.getJobDetail();
			Map jobDataMap = jobDetail.getJobDataMap();
			// This is the same key createStorageReeferExtractEvents uses when it stores the
			// caller's context.
			UserContext context = (UserContext) jobDataMap.get("QuartzUserContext");
			PersistenceTemplate pt = new PersistenceTemplate(context);
			CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// All units are processed inside one PersistenceTemplate transaction, run
					// under the user context passed in by the caller.
					List<UnitFacilityVisit> list = UnitEventExtractManager.getAllUfvInYard();
					double units = (double) list.size();
					double unitsRead = 0;
					double storageCreated = 0;
					double lineStorageCreated = 0;
					double reeferCreated = 0;
					for (UnitFacilityVisit ufv : list) {
						unitsRead++;
						// Each create call returns a count that is added to the total, so a ufv
						// that already has the charge contributes nothing.
						storageCreated += UnitEventExtractManager.createStorageChargeIfMissing(ufv);
						reeferCreated += UnitEventExtractManager.createReeferChargeIfMissing(ufv);
						lineStorageCreated += UnitEventExtractManager.createLineStorageChargeIfMissing(ufv);
						if (inJobExecutionContext != null) {
							// Doubles avoid integer division. For example, 1 of 3 units gives
							// 0.333, which rounds to 33 percent. An empty list never enters the
							// loop, so units is never used as a zero divisor here.
							double progress = unitsRead / units;
							int progressPercent = (int) Math.round(progress * 100.0d);
							QuartzHelper.updateProgress(inJobExecutionContext, progressPercent);
						}

					}
					LOGGER.info(storageCreated + " storage " + reeferCreated + " reefer and" + lineStorageCreated + " events created from " + units + " units.");
				}
			};
			pt.invoke(callback);
		}
	}

	@SuppressWarnings("unused")
	public void getStowPositionByUnitDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		ValueObject resultVao = new ValueObject(null);
		UnitFacilityVisit ufv;
		ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);
		// Both the final planned position and the last known position are returned for the unit.
		LocPosition finalStowPos = ufv.getFinalPlannedPosition();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_STOW_POS, finalStowPos);
		resultVao.setFieldValue(InventoryBizMetafield.UFV_LAST_KNOWN_POSITION, ufv.getUfvLastKnownPosition());
		inOutResponse.setResult(resultVao);

	}

	@SuppressWarnings("unused")
	public void getLastKnowPosByUnitForUnitLoad(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		ValueObject resultVao = new ValueObject(null);
		UnitFacilityVisit ufv;
		ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);
		LocPosition arrivalPos = ufv.getUfvLastKnownPosition();
		resultVao.setFieldValue(InventoryBizMetafield.UFV_LAST_KNOWN_POSITION, arrivalPos);
		inOutResponse.setResult(resultVao);
	}


	@SuppressWarnings("unused")
	public void getStowPositionByUnitDigitsForUnitDisch(BizRequest inRequest, BizResponse inOutResponse) throws
			BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		ValueObject resultVao = new ValueObject(null);
		UnitFacilityVisit ufv;
		ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);
		// Unlike the general lookup, this uses the planned position for the vessel discharge move
		// kind.
		LocPosition finalStowPos = ufv.getFinalPlannedPositionForMoveKind(WiMoveKindEnum.VeslDisch);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_STOW_POS, finalStowPos);
		inOutResponse.setResult(resultVao);

	}

	/**
	 * Carina Portal business domain method that loads the unit given by its digits to the outbound visit of the
	 * requested vessel at the requested stow position. The {@link BizResponse BizResponse} receives a
	 * {@link ValueObject ValueObject} with the vessel, stow position and attach-chassis flag used.
	 *
	 * @param inRequest     The Carina Portal business domain request object.
	 * @param inOutResponse The Carina Portal business domain response object.
	 * @throws BizViolation The business exceptions encountered by the pea during processing.
	 */

	public void loadToVessel(
			final BizRequest inRequest,
			final BizResponse inOutResponse
	) throws BizViolation {
		Che inCrane = null;

		ValueObject resultVao = new ValueObject(null);
		// The response holds this same object, so fields set on it later, including any set inside
		// obtainUFvForDischargeOrLoad, appear in the result.
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crudOperation.getFieldChanges();
		VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(
				VisitDetails.class, (Serializable) InventoryCargoUtils.getRequiredField(
						InventoryBizMetafield.UNIT_LOAD_VESSEL, changes
				)
		);

		String digits = (String) InventoryCargoUtils.getRequiredField(
				InventoryBizMetafield.UNIT_DIGITS, changes
		);

		String vesselSlot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_STOW_POS, changes);
		String cheShortName = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.VESSEL_CRANE, changes);
		Boolean attachChassis = (Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, changes);
		// A missing attach-chassis flag is treated as false and echoed back as false.
		if (attachChassis == null) {
			attachChassis = false;
		}
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_LOAD_VESSEL, vvd.getCvdCv().getCvId());
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_STOW_POS, vesselSlot);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, attachChassis);
		// The result fields are filled before this call, which receives resultVao along with the
		// digits.
		UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digits);


		MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());
		// The unit's handling reason key is passed on as the restow reason, or null if there is
		// none.
		info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);
		if (cheShortName != null) {
			// A crane is looked up only when a short name was given. If it does not resolve, no
			// put CHE is set on the move.
			inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
		}
		if (inCrane != null) {
			info.setCheIndexPut(inCrane.getCheId());
		}
		// The unit goes to the outbound carrier of the requested visit, at the requested slot.
		getMngr().loadUnitToOutboundVisit(ufv, vvd.getOutboundCv(), info, vesselSlot, null, attachChassis);
	}

	/**
	 * Carina Portal business domain method that discharges the unit given by its digits from the requested vessel visit
	 * to the requested yard slot, optionally attaching a chassis and updating the door direction. The
	 * {@link BizResponse BizResponse} receives a {@link ValueObject ValueObject} with the vessel, yard slot and the
	 * discharged unit.
	 *
	 * @param inRequest     The Carina Portal business domain request object.
	 * @param inOutResponse The Carina Portal business domain response object.
	 * @throws BizViolation The business exceptions encountered by the pea during processing.
	 */

	public void dischargeFromVessel(
			final BizRequest inRequest,
			final BizResponse inOutResponse
	) throws BizViolation {
		Che inCrane = null;

		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crudOperation.getFieldChanges();
		VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(
				VisitDetails.class, (Serializable) InventoryCargoUtils.getRequiredField(
						InventoryBizMetafield.UNIT_DISCH_VESSEL, changes
				)
		);

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String yardSlot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_YARD_SLOT, changes);
		String cheShortName = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.VESSEL_CRANE, changes);
		String chassisNbr = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS, changes);
		DoorDirectionEnum doorDirectionEnum = (DoorDirectionEnum) InventoryCargoUtils.getOptionalField(InventoryField.UFV_DOOR_DIRECTION, changes);
		String slotOnChassis = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE, changes);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_DISCH_VESSEL, vvd.getCvdCv().getCvId());
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_YARD_SLOT, yardSlot);

		UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digits);

		// The unit id and gkey are added to the result only when a visit was found.
		if (ufv != null) {
			if (ufv.getUfvUnit() != null) {
				resultVao.setFieldValue(InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getUnitId());
			}

			resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
		}
		MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
		HandlingReasonEnum handlingReason = ufv == null ? null : ufv.getUfvHandlingReason();
		String restowReason = handlingReason == null ? null : handlingReason.getKey();
		info.setRestowReason(restowReason);
		if (cheShortName != null) {
			inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
		}
		if (inCrane != null) {
			info.setCheIndexPut(inCrane.getCheId());
		}
		getMngr().dischargeUnitFromInboundVisit(ufv, vvd, info, yardSlot, null);
		// The chassis is attached only after the discharge, and only for a non-empty chassis
		// number and a found visit.
		if (chassisNbr != null && !chassisNbr.isEmpty() && ufv != null) {
			getMngr().hatchClerkAttachEquipment(ufv.getUfvUnit(), chassisNbr, EqUnitRoleEnum.CARRIAGE, slotOnChassis);
		}
		// A door direction of UNKNOWN is ignored, so the current door direction is left unchanged.
		if (doorDirectionEnum != null && !doorDirectionEnum.equals(DoorDirectionEnum.UNKNOWN) && ufv != null) {
			ufv.updateCurrentDoorDir(doorDirectionEnum);
		}
	}

	public void dischargeThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		dischargeUnit(inRequest, inOutResponse);
	}

	public void dischargeMultiThruXPS(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
		dischargeMultiUnits(inRequest, inOutResponse);
	}

	private static final Logger LOGGER = Logger.getLogger(InventoryFacadeImpl.class);


}
