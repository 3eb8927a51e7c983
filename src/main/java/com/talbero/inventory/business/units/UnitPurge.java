/*
 * Deletes units together with their dependent records, and merges advised duplicates of a unit
 * into it before purging them. purgeUnit and purgeUnitAndQueuedCue both run
 * purgeUnitAndCueIfNeeded, which clears history, optionally property sources, one of two cue
 * queues, load/discharge list entries and unique move events, then unlinks the unit, flushes and
 * deletes it. mergeMeaselyUnits finds advised units with the same id, copies flags, orders and
 * visit data into the kept unit, flushes, then repoints appointments and purges each duplicate.
 * The services, vessel and finder collaborators are assigned only through setters, so they must be
 * set before the methods that use them run.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.ICuePurge;
import com.talbero.inventory.business.api.IUnitPurge;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UnitPurge implements IUnitPurge {

	/**
	 * Takes the Hibernate and cue-purge collaborators from the Roastery bean registry; the
	 * setter-injected collaborators are still unset after this.
	 */
	public UnitPurge() {
		this((HibernateApi)Roastery.getBean("hibernateApi"), (ICuePurge)Roastery.getBean("cuePurge"));
	}

	public UnitPurge(@NotNull HibernateApi inHibernateApi, @NotNull ICuePurge inCuePurge) {
		_hibernateApi = inHibernateApi;
		_cuePurge = inCuePurge;
	}

	/**
	 * Always purges property sources and, because the flag is true, the storage cue rather than
	 * the regular queued cue.
	 */
	public void purgeUnit(Unit inUnit) {
		purgeUnitAndCueIfNeeded(inUnit, true, true);
	}

	/**
	 * Deletes the unit together with its event and flag history, queued cue entries, load/discharge list
	 * entries and unique move events.
	 *
	 * @param inUnit                    unit to delete
	 * @param inIsToPurgeStorageUnitCue true to purge the storage cue, false to purge the regular queued cue
	 * @param inDeletePropertySource    true to also purge the unit's property sources
	 * @return the gkey of the deleted unit
	 */
	private Serializable purgeUnitAndCueIfNeeded(Unit inUnit, boolean inIsToPurgeStorageUnitCue, boolean inDeletePropertySource) {
		// Logged at warn level so every deletion is recorded with the acting thread user.
		LOGGER.warn("purgeUnit: " + inUnit + " deleted by user " + ContextHelper.getThreadUserId());

		_servicesManager.purgeEventAndFlagHistory(inUnit);

		if(inDeletePropertySource) {
			PropertySource.purgePropertySources(inUnit);
		}

		if (inIsToPurgeStorageUnitCue) {
			_cuePurge.purgeStorageCueQueued(inUnit);
		}  else {
			_cuePurge.purgeCueQueued(inUnit);
		}

		// Both helpers walk the unit's facility visits, so they run while the unit and its visits
		// still exist.
		purgeLineLoadListAndDischListByUnit(inUnit);
		purgeMoveEventUniqueByUnit(inUnit);

		// unlink links between related units
		Collection<Unit> relatedUnits = inUnit.getRelatedUnits();
		// Related units only lose their node links; they stay in the database.
		for (Unit relatedUnit : relatedUnits) {
			relatedUnit.getUnitNode().unlink();
		}
		// but we don't want to purge the related units

		// Remove the Unit from the linked list
		inUnit.getUnitNode().unlink();

       // Pending updates, including the unlinks, are flushed before the delete. A flush failure is
       // logged and rethrown, so the delete is not attempted.
       try {
            HibernateApi.getInstance().flush();
        }
        catch (RuntimeException bv) {
            LOGGER.error("Error while deleting unit: " + inUnit, bv);
            throw bv;
        }
		// Uses the static HibernateApi instance, not the injected _hibernateApi.
		HibernateApi.getInstance().delete(inUnit);

		// The gkey is read from the object after delete, returning the identifier it held.
		return inUnit.getUnitGkey();
	}

	/**
	 * Purges the regular queued cue; the caller decides whether property sources go too.
	 */
	public Serializable purgeUnitAndQueuedCue(Unit inUnit, boolean inHasPropertySourceExtension) {
		return purgeUnitAndCueIfNeeded(inUnit, false, inHasPropertySourceExtension);
	}

	/**
	 * Matches units in the given complex with this id and no equipment; each match is purged, and
	 * no match does nothing.
	 */
	public void purgeBreakbulkUnit(String inUnitId, Complex inComplex) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inUnitId))
		        .addDqPredicate(PredicateFactory.isNull(UnitField.UNIT_EQUIPMENT));

		List unitList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Object unitObject : unitList) {
            Unit unit = (Unit) unitObject;
            purgeBreakbulkUnit(unit);
        }
	}

	/**
	 * Lighter than purgeUnitAndCueIfNeeded: no property sources, load lists, move events or node
	 * unlinking, and the delete goes through ArgoUtils.carefulDelete.
	 */
	public void purgeBreakbulkUnit(Unit inUnit) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("purgeBreakbulkUnit: deleting " + inUnit);
		}
		_servicesManager.purgeEventAndFlagHistory(inUnit);

		_cuePurge.purgeCueQueued(inUnit);
		// Remove the Unit from the database
		ArgoUtils.carefulDelete(inUnit);
	}

	/**
	 * Looks up the unit attached to the equipment in the thread's complex; with no attached unit
	 * nothing is cleared.
	 */
	public void clearDamages(Equipment inEquipment) {
		Unit unit = _unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), inEquipment);
		if (unit == null) {
			return;
		}
		unit.clearDamagesIfSettingAllows();
	}

	/**
	 * Merges advised (measely) units with the same id into the given unit and purges them.
	 *
	 * @param inUnit the unit into which the measely units are merged
	 */
	public void mergeMeaselyUnits(Unit inUnit) {
		mergeMeaselyUnits(inUnit, null);
	}

	/**
	 * Merges advised (measely) units with the same id into the given unit and purges them.
	 *
	 * @param inUnit            the unit into which the measely units are merged
	 * @param inUpdatedCategory the updated category of the unit; when null only flags, delivery order and
	 *                          verified-for-load are taken over
	 */
	public void mergeMeaselyUnits(Unit inUnit, UnitCategoryEnum inUpdatedCategory) {
		UserContext uc = ContextHelper.getThreadUserContext();
		// A value of -1 turns merging off, 0 applies no age limit, and a positive value limits
		// matches to units created in that many past days.
		long daysToRetain = InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE.getValue(uc);
		if (daysToRetain == -1L) {                                                        // allow it to be turned off
			return;
		}
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")                           // this is the Measely Unit
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ADVISED))
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inUnit.getUnitId()));

		if (daysToRetain > 0L) {                                                        // only units created since the cutoff
			// For example, 3 days gives a cutoff 259,200,000 ms before now.
			Date cutoff = getCutoffDate(uc, System.currentTimeMillis(), InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE);
			dq.addDqPredicate(PredicateFactory.ge(UnitField.UNIT_CREATE_TIME, cutoff));
		}

		// A transship target merges advised units of any category; any other target only merges
		// advised units of its own category.
		if (!UnitCategoryEnum.TRANSSHIP.equals(inUnit.getUnitCategory())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_CATEGORY, inUnit.getUnitCategory()));
		}

		List measelyUnits = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// Drops the target itself, which would otherwise be merged into and purged along with the
		// duplicates.
		if (measelyUnits.contains(inUnit)) {                                            // Just in case
			measelyUnits.remove(inUnit);
		}

		ServicesManager srvcMgr = (ServicesManager)Roastery.getBean("servicesManager");
		UnitFacilityVisit ufv = inUnit.getUnitActiveUfv();
		UnitFacilityVisit measelyUfv = null;

		for (Object measelyObject : measelyUnits) {
			Unit measely = (Unit) measelyObject;
			// Only the duplicate's live visit at the thread facility is used; without one the
			// visit fields below are skipped.
			measelyUfv = measely != null ? measely.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()) : null;
			if (measely != null) {
				LOGGER.warn("mergeMeaselyUnits: Moving flags from Measely Unit: " + measely + ", created: " + measely.getUnitCreateTime());
			}
			// Flags move for every duplicate, before any category or visit checks.
			srvcMgr.redirectFlags(measely, inUnit, false);
			// The delivery order moves only when both units are imports; with several duplicates
			// the last one that has an order wins.
			if (measely != null &&
			        UnitCategoryEnum.IMPORT.equals(inUnit.getUnitCategory()) &&
			        UnitCategoryEnum.IMPORT.equals(measely.getUnitCategory()) &&
			        measely.getUnitImportDeliveryOrder() != null) {
				inUnit.setUnitImportDeliveryOrder(measely.getUnitImportDeliveryOrder());
				LOGGER.warn("mergeMeaselyUnits: Moving Import Delivery Order from Measely Unit: " + measely.getUnitId());
			}

			if (ufv != null && measelyUfv != null) {
				if (inUpdatedCategory != null) {
					// Inbound carrier and positions are taken only while the kept visit is still
					// before S30_ECIN.
					if (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S30_ECIN)) {
						ufv.setUfvActualIbCv(measelyUfv.getUfvActualIbCv());
						ufv.setUfvLastKnownPosition(measelyUfv.getUfvLastKnownPosition());
						ufv.setUfvArrivePosition(measelyUfv.getUfvArrivePosition());
					}
					if (UnitCategoryEnum.EXPORT.equals(inUpdatedCategory)) {
						inUnit.setUnitDeclaredIbCv(measely.getUnitDeclaredIbCv());
						if (inUnit.getUnitRouting() != null && measely.getUnitRouting() != null) {
							inUnit.getUnitRouting().setRtgPOL(measely.getUnitRouting().getRtgPOL());
						}
						// The booking moves only when both units share a line operator and the
						// kept unit has no departure order item yet.
						EqBaseOrderItem measelyUnitDepartureOrderItem = measely.getUnitDepartureOrderItem();
						if(   inUnit.getUnitLineOperator() !=null
						   && inUnit.getUnitLineOperator().equals(measely.getUnitLineOperator())) {
							if( inUnit.getUnitDepartureOrderItem() == null && measelyUnitDepartureOrderItem != null ) {
								// The duplicate's order counts are decremented first so they are
								// not counted twice once the kept unit is assigned.
								measelyUnitDepartureOrderItem.getEqboiOrder().decrementTallyRcv(measely);
								measelyUnitDepartureOrderItem.getEqboiOrder().decrementUECount();
								try {
									inUnit.assignToOrder(measelyUnitDepartureOrderItem, inUnit.getPrimaryEq());
									inUnit.updateVerifiedGrossMassWtKg( measely.getUnitGoodsAndCtrWtKgVerfiedGross() );
								} catch (BizViolation inBizViolation) {
									LOGGER.warn("merging booking from Advised Export unit failed" + inBizViolation);
								}
								if (inUnit.getUnitRouting() != null && measely.getUnitRouting() != null) {
									inUnit.getUnitRouting().setRtgPOD1(measely.getUnitRouting().getRtgPOD1());
									ufv.updateObCv(measely.getUnitRouting().getRtgDeclaredCv());
								}

								updateHazards(inUnit, measely);
								updateUnitFlexFields(inUnit, measely);
							}
						}
					}
				}
				// Verified-for-load is taken over unless the kept visit is already TRUE; this also
				// runs when no updated category is given.
				if (!Boolean.TRUE.equals(ufv.getUfvVerifiedForLoad()) && measelyUfv.getUfvVerifiedForLoad() != null) {
					ufv.setUfvVerifiedForLoad(measelyUfv.getUfvVerifiedForLoad());
				}
			}
		}
		// Flushes the kept unit's merged changes before any duplicate is deleted.
		_hibernateApi.flush();

		ArgoRoadManager roadMgr = (ArgoRoadManager)Roastery.getBean("argoRoadManager");
		for (Object measelyUnit : measelyUnits) {
			Unit measely = (Unit) measelyUnit;
			// Appointments are repointed to the kept unit before the duplicate is deleted.
			roadMgr.updateMergedUnitAppt(measely.getUnitGkey(), inUnit.getUnitGkey());
			try {
				purgeUnit(measely);
			} catch (Exception e) {
				LOGGER.warn("mergeMeaselyUnits: attempt to purge measely Unit failed with: " + e);
			}
		}

		// The merge event is recorded when duplicates were found, even if purging some of them
		// failed.
		if (!measelyUnits.isEmpty()) {
			inUnit.recordUnitEvent(EventEnum.UNIT_MERGE, null, null);
		}
	}


	/**
	 * Copies the flex string fields from the measely unit.
	 *
	 * @param inUnit
	 * @param inMeaselyUnit
	 */
	private void updateUnitFlexFields(Unit inUnit, Unit inMeaselyUnit) {

		if (inUnit == null || inMeaselyUnit == null) {
			return;
		}

		// All fifteen fields are overwritten, so a null on the duplicate clears the kept unit's
		// value.
		inUnit.setUnitFlexString01(inMeaselyUnit.getUnitFlexString01());
		inUnit.setUnitFlexString02(inMeaselyUnit.getUnitFlexString02());
		inUnit.setUnitFlexString03(inMeaselyUnit.getUnitFlexString03());
		inUnit.setUnitFlexString04(inMeaselyUnit.getUnitFlexString04());
		inUnit.setUnitFlexString05(inMeaselyUnit.getUnitFlexString05());
		inUnit.setUnitFlexString06(inMeaselyUnit.getUnitFlexString06());
		inUnit.setUnitFlexString07(inMeaselyUnit.getUnitFlexString07());
		inUnit.setUnitFlexString08(inMeaselyUnit.getUnitFlexString08());
		inUnit.setUnitFlexString09(inMeaselyUnit.getUnitFlexString09());
		inUnit.setUnitFlexString10(inMeaselyUnit.getUnitFlexString10());
		inUnit.setUnitFlexString11(inMeaselyUnit.getUnitFlexString11());
		inUnit.setUnitFlexString12(inMeaselyUnit.getUnitFlexString12());
		inUnit.setUnitFlexString13(inMeaselyUnit.getUnitFlexString13());
		inUnit.setUnitFlexString14(inMeaselyUnit.getUnitFlexString14());
		inUnit.setUnitFlexString15(inMeaselyUnit.getUnitFlexString15());
	}

	/**
	 * Attach all hazards from the measely unit
	 *
	 * @param inUnit
	 * @param inMeaselyUnit
	 */
	private void updateHazards(Unit inUnit, Unit inMeaselyUnit) {
		if (inUnit == null || inMeaselyUnit == null) {
			return;
		}

		// Hazards come from the duplicate's goods, as returned by ensureGoods.
		GoodsBase goodsBase = inMeaselyUnit.ensureGoods();

		if (goodsBase != null) {
			Hazards newHazards = goodsBase.getGdsHazards();
			if (newHazards != null) {
				// Attaches the result of cloneHazards rather than the duplicate's own Hazards
				// object.
				inUnit.attachHazards(newHazards.cloneHazards());
			}
		}
	}

	/**
	 * Reads the configured day count again and subtracts that many 86,400,000 ms days from the
	 * given time; for example, 2 days before 1,000,000,000 ms gives 827,200,000 ms, and 0 returns
	 * the given time.
	 */
	public Date getCutoffDate(UserContext inUc, long inTimeNowMillis, LongConfig inConfigAttr) {
		long daysToRetain = inConfigAttr.getValue(inUc);
		return new Date(inTimeNowMillis - (24L * 60L * 60L * 1000L) * daysToRetain);
	}

	/**
	 * Required before clearDamages.
	 */
	public void setUnitFinder(UnitFinder inUnitFinder) {
		_unitFinder = inUnitFinder;
	}


	/**
	 * Required before any purge, since every purge path clears event and flag history through it.
	 */
	public void setServicesManager(ServicesManager inServicesManager) {
		_servicesManager = inServicesManager;
	}

	private static final Logger LOGGER = Logger.getLogger(UnitPurge.class);

    /**
     * Injected through the constructor; _hibernateApi is used only for the flush in
     * mergeMeaselyUnits.
     */
    protected ICuePurge _cuePurge;
    protected HibernateApi _hibernateApi;
    private UnitFinder _unitFinder;
    private ServicesManager _servicesManager;
    /**
     * Used only to delete load and discharge list entries.
     */
    private ArgoVesselManager _vesselManager;

	/**
	 * Runs one delete query per facility visit, keyed by the visit gkey; a null or empty visit set
	 * deletes nothing.
	 */
	private void purgeMoveEventUniqueByUnit(Unit inUnit) {
		Set<UnitFacilityVisit> ufvSet = inUnit.getUnitUfvSet();
		if (ufvSet == null || ufvSet.isEmpty()) {
			return;
		}

		for (UnitFacilityVisit inUfv : ufvSet) {
			DomainQuery deleteMveuIdsdqQuery = QueryUtils.createDomainQuery("MoveEventUnique")
					.addDqPredicate(PredicateFactory.eq(MovesCompoundField.MVEU_ID_UFV, inUfv.getUfvGkey()));

			HibernateApi.getInstance().deleteByDomainQuery(deleteMveuIdsdqQuery);
		}

	}

	/**
	 * For each visit, entries are matched by the visit's primary equipment id and its actual
	 * inbound and outbound carrier visits.
	 */
	private void purgeLineLoadListAndDischListByUnit(Unit inUnit) {
		Set<UnitFacilityVisit> ufvSet = inUnit.getUnitUfvSet();
		if (ufvSet == null || ufvSet.isEmpty()) {
			return;
		}
		for (UnitFacilityVisit inUfv : ufvSet) {
			 _vesselManager.deleteLoadDischargeListByUnitIdAndCv(inUfv.getPrimaryEqId(), inUfv.getUfvActualIbCv(), inUfv.getUfvActualObCv());
		}
	}

	/**
	 * Required before purgeUnit or purgeUnitAndQueuedCue when the unit has facility visits.
	 */
	public void setVesselManager(ArgoVesselManager inVesselManager) {
		_vesselManager = inVesselManager;
	}
}
