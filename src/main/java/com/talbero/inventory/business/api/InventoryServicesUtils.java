package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EcAlarmPriorityEnum;
import com.talbero.argo.business.atoms.EcAlarmStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.IServicesFinder;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventEcAlarm;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for Point of work services. Most of these methods record a service event on a che in exception.
 */
public class InventoryServicesUtils {

	/**
	 * Utility class so no public constructor.
	 */
	private InventoryServicesUtils() {
	}

	/**
	 * Records a service event for a Yard exception, and returns the associated ECEVENT.
	 * @param inYard - Cyard where alarm is detected. Cannot be null.
	 * @param inRelatedEntity -  The entity that may cause an alarm. May be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The newly created ECEVENT. Could be null if inEventType is null.
	 */
	public static Event recordServiceEventForYardException(@NotNull Yard inYard, @Nullable Entity inRelatedEntity, @NotNull EventType inEventType, @NotNull String inMessage) throws BizViolation {
		// The annotation does not stop a null at run time. A missing type is logged and null is
		// returned instead of recording anything.
		if (inEventType == null) {
			LOGGER.warn("No EventType specified. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}

		Event event = null;
		FieldChanges fcs = new FieldChanges();

		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_USER_NAME, ContextHelper.getThreadUserId()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_DESCRIPTION, inMessage));
		// The yard's key ties the alarm to that yard. Unlike the che and unit variants, there is
		// no entity-specific data.
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_YARD, inYard.getPrimaryKey()));

		// The yard is the entity the event applies to. The related entity is passed along only as
		// the related entity.
		event = (Event) getServicesManager().recordEvent(inEventType, null, null, null, null, inYard, null,
				fcs, null, inRelatedEntity, null);
		return event;
	}

	/**
	 * Records a service event for a Che exception, and returns the associated ECEVENT.
	 * @param inChe - Che where alarm is detected. Cannot be null.
	 * @param inRelatedEntity -  The entity that may cause an alarm. May be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The newly created ECEVENT. Could be null if inChe is null.
	 */
	public static Event recordServiceEventOnCheException(@NotNull Che inChe, @Nullable Entity inRelatedEntity,
														 @NotNull EventType inEventType,
														 @NotNull String inMessage) throws BizViolation {
		// A null priority means no ECALARM_PRIORITY field is written.
		return recordServiceEventOnCheException(inChe, inRelatedEntity, inEventType, null, inMessage);
	}
	/**
	 * Records a service event for a Che exception, and returns the associated ECEVENT.
	 * @param inChe - Che where alarm is detected. Cannot be null.
	 * @param inRelatedEntity -  The entity that may cause an alarm. May be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inPriorityEnum - The priority of the alarm. If null, no priority is set.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The newly created ECEVENT. Could be null if inChe is null.
	 */
	public static Event recordServiceEventOnCheException(@NotNull Che inChe, @Nullable Entity inRelatedEntity,
														 @NotNull EventType inEventType, @Nullable EcAlarmPriorityEnum inPriorityEnum,
														 @NotNull String inMessage) throws BizViolation {
		// A null che or event type records nothing and returns null after a warning.
		if (inChe == null) {
			LOGGER.warn("No Che specified. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}
		if (inEventType == null) {
			LOGGER.warn("No EventType specified. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_CHE, inChe.getCheGkey()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_CHE_ID, inChe.getCheShortName()));
		// The che's yard is dereferenced, so a che without a yard fails here.
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_YARD, inChe.getCheYard().getPrimaryKey()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_USER_NAME, ContextHelper.getThreadUserId()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_DESCRIPTION, inMessage));
		if (inPriorityEnum != null) {
			fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_PRIORITY, inPriorityEnum));
		}
		// This text only feeds the log line below and has no effect on the recorded event.
		String relatedEntityStr = "";
		if (inRelatedEntity != null) {
			relatedEntityStr = ", related entity " + inRelatedEntity.toString();
			if ("UnitFacilityVisit".equals(inRelatedEntity.getEntityName())) {
				UnitFacilityVisit ufv = (UnitFacilityVisit) inRelatedEntity;
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UFV_GKEY, ufv.getPrimaryKey()));
				// The unit id is taken through the UFV's unit, so a UFV without a unit fails here.
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UNIT_ID, ufv.getUfvUnit().getUnitId()));
			} else if ("Unit".equals(inRelatedEntity.getEntityName())) {
				Unit unit = (Unit) inRelatedEntity;
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UNIT_ID, unit.getUnitId()));
				// This could be null, which would be okay.
				UnitFacilityVisit unitActiveUfv = unit.getUnitActiveUfvNowActive();
				if (unitActiveUfv != null) {
					fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UFV_GKEY, unitActiveUfv.getPrimaryKey()));
				}
			} else if ("WorkInstruction".equals(inRelatedEntity.getEntityName())) {
				WorkInstruction wi = (WorkInstruction) inRelatedEntity;
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_INSTRUCTION_GKEY, wi.getPrimaryKey()));
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_INSTRUCTION_PKEY, wi.getWiPkey()));
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_MOVE_KIND, wi.getWiMoveKind()));
				if (wi.getWiCarrierLocId() != null) {
					fcs.setFieldChange(ArgoField.ECALARM_CARRIER_VISIT_ID, wi.getWiCarrierLocId());
				}
				WorkQueue workQueue = wi.getWiWorkQueue();
				setWqFieldChangesForException(workQueue, fcs);
				// A WI with a UYV also adds that visit's UFV gkey and unit id. These are written
				// after the work queue fields.
				if (wi.getWiUyv() != null){
					UnitFacilityVisit ufv = wi.getWiUyv().getUyvUfv();
					if (ufv != null){
						fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UFV_GKEY, ufv.getPrimaryKey()));
						fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UNIT_ID, ufv.getUfvUnit().getUnitId()));

					}
				}
			}
			else if ("WorkQueue".equals(inRelatedEntity.getEntityName())) {
				WorkQueue workQueue = (WorkQueue) inRelatedEntity ;
				setWqFieldChangesForException(workQueue, fcs);

			} else if ("PointOfWork".equals(inRelatedEntity.getEntityName())) {
				// Point of work and work assignment add only their primary key, and no yard.
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_POINT_OF_WORK, inRelatedEntity.getPrimaryKey()));
			} else if ("WorkAssignment".equals(inRelatedEntity.getEntityName())) {
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_ASSIGNMENT_GKEY, inRelatedEntity.getPrimaryKey()));
			}
		}
		LogUtils.forceLogAtInfo(LOGGER, "Recording service event \"" + inMessage + "\", " + inEventType.toString() +
				" for Che Exception on " + inChe + relatedEntityStr);
		// The che is the entity the event applies to. Field changes carry the che, the yard and
		// any related entity details.
		return (Event) getServicesManager().recordEvent(inEventType, null, null, null, null, inChe, null,
				fcs, null, inRelatedEntity, null);
	}


	/**
	 * Records a service event for a Che exception, and returns the associated ECEVENT. If the Che service event already exists but has not yet been acknowledged,
	 * do not create a new one and return the existing one.
	 * @param inChe - Che where alarm is detected. Cannot be null.
	 * @param inRelatedEntity -  The entity that may cause an alarm. Cannot be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The existing or newly created ECEVENT. Could be null if inChe is null.
	 */
	@Nullable
	public static Event recordServiceEventAfterCheckingForDuplicates(@NotNull Che inChe, @NotNull Entity inRelatedEntity,
																	 @NotNull EventType inEventType, @NotNull String inMessage) throws BizViolation {
		// This delegates with no priority set.
		return recordServiceEventAfterCheckingForDuplicates(inChe, inRelatedEntity, inEventType, null, inMessage);
	}

    /**
     * Records a service event for a Che exception, and returns the associated ECEVENT. If the Che service event already exists but has not yet been acknowledged,
     * do not create a new one and return the existing one.
     * @param inChe - Che where alarm is detected. Cannot be null.
     * @param inRelatedEntity -  The entity that may cause an alarm. Cannot be null.
     * @param inEventType - The type of event being recorded. Cannot be null.
     * @param inPriorityEnum - The priority type for the alarm.  If null, no priority is set.
     * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
     * @return The existing or newly created ECEVENT. Could be null if inChe is null.
     */
    @Nullable
    public static Event recordServiceEventAfterCheckingForDuplicates(@NotNull Che inChe, @NotNull Entity inRelatedEntity,
                                                                     @NotNull EventType inEventType, @Nullable EcAlarmPriorityEnum inPriorityEnum,
                                                                     @NotNull String inMessage) throws BizViolation {
        if (inChe == null) {
            LOGGER.warn("Che is null. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
            return null;
        }

        // Duplicates are matched on the che, the related entity and the event type together.
        // inRelatedEntity is dereferenced here, so a null one fails before any event is recorded.
        Event event = getServicesFinder().findFirstUnacknowledgedEventByRelatedEntity(inChe.getEntityName(), inChe.getCheGkey(),
                inRelatedEntity.getEntityName(), inRelatedEntity.getPrimaryKey(), inEventType);

        if (event == null) {
            // The priority only applies to a newly recorded event. An existing unacknowledged
            // event is returned with whatever priority it already has.
            event = recordServiceEventOnCheException(inChe, inRelatedEntity, inEventType, inPriorityEnum, inMessage);
        }
        return event;
    }

	/**
	 * Records a service event for a Unit exception, and returns the associated ECEVENT.
	 * If the Unit service event already exists but has not yet been acknowledged, do not create a new one and return the existing one.
     * @param inUnit - Unit where alarm is detected. Cannot be null because an event will always apply to a Unit,
	 *                 even if it only applies to a yard, that yard could be the position of the unit.
	 * @param inRelatedEntity - The entity from which the unit is moved, like UFV. Cannot be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inPosition - The position the unit is at currently. Cannot be null. If it is not in a yard, the rules that depend
	 *                   on various yard settings like Mark Equipment Damaged Automatically will not work.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The existing or newly created ECEVENT. Could be null if inUnit is null.
     */
    @Nullable
    public static Event recordServiceEventAfterCheckingForDuplicates(@NotNull Unit inUnit, @NotNull Entity inRelatedEntity,
                                                                     @NotNull EventType inEventType,
																	 @NotNull LocPosition inPosition, @NotNull String inMessage) throws BizViolation {
        if (inUnit == null) {
            LOGGER.warn("Unit is null. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
            return null;
        }

        // The match uses the unit and related entity keys plus the type. The same unit with a
        // different related entity gets a separate event.
        Event event = getServicesFinder().findFirstUnacknowledgedEventByRelatedEntity(inUnit.getEntityName(), inUnit.getPrimaryKey(),
                inRelatedEntity.getEntityName(), inRelatedEntity.getPrimaryKey(), inEventType);

        if (event == null) {
            event = recordServiceEventForUnitException(inUnit, inRelatedEntity, inEventType, inPosition, inMessage);
        }
        return event;
    }

	/**
	 * Records a Tbdu alarm, and returns the associated ECEVENT. If an unacknowledged event of this type already exists
	 * for the Tbdu, do not create a new one and return the existing one.
	 * @param inTbdu - Tbdu where alarm is detected. Cannot be null because an event will always apply to a Unit,
	 *                   even if it only applies to a yard, that yard could be the position of the unit.
	 * @param inRelatedEntity - The entity from which the unit is moved, like UFV. May be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inPosition - The position the unit is at currently. Cannot be null. If it is not in a yard, the rules that depend
	 *                   on various yard settings like Mark Equipment Damaged Automatically will not work.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The existing or newly created ECEVENT. Could be null if inTbdu is null.
	 */
	@Nullable
	public static Event recordServiceEventAfterCheckingForDuplicates(@NotNull TbdUnit inTbdu, @Nullable Entity inRelatedEntity,
																	 @NotNull EventType inEventType,
																	 @NotNull LocPosition inPosition, @NotNull String inMessage) throws BizViolation {
		if (inTbdu == null) {
			LOGGER.warn("TbdUnit is null. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}

		// Only the TbdUnit and event type form the key here, so any unacknowledged event of this
		// type on the TbdUnit suppresses a new one, whatever its related entity.
		Event event = getServicesFinder().findFirstUnacknowledgedEventByPrimaryEntity(inTbdu.getEntityName(), inTbdu.getPrimaryKey(), inEventType);

		if (event == null) {
			event = recordServiceEventForTbduException(inTbdu, inRelatedEntity, inEventType, inPosition, inMessage);
		}
		return event;
	}

	/**
	 * Records a service event for a Cyard exception, and returns the associated ECEVENT. If the yard service event already exists but has not yet been acknowledged,
	 * do not create a new one and return the existing one.
	 * @param inYard - Yard where alarm is detected. Cannot be null.
	 * @param inRelatedEntity -  The entity that may cause an alarm. Cannot be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The existing or newly created ECEVENT. Could be null if inYard is null.
	 */
	public static Event recordServiceEventAfterCheckingForDuplicates(@NotNull Yard inYard, @NotNull Entity inRelatedEntity,
																	 @NotNull EventType inEventType, @NotNull String inMessage) throws BizViolation {
		if (inYard == null) {
			LOGGER.warn("Yard is null. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}

		// The match uses the yard, the related entity and the type, and inRelatedEntity must be
		// non-null here.
		Event event = getServicesFinder().findFirstUnacknowledgedEventByRelatedEntity(inYard.getEntityName(), inYard.getPrimaryKey(),
				inRelatedEntity.getEntityName(), inRelatedEntity.getPrimaryKey(), inEventType);

		if (event == null) {
			event = recordServiceEventForYardException(inYard, inRelatedEntity, inEventType, inMessage);
		}
		return event;
	}


	/**
	 * Find any unacknowledged Events of the scheduler/dispatch error types related to the given Work Instruction or its UFV
	 * and acknowledge them as done by the WI revert process.
	 *
	 * @param inWi          - WorkInstruction to be reverted.
	 * @param inUserContext - The user context used for the transaction.
	 */
	public static void findAndClearAnyUnacknowledgedEcAlarm(@NotNull final WorkInstruction inWi, UserContext inUserContext) {
		if (inWi == null) {
			LOGGER.warn("No WorkInstruction specified in findAndClearAnyUnacknowledgedEcAlarm(), ignoring.");
			return;
		}
		PersistenceTemplate persistenceTemplate = new PersistenceTemplate(inUserContext);
		// The lookup and acknowledgement run in their own transaction under inUserContext.
		// Failures are collected by the MessageCollector and only logged below, so this method
		// never throws them to the caller.
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Only events of these seven types are acknowledged. Events of any other type on
				// the WI or its UFV stay open.
				List<Long> srvEvntTypeList = Arrays.asList(EventType.resolveIEventType(EventEnum.CHE_ORDER_ABORT).getEvnttypeGkey(),
						EventType.resolveIEventType(EventEnum.CHE_ORDER_REJECTION).getEvnttypeGkey(),
						EventType.resolveIEventType(EventEnum.CHE_DISPATCH_ERROR).getEvnttypeGkey(),
						EventType.resolveIEventType(EventEnum.CHE_SCHEDULE_ERROR).getEvnttypeGkey(),
						EventType.resolveIEventType(EventEnum.WI_CREATED_FOR_UNPLANNED_DISCH).getEvnttypeGkey(),
						EventType.resolveIEventType(EventEnum.AGV_SCHEDULER_MOVE_CREATION_FAILURE).getEvnttypeGkey(),
						EventType.resolveIEventType(EventEnum.CHE_SCHEDULER_QUARANTINE).getEvnttypeGkey());
				List<Event> wiEvents = getServicesFinder().findUnacknowledgedEventByRelatedEntity(inWi.getEntityName(), inWi.getWiGkey(),
						srvEvntTypeList);
				for (Event event : wiEvents) {
					// Each event is acknowledged and saved one at a time inside the same
					// transaction.
					event.updateEventAcknowledged("by WI Revert Process");
					LOGGER.info("Service event for " + event.getEventTypeDescription() + " applied to: " + event.getEventAppliedToNaturalKey() + " ,acknowledged for " +
							inWi.describeWi());
					HibernateApi.getInstance().saveOrUpdate(event);
				}
				// Alarms can also be recorded against the WI's UFV rather than the WI itself, so
				// both are cleared. A WI without a UFV clears only its own events.
				UnitFacilityVisit ufv = inWi.getWiUfv();
				if (ufv != null) {
					List<Event> ufvEvents = getServicesFinder().findUnacknowledgedEventByRelatedEntity(ufv.getEntityName(), ufv.getPrimaryKey(),
							srvEvntTypeList);
					for (Event event : ufvEvents) {
						event.updateEventAcknowledged("by WI Revert Process");
						LOGGER.info("Service event for " + event.getEventTypeDescription() + " applied to: " + event.getEventAppliedToNaturalKey() + " ,acknowledged for " +
								inWi.describeWi());
						HibernateApi.getInstance().saveOrUpdate(event);
					}
				}
			}
		});
		if (messageCollector.hasError()) {
			LOGGER.error("Error in findAndClearAnyUnacknowledgedEcAlarm(" + inWi.describeWi() + "): " + messageCollector.toLoggableString(inUserContext));
		}
	}


	/**
	 * Records a service event on a unit, and returns the associated ECEVENT. Will search to see if a unit's UFV is associated
	 * with this alarm as well, and if so, will tack on the UFV gkey to the alarm.
	 * @param inUnit - Unit where alarm is detected. Cannot be null because an event will always apply to a Unit,
	 *                   even if it only applies to a yard, that yard could be the position of the unit.
	 * @param inRelatedEntity - The entity from which the unit is moved, like UFV. Cannot be null.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inPosition - The position the unit is at currently. Cannot be null. If it is not in a yard, the rules that depend
	 *                   on various yard settings like Mark Equipment Damaged Automatically will not work.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The newly created ECEVENT. Could be null if inUnit is null.
	 */
	public static Event recordServiceEventForUnitException(@NotNull Unit inUnit, @NotNull Entity inRelatedEntity,
														   @NotNull EventType inEventType,
														   @NotNull LocPosition inPosition, @NotNull String inMessage) throws BizViolation {
		// A null unit or event type records nothing and returns null after a warning.
		if (inUnit == null) {
			LOGGER.warn("No Unit specified. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}

		if (inEventType == null) {
			LOGGER.warn("No EventType specified. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}
		Event event = null;
		FieldChanges fcs = new FieldChanges();
		// The unit id is written under both the event and the alarm field ids.
		fcs.setFieldChange(new FieldChange(ArgoField.ECEVENT_UNIT_ID_NAME, inUnit.getUnitId()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UNIT_ID, inUnit.getUnitId()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_POSITION, inPosition.getPosName()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_USER_NAME, ContextHelper.getThreadUserId()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_DESCRIPTION, inMessage));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_POS_LOC_ID, inPosition.getPosLocId()));
		String relatedEntityStr = "";
		Yard unitActiveYard = null;
		// Without a related entity, the unit's active UFV takes its place. It then goes through
		// the UFV branch below and is passed to recordEvent as the related entity. If the unit has
		// no active UFV, nothing is looked up and no yard error is logged.
		if (inRelatedEntity == null) {
			inRelatedEntity = inUnit.getUnitActiveUfvNowActive();
		} else if (!"UnitFacilityVisit".equals(inRelatedEntity.getEntityName())) {
			// The related entity is not a UFV, so record the unit's active UFV gkey and its yard.
			UnitFacilityVisit unitUfv = inUnit.getUnitActiveUfvNowActive();
			if (unitUfv != null) {
				fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UFV_GKEY, unitUfv.getPrimaryKey()));
				// This yard is only the last fallback in addFieldChangesForRelatedEntityAndYard,
				// after the thread yard and the related entity's yard.
				unitActiveYard = unitUfv.getUfvFacility().getActiveYard();
			}
		}

		// A null related entity leaves no entity fields and no yard, and no error is logged for
		// the missing yard.
		if (inRelatedEntity != null) {
			relatedEntityStr = ", related entity " + inRelatedEntity.toString();
			addFieldChangesForRelatedEntityAndYard(fcs, inRelatedEntity, unitActiveYard);
			if (!fcs.hasFieldChange(ArgoField.ECALARM_YARD)) {
				LOGGER.error("Could not determine yard while recording service event \"" +
						inMessage + "\", " + inEventType.toString() +
						" for Unit Exception on " + inUnit + relatedEntityStr);
			}
		}
		LogUtils.forceLogAtInfo(LOGGER, "Recording service event \"" +
				inMessage + "\", " + inEventType.toString() +
				" for Unit Exception on " + inUnit + relatedEntityStr);


		return (Event) getServicesManager().recordEvent(inEventType, null, null, null, null, inUnit, null,
				fcs, null, inRelatedEntity, null);
	}

	/**
	 * Add the field changes for the related entity.
	 * Determine the yard to add to field change.
	 * @param inFcs
	 * @param inRelatedEntity
	 * @param inUnitActiveYard
	 */
	private static void addFieldChangesForRelatedEntityAndYard(@NotNull FieldChanges inFcs, @NotNull Entity inRelatedEntity,
															   @Nullable Yard inUnitActiveYard) throws BizViolation {
		Yard relatedEntityYard = null;
		String relatedEntityName = inRelatedEntity.getEntityName();
		// Entity types are matched by entity name, not instanceof, so each cast relies on the name
		// belonging to that class. A name outside this list adds no entity fields and gives no
		// entity yard.
		if ("UnitFacilityVisit".equals(relatedEntityName)) {
			UnitFacilityVisit unitUfv = (UnitFacilityVisit) inRelatedEntity;
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UFV_GKEY, inRelatedEntity.getPrimaryKey()));
			relatedEntityYard = unitUfv.getUfvFacility().getActiveYard();
		} else if ("Che".equals(relatedEntityName)) {
			Che che = (Che) inRelatedEntity;
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_CHE, che.getPrimaryKey()));
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_CHE_ID, che.getCheShortName()));
			relatedEntityYard = che.getCheYard();
		} else if ("WorkInstruction".equals(relatedEntityName)) {
			WorkInstruction wi = (WorkInstruction) inRelatedEntity;
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_INSTRUCTION_GKEY, wi.getPrimaryKey()));
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_INSTRUCTION_PKEY, wi.getWiPkey()));
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_MOVE_KIND, wi.getWiMoveKind()));
			// This is set before setWqFieldChangesForException so that the WI's own carrier id
			// takes priority over the one derived from the work queue.
			if (wi.getWiCarrierLocId() != null) {
				inFcs.setFieldChange(ArgoField.ECALARM_CARRIER_VISIT_ID, wi.getWiCarrierLocId());
			}
			WorkQueue workQueue = wi.getWiWorkQueue();
			setWqFieldChangesForException(workQueue, inFcs);
			// The yard comes from the WI's UYV. A WI without one gives no entity yard, so the
			// fallback order below applies.
			if (wi.getWiUyv() != null) {
				relatedEntityYard = wi.getWiUyv().getUyvYard();
			}
		} else if ("WorkQueue".equals(relatedEntityName)) {
			WorkQueue workQueue = (WorkQueue) inRelatedEntity;
			setWqFieldChangesForException(workQueue, inFcs);
			relatedEntityYard = workQueue.getWqYard();

		} else if ("PointOfWork".equals(relatedEntityName)) {
			PointOfWork pointOfWork = (PointOfWork) inRelatedEntity;
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_POINT_OF_WORK, inRelatedEntity.getPrimaryKey()));
			relatedEntityYard = pointOfWork.getPointofworkYard();
		} else if ("WorkAssignment".equals(relatedEntityName)) {
			WorkAssignment wa = (WorkAssignment) inRelatedEntity;
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_ASSIGNMENT_GKEY, wa.getPrimaryKey()));
			relatedEntityYard = wa.getWorkassignmentYard();
		}
		// The thread's yard key always wins. The related entity's yard is used only when the
		// thread has none, and the unit's active yard only when both are missing. For example,
		// with no thread yard, a WorkInstruction without a UYV and a unit active in yard Y, the
		// alarm gets Y.
		Serializable yardKey = ContextHelper.getThreadYardKey();
		if (yardKey == null && relatedEntityYard != null){
			yardKey = relatedEntityYard.getPrimaryKey();
		}
		if (yardKey == null && inUnitActiveYard != null){
			yardKey = inUnitActiveYard.getPrimaryKey();
		}
		// When no source yields a yard, ECALARM_YARD is left unset. Callers check for this
		// afterwards and log an error, but they still record the event.
		if (yardKey != null) {
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_YARD, yardKey));
		}
	}

	/**
	 * Records a service event on a TbdUnit, and returns the associated ECEVENT.
	 * @param inTbdu - Tbdu where alarm is detected. Cannot be null because an event will always apply to a Unit,
	 *                   even if it only applies to a yard, that yard could be the position of the unit.
	 * @param inRelatedEntity - The Entity from which the event is generated, like WI.
	 * @param inEventType - The type of event being recorded. Cannot be null.
	 * @param inPosition - The position the unit is at currently. Cannot be null. If it is not in a yard, the rules that depend
	 *                   on various yard settings like Mark Equipment Damaged Automatically will not work.
	 * @param inMessage - The message associated with the event which may be displayed on the Navis Gui. Cannot be null.
	 * @return The newly created ECEVENT. Could be null if inTbdu is null.
	 */
	public static Event recordServiceEventForTbduException(@NotNull TbdUnit inTbdu, @Nullable Entity inRelatedEntity,
														   @NotNull EventType inEventType,
														   @NotNull LocPosition inPosition, @NotNull String inMessage) throws BizViolation {
		// A null TbdUnit or event type records nothing and returns null after a warning.
		if (inTbdu == null) {
			LOGGER.warn("No TbdUnit specified. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}

		if (inEventType == null) {
			LOGGER.warn("No EventType specified. Cannot record ServiceEvent with message: " + inMessage + ". Related entity is: " + inRelatedEntity);
			return null;
		}
		Event event = null;
		FieldChanges fcs = new FieldChanges();
		// The TbdUnit's container equipment id fills the alarm's unit id field.
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_UNIT_ID, inTbdu.getContainerargoEquipmentId()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_POSITION, inPosition.getPosName()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_USER_NAME, ContextHelper.getThreadUserId()));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_DESCRIPTION, inMessage));
		fcs.setFieldChange(new FieldChange(ArgoField.ECALARM_POS_LOC_ID, inPosition.getPosLocId()));
		String relatedEntityStr = "";

		// Without a related entity there is no yard lookup, and no error is logged for the missing
		// yard.
		if (inRelatedEntity != null) {
			relatedEntityStr = ", related entity " + inRelatedEntity.toString();
			// A TbdUnit has no active UFV, so its yard can only come from the thread or the
			// related entity.
			addFieldChangesForRelatedEntityAndYard(fcs, inRelatedEntity, null);
			if (!fcs.hasFieldChange(ArgoField.ECALARM_YARD)) {
				LOGGER.error("Could not determine yard while recording service event \"" +
						inMessage + "\", " + inEventType.toString() +
						" for TbdUnit Exception on " + inTbdu + relatedEntityStr);
			}
		}
		LogUtils.forceLogAtInfo(LOGGER, "Recording service event \"" +
				inMessage + "\", " + inEventType.toString() +
				" for TbdUnit Exception on " + inTbdu + relatedEntityStr);

		return (Event) getServicesManager().recordEvent(inEventType, null, null, null, null, inTbdu, null,
				fcs, null, inRelatedEntity, null);
	}

	/**
	 * Create an EcAlarm for given event.
	 *
	 * @param inEvent
	 * @return
	 */
	@Nullable
	public static EventEcAlarm createEventEcAlarm(Event inEvent) {

		// Only acknowledgeable events that are not yet acknowledged get an alarm. Otherwise null
		// is returned and no active-alarm flags change.
		if (!inEvent.getEvntEventType().isAcknowledgeable()) {
			LOGGER.error("Cannot create EcAlarm for Event as the Event is not acknowledgeable : " + inEvent);
			return null;
		}
		if (inEvent.getEvntAcknowledged() != null) {
			LOGGER.error("No need to create EcAlarm for acknowledged Event: " + inEvent);
			return null;
		}

		EventEcAlarm eventEcAlarm;
		LogicalEntityEnum eventAppliedToClass = inEvent.getEvntAppliedToClass();
		// A unit event recorded without a UFV gkey gets the unit's active UFV attached here, so
		// that UFV's active-alarm flag is set too. A unit with no active UFV gets an alarm without
		// one.
		if (LogicalEntityEnum.UNIT == eventAppliedToClass && !ufvGkeyFieldChangePresent(inEvent)) {
			inEvent.getEventAppliedToGkey();
			// The event's applied-to gkey is loaded as a Unit, which relies on the UNIT class
			// check above.
			Unit unit = Unit.hydrate(inEvent.getEventAppliedToGkey());
			UnitFacilityVisit unitUfv = unit.getUnitActiveUfvNowActive();
			if (unitUfv != null) {
				eventEcAlarm = EventEcAlarm.createEventEcAlarm(inEvent, unitUfv.getUfvGkey());
			}
			else{
				eventEcAlarm = EventEcAlarm.createEventEcAlarm(inEvent);
			}
		}
		else{
			eventEcAlarm = EventEcAlarm.createEventEcAlarm(inEvent);
		}
		// Every entity linked to the new alarm is flagged as having an active alarm.
		if(eventEcAlarm != null ) {
			LOGGER.debug("UpdateActiveAlarmStatusForEntities for newly created EventEcAlarm :  id: " + eventEcAlarm.getEcalarmCheId());
			updateActiveAlarmStatusForEntities(eventEcAlarm, true);
		}
		return eventEcAlarm;
	}

	/**
	 * Returns true only when an EventFieldChange for the UFV gkey field has a non-null new value.
	 * A null set, or entries of other types, give false.
	 */
	private static boolean ufvGkeyFieldChangePresent(Event inEvent) {
		Set changes = inEvent.getFieldChanges();
		if (changes == null){
			return false;
		}
		for (Object change : changes) {
			if (!(change instanceof EventFieldChange)) {
				continue;
			}
			String changedMetafieldId = ((EventFieldChange) change).getMetafieldId();
			String changedValue = ((EventFieldChange) change).getNewVal();
			if (changedMetafieldId.equals(ArgoField.ECALARM_UFV_GKEY.getFieldId()) && changedValue != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Call this method when acknowledging an Event to resolve its EcAlarms.
	 * Throws BizFailure if the Event's acknowledged-by value is null/empty.
	 *
	 * @param inEvent
	 */
	public static void resolveEventEcAlarm(@NotNull Event inEvent) {
		String acknowledgedBy = inEvent.getEvntAcknowledgedBy();
		LOGGER.debug("Resolving EcAlarm for the Acknowledged " + inEvent);
		// StringUtils.isEmpty treats both null and "" as not acknowledged.
		if (StringUtils.isEmpty(acknowledgedBy)) {
			throw BizFailure.createProgrammingFailure("Call to resolve EventEcAlarms cannot be made if the Event has not been acknowledged yet");
		}
		// Every alarm in the set is resolved, with the acknowledging user and time copied from the
		// event.
		Set<EventEcAlarm> eventEcAlarmSet = inEvent.getEvntEventEcAlarmSet();
		for (EventEcAlarm eventEcAlarm : eventEcAlarmSet) {
			// The status is set to RESOLVED before the flags are updated. That way the per-entity
			// count of ACTIVE alarms no longer includes this one when the entity's own alarm list
			// holds it.
			eventEcAlarm.setEcalarmStatus(EcAlarmStatusEnum.RESOLVED);
			eventEcAlarm.setEcalarmResolvedBy(acknowledgedBy);
			eventEcAlarm.setEcalarmResolutionTime(inEvent.getEvntAcknowledged());
			updateActiveAlarmStatusForEntities(eventEcAlarm, false);
			LOGGER.debug("Resolved EventEcAlarm - " + eventEcAlarm + " id: " + eventEcAlarm.getEcalarmCheId());
		}
	}

	/**
	 * Each linked entity (WI, UFV, work assignment, che, point of work) is updated on its own. One
	 * alarm may change several flags, and none when it links to nothing.
	 */
	private static void updateActiveAlarmStatusForEntities(EventEcAlarm inEventEcAlarm, boolean inActive) {
		LOGGER.debug("Updating EcAlarm status for the - " + inEventEcAlarm + " id: " + inEventEcAlarm.getEcalarmCheId());
		Serializable wiGKey = inEventEcAlarm.getEcalarmWorkInstructionGkey();
		if (wiGKey != null) {
			LogUtils.forceLogAtDebug(LOGGER, String.format("Updating Ec alarm for Work instruction with GKey:%s to %s ", wiGKey, inActive));
			updateEcAlarmForWorkInstruction(wiGKey, inActive);
		}
		Serializable ufvGKey = inEventEcAlarm.getEcalarmUfvGkey();
		if (ufvGKey != null) {
			LogUtils.forceLogAtDebug(LOGGER, String.format("Updating Ec alarm for UFV with GKey:%s to %s ", ufvGKey, inActive));
			updateEcAlarmForUfv(ufvGKey, inActive);
		}
		Serializable workAssignmentGKey = inEventEcAlarm.getEcalarmWorkAssignmentGkey();
		if (workAssignmentGKey != null) {
			LogUtils.forceLogAtDebug(LOGGER, String.format("Updating Ec alarm for work assignment with GKey:%s to %s ", workAssignmentGKey, inActive));
			updateEcAlarmForWorkAssignment(workAssignmentGKey, inActive);
		}
		Che ecAlarmChe = inEventEcAlarm.getEcalarmChe();
		if (ecAlarmChe != null) {
			LogUtils.forceLogAtDebug(LOGGER, String.format("Updating Ec alarm for Che with GKey :%s to %s ", ecAlarmChe.getCheGkey(), inActive));
			updateEcAlarmForChe(ecAlarmChe, inActive);
		}
		PointOfWork ecAlarmPow = inEventEcAlarm.getEcalarmPointOfWork();
		if (ecAlarmPow != null) {
			LogUtils.forceLogAtDebug(LOGGER, String.format("Updating Ec alarm for POW with GKey :%s to %s ", ecAlarmPow.getPointofworkGkey(), inActive));
			updateEcAlarmForPointOfWork(ecAlarmPow, inActive);
		}
	}

	private static void updateEcAlarmForWorkInstruction(@NotNull Serializable inWorkInstructionGKey, boolean inActive) {
		WorkInstruction wi = WorkInstruction.hydrate(inWorkInstructionGKey);
		// Nothing changes when the flag already equals inActive. A null flag always counts as
		// different. A flag is set true at once, but set false only when no ACTIVE alarms remain.
		// For example, resolving one of two active alarms leaves a count of 1, so the flag stays
		// true.
		if (wi != null && (wi.getWiHasActiveAlarm() == null || wi.getWiHasActiveAlarm() != inActive)) {
			if (inActive) {
				wi.updateHasActiveAlarm(true);
				LogUtils.forceLogAtDebug(LOGGER, String.format("Updated Active Alarm status for WI with g-key %s to true", inWorkInstructionGKey));
			} else {
				List<EventEcAlarm> wiAlarms = wi.getWiAlarms();
				final long activeAlarmCount = findActiveAlarmCount(wiAlarms);
				LogUtils.forceLogAtDebug(LOGGER, String.format("Found total of %s active alarms for work instruction with GKey: %s", activeAlarmCount, inWorkInstructionGKey));
				if (activeAlarmCount == 0) {
					wi.updateHasActiveAlarm(false);
				}
			}
		}
	}

	private static void updateEcAlarmForUfv(@NotNull Serializable inUfvGKey, boolean inActive) {
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGKey);
		// The rule is the same as for work instructions: skip when unchanged, set true at once,
		// and clear only at zero active alarms.
		if (ufv != null && (ufv.getUfvHasActiveAlarm() == null || ufv.getUfvHasActiveAlarm() != inActive)) {
			if (inActive) {
				ufv.updateHasActiveAlarm(true);
				LogUtils.forceLogAtDebug(LOGGER, String.format("updated Active Alarm status for UFV with g-key %s to true", inUfvGKey));
			} else {
				List<EventEcAlarm> ufvAlarms = ufv.getUfvAlarms();
				final long activeAlarmCount = findActiveAlarmCount(ufvAlarms);
				LogUtils.forceLogAtDebug(LOGGER, String.format("Found total of %s active alarms for UFV with GKey: %s", activeAlarmCount, inUfvGKey));
				if (findActiveAlarmCount(ufvAlarms) == 0) {
					ufv.updateHasActiveAlarm(false);
				}
			}
		}
	}

	private static void updateEcAlarmForWorkAssignment(@NotNull Serializable inWorkAssignmentGKey, boolean inActive) {
		WorkAssignment wa = WorkAssignment.hydrate(inWorkAssignmentGKey);
		// The rule is the same as for work instructions: skip when unchanged, set true at once,
		// and clear only at zero active alarms.
		if (wa != null && (wa.getWorkassignmentHasActiveAlarm() == null || wa.getWorkassignmentHasActiveAlarm() != inActive)) {
			if (inActive) {
				wa.updateHasActiveAlarm(true);
				LogUtils.forceLogAtDebug(LOGGER, String.format("updated Active Alarm status for work assignment with g-key %s to true", inWorkAssignmentGKey));
			} else {
				List<EventEcAlarm> waAlarms = wa.getWorkAssignmentAlarms();
				final long activeAlarmCount = findActiveAlarmCount(waAlarms);
				LogUtils.forceLogAtDebug(LOGGER, String.format("Found total of %s active alarms for UFV with GKey: %s", activeAlarmCount, inWorkAssignmentGKey));
				if (findActiveAlarmCount(waAlarms) == 0) {
					wa.updateHasActiveAlarm(false);
				}
			}
		}
	}

	private static void updateEcAlarmForChe(@NotNull Che inChe, boolean inActive) {
		// The che is already loaded from the alarm, so there is no hydrate or null check. The flag
		// rules match the work instruction case.
		if (inChe.getCheHasActiveAlarm() == null || inChe.getCheHasActiveAlarm() != inActive) {
			if (inActive) {
				inChe.updateHasActiveAlarm(true);
				LogUtils.forceLogAtDebug(LOGGER, String.format("updated Active Alarm status for Che with g-key %s to true", inChe.getCheGkey()));
			} else {
				List<EventEcAlarm> cheAlarms = inChe.getCheAlarms();
				final long activeAlarmCount = findActiveAlarmCount(cheAlarms);
				LogUtils.forceLogAtDebug(LOGGER, String.format("Found total of %s active alarms for Che with GKey: %s", activeAlarmCount, inChe.getCheGkey()));
				if (activeAlarmCount == 0) {
					inChe.updateHasActiveAlarm(false);
				}
			}
		}
	}

	private static void updateEcAlarmForPointOfWork(@NotNull PointOfWork inPointOfWork, boolean inActive) {
		// The flag rules match the work instruction case: skip when unchanged, set true at once,
		// and clear only at zero active alarms.
		if (inPointOfWork.getPointofworkHasActiveAlarm() == null || inPointOfWork.getPointofworkHasActiveAlarm() != inActive) {
			if (inActive) {
				inPointOfWork.updateHasActiveAlarm(true);
				LogUtils.forceLogAtDebug(LOGGER, String.format("updated Active Alarm status for Point of work with g-key %s to true", inPointOfWork.getPointofworkGkey()));
			} else {
				List<EventEcAlarm> powAlarms = inPointOfWork.getPointofworkAlarms();
				final long activeAlarmCount = findActiveAlarmCount(powAlarms);
				LogUtils.forceLogAtDebug(LOGGER, String.format("Found total of %s active alarms for Che with GKey: %s", activeAlarmCount, inPointOfWork.getPointofworkGkey()));
				if (findActiveAlarmCount(powAlarms) == 0) {
					inPointOfWork.updateHasActiveAlarm(false);
				}
			}
		}
	}

	/**
	 * Only alarms in ACTIVE status are counted. Every other status counts as inactive.
	 */
	private static long findActiveAlarmCount(List<EventEcAlarm> inAlarms) {
		return inAlarms.stream()
				.filter(alarm -> alarm.getEcalarmStatus() == EcAlarmStatusEnum.ACTIVE)
				.count();
	}


	private static void setWqFieldChangesForException(WorkQueue inWorkQueue, FieldChanges inFcs) {
		// A null work queue adds no fields at all.
		if (inWorkQueue != null) {
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_QUEUE_GKEY, inWorkQueue.getPrimaryKey()));
			inFcs.setFieldChange(new FieldChange(ArgoField.ECALARM_WORK_QUEUE_NAME, inWorkQueue.getWqName()));
			// The work queue supplies a carrier visit id only when none has been set yet, or the
			// one set is null. It does so only for vessel, train or truck positions, so other
			// position types never fill it in.
			if (!inFcs.hasFieldChange(ArgoField.ECALARM_CARRIER_VISIT_ID) || inFcs.getFieldChange(ArgoField.ECALARM_CARRIER_VISIT_ID).getNewValue() == null) {
				LocTypeEnum wqPosLocType = inWorkQueue.getWqPosLocType();
				if (LocTypeEnum.VESSEL == wqPosLocType || LocTypeEnum.TRAIN == wqPosLocType || LocTypeEnum.TRUCK == wqPosLocType) {
					inFcs.setFieldChange(ArgoField.ECALARM_CARRIER_VISIT_ID, inWorkQueue.getWqPosLocId());
				}
			}
		}
	}

	/**
	 * Get the currently registered ServicesManager.
	 *
	 * @return - The ServicesManager implementation.
	 */
	@NotNull
	private static ServicesManager getServicesManager() {
		// The bean is looked up on every call instead of being held in a field.
		return (ServicesManager) Roastery.getBean("servicesManager");
	}

	/**
	 * Get the currently registered ServicesFinder.
	 *
	 * @return - The ServicesFinder implementation.
	 */
	@NotNull
	public static IServicesFinder getServicesFinder() {
		// The bean is looked up on every call. This method is public so callers can run their own
		// event queries.
		return (IServicesFinder) Roastery.getBean("servicesFinder");
	}


	private static final Logger LOGGER = Logger.getLogger(InventoryServicesUtils.class);
}
