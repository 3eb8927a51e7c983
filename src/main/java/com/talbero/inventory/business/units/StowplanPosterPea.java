/*
 * Posts EDI stowplan transactions onto the inventory model, one container per call. For each
 * transaction it resolves the vessel visit and facility, derives the unit category, and finds or
 * creates the equipment and its unit facility visit at the vessel stow position. It then posts
 * weights, routing, goods, hazards, reefer and other attributes, and may make the visit active.
 * Violations build up in the shared EdiPostingContext and are thrown at fixed checkpoints. After a
 * batch, afterPostTransactions can purge onboard units that the batch did not mention, when
 * stowplan replace is configured.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiReference;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.SpecialStowInstruction;
import com.talbero.argo.StowplanTransactionDocument;
import com.talbero.argo.StowplanTransactionsDocument;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.api.IArgoEdiUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.StowPoster;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.Nullable;

/**
 * Stowplan poster that also serves as the verified-gross-mass and container-gross-weight helper.
 * The category cache and the business-context carrier visit live in the posting context, so they
 * are shared across the transactions of one batch.
 */
public class StowplanPosterPea extends BaseUnitEdiPosterPea implements EdiPoster, StowPoster,
										IVerifiedGrossMassHelper, IContainerGrossWeightHelper {

	/**
	 * Id given to the special stow instruction that carries a commodity description which did not
	 * map to a commodity.
	 */
	private static final String UNMAPPED_FTX_SEGMENT = "AAA";
	
	/**
	 * Maps a message type release code to a year-like integer so releases compare numerically; for
	 * example "95B" becomes 1995 and "13B" becomes 2013. A code not in the map yields null.
	 */
	private static HashMap<String, Integer> MESSAGE_MAP_RELEASE_NBR ;
	
	/**
	 * Maps a message association code to an integer version so it can be compared against version
	 * 31 when deciding whether a container is bundled.
	 */
	private static HashMap<String, Integer> MESSAGE_VERSION_NBR ;
	
	private static final String SMDG31 = "SMDG31" ;
	private static final String SMDG15 = "SMDG15" ;
	private static final String SMDG20 = "SMDG20" ;
	private static final String SMDG22 = "SMDG22" ;
	
	private static final String RELEASE_NBR_95B = "95B" ;
	private static final String RELEASE_NBR_13B = "13B" ;
	
	/**
	 * Stow cell positions are normalised to this length by getStowPosition.
	 */
	private static final int STANDARD_STOWPOS_LEN = 7;

	/**
	 * Reference type whose number is used as the booking number for barged exports.
	 */
	private static final String REFERENCE_TYPE_BOOKING = "BOOKING";
	
	static {
		// Fills both lookup maps once, at class load, so they are ready before any posting reads
		// them.
		setMessageMapReleaseNbr();
		setMessageVersionNbr();
	};
	
	/**
	 * Four association codes map to versions 15, 20, 22 and 31; any other code is unknown and is
	 * never treated as version 31 or later.
	 */
	private static void setMessageVersionNbr() {
		MESSAGE_VERSION_NBR = new HashMap<String, Integer>();
		MESSAGE_VERSION_NBR.put(SMDG31, 31);
		MESSAGE_VERSION_NBR.put(SMDG20, 20);
		MESSAGE_VERSION_NBR.put(SMDG15, 15);
		MESSAGE_VERSION_NBR.put(SMDG22, 22);
	}

	/**
	 * Only two release codes are known; any other release makes isMsgTypeVersion13BorAbove return
	 * false.
	 */
	private static void setMessageMapReleaseNbr() {
		MESSAGE_MAP_RELEASE_NBR = new HashMap<String, Integer>();
		MESSAGE_MAP_RELEASE_NBR.put(RELEASE_NBR_95B, 1995);
		MESSAGE_MAP_RELEASE_NBR.put(RELEASE_NBR_13B, 2013);
	}

	/**
	 * Post the document to the domain model.
	 * @param inEdiPostingContext Context for data posting.
	 * @param inXmlObject XMLBean representing unit or units
	 * @throws BizViolation bv
	 */
	public HibernatingEntity postToDomainModel(final EdiPostingContext inEdiPostingContext, final XmlObject inXmlObject)
			throws BizViolation {
		// A carrier visit is loaded only when the context already holds a business context key;
		// otherwise null is passed and postOne finds or creates the visit from the transaction's
		// vessel visit data.
		CarrierVisit cv = null;
		if(inEdiPostingContext.getBizContextGkey() !=null){
			cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inEdiPostingContext.getBizContextGkey());
		}

		// Goes through the three-argument overload, so the unit starts as non-barge and postOne
		// may still detect a barge from the vessel.
		return findOrCreateUnitFromStowplanBean(inEdiPostingContext, inXmlObject, cv);
	}

	/**
	 * This is the main entry point for processing a single unit.
	 *
	 * @param inEdiPostingContext
	 * @param inXmlObject
	 * @param inCv
	 * @param inIsBarge
	 * @return
	 * @throws BizViolation
	 */
	@Override
	public Unit findOrCreateUnitFromStowplanBean(final EdiPostingContext inEdiPostingContext, final XmlObject inXmlObject,
												 final CarrierVisit inCv, boolean inIsBarge) throws BizViolation {
		//retract level to debug for troubleshooting
		LogUtils.setLogLevel(this.getClass(), Level.INFO);

		// A null bean is a hard failure rather than a recorded violation, because nothing can be
		// posted without it.
		if (null == inXmlObject) {
			throw BizFailure.create("null inXmlObject");
		}

		// Only a StowplanTransactionsDocument is accepted; any other XMLBean type fails here,
		// before the cast below.
		if (!StowplanTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
			throw BizFailure.create("expected StowplanTransactionsDocument, but got " + inXmlObject.getClass().getName());
		}

		final StowplanTransactionsDocument stowplanDocument = (StowplanTransactionsDocument)inXmlObject;
		final StowplanTransactionsDocument.StowplanTransactions spts = stowplanDocument.getStowplanTransactions();
		final StowplanTransactionDocument.StowplanTransaction[] sptArray = spts.getStowplanTransactionArray();

		// Each call handles exactly one transaction, so a document with zero or several
		// transactions is rejected instead of being partly posted.
		if (sptArray.length != 1) {
			throw BizFailure.create("expected exactly one StowplanTransactionDocument, but inXmlObject contained " + sptArray.length);
		}

		// postOne returns null when a through container is skipped or when equipment validation
		// fails, so the logged and returned unit can be null.
		final Unit unit = postOne(inEdiPostingContext, sptArray[0], inCv, inIsBarge);

		LOGGER.info("postToDomainModel: imported stowplan EDI for unit: " + unit);

		return unit;
	}

	/**
	 * This is the main entry point for processing a single unit.
	 *
	 * @param inEdiPostingContext
	 * @param inXmlObject
	 * @param inCv
	 * @return
	 * @throws BizViolation
	 */
	@Override
	public Unit findOrCreateUnitFromStowplanBean(final EdiPostingContext inEdiPostingContext, final XmlObject inXmlObject,
												 final CarrierVisit inCv) throws BizViolation {
		// Defaults to a non-barge posting; postOne can still switch to barge handling when the
		// vessel itself is a barge.
		return findOrCreateUnitFromStowplanBean(inEdiPostingContext, inXmlObject, inCv, false);
	}

	/**
	 * Runs after a batch is posted. It does nothing unless the replace-containers setting is on
	 * and the batch posted at least one entity; in that case it finds the onboard units of the
	 * context's carrier visit and purges the ones the batch left out.
	 */
	@Override
	public void afterPostTransactions(EdiPostingContext inEdiPostingContext, List<Serializable> inPostedEntityGkeys) throws BizViolation {
		if (inPostedEntityGkeys == null || inPostedEntityGkeys.isEmpty()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("afterPostTransactions: inPostedEntityGkeys is null or empty so returning");
			}
			return;
		} else {
			// A missing setting is read as off, so replace runs only when the value is explicitly
			// true.
			Boolean replaceCtr = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_STOWPLAN_REPLACE_CONTAINERS);
			if (replaceCtr != null && replaceCtr) {
				/**
				 * Get bizContextGkey from inEdiPostingContext
				 */
				Serializable cvGkey = inEdiPostingContext.getBizContextGkey();
				// Reads only the facility key of the business-context visit, which is needed to
				// scope the onboard-unit search.
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit")
						.addDqField(ArgoField.CV_FACILITY)
						.addDqPredicate(PredicateFactory.eq(ArgoField.CV_GKEY, cvGkey));
				QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
				// If the visit key matches no carrier visit, no units are examined or purged.
				if (qr.getTotalResultCount() > 0) {
					Long cvFacility = (Long) qr.getValue(0, ArgoField.CV_FACILITY);
					List<Serializable> onboardUnitGkeys = findOnBoardUfvsByIbCarrierVisit(cvFacility, (Long) cvGkey);
					if (onboardUnitGkeys.isEmpty()) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("afterPostTransactions: onboardUnitGkeys is empty so returning");
						}
						return;
					}
					// Only reached when both the posted list and the onboard list are non-empty.
					replaceCtr(inEdiPostingContext, inPostedEntityGkeys, onboardUnitGkeys);
				}
			}
		}
	}

	private void replaceCtr(final EdiPostingContext inEdiPostingContext, final List<Serializable> inPostedEntityGkeys,
							List<Serializable> inOnboardUnitGkeys) throws BizViolation {
		// Removes the units posted in this batch from the onboard list, which this method owns;
		// what remains are units the new stowplan did not mention. For example, onboard {A,B,C}
		// minus posted {A} leaves {B,C}.
		inOnboardUnitGkeys.removeAll(inPostedEntityGkeys);
		Serializable[] unReferencedUnitGKeys = inOnboardUnitGkeys.toArray(new Serializable[inOnboardUnitGkeys.size()]);
		Unit unit = null;
		List<Serializable> selectedUnitGkeys = new ArrayList<Serializable>();
		// Each leftover unit is either chosen for purge or kept and moved back onto the vessel.
		for (Serializable unitGkey : unReferencedUnitGKeys) {
			unit = Unit.hydrate(unitGkey);
			List<EventEnum> eventListToExclude = new ArrayList<>();
			eventListToExclude.add(EventEnum.UNIT_DISCHLIST_EDI_CREATED);
			eventListToExclude.add(EventEnum.UNIT_DISCHLIST_EDI_UPDATED);
			// A unit is purged only if no discharge-list EDI create or update event was recorded
			// for it and it has no import delivery order; units with that evidence are kept.
			if (!isAnyOfEventRecorded(eventListToExclude, unit) && unit.getUnitImportDeliveryOrder() == null) {
				selectedUnitGkeys.add(unitGkey);
			} else {
				/**
				 * If event is recorded, set last known position to be vessel and remove the yard position.
				 * Make sure the vessel position of the last known position is same as the Inbound CV.
				 */
				UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
				if (ufv != null) {
					LocPosition oldLocPosition = ufv.getUfvArrivePosition();
					if (oldLocPosition != null) {
						// The new position is the inbound carrier visit of the old arrive
						// position, with no slot and no door direction, so the unit stays on board
						// without its former stow slot.
						LocPosition newLocPosition = LocPosition.createVesselPosition(oldLocPosition.resolveInboundCarrierVisit(), null, null);
						// Corrects the current position first and then the arrive position, so
						// both point at the same vessel location.
						ufv.correctPosition(newLocPosition, false);
						ufv.updateArrivePosition(newLocPosition);
					}
				}
			}
		}
		Serializable[] unitGkeys = selectedUnitGkeys.toArray(new Serializable[selectedUnitGkeys.size()]);
		// Purges in one batch; the returned messages become posting warnings at the end of the
		// method.
		List<MetafieldUserMessage> metafieldUserMessages = getUnitMngr().purgeUnitsByBatch(unitGkeys);
		// The replace event is recorded only when at least one unit was chosen for purge.
		if (unitGkeys.length >= 1) {
			ServicesManager mgr = (ServicesManager) Roastery.getBean("servicesManager");
			String note = "Purged " + unitGkeys.length + " stowplan unit(s) as part of EDI Stowplan Replace";
			/**
			 * get the inbound CV and record the replace event on its visit details.
			 */
			Serializable cvGkey =
					inEdiPostingContext.getBizContextGkey();
			CarrierVisit inboundCv = CarrierVisit.hydrate(cvGkey);
			// The event is recorded on the visit details entity of the inbound visit, loaded by
			// its own class and key, with the count of purged units in the note.
			mgr.recordEvent(EventEnum.REPLACE_STOWPLAN, note, null, ServiceQuantityUnitEnum.UNITS,
					(Serviceable) HibernateApi.getInstance().load(inboundCv.getCvCvd().getCvdClass(),
							inboundCv.getCvCvd().getCvdGkey()));
		}
		inEdiPostingContext.addAllWarnings(metafieldUserMessages);
	}

	/**
	 * Returns true as soon as any listed event type has been recorded for the unit; a null or
	 * empty list returns false without calling the services manager.
	 */
	private boolean isAnyOfEventRecorded(List<EventEnum> inEventEnums, Unit inUnit) {
		if (inEventEnums == null || inEventEnums.isEmpty()) return false;
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		for (EventEnum event : inEventEnums) {
			if (sm.hasEventTypeBeenRecorded(event, inUnit)) return true;
		}
		return false;
	}

	/**
	 * Returns the unit keys of non-retired visits at the facility whose actual inbound carrier is
	 * the given visit and whose transit state is advised or inbound, so units already in the yard
	 * or later are never candidates for purge.
	 */
	private List<Serializable> findOnBoardUfvsByIbCarrierVisit(Long inFcyGkey, Long inCvGkey) {
		UfvTransitStateEnum[] states = new UfvTransitStateEnum[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND};
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_UNIT_GKEY)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFcyGkey))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCvGkey))
				.addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, states));
		QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
		List<Serializable> unitGkeys = new ArrayList<Serializable>();
		// Collects every row of the result; the list is new and mutable, so replaceCtr may remove
		// entries from it.
		for (int i = 0; i < qr.getTotalResultCount(); i++) {
			unitGkeys.add((Serializable) qr.getValue(i, UnitField.UFV_UNIT_GKEY));
		}
		return unitGkeys;
	}

	/**
	 * Do edi processing for one unit
	 *
	 * @param inEdiPostingContext
	 * @param inSpt
	 * @param inVesselVisit
	 * @return
	 * @throws BizViolation
	 */
	@Nullable
	private Unit postOne(final EdiPostingContext inEdiPostingContext,
						 final StowplanTransactionDocument.StowplanTransaction inSpt,
						 final CarrierVisit inVesselVisit, boolean inIsBarge) throws BizViolation {
		// Records whether the thread is running an EDI stowplan post; the gross-weight and
		// verified-gross-mass posts receive this flag.
		boolean isEdiDataSource = DataSourceEnum.EDI_STOW.equals(ContextHelper.getThreadDataSource());
		final EdiContainer ediContainer = inSpt.getEdiContainer();
		final String eqId = ediContainer.getContainerNbr();
		final String eqIso = ediContainer.getContainerISOcode();
		// List of entity properties that EDI may nullify; it is passed to the reefer, out-of-gauge
		// and hazard posts.
		final List ediEntityAttributes = getEntityPropertySetting(inEdiPostingContext, ArgoConfig.EDI_NULLIFY_ENTITY_PROPERTY);
		final Boolean isReplaceOn = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_STOWPLAN_REPLACE_CONTAINERS);

		boolean additionsOnly = false;
		boolean positionsOnly = false;
		boolean dischargesOnly = false;
		// Optional interceptor flags; a missing key leaves the flag false, and a present value is
		// unboxed as a boolean.
		HashMap ediPostingContextParmMaps = (HashMap) inEdiPostingContext.getInterceptorParmMaps();
		// Category cache held by the posting context and keyed by getPortKey, so later containers
		// with the same ports reuse a derived category.
		ConcurrentHashMap<String, UnitCategoryEnum> categoryEnumMap = inEdiPostingContext.getCategoryEnumMap();

		RoutingPoint pod = null;
		RoutingPoint pol = null;
		RoutingPoint pots = null;
		RoutingPoint fcyPort = null;
		if (ediPostingContextParmMaps != null) {
			if (ediPostingContextParmMaps.get("ADDITIONS_ONLY") != null) {
				additionsOnly = (boolean) ediPostingContextParmMaps.get("ADDITIONS_ONLY");
			}
			if (ediPostingContextParmMaps.get("POSITIONS_ONLY") != null) {
				positionsOnly = (boolean) ediPostingContextParmMaps.get("POSITIONS_ONLY");
			}
			if (ediPostingContextParmMaps.get("DISCHARGES_ONLY") != null) {
				dischargesOnly = (boolean) ediPostingContextParmMaps.get("DISCHARGES_ONLY");
			}
		}

		// The caller's visit wins; the vessel visit data in the transaction is used only when no
		// visit was passed.
		CarrierVisit cv = inVesselVisit;

		// if no vessel visit was provided, find or create a vessel visit
		if (null == cv) {
			EdiVesselVisit vv = inSpt.getEdiVesselVisit();
			EdiFacility fcy = inSpt.getDischargeFacility();

			// On failure the violation is recorded and cv stays null, which later leads to the
			// UFV-not-found failure after violations are thrown.
			cv = findVesselVisitForStowplan(inEdiPostingContext, vv, fcy);
		}
		// set bizContext gkey.
		if (inEdiPostingContext.getBizContextGkey() == null) {
			// do not set to generic cv
			if (cv != null && !cv.isGenericCv()) {
				// The first transaction with a specific, non-generic visit sets the business
				// context key; later transactions leave it unchanged, and afterPostTransactions
				// reads it.
				inEdiPostingContext.setBizContextGkey(cv.getCvGkey());
			}
		}

		// Resolve the facility, falling back to the facility of the vessel visit
		Facility fcy = resolveFacility(inSpt.getDischargeFacility());
		if (fcy == null) {
			if (cv != null) {
				fcy = cv.getCvFacility();
			}
		}

		if (fcy != null) {
			inEdiPostingContext.setFacility(fcy);
		}


		// A missing facility is recorded, not thrown, so posting continues until the next
		// throwIfAnyViolations checkpoint.
		if(fcy == null){
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.UNABLE_TO_DETERMINE_FACILITY, null));
		}else {
			// When enabled, any visit with the same vessel id and inbound voyage that is working
			// or arrived at another facility fails posting at once, on the first match.
			Boolean diffFacilityValidationConfig = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.SP_REJECT_THE_VESSEL_LOADED_IN_DIFF_FACILITY);
			if (diffFacilityValidationConfig != null && diffFacilityValidationConfig
					&& inSpt.getEdiVesselVisit() != null) {
				final String vvConvention = inSpt.getEdiVesselVisit().getVesselIdConvention();
				final String vvId = inSpt.getEdiVesselVisit().getVesselId();
				final String vvName = inSpt.getEdiVesselVisit().getVesselName();
				final String vygNbr = inSpt.getEdiVesselVisit().getInVoyageNbr();
				final List<CarrierVisit> cvList = getVvFinder().findVesselVisitByIdAndVoyage(ContextHelper.getThreadComplex(),
						null, vvConvention, vvId, vygNbr, null, true);
				for (CarrierVisit vesselVisit : cvList) {
					boolean workingOrArrived = CarrierVisitPhaseEnum.WORKING.equals(vesselVisit.getCvVisitPhase()) || CarrierVisitPhaseEnum.ARRIVED.equals(vesselVisit.getCvVisitPhase());
					if (workingOrArrived && !vesselVisit.getCvFacility().equals(fcy)) {
						inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.VESSEL_WORKING_IN_ANOTHER_FACILITY, null, vesselVisit.getCvId(), vesselVisit.getCvFacility()));
						inEdiPostingContext.throwIfAnyViolations();
					}
				}
			}
		}
		UnitCategoryEnum category = null;
		boolean bargeStowplan = false;
		// Treated as a barge stowplan only when the caller says barge and the context already
		// carries a unit category fact; that fact then supplies the category.
		if (inIsBarge && inEdiPostingContext.getFieldValue(ArgoBizMetafield.EDI_POSTING_FACT_UNIT_CATEGORY) != null) {
			bargeStowplan = true;
		}

		// Routing points are resolved through a cache keyed by the routing field. The transship
		// port uses the same field as the discharge port.
		pod = extractRoutingPointFromCache(inEdiPostingContext, ediContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		pol = extractRoutingPointFromCache(inEdiPostingContext, ediContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
		pots = extractRoutingPointFromCache(inEdiPostingContext, ediContainer.getTransshipPort(), UnitField.UNIT_RTG_POD1);
		if (fcy != null) {
			fcyPort = (fcy.getFcyRoutingPoint());
		}

		if (bargeStowplan) {
			category = (UnitCategoryEnum) inEdiPostingContext.getFieldValue(ArgoBizMetafield.EDI_POSTING_FACT_UNIT_CATEGORY);
		} else {
			// Key built from the discharge, load, transship and facility ports; it indexes the
			// category cache.
			String ports = getPortKey(fcyPort, pod, pol, pots);
			Boolean lineConfig = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.SP_EQUIP_CATEGORY);
			// When the category setting is on, the container's own EDI category is used and the
			// cache is bypassed.
			if (lineConfig != null && lineConfig) {
				category = validateCategory(ediContainer);
			} else {
				category = categoryEnumMap.get(ports);
				if (category == null) {
					// The derived category is cached only when it is non-null, so a failed
					// derivation is retried for the next container with the same ports.
					category = deriveCategory(inEdiPostingContext, fcyPort, ediContainer, cv, pod, pol, pots);
					if (category != null) {
						categoryEnumMap.put(ports, category);
					}
				}
			}
		}
		// When posting discharges only, through containers are skipped with a warning.
		if (dischargesOnly && UnitCategoryEnum.THROUGH.equals(category)) {
			// A through container in discharges-only mode gets a warning and null is returned,
			// with no equipment or unit touched.
			inEdiPostingContext.addWarning(BizWarning.create(InventoryPropertyKeys.SKIPPING_THROUGH_CONTAINERS, null, ediContainer.getContainerNbr()));
			return null;
		}

		//Take only booking reference for barge Equipment
		List<EdiReference> ediReferenceList = inSpt.getEdiReferenceList();
		EdiReference bookingReference = null;
		// If several booking references are present, the last one wins.
		for (EdiReference ediReference : ediReferenceList) {
			String referenceType = ediReference.getReferenceType();
			if (REFERENCE_TYPE_BOOKING.equals(referenceType)) {
				bookingReference = ediReference;
			}
		}

		// First look-up of the ISO type, used for the ISO validation below; it is replaced by a
		// find-or-create once the equipment is known.
		EquipType eqType = findActiveEquipType(eqIso);

		//Set reefer type from ISO code and/or EquipType.
		final String rfrType = ediContainer.getContainerRfrType();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("postOne: eqId:ISO = " + eqId + ':' + eqIso);
		}

		// Time zone taken from the visit so that dates in the message are read in the visit's
		// zone.
		inEdiPostingContext.setTimeZone(ArgoEdiUtils.resolveTimeZoneFromCarrierVisit(cv));
		final EdiOperator ediOperator = ediContainer.getContainerOperator();
		String lineOperatorId = null;
		String lineOperatorIdAgency = null;
		if (ediOperator != null) {
			lineOperatorId = ediOperator.getOperator();
			lineOperatorIdAgency = ediOperator.getOperatorCodeAgency();
		}
		// May be null when the message carries no operator or it cannot be resolved; the line and
		// operator checks below are then skipped.
		final ScopedBizUnit eqUserScopedBizUnit = resolveScopedBizUnitForLineOperator(
				inEdiPostingContext, lineOperatorId, lineOperatorIdAgency);

		// Checks that the line is allowed on this vessel, only when both the visit and the line
		// are known and the setting is on.
		if (cv!=null&&eqUserScopedBizUnit!=null) {
			Boolean lineConfig = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.SP_VALIDATE_LINE_PER_VSL);
			if (lineConfig != null && lineConfig) {
				verifyIfLineAllowed(inEdiPostingContext, cv, eqUserScopedBizUnit);
			}
		}


		String config = inEdiPostingContext.getConfigValue(ArgoConfig.SP_VALIDATE_EQ_TYPE);
		if(getBooleanConfigValue(config)){
			verifyIfIsoCodeExists(inEdiPostingContext, eqIso);
		}

		// A null id passes this check; only an id that is blank after trimming is rejected, and it
		// is thrown at once.
		if(eqId!=null && StringUtils.isEmpty(eqId.trim())){
			throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
		}

		Equipment equipment;
		try {
			// Chassis are looked up first, then accessories; only when neither exists is a
			// container found or created, so chassis and accessories are never created here.
			final Equipment chassisOrAccessory = findStowplanEquipment(eqId);
			if (chassisOrAccessory == null) {
				//Only containers are created here; chassis and accessories must already exist
				equipment = Container.findOrCreateContainer(eqId, DataSourceEnum.EDI_STOW);
				Boolean isEqipTypeEquiv = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.VALIDATE_EQUIP_TYPE_EQUIVALENT);
				// ISO and type-equivalence validation reports into the message collector rather
				// than throwing, which is checked just below.
				validateIso(eqUserScopedBizUnit, isEqipTypeEquiv, (Container) equipment, eqType);
			} else {
				equipment = chassisOrAccessory;
			}

			// Errors from validation end this transaction: they are turned into a violation and
			// null is returned without throwing.
			if (getMessageCollector().hasError()) {
				inEdiPostingContext.addViolation(CarinaUtils.convertToBizViolation(getMessageCollector()));
				return null;
			}

			if (eqIso != null) {
				// Creates the equipment type if the ISO code is new, so later type posting always
				// has a type when an ISO code was given.
				eqType = EquipType.findOrCreateEquipType(eqIso);
			}
		} catch (BizViolation bv) {
			// A violation during lookup leaves equipment null, so no unit is created and the
			// recorded violation is thrown at the next checkpoint.
			inEdiPostingContext.addViolation(bv);
			equipment = null;
		}

		// A load port outside the vessel itinerary is only a warning.
		verifyIfPortInItin(inEdiPostingContext, InventoryField.RTG_P_O_L, pol, cv, MessageLevel.WARNING);
		// A missing discharge port is a violation unless the context's category fact is export;
		// the raw port id from the message is reported when present.
		if (!UnitCategoryEnum.EXPORT.equals(inEdiPostingContext.getFieldValue(ArgoBizMetafield.EDI_POSTING_FACT_UNIT_CATEGORY)) && pod == null) {
			String dischargePort = null;
			if(ediContainer.getDischargePort1()!=null){
				dischargePort = ediContainer.getDischargePort1().getPortId();
			}
			BizViolation violation = BizViolation.create(InventoryPropertyKeys.POD_NOT_FOUND, null, dischargePort);
			inEdiPostingContext.addViolation(violation);
		}

		if(isEmpty(ediContainer.getContainerStatus())){
			BizViolation violation = BizViolation.createFieldViolation(InventoryPropertyKeys.CONTAINER_FREIGHT_KIND_REQUIRED, null, null, ediContainer.getContainerStatus());
			inEdiPostingContext.addViolation(violation);
		}

		// Freight kind comes from the container status; an empty status was already recorded as a
		// violation above.
		final FreightKindEnum freightKind = resolveFreightKind(inEdiPostingContext, ediContainer.getContainerStatus());
		final List<Facility> iftFcyList = getIftFacilitySetting(inEdiPostingContext, ArgoConfig.SP_USE_UNIT_IN_FACILITIES);

		final UnitFacilityVisit ufv;
		if(equipment!=null && cv!=null) {
			// Vessel position built from the visit and the normalised stow cell, with no door
			// direction.
			final LocPosition stowPosition = LocPosition.createVesselPosition(cv, getStowPosition(inSpt), getDoorDirection());
			// In additions-only or positions-only mode an existing inbound visit for this
			// equipment and vessel ends processing here; only positions-only mode updates its
			// arrive and current position first.
			if (additionsOnly || positionsOnly) {
				final UnitFacilityVisit existingUfv = getUnitFinder().findUfvByIbCarrier(fcy, equipment, cv, true);
				if (existingUfv != null) {
					if (positionsOnly) {
						inEdiPostingContext.updateField(existingUfv, InventoryField.UFV_ARRIVE_POSITION, stowPosition);
						if (existingUfv.getUfvLastKnownPosition() != null) {
							// Corrects a known position through the correction path; a visit with
							// no known position just has it set.
							existingUfv.correctPosition(stowPosition, true);
						} else {
							existingUfv.setUfvLastKnownPosition(stowPosition);
						}
					}
					return existingUfv.getUfvUnit();
				}
			}

			if (!inIsBarge) {
				// A vessel flagged as a barge switches to barge handling even when the caller did
				// not ask for it.
				inIsBarge = getArgoVesselManager().isBargeVessel(cv);
			}

			if (inIsBarge) {
				// Barge units are created without a freight kind; regular stowplan units receive
				// the resolved freight kind.
				ufv = getUnitMngr().findOrCreateBargeStowplanUnit(
						equipment, cv, eqUserScopedBizUnit, fcy, iftFcyList, category, getStowPosition(inSpt));
			} else {
				ufv = getUnitMngr().findOrCreateStowplanUnit(
						equipment, cv, eqUserScopedBizUnit, fcy, iftFcyList,
						freightKind, category, getStowPosition(inSpt));
			}
		} else {
			ufv = null;
		}

		// First hard checkpoint: every violation recorded so far, such as a missing facility, POD
		// or equipment, is thrown here before any unit data is changed.
		inEdiPostingContext.throwIfAnyViolations();
		// A null visit here means the equipment or the carrier visit could not be resolved.
		if (ufv == null) {
			Facility facility = (cv == null) ? null : cv.getCvFacility();
			throw BizFailure.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, eqId, facility);
		}

		// For a new visit added to an existing unit, while the carrier visit is still inbound, the
		// visit is made inbound and visible.
		if (isNewlyCreatedUFV(ufv, cv)) {
			if (CarrierVisitPhaseEnum.INBOUND.equals(cv.getCvVisitPhase())) {
				ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
				ufv.setUfvVisibleInSparcs(Boolean.TRUE);
			}
		}

		final Unit unit = ufv.getUfvUnit();
		final UnitCategoryEnum unitCategory = unit.getUnitCategory();

		// Tells the posting rules whether the unit and visit were created by this post.
		inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());

		inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());

		final LocPosition stowPosition = LocPosition.createVesselPosition(cv, getStowPosition(inSpt), getDoorDirection());
		//Set this information in ediPostingContext before calling postEquipGrade,so that based on this information,rules will be applied.
		inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
		inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
		inEdiPostingContext.setUnitCategory(unit.getUnitCategory());
		inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
		inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());
		inEdiPostingContext.setInBoundCvPostingContext(unit.getInboundCv());
		inEdiPostingContext.setOutBoundCvPostingContext(unit.getOutboundCv());
		postEquipGrade(inEdiPostingContext, ediContainer, unit);

		// When the general rule forbids posting to this unit, only the equipment grade has been
		// posted and the unit is returned as is.
		if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
			return unit;
		}

		// The current position follows the stow position only for a new visit or when the arrive
		// position actually changed, so an unchanged stowplan does not overwrite a later move.
		inEdiPostingContext.updateField(ufv, InventoryField.UFV_ARRIVE_POSITION, stowPosition);
		FieldChanges postedFieldChanges = inEdiPostingContext.getPostedFieldChanges();
		if (ufv.isNewlyCreated()
				|| (postedFieldChanges != null && postedFieldChanges.hasFieldChange(InventoryField.UFV_ARRIVE_POSITION))) {
			ufv.setUfvLastKnownPosition(stowPosition);
		}

		//For a barge stowplan the category is determined here
		if (bargeStowplan) {
			// For barge stowplans the category is derived or validated only now, after the unit
			// exists; it is not put into the category cache.
			Boolean lineConfig = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.SP_EQUIP_CATEGORY);
			if (lineConfig != null && lineConfig) {
				category = validateCategory(ediContainer);
			} else {
				category = deriveCategory(inEdiPostingContext, fcyPort, ediContainer, cv, pod, pol, pots);
			}
		}

		final String eqtypId = eqType == null ? null : eqType.getEqtypId();
		postEquipType(inEdiPostingContext, ContextHelper.getThreadDataSource(), equipment, eqtypId);

		// With no reefer type but a temperature, the reefer type is derived from the container; an
		// EDI reefer code is applied only to containers.
		if (isEmpty(rfrType) && ediContainer.getTemperature()!=null) {
			postContainerReeferType(eqId);
		} else if (isNotEmpty(rfrType) && equipment instanceof Container) {
			((Container) equipment).setReeferTypeFromEdiCode(rfrType);
		}

		postStowplanRouting(inEdiPostingContext, ufv, ediContainer, cv, category);

		// Category changes are allowed only while the visit is at most inbound, so units already
		// in the yard keep their category.
		if (ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
			/*
			 * Change the category of an export or transship unit according to the category from the EDI
			 * and the configured export-to-category setting.
			 */

			if (isExportToTranship(category, unitCategory, inEdiPostingContext)) {
				inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);

			} else if (UnitCategoryEnum.EXPORT.equals(unitCategory) && isToChangeCategory(category, inEdiPostingContext)) {
				inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, category);
			}
		}

		// Verify only if the unit category is neither EXPORT nor TRANSSHIP, it is okay if POD is not defined in the stowplan.
		if (!UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())
				&& !UnitCategoryEnum.TRANSSHIP.equals(unit.getUnitCategory())) {
			verifyIfPortInItin(inEdiPostingContext, InventoryField.RTG_P_O_D1, pod, cv, MessageLevel.SEVERE);
		}

		// If any violations, raise the exception and fail posting.
		inEdiPostingContext.throwIfAnyViolations();

		// Declared inbound carrier is always the stowplan visit; the actual inbound carrier
		// depends on the facility below.
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_DECLARED_IB_CV, cv);
		Facility inVvFacility = cv.getCvFacility();
		if (inVvFacility != null) {
			inEdiPostingContext.setFacility(inVvFacility);
		}
		// Visits at a non-operational facility get the complex's generic carrier visit as the
		// actual inbound carrier; others get the stowplan visit.
		Boolean isNonOpFacVisit = inVvFacility != null ? inVvFacility.isFcyNonOperational() : false;
		if (isNonOpFacVisit) {
			inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_IB_CV, CarrierVisit.getGenericCarrierVisit(cv.getCvComplex()));
		} else {
			inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_IB_CV, cv);
		}

		setIsStowplanPosted(unit, inEdiPostingContext);

		// Tare and safe weights are posted only when the equipment allows those updates.
		if (equipment.isTareWeightUpdateAllowed()) {
			postTareWeight(inEdiPostingContext, equipment, ediContainer);
		}
		if (equipment.isSafeWeightUpdateAllowed()) {
			postSafeWeight(inEdiPostingContext, equipment, ediContainer);
		}
		postEqMaterial(inEdiPostingContext, equipment, ediContainer);

		//Set equipment state information
		final EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
		// Owner, operator and previous operator are posted only when the primary equipment has a
		// state record; the operator also needs a resolved line.
		if(eqs!=null) {
			postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
			if (eqUserScopedBizUnit != null) {
				postEquipmentOperator(inEdiPostingContext, ContextHelper.getThreadDataSource(), equipment, eqs, eqUserScopedBizUnit);
			}
			postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());
		}

		// Ensure Orders are attached to barged exports where appropriate
		if (inIsBarge && bookingReference != null && StringUtils.isNotEmpty(bookingReference.getReferenceNbr())
				&& UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {

			// Barged export with a booking number: the order is attached unless the preadvise or
			// receive limit for that booking is reached. No booking visit is passed.
			String bookingNbr = bookingReference.getReferenceNbr();
			RoutingPoint thisPort = ufv.getUfvFacility().getFcyRoutingPoint();
			CarrierVisit bkgVesselVisit = null;
			boolean isQtyReached = getArgoEquipmentOrderManager().isPreadvisedAndReceiveLimitReached(bookingNbr, eqUserScopedBizUnit, bkgVesselVisit, eqType, unit);
			inEdiPostingContext.throwIfAnyViolations();
			if (!isQtyReached) {
				postOrder(inEdiPostingContext, unit, eqUserScopedBizUnit, bkgVesselVisit, eqType, bookingNbr);
			} else {
				// When the order quantity is full, the unit is posted anyway and a warning is
				// added if a message collector is present.
				MessageCollector mc = MessageCollectorUtils.getMessageCollector();
				if (mc != null) {
					mc.appendMessage(MessageLevel.WARNING, InventoryPropertyKeys.ORDER_QTY_FULL_UNIT_NOT_ATTACHED, null, new Object[]{bookingNbr,eqId});
				}
			}
			// The EDI load port becomes the original port of loading and this facility's port
			// becomes the port of loading.
			unit.getUnitRouting().setRtgOPL(pol);
			unit.getUnitRouting().setRtgPOL(thisPort);
		}

		postOnlyLineOperator(inEdiPostingContext, unit, ediContainer.getContainerOperator());

		// Freight kind is updated only when shouldUpdateFreightKind allows it for this unit.
		if (shouldUpdateFreightKind(unit)) {
			postFreightKind(inEdiPostingContext, unit, ediContainer);
		}

		//Set gross mass based upon the stowplan
		postPrimaryAndAttachedEquipmentGrossWeight(inEdiPostingContext, unit, isEdiDataSource, inSpt);
		// Remaining posts run in this order, each reading its own part of the transaction; hazards
		// and reefer data may nullify properties listed in the setting read earlier.
		postVerifiedGrossMass(inEdiPostingContext, unit, ediContainer, isEdiDataSource);
		postGoodsBase(inEdiPostingContext, unit, inSpt.getEdiCommodity());
		postSpecialStow(inEdiPostingContext, unit, ediContainer);
		postUnitSeals(inEdiPostingContext, unit, ediContainer);
		postReeferRequirementDetails(inEdiPostingContext, unit, ediContainer.getTemperature(), inSpt.getEdiReeferRqmnts(), ediEntityAttributes);
		postOog(inEdiPostingContext, unit, ediContainer.getDimension(), ediEntityAttributes);
		postDamage(inEdiPostingContext, unit.getUnitPrimaryUe(), ediContainer.getDamageArray());
		postRemark(inEdiPostingContext, unit, ediContainer);
		postHazards(inEdiPostingContext, unit, inSpt.getEdiHazardArray(), ediEntityAttributes);

		// Flex fields from the message are posted to both the unit and its facility visit.
		postFlexFields(inEdiPostingContext, unit, inSpt.getEdiFlexFields());
		postFlexFields(inEdiPostingContext, ufv, inSpt.getEdiFlexFields());

		// Vessel visit flex fields are posted only when the transaction carries vessel visit data.
		if (inSpt.getEdiVesselVisit() != null) {
			postVesselVisitFlexFields(inEdiPostingContext, cv , inSpt.getEdiVesselVisit().getVesselVisitFlexFields());
		}

		// If any violations, raise the exception and fail posting.
		inEdiPostingContext.throwIfAnyViolations();

		// Make an advised UFV active at the conclusion of posting unless the visit is still CREATED
		if (!CarrierVisitPhaseEnum.CREATED.equals(cv.getCvVisitPhase()) && UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
			// Activation problems become warnings, so a posted unit is never rolled back because
			// it could not be made active.
			try {
				boolean isMakeActive = true;
				UnitFacilityVisit activeUfv = ufv.getUfvUnit().getActiveUfvNowActiveInAnyUnit();
				if (activeUfv != null && ufv != null) {
					// Activation is blocked when the unit's active visit is inbound on a visit
					// with an earlier arrival estimate, or is between in-yard and loaded.
					if ((UfvTransitStateEnum.S20_INBOUND.equals(activeUfv.getUfvTransitState())
							&& isUfvCvETABefore(activeUfv, ufv))
							|| (activeUfv.isTransitStateAtLeast(UfvTransitStateEnum.S30_ECIN) && activeUfv.isTransitStateAtMost(UfvTransitStateEnum.S60_LOADED))) {
						isMakeActive = false;
					}
				}
				// A new visit added to an existing unit is never made active here.
				if (isNewlyCreatedUFV(ufv, cv)) {
					isMakeActive = false;
				}
				if (isMakeActive) {
					// Existing units are reverted before this visit becomes active.
					revertExistingUnits(inEdiPostingContext, activeUfv, ufv);
					ufv.makeActive();
				} else {
					inEdiPostingContext.addWarning(BizWarning.create(InventoryPropertyKeys.UNITS__COULD_NOT_ACTIVATE, null, null));
				}
			} catch (BizViolation e) {
				BizViolation warn = BizWarning.create(InventoryPropertyKeys.UNITS__COULD_NOT_ACTIVATE, null, e.getMessage());
				inEdiPostingContext.addWarning(warn);
			}
		}

		// Final step, run only for units that passed every checkpoint above.
		finalizePosting(inEdiPostingContext, unit);

		return unit;
	}

	/**
	 * True only when carrier visibility propagation is on and this visit is new while its unit is
	 * not, that is, a new visit added to an existing unit.
	 */
	private boolean isNewlyCreatedUFV(UnitFacilityVisit inUnitFacilityVisit, CarrierVisit inCarrierVisit) {
		return CarrierVisibilitySetting.shouldPropagate()
				&& inUnitFacilityVisit.isNewlyCreated()
				&& !inUnitFacilityVisit.getUfvUnit().isNewlyCreatedUnit();
	}

	/**
	 * Uses the category given in the EDI container; an empty value is thrown as a field violation,
	 * and an unknown value returns whatever getEnum gives.
	 */
	@Nullable
	private UnitCategoryEnum validateCategory(EdiContainer inEdiContainer) throws BizViolation {
		String containerCategory = inEdiContainer.getContainerCategory();
		if(isEmpty(containerCategory)) {
			throw BizViolation.createFieldViolation(InventoryPropertyKeys.CONTAINER_CATEGORY_REQUIRED, null, null, containerCategory);
		}
		return UnitCategoryEnum.getEnum(containerCategory);
	}

	/**
	 * Concatenates the port location ids in discharge, load, transship and facility order; a
	 * missing port adds the text "null", while a missing facility port adds nothing. For example,
	 * discharge "P1", no load or transship port, and facility "F1" give "P1nullnullF1".
	 */
	private String getPortKey(RoutingPoint inFcyPort, RoutingPoint inPod, RoutingPoint inPol, RoutingPoint inPots) {
		StringBuilder ports = new StringBuilder();
		String pod = inPod != null ? inPod.getPointUnlocId() : null;
		ports.append(pod);
		String pol = inPol != null ? inPol.getPointUnlocId() : null;
		ports.append(pol);
		String pots = inPots != null ? inPots.getPointUnlocId() : null;
		ports.append(pots);
		if (inFcyPort != null) {
			ports.append(inFcyPort.getPointUnlocId());
		}
		return ports.toString();
	}

	/**
	 * Posts the gross weight of the primary container and its attached equipment.
	 * For a bundle the gross weight is split across the bundled containers.
	 *
	 * @param inEdiPostingContext
	 * @param inUnit
	 * @param inIsFromEdi
	 * @param inSpt
	 * @throws BizViolation
	 */
	private void postPrimaryAndAttachedEquipmentGrossWeight(final EdiPostingContext inEdiPostingContext, final Unit inUnit, boolean inIsFromEdi, final StowplanTransactionDocument.StowplanTransaction inSpt) throws BizViolation {
		// Without a container element nothing is posted, including attached equipment.
		EdiContainer ediContainer = inSpt.getEdiContainer();
		if (ediContainer == null) {
			return;
		}
		final EdiAttachedEquipment[] attachedEquipmentArray = inSpt.getEdiAttachedEquipmentArray();
		final String smdgCode = inSpt.getMsgAssociationAssignedCode();
		String grossWtStr = ediContainer.getContainerGrossWt();
        String grossWtUnit = ediContainer.getContainerGrossWtUnit();
		Boolean isBundled = determineIfBundled(inEdiPostingContext, ediContainer, attachedEquipmentArray, inUnit, smdgCode);

		// For a bundle the message weight is shared evenly: 30000 across 3 payloads posts 10000 to
		// the primary container.
		if (isBundled && !ArgoEdiUtils.isEmpty(grossWtStr)) {
			int bundleSize = UnitUtils.countPayloadsInPrimaryUnit(attachedEquipmentArray);
			grossWtStr = calculateGrossWt(Double.valueOf(ediContainer.getContainerGrossWt()), bundleSize).toString();
		}

		// The posted primary weight is the split value for bundles and the raw message value
		// otherwise.
		postEdiCtrGrossWeight(inEdiPostingContext, inUnit, grossWtStr, grossWtUnit, inIsFromEdi, false);

		//Also populate attached equipments
        postAttachedEquipment(inEdiPostingContext, inUnit, attachedEquipmentArray, inIsFromEdi);

		// Parsed from the possibly split string, so attached containers receive the same
		// per-container share.
		Double grossWt = ArgoEdiUtils.isEmpty(grossWtStr) ? null : Double.valueOf(grossWtStr);
		// If Bundled, then post the same gross weight amount to the other attached containers (with carriage as the primary)
		if (grossWt != null && isBundled) {
			postAttachedEquipmentsGrossweight(inUnit, grossWt);
		}
	}

	/**
	 * Sets the same goods-and-container weight on every attached unit of container class; chassis
	 * and accessories are left unchanged.
	 */
	private void postAttachedEquipmentsGrossweight(Unit inUnit, Double inGrossWt) {
		Collection<Unit> attachedUnits = inUnit.getAttachedUnits(EquipClassEnum.CONTAINER);
		Iterator<Unit> it = attachedUnits.iterator();
		while (it.hasNext()) {
			final Unit attachedUnit = it.next();
			attachedUnit.setUnitGoodsAndCtrWtKg(inGrossWt);
		}
	}

	/**
	 * Splits the gross weight of a bundle evenly across the bundled containers.
	 */
	protected Double calculateGrossWt(Double inUnitGoodsAndCtrWtKg, int inBundleSize) {
		// Plain division; determineIfBundled only reports a bundle when there is more than one
		// payload, so the divisor is at least 2 on the bundled path.
		return inUnitGoodsAndCtrWtKg / inBundleSize;
	}

	/**
	 * Whether this is an EDI stowplan whose message type release is 13B or later.
	 * @param inEdiPostingContext
	 * @return
	 */
	private boolean isMsgTypeVersion13BorAbove(EdiPostingContext inEdiPostingContext) {
		// Release year threshold; "13B" maps to 2013 and so qualifies, while "95B" does not.
		final Integer minReleaseNumber = 2013;
		if ( inEdiPostingContext.getDataSourceEnum() == DataSourceEnum.EDI_STOW &&
				inEdiPostingContext.getEdiMessageClass() == EdiMessageClassEnum.STOWPLAN) {

			IArgoEdiUtils iArgoEdiUtils = (IArgoEdiUtils) Roastery.getBean("argoEdiUtils");
			String ediMessageTypeReleaseNbr = iArgoEdiUtils.getEdiMessageTypeReleaseNbr(inEdiPostingContext.getSessionGkey());
			// Releases missing from the map give null and count as below 13B.
			Integer releaseNbr = MESSAGE_MAP_RELEASE_NBR.get(ediMessageTypeReleaseNbr);
			if(releaseNbr!= null && releaseNbr >= minReleaseNumber){
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}


	/**
	 * Determine if the EDI is a bundled container.
	 * Attached equipment with at most one payload is never a bundle; otherwise the container is bundled
	 * if the message is SMDG version 31 or later, or its message type release is 13B or later.
	 *
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 * @param inEdiAttachedEquipmentArray
	 * @param inUnit
	 * @param inMsgAssociationAssignedCode
	 * @return
	 */

	private Boolean determineIfBundled(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer,
				EdiAttachedEquipment[] inEdiAttachedEquipmentArray, Unit inUnit, String inMsgAssociationAssignedCode) {
		// At most one payload means no bundle, whatever the message version; with no attached
		// equipment the size stays 1.
		final int minimumBundledContainer = 1;

		int bundleSize = 1;

		if (inEdiAttachedEquipmentArray.length > 0){
			bundleSize = UnitUtils.countPayloadsInPrimaryUnit(inEdiAttachedEquipmentArray);
		}
		if(bundleSize <= minimumBundledContainer){
			return Boolean.FALSE;
		}

		// Version 31 or later is checked first, so the release lookup runs only for older or
		// unknown association codes.
		if (isSMDGVersion31orAbove(inMsgAssociationAssignedCode)){
			return Boolean.TRUE;
		}

		if (isMsgTypeVersion13BorAbove(inEdiPostingContext)){
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	/**
	 * An unknown code returns false; among the mapped codes only the one with version 31 meets the
	 * threshold.
	 */
	private boolean isSMDGVersion31orAbove(String inMsgAssociationAssignedCode) {
		Integer versionNumber = MESSAGE_VERSION_NBR.get(inMsgAssociationAssignedCode);

		if (versionNumber == null){
			return false;
		}

		if (versionNumber >= MESSAGE_VERSION_NBR.get(SMDG31)){
			return true;
		}

		return false;
	}

	/**
	 * Only an import EDI category on an export or transship unit, with the setting at
	 * TRANSSHIP_ONLY, reports a change to transship.
	 */
	private boolean isExportToTranship(UnitCategoryEnum inEdiCategoryEnum, UnitCategoryEnum inUnitCategoryEnum, EdiPostingContext inEdiPostingContext) {

		boolean isExportToTranship = false;
		//Based on configurable value
		String settingValue = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.SP_EXPORT_TO_CATEGORY);
		if (UnitCategoryEnum.IMPORT.equals(inEdiCategoryEnum) && (UnitCategoryEnum.EXPORT.equals(inUnitCategoryEnum) || UnitCategoryEnum.TRANSSHIP.equals(inUnitCategoryEnum))
				&& settingValue.equals("TRANSSHIP_ONLY")) {
			isExportToTranship = true;
		}
		return isExportToTranship;
	}

	/**
	 * ALL allows any EDI category; the other values allow only their matching category, and any
	 * other setting allows none.
	 */
	private boolean isToChangeCategory(UnitCategoryEnum inCategoryEnum, EdiPostingContext inEdiPostingContext) {
		String settingValue = ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.SP_EXPORT_TO_CATEGORY);
		boolean isCategoryChange = false;
		if (settingValue.equals("ALL")) {
			isCategoryChange = true;
		} else if (settingValue.equals("IMPORT_ONLY") && UnitCategoryEnum.IMPORT.equals(inCategoryEnum)) {
			isCategoryChange = true;
		} else if (settingValue.equals("THROUGH_ONLY") && UnitCategoryEnum.THROUGH.equals(inCategoryEnum)) {
			isCategoryChange = true;
		} else if (settingValue.equals("TRANSSHIP_ONLY") && UnitCategoryEnum.TRANSSHIP.equals(inCategoryEnum)) {
			isCategoryChange = true;
		}
		return isCategoryChange;
	}

	/**
	 * Compares the arrival estimates of the two visits' carriers, preferring the actual inbound
	 * carrier; generic carriers, missing visit details or missing estimates give false.
	 */
	private boolean isUfvCvETABefore(UnitFacilityVisit inUfv1, UnitFacilityVisit inUfv2) {
		CarrierVisit ufvCv1 = (inUfv1.getUfvActualIbCv() == null ? inUfv1.getInboundCarrierVisit() : inUfv1.getUfvActualIbCv());
		CarrierVisit ufvCv2 = (inUfv2.getUfvActualIbCv() == null ? inUfv2.getInboundCarrierVisit() : inUfv2.getUfvActualIbCv());
		VisitDetails ufvCv1Visit = null;
		if (ufvCv1 != null && !ufvCv1.isGenericCv()) {
			ufvCv1Visit = ufvCv1.getCvCvd();
		}
		VisitDetails ufvCv2Visit = null;
		if (ufvCv2 != null && !ufvCv2.isGenericCv()) {
			ufvCv2Visit = ufvCv2.getCvCvd();
		}

		if (ufvCv1Visit != null && ufvCv2Visit != null) {
			Date ufvCvETA1 = ufvCv1.getCvCvd().getCvdETA();
			Date ufvCvETA2 = ufvCv2.getCvCvd().getCvdETA();

			if (ufvCvETA1 != null && ufvCvETA2 != null && ufvCvETA1.before(ufvCvETA2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When the goods have no commodity and the message has a description with an empty commodity
	 * code, the description is put first in the list as a special stow instruction, then the list
	 * is posted.
	 */
	private void postSpecialStow(EdiCommodity inCmdy, EdiPostingContext inEdiPostingContext, Unit inUnit, List<SpecialStowInstruction> inSpecialStowInstructionsList) {
		final Commodity gdsCommodity = inUnit.getUnitGoods().getGdsCommodity();

		if (gdsCommodity == null && inCmdy != null && StringUtils.isNotEmpty(inCmdy.getCommodityDescription()) && "".equals(inCmdy.getCommodityCode())) {
			//map unmapped commodity description to FTX segment for stowplan
			final SpecialStowInstruction specialStowElement = SpecialStowInstruction.Factory.newInstance();
			specialStowElement.setId(UNMAPPED_FTX_SEGMENT);
			specialStowElement.setDescription(inCmdy.getCommodityDescription());
			inSpecialStowInstructionsList.add(0, specialStowElement);
		}
		postSpecialStow(inEdiPostingContext, inUnit, inSpecialStowInstructionsList);
	}

	/**
	 * Looks up the facility by the EDI facility id; no EDI facility gives null, and callers then
	 * fall back to the visit's facility.
	 */
	private Facility resolveFacility(final EdiFacility inDischargeFacility) {
		if (null != inDischargeFacility) {
			final String fcyId = inDischargeFacility.getFacilityId();
			return Facility.findFacility(fcyId);

		} else {
			return null;
		}
	}

	/**
	 * The next port of call helps choose the visit; a lookup violation is recorded and null is
	 * returned, so posting fails later at a checkpoint.
	 */
	private CarrierVisit findVesselVisitForStowplan(final EdiPostingContext inEdiPostingContext,
													final EdiVesselVisit inEdiVesselVisit,
													final EdiFacility inEdiFacility) {
		final RoutingPoint vvPort = extractRoutingPoint(inEdiPostingContext, inEdiVesselVisit.getNextPortOfCall(), ArgoField.FCY_ROUTING_POINT);

		CarrierVisit cv = null;
		try {
			cv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, inEdiFacility, inEdiVesselVisit, null, vvPort, true);
		} catch (BizViolation inBv) {
			inEdiPostingContext.addViolation(inBv);
		}

		return cv;
	}

	/**
	 * Marks the unit as stowplan-posted through the context, so the change is tracked like other
	 * posted fields.
	 */
	private void setIsStowplanPosted(final Unit inOutUnit, final EdiPostingContext inEdiPostingContext) {
		inEdiPostingContext.updateField(inOutUnit, InventoryField.UNIT_IS_STOWPLAN_POSTED, Boolean.TRUE);
	}

	/**
	 * Normalises the stow cell: a 7-character value starting with 0 drops it ("0120304" becomes
	 * "120304"), a longer value keeps its last 7 characters ("10120304" becomes "0120304"), and
	 * shorter or null values are returned unchanged.
	 */
	private String getStowPosition(final StowplanTransactionDocument.StowplanTransaction inSpt) {
		/**
		 * A standard length position with a leading 0 loses the 0;
		 * a longer position keeps its right-most standard length characters.
		 */
		String stowPosition = inSpt.getStowageCellPosition();
		int stowPoslen = stowPosition != null ? stowPosition.length() : 0;
		//Only if stowpos length meets standard format
		//Evaluation order yield false at first point. So we have no NPE
		if(STANDARD_STOWPOS_LEN <= stowPoslen ) {
			//If stowpos length is standard and 0 prefixed drop first 0
			if(STANDARD_STOWPOS_LEN  == stowPoslen && stowPosition.charAt(0)=='0') {
				stowPosition =  stowPosition.substring(1);
			} else {
				//Use right most 7 chars of stwpos for any non-standard value
				stowPosition = stowPosition.substring(stowPoslen-STANDARD_STOWPOS_LEN);
			}
		}
		return stowPosition;
	}

	/**
	 * Stowplan positions are always built without a door direction.
	 */
	private String getDoorDirection() {
		return null;
	}

	/**
	 * Returns an existing chassis or accessory with this id, or null when neither exists.
	 */
	private Equipment findStowplanEquipment(final String inEqId) {
		Equipment equipment = Chassis.findChassis(inEqId);
		if (null == equipment) {
			equipment = Accessory.findAccessory(inEqId);
		}
		return equipment;
	}

	/**
	 * Looked up from the bean registry on each call.
	 */
	private IArgoEquipmentOrderManager getArgoEquipmentOrderManager() {
		return (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
	}

	/**
	 * Derivation is left to the unit manager, using load, discharge, facility and transship ports
	 * and the inbound visit.
	 */
	private UnitCategoryEnum deriveCategory(EdiPostingContext inEdiPostingContext, final RoutingPoint inFacilityPort,
											final EdiContainer inEdiContainer, final CarrierVisit inIbCv,
											final RoutingPoint inPod, final RoutingPoint inPol,
											final RoutingPoint inPots) throws BizViolation {
		UnitCategoryEnum category;
		category = getUnitMngr().deriveUnitCategory(inPol, inPod, inFacilityPort, inPots, inIbCv);
		return category;
	}

	/**
	 * Class logger; findOrCreateUnitFromStowplanBean sets its level to INFO on each call.
	 */
	private static final Logger	LOGGER = Logger.getLogger(StowplanPosterPea.class);
}
