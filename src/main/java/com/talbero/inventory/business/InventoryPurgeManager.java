/*
 * Builds the inventory purge queries, each pairing a DomainQuery with a description key and the
 * retention settings that drive it, and keyed by a name constant. getPurgeQueries reads the
 * archive purge basis setting once, then calls one builder per purge kind and puts each result
 * into an insertion-ordered map. Most builders get a cutoff date from getCutoffDate, using a
 * retention setting, the user context and the supplied current time, and then keep only rows older
 * than that cutoff. The unit purges share helpers for the advised/departed, retired and
 * through-unit cases. Each of those helpers adds a billing guard that keeps units with open
 * storage or reefer charges whenever a billing URL is configured.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoExtractArchiveField;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.ServicesArchiveField;
import com.talbero.services.ServicesField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Supplies the inventory purge query set by overriding getPurgeQueries from AbstractPurgeManager.
 * It has no instance fields, so every call builds fresh query objects from the given context and
 * time, and separate calls share no state.
 */
public class InventoryPurgeManager extends AbstractPurgeManager {

	/**
	 * Keys of the map returned by getPurgeQueries; each string names one purge query. The keys
	 * must stay distinct, because a repeated key would make a later put replace the query stored
	 * under it before.
	 */
	public static final String INVENTORY_PURGE_UNIT_IMPORT_DEPARTED_ADVISED = "InventoryPurgeUnitImportDepartedAdvised";
	public static final String INVENTORY_PURGE_UNIT_EXPORT_DEPARTED_ADVISED = "InventoryPurgeUnitExportDepartedAdvised";
	public static final String INVENTORY_PURGE_UNIT_DOMESTIC_DEPARTED_ADVISED = "InventoryPurgeUnitDomesticDepartedAdvised";
	public static final String INVENTORY_PURGE_UNIT_STORAGE_DEPARTED_ADVISED = "InventoryPurgeUnitStorageDepartedAdvised";
	public static final String INVENTORY_PURGE_UNIT_THROUGH_DEPARTED_ADVISED = "InventoryPurgeUnitThroughDepartedAdvised";
	public static final String INVENTORY_PURGE_UNIT_TRANSSHIP_DEPARTED_ADVISED = "InventoryPurgeUnitTransshipDepartedAdvised";
	public static final String INVENTORY_PURGE_UNIT_IMPORT_RETIRED = "InventoryPurgeUnitImportRetired";
	public static final String INVENTORY_PURGE_UNIT_EXPORT_RETIRED = "InventoryPurgeUnitExportRetired";
	public static final String INVENTORY_PURGE_UNIT_DOMESTIC_RETIRED = "InventoryPurgeUnitDomesticRetired";
	public static final String INVENTORY_PURGE_UNIT_STORAGE_RETIRED = "InventoryPurgeUnitStorageRetired";
	public static final String INVENTORY_PURGE_UNIT_THROUGH_RETIRED = "InventoryPurgeUnitThroughRetired";
	public static final String INVENTORY_PURGE_UNIT_TRANSSHIP_RETIRED = "InventoryPurgeUnitTransshipRetired";
	/**
	 * Key for export units that never arrived; createInventoryPurgeQueryUnitExportNoShow builds
	 * its query.
	 */
	public static final String INVENTORY_PURGE_UNIT_EXPORT_NOSHOW = "InventoryPurgeUnitExportNoShow";
	public static final String INVENTORY_PURGE_CHARGEABLE_UNIT_EVENT = "InventoryPurgeChargeableUnitEvent";
	public static final String INVENTORY_PURGE_GUARANTEE = "InventoryPurgeGuarantee";
    public static final String INVENTORY_PURGE_CHARGEABLE_UNIT_EVENT_MARKED_PURGE = "InventoryPurgeChargeableUnitEventMarkedPurge";
    public static final String INVENTORY_PURGE_ARCHIVE_UNIT = "InventoryPurgeArchiveUnit";
	public static final String INVENTORY_PURGE_ARCHIVE_IDO_NO_UNIT = "InventoryPurgeArchiveIDONoUnit";
	public static final String INVENTORY_PURGE_ARCHIVE_HOLDS_PERMISSIONS = "InventoryPurgeArchiveHoldsPermissions";
	public static final String INVENTORY_PURGE_ARCHIVE_EVENT = "InventoryPurgeArchiveEvent";
	public static final String INVENTORY_PURGE_IMPORT_DELIVERY_ORDER = "InventoryPurgeImportDeliveryOrder";
	public static final String INVENTORY_PURGE_ARCHIVE_IDO = "InventoryPurgeArchiveIDO";
	public static final String INVENTORY_PURGE_DECKING_HISTORY = "InventoryPurgeDeckingHistory";
    public static final String INVENTORY_PURGE_UNIT_BOMBCART_EVENT = "InventoryPurgeUnitBombcartEvent";
    public static final String INVENTORY_PURGE_UFV_ALLOCATION_GROUP = "InventoryPurgeUnitFacilityVisitAllocationGroup";
	public static final String INVENTORY_PURGE_ARCHIVE_CHARGEABLE_UNIT_EVENT = "InventoryPurgeArchiveChargeableUnitEvent";
	public static final String INVENTORY_PURGE_ARCHIVE_TBD_UNIT = "InventoryPurgeArchiveTBDUnit";
	/**
	 * These two restow keys map to the through-unit helpers called with the restow flag set to
	 * TRUE. Their non-restow counterparts call the same helpers with FALSE, so each through unit
	 * falls under only one of each pair.
	 */
	public static final String INVENTORY_PURGE_UNIT_THROUGH_RESTOW_DEPARTED_ADVISED = "InventoryPurgeUnitThroughRestowDepartedAdvised";
	public static final String INVENTORY_PURGE_UNIT_THROUGH_RESTOW_RETIRED = "InventoryPurgeUnitThroughRestowRetired";
	public static final String INVENTORY_PURGE_CARRIER_INVENTORY_AUDIT = "InventoryPurgeCarrierInventoryAudit";

	private static final String INVOICED = "INVOICED";
	/**
	 * Status and event-type values matched against chargeable unit events in
	 * validateCUEStatusBeforeUnitPurge. A unit with a STORAGE, LINE_STORAGE or REEFER event whose
	 * status is QUEUED, PARTIAL or DRAFT is held back from the unit purges.
	 */
	private static final String QUEUED = "QUEUED";
	private static final String PARTIAL = "PARTIAL";
	private static final String DRAFT = "DRAFT";
	private static final String STORAGE = "STORAGE";
	private static final String LINE_STORAGE = "LINE_STORAGE";
	private static final String REEFER = "REEFER";
	private static final String CANCELLED = "CANCELLED";
	/**
	 * Compared by equality against the event status in the marked-purge query. It is declared as
	 * Object but holds a plain string.
	 */
	private static final Object TO_PURGE = "TO_PURGE";
	private static final String CMPLXNOTREQD = "CMPLXNOTREQD";

	/**
	 * Builds the full purge query map for one run. Each builder runs in turn against the same inUc
	 * and inNowMillis, so every cutoff in the map is measured from one shared instant.
	 */
	@Override
	public Map<String, PurgeQuery> getPurgeQueries(UserContext inUc, long inNowMillis) {
		// Defaults to the archive-date basis. Only a setting equal to PURGE_CREATED_DATE switches
		// the three archive builders that take this flag over to their created-date fields.
		boolean createdDate = false;
		CodedConfig ac = ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE;
		if (ac.isSetTo("PURGE_CREATED_DATE", inUc)) {
			createdDate = true;
		}
		// A LinkedHashMap keeps insertion order, so a caller iterating the result sees the queries
		// in the order of the puts below.
		Map<String, PurgeQuery> purgeQueries = new LinkedHashMap<>();

	    // Live import delivery orders are put first; their archived copies are handled further
	    // down by the IDO archive queries.
	    purgeQueries.put(INVENTORY_PURGE_IMPORT_DELIVERY_ORDER, createInventoryPurgeQueryImportDeliveryOrder(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_IMPORT_DEPARTED_ADVISED, createInventoryPurgeQueryUnitImportDepartedAdvised(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_EXPORT_DEPARTED_ADVISED, createInventoryPurgeQueryUnitExportDepartedAdvised(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_DOMESTIC_DEPARTED_ADVISED, createInventoryPurgeQueryUnitDomesticDepartedAdvised(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_STORAGE_DEPARTED_ADVISED, createInventoryPurgeQueryUnitStorageDepartedAdvised(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_THROUGH_DEPARTED_ADVISED, createInventoryPurgeQueryUnitThroughDepartedAdvised(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_TRANSSHIP_DEPARTED_ADVISED, createInventoryPurgeQueryUnitTransshipDepartedAdvised(inUc, inNowMillis));
		// The retired queries differ from the advised/departed ones above: they look at the unit's
		// own retired state and last state change, not at its facility visits' times.
		purgeQueries.put(INVENTORY_PURGE_UNIT_IMPORT_RETIRED, createInventoryPurgeQueryUnitImportRetired(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_EXPORT_RETIRED, createInventoryPurgeQueryUnitExportRetired(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_DOMESTIC_RETIRED, createInventoryPurgeQueryUnitDomesticRetired(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_STORAGE_RETIRED, createInventoryPurgeQueryUnitStorageRetired(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_THROUGH_RETIRED, createInventoryPurgeQueryUnitThroughRetired(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_TRANSSHIP_RETIRED, createInventoryPurgeQueryUnitTransshipRetired(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_EXPORT_NOSHOW, createInventoryPurgeQueryUnitExportNoShow(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_CHARGEABLE_UNIT_EVENT, createInventoryPurgeQueryChargeableUnitEvent(inUc, inNowMillis));
        purgeQueries.put(INVENTORY_PURGE_CHARGEABLE_UNIT_EVENT_MARKED_PURGE, createInventoryPurgeQueryChargeableUnitEventMarkedPurge(inUc, inNowMillis));
        // The flag goes to the archive unit, archive IDO and archive chargeable unit event
        // builders only; every other builder ignores it.
        purgeQueries.put(INVENTORY_PURGE_ARCHIVE_UNIT, createInventoryPurgeQueryArchiveUnit(inUc, inNowMillis, createdDate));
        // This and the next two builders take no context, time or setting. Their queries depend
        // only on whether a matching archive unit exists, so they carry empty settings lists.
        purgeQueries.put(INVENTORY_PURGE_ARCHIVE_IDO_NO_UNIT, createInventoryPurgeQueryArchiveIDONoUnit());
		purgeQueries.put(INVENTORY_PURGE_ARCHIVE_HOLDS_PERMISSIONS, createInventoryPurgeQueryArchiveHoldsPermissions());
		purgeQueries.put(INVENTORY_PURGE_ARCHIVE_EVENT, createInventoryPurgeQueryArchiveEvent());
		purgeQueries.put(INVENTORY_PURGE_ARCHIVE_IDO, createInventoryPurgeQueryArchiveIDO(inUc, inNowMillis, createdDate));
		purgeQueries.put(INVENTORY_PURGE_DECKING_HISTORY, createInventoryPurgeQueryDeckingHistory(inUc, inNowMillis));
		// Despite its name this builder is declared in this class and targets Event rows applied
		// to units, not a services entity.
		purgeQueries.put(INVENTORY_PURGE_UNIT_BOMBCART_EVENT, createServicesPurgeQueryUnitBombcartEvent(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UFV_ALLOCATION_GROUP, createInventoryPurgeQueryAllocationGroups(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_ARCHIVE_CHARGEABLE_UNIT_EVENT, createPurgeQueryArchiveCue(inUc, inNowMillis, createdDate));
		// The TBD unit query has no cutoff; it selects every row flagged as pending delete.
		purgeQueries.put(INVENTORY_PURGE_ARCHIVE_TBD_UNIT, createPurgeTBDUnitQuery());
		purgeQueries.put(INVENTORY_PURGE_CARRIER_INVENTORY_AUDIT, createInventoryPurgeQueryCarrierInventoryAudit(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_THROUGH_RESTOW_DEPARTED_ADVISED, createInventoryPurgeQueryUnitRestowThroughDepartedAdvised(inUc, inNowMillis));
		purgeQueries.put(INVENTORY_PURGE_UNIT_THROUGH_RESTOW_RETIRED, createInventoryPurgeQueryUnitThroughRestowRetired(inUc, inNowMillis));
		return purgeQueries;
	}

	/**
	 * Purges carrier inventory audits whose primary carrier visit is canceled or closed and
	 * unchanged since the cutoff.
	 */
	private PurgeQuery createInventoryPurgeQueryCarrierInventoryAudit(UserContext inUc, long inNowMillis) {
		// Caps the inner list of distinct visit keys, so one built query considers at most 999
		// audited visits. For example, with 1500 distinct audited visits, only 999 of them reach
		// the visit filter, and audits of the rest are not selected by this query.
		int maxResult = 999;
		Date cutOff = getCutoffDate(inUc, inNowMillis, ArgoConfig.PURGE_CARRIER_INVENTORY_AUDIT_DAYS_TO_RETAIN);
		// Only these two phases qualify; a visit in any other phase keeps its audits however old
		// its last change is.
		List<CarrierVisitPhaseEnum> allowedVisitPhases = new ArrayList<>(Arrays.asList(CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.CLOSED));
		// Collects the distinct primary visit keys that have audits, so the visit query below
		// checks only visits that have something to purge.
		DomainQuery subDq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
				.addDqField(InventoryField.CIA_PRIMARY_CV_GKEY)
				.setDqFieldsDistinct(true)
				.setDqMaxResults(maxResult);
		// Selects the keys of visits that pass both the phase and the age test and that also
		// appear in the audit key list.
		DomainQuery subQuery = QueryUtils.createDomainQuery("CarrierVisit")
				.addDqPredicate(PredicateFactory.in(ArgoField.CV_VISIT_PHASE, allowedVisitPhases))
				.addDqPredicate(PredicateFactory.lt(ArgoField.CV_CHANGED, cutOff))
				.addDqPredicate(PredicateFactory.subQueryIn(subDq, ArgoField.CV_GKEY))
				.addDqField(ArgoField.CV_GKEY);

		// The outer query matches audit rows by primary visit key against the filtered visit keys.
		// Every audit of a qualifying visit is therefore selected, not just one row per visit.
		DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
				.addDqPredicate(PredicateFactory.subQueryIn(subQuery, InventoryField.CIA_PRIMARY_CV_GKEY));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_CARRIER_INVENTORY_AUDIT_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_CARRIER_INVENTORY_AUDIT, settings);
	}

	/**
	 * Purges allocation-group rows whose facility visit has departed and whose time out is before
	 * the cutoff.
	 */
	private PurgeQuery createInventoryPurgeQueryAllocationGroups(final UserContext inUc, long inNowMillis) {
		Date cutoff = getCutoffDate(inUc, inNowMillis, ArgoConfig.PURGE_UNIT_ALLOCATION_GROUP_TABLE_DAYS);

		// A correlated subquery: UFV_GKEY is compared with the outer row's UFVAG_UFV, so each
		// allocation group is tested against its own visit only.
		DomainQuery subQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
				.addDqPredicate(PredicateFactory.lt(InventoryField.UFV_TIME_OUT, cutoff))
				.addDqPredicate(PredicateFactory.eqProperty(InventoryField.UFV_GKEY, OuterQueryMetafieldId.valueOf(InventoryField.UFVAG_UFV)));

		// An allocation group whose visit is still active, or departed after the cutoff, makes the
		// subquery empty and is kept.
		DomainQuery dq = QueryUtils.createDomainQuery("UfvAllocationGroup")
				.addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));

		List<Config> settings = Stream.of(ArgoConfig.PURGE_UNIT_ALLOCATION_GROUP_TABLE_DAYS).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_ALLOCATION_GROUP_EVENT, settings);
	}

	/**
	 * Purges unit events recorded before the cutoff for active units mounted on chassis equipment
	 * whose type is a bomb cart or a cassette.
	 */
	private PurgeQuery createServicesPurgeQueryUnitBombcartEvent(UserContext inUc, long inNowInMilliSeconds) {
		Date dateCutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_UNIT_BOMBCART_EVENTS_CUTOFF_DAYS);

		// Chassis-class equipment where either type flag is true; the disjunction admits a type
		// with both flags set only once. The result is capped at 1000 rows.
		DomainQuery eqDq = QueryUtils.createDomainQuery("Equipment")
				.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_CLASS, EquipClassEnum.CHASSIS))
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.eq(UnitField.EQ_EQTYPE_IS_CHASSIS_BOMB_CART, Boolean.TRUE))
						.add(PredicateFactory.eq(UnitField.EQ_EQTYPE_IS_CHASSIS_CASSETTE, Boolean.TRUE)))
				.setDqMaxResults(1000);
		// Active units on that equipment, also capped at 1000. Both caps bound how many units one
		// built query can cover.
		DomainQuery unitDq = QueryUtils.createDomainQuery("Unit")
				.addDqField(InvField.UNIT_GKEY)
				.addDqPredicate(PredicateFactory.eq(InvField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactoryBase.subQueryIn(eqDq, InvField.UNIT_EQUIPMENT))
				.setDqMaxResults(1000);
		// The class test uses the key string of the UNIT entity, and EVNT_APPLIED_TO_PRIMARY_KEY
		// is matched against unit gkeys. Only events applied to units are therefore selected, even
		// if another entity shares a key value.
		DomainQuery dq = QueryUtils.createDomainQuery("Event")
				.addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT.getKey()))
				.addDqPredicate(PredicateFactoryBase.subQueryIn(unitDq, ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY))
				.addDqPredicate(PredicateFactory.lt(ServicesField.EVNT_APPLIED_DATE, dateCutoff));
		List<Config> settings = Stream.of(
				ArgoConfig.PURGE_UNIT_BOMBCART_EVENTS_CUTOFF_DAYS).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_BOMBCART_EVENT, settings);
	}

	/**
	 * Purges decking history rows with a timestamp strictly before the cutoff; this query has no
	 * other condition.
	 */
	private PurgeQuery createInventoryPurgeQueryDeckingHistory(UserContext inUc, long inNowMillis) {
		Date cutoff = getCutoffDate(inUc, inNowMillis, ArgoConfig.PURGE_DECKING_HISTORY);

		DomainQuery dq = QueryUtils.createDomainQuery("DeckingHistory")
				.addDqPredicate(PredicateFactory.lt(MovesField.DH_TIME_STAMP, cutoff));

		List<Config> settings = Stream.of(ArgoConfig.PURGE_DECKING_HISTORY).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_PURGE_DECKING_HISTORY, settings);
	}

	/**
	 * Purges archived import delivery orders older than the cutoff that no archived unit still
	 * references.
	 */
	private PurgeQuery createInventoryPurgeQueryArchiveIDO(UserContext inUc, long inNowMillis, boolean inCreatedDate) {
		Date cutoff = getCutoffDate(inUc, inNowMillis, ArgoConfig.PURGE_ARCHIVED_IDOS_DAYS_TO_RETAIN);

		// A correlated subquery that finds archived units pointing at the outer order's gkey.
		// Wrapping it in not-exists keeps any order that at least one archived unit still refers
		// to.
		DomainQuery subQuery = QueryUtils.createDomainQuery("ArchiveUnit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryArchiveField.AR_UNIT_ARCHIVE_IMPORT_DELIVERY_ORDER,
						OuterQueryMetafieldId.valueOf(InventoryArchiveField.AR_IDO_GKEY)));

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveImportDeliveryOrder");
		// With the created-date basis, age is measured from the order's creation. Otherwise it is
		// measured from when the order was archived. Both branches compare with le, so a row
		// stamped exactly at the cutoff is selected.
		if (inCreatedDate) {
			dq.addDqPredicate(PredicateFactory.le(InventoryArchiveField.AR_IDO_CREATED, cutoff))
					.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(subQuery)));

		} else {
			dq.addDqPredicate(PredicateFactory.le(InventoryArchiveField.AR_IDO_ARCHIVE_DATE, cutoff))
					.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(subQuery)));
		}

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ARCHIVED_IDOS_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_PURGE_ARCHIVE_IDO, settings);
	}

	/**
	 * Purges live import delivery orders created at or before the cutoff. There is no check for
	 * units that still reference them.
	 */
	private PurgeQuery createInventoryPurgeQueryImportDeliveryOrder(UserContext inUc, long inNowMillis) {
		Date cutoff = getCutoffDate(inUc, inNowMillis, ArgoConfig.PURGE_IMPORT_DELIVERY_ORDER_DAYS_TO_RETAIN);

		DomainQuery dq = QueryUtils.createDomainQuery("ImportDeliveryOrder")
				.addDqPredicate(PredicateFactory.le(InventoryField.IDO_CREATED, cutoff));

		List<Config> settings = Stream.of(ArgoConfig.PURGE_IMPORT_DELIVERY_ORDER_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_PURGE_DELIVERY_ORDER, settings);
	}

	/**
	 * Purges archived events applied to units when no archived unit has an id equal to the event's
	 * natural key. These are events left behind after their archived unit has gone.
	 */
	private PurgeQuery createInventoryPurgeQueryArchiveEvent() {

		DomainQuery subQuery = QueryUtils.createDomainQuery("ArchiveUnit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryArchiveField.AR_UNIT_ID,
						OuterQueryMetafieldId.valueOf(ServicesArchiveField.AR_EVNT_APPLIED_TO_NATURAL_KEY)));

		// The class filter matters: events applied to other entity classes also carry natural
		// keys, and without it they would be compared with unit ids as well.
		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveEvent")
				.addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(subQuery)));

		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_EVENT, new ArrayList<Config>());
	}

	/**
	 * Same orphan test as the archive event query, applied to archived holds and permissions on
	 * units, joined through the impediment's natural key.
	 */
	private PurgeQuery createInventoryPurgeQueryArchiveHoldsPermissions() {

		DomainQuery subQuery = QueryUtils.createDomainQuery("ArchiveUnit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryArchiveField.AR_UNIT_ID,
						OuterQueryMetafieldId.valueOf(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_NATURAL_KEY)));

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveHoldsPermissions")
				.addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(subQuery)));

		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_HOLDS_PERMISSIONS, new ArrayList<Config>());
	}

	/**
	 * Selects archived import delivery orders referenced by zero archived units, whatever their
	 * age. Unlike createInventoryPurgeQueryArchiveIDO, it has no cutoff and no settings.
	 */
	private PurgeQuery createInventoryPurgeQueryArchiveIDONoUnit() {

		DomainQuery subQuery = QueryUtils.createDomainQuery("ArchiveUnit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryArchiveField.AR_UNIT_ARCHIVE_IMPORT_DELIVERY_ORDER,
								OuterQueryMetafieldId.valueOf(InventoryArchiveField.AR_IDO_GKEY)));

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveImportDeliveryOrder")
				.addDqPredicate(PredicateFactoryBase.subQueryCountEq(subQuery, 0L));

		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_IDO_NO_UNIT, new ArrayList<Config>());
	}

	/**
	 * Purges archived units at or before the cutoff, measured on create time or archive date
	 * according to inCreatedDate.
	 */
	private PurgeQuery createInventoryPurgeQueryArchiveUnit(UserContext inUc, long inNowMillis, boolean inCreatedDate) {
		Date cutoff = getCutoffDate(inUc, inNowMillis, ArgoConfig.PURGE_ARCHIVED_UNITS_DAYS_TO_RETAIN);

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnit");
		if(inCreatedDate) {
			dq.addDqPredicate(PredicateFactory.le(InventoryArchiveField.AR_UNIT_CREATE_TIME, cutoff));
		} else {
			dq.addDqPredicate(PredicateFactory.le(InventoryArchiveField.AR_UNIT_ARCHIVE_DATE, cutoff));
		}

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ARCHIVED_UNITS_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_UNIT, settings);
	}

	/**
	 * Purges export units that have never had a facility visit past the arriving states and that
	 * have not changed since the cutoff.
	 */
	private PurgeQuery createInventoryPurgeQueryUnitExportNoShow(UserContext inUc, long inNowMillis) {

		// States that still count as not arrived. A visit in any other transit state shows the
		// unit reached the facility.
		UfvTransitStateEnum[] arrivingStates = new UfvTransitStateEnum[] {
				UfvTransitStateEnum.S10_ADVISED,
				UfvTransitStateEnum.S20_INBOUND};
		DomainQuery subQuery = getUFVSubQuery(arrivingStates);
		Date earliestDate = getCutoffDate(inUc, inNowMillis, ArgoConfig.PURGE_NOSHOW_UNITS_RETAIN_DAYS);

		// A count of zero means every visit of the unit is advised or inbound, or that the unit
		// has no visits at all. For example, a unit with one S10_ADVISED visit qualifies. Adding a
		// second visit in any other state makes the count 1 and keeps the unit.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactoryBase.subQueryCountEq(subQuery, 0L))
				.addDqPredicate(PredicateFactory.le(UnitField.UNIT_CHANGED, earliestDate))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT))
				.addDqOrdering(Ordering.asc(UnitField.UNIT_CHANGED));

		List<Config> settings = Stream.of(ArgoConfig.PURGE_NOSHOW_UNITS_RETAIN_DAYS).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_EXPORT_NOSHOW, settings);
	}

	/**
	 * Builds a correlated subquery over the outer unit's facility visits, keeping only visits
	 * whose transit state is not in the given array. Callers count its rows to test whether the
	 * unit ever moved past those states.
	 */
	private DomainQuery getUFVSubQuery(UfvTransitStateEnum[] inArrivingStates) {
		return QueryUtils.createDomainQuery("UnitFacilityVisit")
					.addDqPredicate(PredicateFactoryBase.not(
							PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, inArrivingStates)))
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UFV_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UNIT_GKEY)));
	}

    /**
     * Each retired builder for a single category delegates to createRetiredDomainQuery with its
     * own retention setting. The same setting is then listed in the PurgeQuery so the retention
     * and the query stay paired.
     */
    private PurgeQuery createInventoryPurgeQueryUnitTransshipRetired(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createRetiredDomainQuery(
                UnitCategoryEnum.TRANSSHIP, ArgoConfig.PURGE_RETIRED_TRANSSHIP_UNITS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_RETIRED_TRANSSHIP_UNITS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_TRANSSHIP_RETIRED, settings);
	}

	/**
	 * Through units use their own retired helper with the restow flag FALSE, so only units whose
	 * retired visit was a shift or had no restow are chosen here.
	 */
	private PurgeQuery createInventoryPurgeQueryUnitThroughRetired(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createRetiredPurgeQueryForThroughUnits(
				ArgoConfig.PURGE_RETIRED_THROUGH_UNITS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis, Boolean.FALSE);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_RETIRED_THROUGH_UNITS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_THROUGH_RETIRED, settings);
	}

	/**
	 * The restow variant passes TRUE and its own retention setting, so retired through units with
	 * a restow visit follow a separate retention period.
	 */
	private PurgeQuery createInventoryPurgeQueryUnitThroughRestowRetired(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createRetiredPurgeQueryForThroughUnits(
				ArgoConfig.PURGE_RETIRED_RESTOW_THROUGH_UNITS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis, Boolean.TRUE);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_RETIRED_RESTOW_THROUGH_UNITS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_THROUGH_RESTOW_RETIRED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitStorageRetired(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createRetiredDomainQuery(
                UnitCategoryEnum.STORAGE, ArgoConfig.PURGE_RETIRED_STORAGE_UNITS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_RETIRED_STORAGE_UNITS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_STORAGE_RETIRED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitDomesticRetired(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createRetiredDomainQuery(
                UnitCategoryEnum.DOMESTIC, ArgoConfig.PURGE_RETIRED_DOMESTIC_UNITS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_RETIRED_DOMESTIC_UNITS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_DOMESTIC_RETIRED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitExportRetired(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createRetiredDomainQuery(
                UnitCategoryEnum.EXPORT, ArgoConfig.PURGE_RETIRED_EXPORT_UNITS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_RETIRED_EXPORT_UNITS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_EXPORT_RETIRED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitImportRetired(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createRetiredDomainQuery(
                UnitCategoryEnum.IMPORT, ArgoConfig.PURGE_RETIRED_IMPORT_UNITS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_RETIRED_IMPORT_UNITS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_IMPORT_RETIRED, settings);
	}

	/**
	 * Advised/departed builders for a single category pass two settings: one for the advised age
	 * test and one for the departed age test. Both appear in the PurgeQuery settings.
	 */
	private PurgeQuery createInventoryPurgeQueryUnitTransshipDepartedAdvised(UserContext inUc, long inNowMillis) {

		DomainQuery dq = createAdvisedAndDepartedDomainQuery(UnitCategoryEnum.TRANSSHIP,
											ArgoConfig.PURGE_ADVISED_TRANSSHIP_ACTUAL_DAYS_TO_RETAIN,
											ArgoConfig.PURGE_DEPARTED_TRANSSHIP_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ADVISED_TRANSSHIP_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_TRANSSHIP_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_TRANSSHIP_DEPARTED_ADVISED, settings);
	}

	/**
	 * Through units use the through-specific helper, which adds a restow condition; FALSE here
	 * excludes any unit that has a restow visit.
	 */
	private PurgeQuery createInventoryPurgeQueryUnitThroughDepartedAdvised(UserContext inUc, long inNowMillis) {

		DomainQuery dq = createAdvisedAndDepartedQueryForThroughUnits(
											ArgoConfig.PURGE_ADVISED_THROUGH_ACTUAL_DAYS_TO_RETAIN,
											ArgoConfig.PURGE_DEPARTED_THROUGH_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis, Boolean.FALSE);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ADVISED_THROUGH_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_THROUGH_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_THROUGH_DEPARTED_ADVISED, settings);
	}
	
	/**
	 * Same as the through advised/departed query but with TRUE, which requires at least one restow
	 * visit and uses the restow retention settings.
	 */
	private PurgeQuery createInventoryPurgeQueryUnitRestowThroughDepartedAdvised(UserContext inUc, long inNowMillis) {
		DomainQuery dq = createAdvisedAndDepartedQueryForThroughUnits(
				ArgoConfig.PURGE_ADVISED_RESTOW_THROUGH_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_RESTOW_THROUGH_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis, Boolean.TRUE);
		List<Config> settings = Stream.of(ArgoConfig.PURGE_ADVISED_RESTOW_THROUGH_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_RESTOW_THROUGH_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_RESTOW_THROUGH_DEPARTED_ADVISED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitStorageDepartedAdvised(UserContext inUc, long inNowMillis) {

		DomainQuery dq = createAdvisedAndDepartedDomainQuery(UnitCategoryEnum.STORAGE,
											ArgoConfig.PURGE_ADVISED_STORAGE_ACTUAL_DAYS_TO_RETAIN,
											ArgoConfig.PURGE_DEPARTED_STORAGE_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ADVISED_STORAGE_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_STORAGE_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_STORAGE_DEPARTED_ADVISED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitDomesticDepartedAdvised(UserContext inUc, long inNowMillis) {

		DomainQuery dq = createAdvisedAndDepartedDomainQuery(UnitCategoryEnum.DOMESTIC,
											ArgoConfig.PURGE_ADVISED_DOMESTIC_ACTUAL_DAYS_TO_RETAIN,
											ArgoConfig.PURGE_DEPARTED_DOMESTIC_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ADVISED_DOMESTIC_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_DOMESTIC_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_DOMESTIC_DEPARTED_ADVISED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitExportDepartedAdvised(UserContext inUc, long inNowMillis) {

		DomainQuery dq = createAdvisedAndDepartedDomainQuery(
                UnitCategoryEnum.EXPORT, ArgoConfig.PURGE_ADVISED_EXPORTS_ACTUAL_DAYS_TO_RETAIN,
											ArgoConfig.PURGE_DEPARTED_EXPORTS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ADVISED_EXPORTS_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_EXPORTS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_EXPORT_DEPARTED_ADVISED, settings);
	}

	private PurgeQuery createInventoryPurgeQueryUnitImportDepartedAdvised(UserContext inUc, long inNowMillis) {

		DomainQuery dq = createAdvisedAndDepartedDomainQuery(UnitCategoryEnum.IMPORT,
											ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN,
											ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN, inUc, inNowMillis);

		List<Config> settings = Stream.of(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN,
				ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_UNIT_IMPORT_DEPARTED_ADVISED, settings);
	}

	/**
	 * Builds the unit query shared by the single-category advised/departed purges. It selects
	 * units of the category in ADVISED or DEPARTED state that have no recent advised visit and no
	 * recent departed visit.
	 */
	private DomainQuery createAdvisedAndDepartedDomainQuery(UnitCategoryEnum inCategory,
													 LongConfig inExpireAdviseParm,
													 LongConfig inExpireDepartParm,
													 UserContext inUc, long inNowInMilliSeconds) {
		Date cutoffAdvised = getCutoffDate(inUc, inNowInMilliSeconds, inExpireAdviseParm);


		// Finds a visit of the outer unit that is still advised and was created after the advised
		// cutoff. If one exists, the unit is too recent to purge.
		DomainQuery advisedSubQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryField.UFV_UNIT, OuterQueryMetafieldId.valueOf(InventoryField.UNIT_GKEY)))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED))
				.addDqPredicate(PredicateFactory.gt(InventoryField.UFV_CREATE_TIME, cutoffAdvised));


		// The departed cutoff is turned into a long horizon value, because the departed test
		// compares it with UFV_HORIZON rather than a date field.
		Date cutoffDeparted = getCutoffDate(inUc, inNowInMilliSeconds, inExpireDepartParm);
		long cutoffHorizon = DateUtil.getLongTimeOut(cutoffDeparted);

		// Finds a visit of the outer unit that departed with a horizon after the departed horizon.
		// If one exists, the unit is kept.
		DomainQuery departedSubQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryField.UFV_UNIT, OuterQueryMetafieldId.valueOf(InventoryField.UNIT_GKEY)))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
				.addDqPredicate(PredicateFactory.gt(InventoryField.UFV_HORIZON, cutoffHorizon));


		// Both not-exists tests must pass. For example, a departed unit with one departed visit
		// past the horizon stays even if its advised visits are old. A unit whose visits are all
		// older than both cutoffs is selected.
		DomainQuery domainQuery = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_CATEGORY, inCategory))
				.addDqPredicate(PredicateFactory.in(InventoryField.UNIT_VISIT_STATE, new Object[]{UnitVisitStateEnum.ADVISED, UnitVisitStateEnum.DEPARTED}))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(advisedSubQuery)))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(departedSubQuery)))
				.addDqOrdering(Ordering.asc(UnitField.UNIT_EQ_ROLE));
		// The billing guard runs only when a billing URL is configured. Without one, units are
		// purged regardless of their chargeable unit event status.
		if (validateN4BillingUrl(inUc)) {
			domainQuery.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(validateCUEStatusBeforeUnitPurge())));
		}
		return domainQuery;
	}

    /**
     * Selects retired units of one category whose last state change is strictly before the cutoff.
     * Unlike the advised/departed queries, it does not look at visit times.
     */
    private DomainQuery createRetiredDomainQuery(UnitCategoryEnum inCategory, LongConfig inExpireParm, UserContext inUc, long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, inExpireParm);

        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_CATEGORY, inCategory))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.RETIRED))
				.addDqPredicate(PredicateFactory.lt(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, cutoff));
		// Same billing guard as the advised/departed helper. A retired unit with an open storage
		// or reefer charge stays until that charge leaves QUEUED, PARTIAL or DRAFT.
		if (validateN4BillingUrl(inUc)) {
			dq.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(validateCUEStatusBeforeUnitPurge())));
		}
		return dq;
    }

	/**
	 * Purges chargeable unit events that reached a final status and have not changed since the
	 * cutoff. Only the gkey field is requested.
	 */
	private PurgeQuery createInventoryPurgeQueryChargeableUnitEvent(UserContext inUc, long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN);

		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqField(ArgoExtractField.BEXU_GKEY)
				.addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_STATUS, new Object[]{"INVOICED", "CANCELLED", "CMPLXNOTREQD"}))
				.addDqPredicate(PredicateFactory.lt(ArgoExtractField.BEXU_CHANGED, cutoff));

		List<Config> settings = Stream.of(ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_CHARGEABLE_UNIT_EVENT, settings);
	}

	/**
	 * Purges archived chargeable unit events strictly before the cutoff, measured on the created
	 * date or the archive date according to inCreatedDate.
	 */
	private PurgeQuery createPurgeQueryArchiveCue(UserContext inUc, long inNowInMilliSeconds, boolean inCreatedDate) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_ARCHIVED_CHG_UNIT_EVENT_DAYS_TO_RETAIN);

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveChargeableUnitEvent");
		if (inCreatedDate) {
			dq.addDqPredicate(PredicateFactory.lt(ArgoExtractArchiveField.AR_BEXU_CREATED, cutoff));
		} else {
			dq.addDqPredicate(PredicateFactory.lt(ArgoExtractArchiveField.AR_BEXU_ARCHIVE_DATE, cutoff));
		}
		List<Config> settings = Stream.of(ArgoConfig.PURGE_ARCHIVED_CHG_UNIT_EVENT_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_ARCHIVE_CUE, settings);
	}

	/**
	 * Shares the retention setting with the status-based query but measures age from creation, not
	 * last change. Only events whose status equals TO_PURGE are selected.
	 */
	private PurgeQuery createInventoryPurgeQueryChargeableUnitEventMarkedPurge(UserContext inUc, long inNowInMilliSeconds) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqField(ArgoExtractField.BEXU_GKEY)
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, TO_PURGE))
				.addDqPredicate(PredicateFactory.lt(ArgoExtractField.BEXU_CREATED, cutoff));
		List<Config> settings = Stream.of(ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN).collect(Collectors.toList());
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_CHARGEABLE_UNIT_EVENT_MARKED_PURGE, settings);
	}

    /**
     * Collections.emptyList returns an immutable list, so code that receives these settings cannot
     * add to this list.
     */
    private PurgeQuery createPurgeTBDUnitQuery() {
		DomainQuery dq = QueryUtils.createDomainQuery("TbdUnit")
				.addDqPredicate(PredicateFactory.eq(InventoryField.TBDU_IS_PENDING_DELETE, Boolean.TRUE));

		List<Config> settings = Collections.<Config>emptyList();
		return new PurgeQuery(dq, InventoryPropertyKeys.PURGE_DESCRIPTION_INV_TBD_UNIT, settings);
    }
	
	/**
	 * The through-unit version of the advised/departed query. It keeps the same two age tests and
	 * adds a restow test on the unit's visits.
	 */
	private DomainQuery createAdvisedAndDepartedQueryForThroughUnits(LongConfig inExpireAdviseParm, LongConfig inExpireDepartParm,
			UserContext inUc, long inNowInMilliSeconds, Boolean inRestowFlag) {
		Date cutoffAdvised = getCutoffDate(inUc, inNowInMilliSeconds, inExpireAdviseParm);


		DomainQuery advisedSubQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryField.UFV_UNIT, OuterQueryMetafieldId.valueOf(InventoryField.UNIT_GKEY)))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED))
				.addDqPredicate(PredicateFactory.gt(InventoryField.UFV_CREATE_TIME, cutoffAdvised));


		Date cutoffDeparted = getCutoffDate(inUc, inNowInMilliSeconds, inExpireDepartParm);
		long cutoffHorizon = DateUtil.getLongTimeOut(cutoffDeparted);

		DomainQuery departedSubQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryField.UFV_UNIT, OuterQueryMetafieldId.valueOf(InventoryField.UNIT_GKEY)))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
				.addDqPredicate(PredicateFactory.gt(InventoryField.UFV_HORIZON, cutoffHorizon));
		
		// Has no state or time condition, so any visit of the unit with restow type RESTOW counts,
		// whatever its state or age.
		DomainQuery restowSubQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eqProperty(InventoryField.UFV_UNIT, OuterQueryMetafieldId.valueOf(InventoryField.UNIT_GKEY)))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_RESTOW_TYPE, RestowTypeEnum.RESTOW));


		DomainQuery domainQuery = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.THROUGH))
				.addDqPredicate(PredicateFactory.in(InventoryField.UNIT_VISIT_STATE, new Object[]{UnitVisitStateEnum.ADVISED, UnitVisitStateEnum.DEPARTED}))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(advisedSubQuery)))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(departedSubQuery)));
		// TRUE requires such a visit and FALSE forbids it. The two through queries are therefore
		// split into disjoint unit sets.
		if (inRestowFlag) {
			domainQuery.addDqPredicate(PredicateFactoryBase.subQueryExists(restowSubQuery));
		} else {
			domainQuery.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(restowSubQuery)));
		}
		// The ordering is added after the restow predicate and before the billing guard. Ordering
		// and predicates are separate calls, so this order does not change which units match.
		domainQuery.addDqOrdering(Ordering.asc(UnitField.UNIT_EQ_ROLE));

		if (validateN4BillingUrl(inUc)) {
			domainQuery.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(validateCUEStatusBeforeUnitPurge())));
		}
		return domainQuery;

	}

	/**
	 * Selects retired through units whose last state change is before the cutoff and that have at
	 * least one retired visit with a matching restow type.
	 */
	private DomainQuery createRetiredPurgeQueryForThroughUnits(LongConfig inExpireParm, UserContext inUc, long inNowInMilliSeconds,
			Boolean inRestowFlag) {
		Date cutoff = getCutoffDate(inUc, inNowInMilliSeconds, inExpireParm);


		// The visit must itself be RETIRED. A unit whose only restow visit is in another state
		// does not satisfy the exists test.
		DomainQuery restowSubquery = QueryUtils.createDomainQuery("UnitFacilityVisit")
										.addDqPredicate(PredicateFactory.eqProperty(InventoryField.UFV_UNIT, OuterQueryMetafieldId.valueOf(InventoryField.UNIT_GKEY)))
										.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED));
		// With TRUE the retired visit must be a RESTOW. With FALSE it must be a SHIFT or have
		// restow type NONE. A unit with retired visits of both kinds can therefore match both
		// queries.
		if (inRestowFlag) {
			restowSubquery.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_RESTOW_TYPE, RestowTypeEnum.RESTOW));
		} else {
			restowSubquery.addDqPredicate(PredicateFactory.in(InventoryField.UFV_RESTOW_TYPE, new Object[]{RestowTypeEnum.SHIFT, RestowTypeEnum.NONE}));
		}
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.THROUGH))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.RETIRED))
				.addDqPredicate(PredicateFactory.lt(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, cutoff))
				.addDqPredicate(PredicateFactoryBase.subQueryExists(restowSubquery));
		if (validateN4BillingUrl(inUc)) {
			dq.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.subQueryExists(validateCUEStatusBeforeUnitPurge())));
		}
		return dq;
	}

	/**
	 * Builds a correlated subquery for the outer unit's chargeable unit events of storage, line
	 * storage or reefer type that are still queued, partial or draft. Callers wrap it in
	 * not-exists, so any one such event keeps the unit.
	 */
	private DomainQuery validateCUEStatusBeforeUnitPurge() {
		return QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqPredicate(PredicateFactory.eqProperty(ArgoExtractField.BEXU_UNIT_GKEY, OuterQueryMetafieldId.valueOf(InventoryField.UNIT_GKEY)))
				.addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_EVENT_TYPE, new Object[]{STORAGE, LINE_STORAGE, REEFER}))
				.addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_STATUS, new Object[]{QUEUED, PARTIAL, DRAFT}));
	}

	/**
	 * True when the billing URL setting contains any character other than whitespace. A value of
	 * only spaces counts as unset, and the billing guard is then skipped.
	 */
	private boolean validateN4BillingUrl(UserContext inUc) {
		return !ArgoConfig.N4_WS_BILLING_URL.getSetting(inUc).trim().isEmpty();
	}
}
