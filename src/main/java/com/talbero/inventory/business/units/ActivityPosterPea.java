package com.talbero.inventory.business.units;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.ActivityTransactionsDocument;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiBillOfLading;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.Port;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.Nullable;

/**
 * This is the entry point for inbound activity EDI. It hands each activity to the road, vessel or
 * rail poster by its event type, and holds the validation and lookup steps those posters share.
 */
public class ActivityPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

	//Note to Developer: This is super class of all kind of Activity Import.
	/**
	 * @see EdiPoster#postToDomainModel(EdiPostingContext, org.apache.xmlbeans.XmlObject)
	 * @param inEdiPostingContext
	 * @param inXmlObject
	 * @return HibernatingEntity
	 * @throws BizViolation
	 */
	public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext,
			XmlObject inXmlObject) throws BizViolation {

		// The log level for this class is reset to INFO on every posting.
		LogUtils.setLogLevel(this.getClass(), Level.INFO);
		
		// Sanity check input
		if (inXmlObject == null) {
			throw BizFailure.create("null inXmlObject");
		}
		if (!ActivityTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
			throw BizFailure.create("expected ActivityTransactionsDocument, but got " + inXmlObject.getClass().getName());
		}

		// Drill down to container in XML
		ActivityTransactionsDocument activityDocument = (ActivityTransactionsDocument) inXmlObject;
		ActivityTransactionsDocument.ActivityTransactions activities = activityDocument.getActivityTransactions();
		ActivityTransactionDocument.ActivityTransaction[] activityArray = activities.getActivityTransactionArray();
		// Zero or more than one transaction in a document is rejected; exactly one is posted per
		// call.
		if (activityArray.length != 1) {
			throw BizFailure.create("expected exactly one ActivityTransactionDocument, but inXmlObject contained " + activityArray.length);
		}

		Unit unit = postOne(inEdiPostingContext, activityArray[0]);

		LOGGER.info("postToDomainModel: imported activity inbound EDI for unit: " + unit);
		
		return unit;
	}

	/**
	 * Post one activity edi
	 *
	 * @param inEdiPostingContext Context including list of viollations
	 * @param inEdiActivity One and only one ActivityTransactionDocument
	 * @return Unit The equipment instance that was processed
	 * @throws BizViolation
	 */
	@Nullable
	protected Unit postOne(EdiPostingContext inEdiPostingContext,
								  ActivityTransactionDocument.ActivityTransaction inEdiActivity)
			throws BizViolation {

		// This throws for a missing or unmapped activity type, so the else branch below is reached
		// only for a known event type that none of the three posters handles.
		String eventTypeId = getEventTypeId(inEdiActivity);
		Unit unit = null;
		if (EventEnum.UNIT_DELIVER.getKey().equals(eventTypeId)) {
			unit = getRoadActivityPoster().postOne(inEdiPostingContext, inEdiActivity);
		} else if (EventEnum.UNIT_RECEIVE.getKey().equals(eventTypeId)) {
			unit = getRoadActivityPoster().postOne(inEdiPostingContext, inEdiActivity);
		} else if (EventEnum.UNIT_LOAD.getKey().equals(eventTypeId)) {
			unit = getVesselActivityPoster().postOne(inEdiPostingContext, inEdiActivity);
		} else if (EventEnum.UNIT_DISCH.getKey().equals(eventTypeId)) {
			unit = getVesselActivityPoster().postOne(inEdiPostingContext, inEdiActivity);
		} else if (EventEnum.UNIT_RAMP.getKey().equals(eventTypeId)){
			unit = getRailActivityPoster().postOne(inEdiPostingContext,inEdiActivity);
		} else if (EventEnum.UNIT_DERAMP.getKey().equals(eventTypeId)){
			unit = getRailActivityPoster().postOne(inEdiPostingContext,inEdiActivity);
		}  else {
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_NOT_SUPPORTED,
					null, eventTypeId));
		}

		//transfer warning messages to context
		inEdiPostingContext.getWarnings().addAll(
				getMessageCollector().getMessages(MessageLevel.WARNING));

		//throw if any violations
		inEdiPostingContext.throwIfAnyViolations();

		return unit;
	}

	/**
	 * Extract activity type and transform into an UnitEvent type
	 *
	 * @param inEdiActivity
	 * @return String ID of internal event type
	 * @throws BizViolation
	 */
	protected String getEventTypeId(ActivityTransactionDocument.ActivityTransaction inEdiActivity)
			throws BizViolation {
		String activityType = inEdiActivity.getActivityType();

		if (activityType == null) {
			throw BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_IS_NULL,
					null, activityType);
		}

		EventType eventType = EventType.findEventTypeByExternalId(activityType);
		if (eventType == null) {
			throw BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_NOT_SUPPORTED, null, activityType);
		}

		return eventType.getEvnttypeId();
	}

	/**
	 * Get facility for EDI from complex config
	 *
	 * @param inEdiPostingContext Context containing list of violations
	 * @return Facility
	 */
	@Nullable
	protected Facility getEdiFacility(EdiPostingContext inEdiPostingContext) {

		// Both failure cases add a violation and return null, so callers must check the result
		// before use.
		String ediFcyId = inEdiPostingContext.getConfigValue(ArgoConfig.POST_ACTIVITY_FACILITY);
		Facility ediFcy = null;
		if (ediFcyId == null) {
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_FACILITY_NOT_CONFIGURED, null));
		} else {
			ediFcy = Facility.findFacility(ediFcyId, ContextHelper.getThreadComplex());
			if (ediFcy == null) {
				inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_FACILITY_ID_INVALID,
						null, ediFcyId));
			}
		}
		return ediFcy;
	}

	/**
	 * Check whether unit is in a Yard. Add violation if unit is in Yard
	 * @param inEdiPostingContext
	 * @param inUnit
	 */
	protected void validateNotInYard(EdiPostingContext inEdiPostingContext, Unit inUnit) {
		LocPosition pos = inUnit.findCurrentPosition();
		LocTypeEnum locType = pos.getPosLocType();
		String locId = pos.getPosLocId();
		Equipment equipment = inUnit.getPrimaryEq();
		if (LocTypeEnum.YARD.equals(locType)) {
		
			// When there is no primary equipment, an empty string is reported in place of the
			// equipment id.
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_IN_YARD, null,
							equipment == null? "" : equipment.getEqIdFull(), locId));
		}
	}

	/**
	 * Check whether unit is in a correct Yard location.  Add violation unit is in wrong Yard location.
	 * @param inEdiPostingContext
	 * @param inEdiFcy
	 * @param inUnit
	 */
	protected void validateInYard(
			EdiPostingContext inEdiPostingContext,
			Facility inEdiFcy,
			Unit inUnit) {
		LocPosition pos = inUnit.findCurrentPosition();
		LocTypeEnum locType = pos.getPosLocType();
		Facility fcy = pos.resolveFacility();
		Equipment equipment = inUnit.getPrimaryEq();
		if (LocTypeEnum.YARD.equals(locType)) {
			// A unit in a yard of another facility gets a different violation than a unit that is
			// not in a yard at all.
			if (!fcy.equals(inEdiFcy)) {
				inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_NOT_IN_THIS_YARD, null,
						equipment == null ? "" : equipment.getEqIdFull()));
			}
		} else {
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_NOT_IN_YARD, null,
					equipment == null ? "" : equipment.getEqIdFull()));
		}
	}

	/**
	 * Unit category must match what was advised earlier in unit import EDI
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 * @param inUnit
	 */
	protected void validateCategory (
			EdiPostingContext inEdiPostingContext,
			EdiContainer inEdiContainer,
			Unit inUnit) {

		// Match Category
		if (!inUnit.getUnitCategory().getKey().equals(inEdiContainer.getContainerCategory())) {
			// The check compares the unit's category key with the EDI category string exactly, as
			// given.
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_CATEGORY_MISMATCH, null,
					inUnit.getUnitCategory().getKey(), inEdiContainer.getContainerCategory()));
		}
	}
	/**
	 * Unit Freight kind must match what was advised earlier in unit import EDI
	 * 
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 * @param inUnit
	 */
	protected void validateUnitFreightKind(
			EdiPostingContext inEdiPostingContext,
			EdiContainer inEdiContainer,
			Unit inUnit) {

		// Match Freight Kinds
		if (!inUnit.getUnitFreightKind().getKey().equals(inEdiContainer.getContainerStatus())) {
			// The message arguments are the EDI status, then the unit id, then the unit's freight
			// kind.
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI_FREIGHT_KIND_MISMATCH, null,
					inEdiContainer.getContainerStatus(), inUnit.getUnitId(), inUnit.getUnitFreightKind().getKey()));
		}
	}

	/**
	 * Check for valid frt kind passed in the edi. Create violation on invalid value
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 * @return
	 */
	@Nullable
	protected FreightKindEnum validateEdiFreightKind(EdiPostingContext inEdiPostingContext,
									 EdiContainer inEdiContainer) {
		String status = inEdiContainer.getContainerStatus();

		// Both an empty status and an unrecognized status add a violation and return null, so
		// callers cannot tell them apart by the result.
		if (isEmpty(status)) {
			BizViolation violation = BizViolation.createFieldViolation(
					InventoryPropertyKeys.CONTAINER_FREIGHT_KIND_REQUIRED,
					null , null , status);
			inEdiPostingContext.addViolation(violation);
			return null;
		}

		FreightKindEnum freightKindEnum = FreightKindEnum.getEnum(status);

		if (freightKindEnum == null) {
			registerFieldViolation(inEdiPostingContext, InventoryField.UNIT_FREIGHT_KIND, status);
		}
		return freightKindEnum;
	}

	/**
	 * Gets the category enum and if invalid creates violation
	 *
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 */
	@Nullable
	protected UnitCategoryEnum validateEdiCategory(
			EdiPostingContext inEdiPostingContext,
			EdiContainer inEdiContainer
	) {
		String ediCategory = inEdiContainer.getContainerCategory();

		// As with freight kind, an empty category and an unrecognized category both add a
		// violation and return null.
		if (isEmpty(ediCategory)) {
			BizViolation violation = BizViolation.createFieldViolation(
					InventoryPropertyKeys.CONTAINER_CATEGORY_REQUIRED,
					null , null ,ediCategory);
			inEdiPostingContext.addViolation(violation);
			return null;
		}

		UnitCategoryEnum category = UnitCategoryEnum.getEnum(ediCategory);

		if (category == null) {
			registerFieldViolation(inEdiPostingContext, InventoryField.UNIT_CATEGORY, ediCategory);
		}
		return category;
	}

	/**
	 * Validate equipment type ISO code from edi container and add violation
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 */
	protected EquipType validateEqType(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer) {
		EquipType eqType = null;
		String eqTypeId = inEdiContainer.getContainerISOcode();
		if (isNotEmpty(eqTypeId)) {
			eqType = verifyIfIsoCodeExists(inEdiPostingContext, eqTypeId);
		}
		// This never returns null: a missing or unknown ISO code yields the unknown equipment
		// type.
		return eqType == null ? EquipType.getUnknownEquipType() : eqType;
	}

	/**
	 * @param inEdiPostingContext Context including list of viollations
	 * @param inLine
	 * @param inEdiOutboundVisit Edi Carrier Visit
	 * @return Carrier Visit
	 */
	@Nullable
	protected CarrierVisit validateEdiOtherVisit(EdiPostingContext inEdiPostingContext,
												 ScopedBizUnit inLine,
												 EdiCarrierVisit inEdiOutboundVisit) {

		// There are three outcomes here. With no outbound visit in the EDI, the generic truck
		// visit is used. A vessel visit that cannot be found, or that is not in an open phase,
		// falls back to the generic vessel visit and adds a warning. A carrier visit without a
		// vessel part uses the generic truck visit.
		CarrierVisit outboundVisit;
		if (inEdiOutboundVisit == null) {
			outboundVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		} else {
		    // Validate Vessel Visit
            EdiVesselVisit ediVesselVisit = inEdiOutboundVisit.getEdiVesselVisit();
            if (ediVesselVisit != null) {
                LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inLine);
                outboundVisit = findVesselVisit(inEdiPostingContext, ediVesselVisit, line);
                if (outboundVisit == null) {
                    outboundVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                    inEdiPostingContext.addWarning(InventoryPropertyKeys.VESSEL_VV_IS_NOT_FOUND, null, null);
                }
            } else {
                outboundVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            }
		}

		return outboundVisit;
	}

	/**
	 * Resolve the line operator of the edi container; falls back to the unknown line operator
	 *
	 * @param inEdiPostingContext Context including list of violations
	 * @param inEdiContainer EdiContainer representing the equipment
	 * @return ScopedBizUnit Line operator
	 */
	@Nullable
	protected ScopedBizUnit validateEdiLineOperator(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer) {
		ScopedBizUnit line = null;
		EdiOperator operator = inEdiContainer.getContainerOperator();
		if (operator != null) {
			String lineOperatorId = operator.getOperator();
			String lineOperatorIdAgency = operator.getOperatorCodeAgency();
			// The operator is resolved by id and agency in the line operator role. If it cannot be
			// resolved, the unknown line operator is used and no violation is added.
			line = ScopedBizUnit.resolveScopedBizUnit(lineOperatorId, lineOperatorIdAgency, BizRoleEnum.LINEOP);
		}
		if (line == null) {
			line = LineOperator.getUnknownLineOperator();
		}
		return line;
	}

	/**
	 * Find or create the container of the edi container. Add violation if the container number is missing
	 *
	 * @param inEdiPostingContext Context including list of violations
	 * @param inEdiContainer EdiContainer representing the equipment
	 * @return Container Null if the container could not be found or created
	 */
	@Nullable
	protected Container findOrCreateContainer(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer) {
		Container ctr = null;
		String eqId = inEdiContainer.getContainerNbr();
		String eqType = inEdiContainer.getContainerISOcode();
		try {
			// A missing container number adds a violation and returns null; a failed lookup or
			// creation also adds its violation and returns null.
			if (isEmpty(eqId)) {
				inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.EDI_CONTAINER_NBR_REQUIRED, null));
				return null;
			}
			ctr = Container.findOrCreateContainer(eqId, eqType, DataSourceEnum.EDI_ACTIVITY);
		} catch (BizViolation inBizViolation) {
			inEdiPostingContext.addViolation(inBizViolation);
		}
		return ctr;
	}

	/**
	 * Find the outbound vessel visit; violations are registered as warnings
	 *
	 * @param inEdiPostingContext Context including list of violations
	 * @param inVesselVisit Edi vessel visit
	 * @param inLine Line operator
	 * @return CarrierVisit Null if no visit in an open phase was found
	 */
	@Override
	@Nullable
	protected CarrierVisit findVesselVisit(EdiPostingContext inEdiPostingContext, EdiVesselVisit inVesselVisit,
			LineOperator inLine) {
		Complex complex = ContextHelper.getThreadComplex();
		if (complex == null) {
			// A missing complex is a hard failure rather than a violation in the context.
			throw BizFailure.create(InventoryPropertyKeys.NO_COMPLEX, null, null);
		}
		String vvConvention = inVesselVisit.getVesselIdConvention();
		String vvId = inVesselVisit.getVesselId();
		String obVoyg = inVesselVisit.getOutVoyageNbr();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("postOne: vvcn = " + vvConvention);
			LOGGER.info("postOne: vvid = " + vvId);
		}
		Port ediPol = inVesselVisit.getLoadPort();
		// The load port narrows the search for the outbound visit.
		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, ediPol, UnitField.UNIT_POL_ID);
		CarrierVisit cv = null;
		try {
			// Finder and phase failures are downgraded to warnings so that an unknown vessel visit
			// does not reject the activity. The caller then falls back to the generic vessel
			// visit.
			cv = getVvFinder().findOutboundVesselVisit(complex, vvConvention, vvId, obVoyg, inLine, pol);
			cv = validateVisitPhase(cv);
		} catch (BizViolation bv) {
			bv.setSeverity(MessageLevel.WARNING);
			inEdiPostingContext.addViolationAsWarning(bv);
		}
		return cv;
	}

	/**
	 * Returns the visit unless it is canceled, closed, archived or departed (or has no phase)
	 */
	@Nullable
	private CarrierVisit validateVisitPhase(CarrierVisit inCarrierVisit) {
		CarrierVisit cv = null;
		if (inCarrierVisit != null) {
			// Visits in these phases, and visits with no phase at all, are treated as not found.
			CarrierVisitPhaseEnum[] excludedPhases = {CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.CLOSED,
					CarrierVisitPhaseEnum.ARCHIVED, CarrierVisitPhaseEnum.DEPARTED};
			CarrierVisitPhaseEnum visitPhase = inCarrierVisit.getCvVisitPhase();
			if (visitPhase != null && !Arrays.asList(excludedPhases).contains(visitPhase)) {
				return inCarrierVisit;
			}
		}
		return cv;
	}

	/**
	 * Find UFV and verify remarks, status, position
	 * If not found, create a preadvise Unit
	 * @param inEdiPostingContext Context including list of viollations
	 * @param inFacility Facility
	 * @param inEquipId Container number
	 * @param inContainer Container number as a container instance
	 * @param inEqType Equipment type
	 * @param inContainerCategory Container category
	 * @param inFreightKind Freight kind
	 * @param inLineOp Scoped business unit, line operator
	 * @param inIbCarrier Carrier visit
	 * @param inObCarrier
	 * @param inRemark Remark to be passed to unit creation
	 * @return UnitFacilityVisit Null if creation was unsuccessful
	 */
	@Nullable
	protected UnitFacilityVisit findOrCreatePreadvisedUnit(
			EdiPostingContext inEdiPostingContext,
			Facility inFacility,
			String inEquipId,
			Container inContainer,
			EquipType inEqType,
			UnitCategoryEnum inContainerCategory,
			FreightKindEnum inFreightKind,
			ScopedBizUnit inLineOp,
			CarrierVisit inIbCarrier,
			CarrierVisit inObCarrier,
			String inRemark) {

		Container container = null;
		try {
			// The container is looked up again by number alone, separately from inContainer. On
			// failure, a violation is added and the search goes on with a null container.
			container = Container.findOrCreateContainer(inEquipId, DataSourceEnum.EDI_ACTIVITY);
		} catch (BizViolation bv) {
			inEdiPostingContext.addViolation(bv);
		}
		UnitFacilityVisit existingUfv = null;
		boolean isRetainExistingUfv = false;

		// Reuse of an existing unit happens only when this setting is exactly
		// SELECT_BY_CARRIER_MODE. With any other value, existingUfv stays null and a preadvised
		// unit is always found or created through the unit manager below.
		String determinebyMode =  (String)ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.UNIT_DETERMINATION_FOR_INBOUND_ACTIVITY);

		if (isNotEmpty(determinebyMode) && "SELECT_BY_CARRIER_MODE".equals(determinebyMode)) {
			// Match carrier modes to decide whether the existing unit can be reused,
			// deriving its category from the existing and the incoming category
			Complex complex = ContextHelper.getThreadComplex();
			if (container != null) {
				// The search order matters, and the first hit wins. It tries a live visit on the
				// given inbound carrier, then the generic vessel, train and truck visits, then the
				// active unit, and last the first advised unit. Each step runs only if the
				// previous one found nothing.
				existingUfv = getUnitFinder().findUfvByIbCarrier(inFacility, container, inIbCarrier, false);
				if (existingUfv == null) {
					existingUfv = findUfvByGenericCv(inFacility, container);
				}

			}

			if (existingUfv == null) {
				Unit unit = getUnitFinder().findActiveUnit(complex, container);
				if (unit == null) {
					List<Unit> unitList = getUnitFinder().findAdvisedUnits(complex, container, null);
					if (!unitList.isEmpty()) {
						// When there are several advised units, the first one returned is taken.
						unit = unitList.get(0);
					}
				}

				if (unit != null) {
					// Only a live visit at this facility counts.
					existingUfv = unit.getUfvForFacilityLiveOnly(inFacility);
				}
			}

			if (existingUfv != null) {
				Unit existingUnit = existingUfv.getUfvUnit();
				UnitCategoryEnum existingUnitCategory = existingUnit.getUnitCategory();
				// Verify freight kind; an existing unit with another freight kind is not reused
				if(!existingUnit.getUnitFreightKind().equals(inFreightKind)){
					existingUfv = null;
				}
				else {
					CarrierVisit existingUnitIbCv = existingUnit.getInboundCv();
					CarrierVisit existingUnitObCv = existingUnit.getOutboundCv();

					UnitCategoryEnum derivedCategory = null;

					//IF Existing Unit Category is Export and existing Unit Ib cv is generic and Ob CV is a vessel visit
					if (UnitCategoryEnum.EXPORT.equals(existingUnitCategory) && (existingUnitIbCv != null) &&
							existingUnitIbCv.isGenericCv() && (existingUnitObCv != null) &&
							LocTypeEnum.VESSEL.equals(existingUnitObCv.getCvCarrierMode())) {
						derivedCategory = deriveCategory(
								existingUnitCategory,
								inContainerCategory,
								inIbCarrier,
								inObCarrier);
					} else if (UnitCategoryEnum.TRANSSHIP.equals(existingUnitCategory) && (existingUnitIbCv != null) &&
							(LocTypeEnum.VESSEL.equals(existingUnitIbCv.getCvCarrierMode())) && (existingUnitObCv != null) &&
							(LocTypeEnum.VESSEL.equals(existingUnitObCv.getCvCarrierMode()))) {
						derivedCategory = deriveCategory(
								existingUnitCategory,
								inContainerCategory,
								inIbCarrier,
								inObCarrier);
					} else if (UnitCategoryEnum.IMPORT.equals(existingUnitCategory) && (existingUnitIbCv != null) &&
							(LocTypeEnum.VESSEL.equals(existingUnitIbCv.getCvCarrierMode())) && (existingUnitObCv != null) &&
							(LocTypeEnum.TRAIN.equals(existingUnitObCv.getCvCarrierMode()))) {
						derivedCategory = deriveCategory(
								existingUnitCategory,
								inContainerCategory,
								inIbCarrier,
								inObCarrier);
					} else if (UnitCategoryEnum.IMPORT.equals(existingUnitCategory) && (existingUnitIbCv != null) &&
							(existingUnitIbCv.isGenericCv()) && (LocTypeEnum.UNKNOWN.equals(existingUnitIbCv.getCvCarrierMode())) &&
							(existingUnitObCv != null) && (LocTypeEnum.TRAIN.equals(existingUnitObCv.getCvCarrierMode()))){
						derivedCategory = deriveCategory(
								existingUnitCategory,
								inContainerCategory,
								inIbCarrier,
								inObCarrier
						);
					} else if (UnitCategoryEnum.STORAGE.equals(existingUnitCategory) && (existingUnitIbCv != null) &&
							LocTypeEnum.TRUCK.equals(existingUnitIbCv.getCvCarrierMode()) &&
							(existingUnitObCv != null) &&
							LocTypeEnum.UNKNOWN.equals(existingUnitObCv.getCvCarrierMode())) {
						derivedCategory = deriveCategory(existingUnitCategory, inContainerCategory, inIbCarrier, inObCarrier);
					}
					if (derivedCategory != null) {//update existing unit category
						inEdiPostingContext.updateField(existingUnit, UnitField.UNIT_CATEGORY, derivedCategory);
						isRetainExistingUfv = true;
					}
				}
			}
		}

		UnitFacilityVisit ufv = null;
		// A found visit is reused only when a category was derived for it. A freight kind
		// mismatch, or carrier modes that match none of the patterns above, fall through to the
		// unit manager even though existingUfv may be set.
		if (existingUfv != null && isRetainExistingUfv) {
			ufv = existingUfv;
		} else {
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			try {
				ufv = unitMgr.findOrCreatePreadvisedUnitEdi(inFacility,
						inEquipId, inEqType, inContainer, inContainerCategory,
						inLineOp, inIbCarrier, inObCarrier,
						DataSourceEnum.EDI_ACTIVITY, inRemark,  EquipClassEnum.CONTAINER,
								inFreightKind);
				// After creation the category is overwritten with the EDI category, even when the
				// unit manager returned a unit that already existed.
				inEdiPostingContext.updateField(ufv.getUfvUnit(), UnitField.UNIT_CATEGORY, inContainerCategory);

			} catch (BizViolation inBv) {
				inEdiPostingContext.addViolation(inBv);
			}
		}
		return ufv;
	}

	/**
	 * Find the active ufv by looking up the genric cvs
	 *
	 * @param inFacility
	 * @param inContainer
	 * @return
	 */
	private UnitFacilityVisit findUfvByGenericCv(Facility inFacility, Container inContainer) {
		// Generic visits are tried in a fixed order: vessel, then train, then truck.
		UnitFacilityVisit existingUfv = null;
		Complex complex = ContextHelper.getThreadComplex();
		// Try the generic vessel, train and truck visits in turn
		existingUfv = getUnitFinder().findUfvByIbCarrier(inFacility, inContainer,
						CarrierVisit.getGenericVesselVisit(complex), false);

		if(existingUfv == null){
			existingUfv = getUnitFinder().findUfvByIbCarrier(inFacility, inContainer,
							CarrierVisit.getGenericTrainVisit(complex), false);
		}

		if(existingUfv == null){
			existingUfv = getUnitFinder().findUfvByIbCarrier(inFacility, inContainer,
							CarrierVisit.getGenericTruckVisit(complex), false);
		}
		return existingUfv;
	}

	/**
	 * Derives the category to keep when an existing unit is reused, or returns null when no rule
	 * applies, in which case the caller creates or finds a preadvised unit instead. The incoming
	 * category and the carrier modes pick the rule, and an existing IMPORT category always wins in
	 * the first four rules. For example, an incoming IMPORT with an inbound vessel and an outbound
	 * truck gives IMPORT if the existing unit is IMPORT and TRANSSHIP otherwise. An incoming
	 * EXPORT with an outbound vessel and a generic, truck or train inbound gives IMPORT or EXPORT.
	 * The first four rules read both carriers without a null check, so callers must pass non-null
	 * visits; only the STORAGE rule tolerates nulls.
	 */
	private UnitCategoryEnum deriveCategory(UnitCategoryEnum inExistingUnitCategoryEnum,
											UnitCategoryEnum inCategory, CarrierVisit inIbCarrier,
											CarrierVisit inObCarrier) {
		UnitCategoryEnum derivedCategory = null;
		//If Category is Import and outBound is generic / truck / train then derived category is based on existing unit category
		if (UnitCategoryEnum.IMPORT.equals(inCategory) &&
						LocTypeEnum.VESSEL.equals(inIbCarrier.getCvCarrierMode()) &&
						(inObCarrier.isGenericCv() || LocTypeEnum.TRUCK.equals(inObCarrier.getCvCarrierMode()) ||
										LocTypeEnum.TRAIN.equals(inObCarrier.getCvCarrierMode()))) {
			if (UnitCategoryEnum.IMPORT.equals(inExistingUnitCategoryEnum)) {
				derivedCategory = UnitCategoryEnum.IMPORT;
			} else {
				derivedCategory = UnitCategoryEnum.TRANSSHIP;
			}
		} //If Category is Export and inBound is generic / truck / train then derived category is based on existing unit category
		else if (UnitCategoryEnum.EXPORT.equals(inCategory) &&
						(LocTypeEnum.VESSEL.equals(inObCarrier.getCvCarrierMode())) &&
						(inIbCarrier.isGenericCv() || LocTypeEnum.TRUCK.equals(inIbCarrier.getCvCarrierMode()) ||
										LocTypeEnum.TRAIN.equals(inIbCarrier.getCvCarrierMode()))) {
			if (UnitCategoryEnum.IMPORT.equals(inExistingUnitCategoryEnum)) {
				derivedCategory = UnitCategoryEnum.IMPORT;
			} else {
				derivedCategory = UnitCategoryEnum.EXPORT;
			}
		}
		//If Category is transship and outBound is vessel / inBound is vessel then derived category is based on existing unit category
		else if (UnitCategoryEnum.TRANSSHIP.equals(inCategory) &&
						(LocTypeEnum.VESSEL.equals(inObCarrier.getCvCarrierMode()))
						&& (LocTypeEnum.VESSEL.equals(inIbCarrier.getCvCarrierMode()))) {
			if (UnitCategoryEnum.IMPORT.equals(inExistingUnitCategoryEnum)) {
				derivedCategory = UnitCategoryEnum.IMPORT;
			} else {
				derivedCategory = UnitCategoryEnum.TRANSSHIP;
			}
		}
		//If Category is transship and outBound is vessel / inBound is truck then derived category is based on existing unit category
		else if (UnitCategoryEnum.TRANSSHIP.equals(inCategory) &&
						(LocTypeEnum.VESSEL.equals(inObCarrier.getCvCarrierMode()))
						&& (LocTypeEnum.TRUCK.equals(inIbCarrier.getCvCarrierMode()))) {
			if (UnitCategoryEnum.IMPORT.equals(inExistingUnitCategoryEnum)) {
				derivedCategory = UnitCategoryEnum.IMPORT;
			}
			else {
				derivedCategory = UnitCategoryEnum.TRANSSHIP;
			}
		}
		//If Category is STORAGE and IB Carrier is TRUCK and OB Carrier is UNKNOWN or TRUCK retain Existing Category STORAGE
		else if (UnitCategoryEnum.STORAGE.equals(inCategory) && (inIbCarrier != null) &&
				(LocTypeEnum.TRUCK.equals(inIbCarrier.getCvCarrierMode())) && (inObCarrier != null) &&
				(LocTypeEnum.UNKNOWN.equals(inObCarrier.getCvCarrierMode()) ||
						LocTypeEnum.TRUCK.equals(inObCarrier.getCvCarrierMode())) &&
				UnitCategoryEnum.STORAGE.equals(inExistingUnitCategoryEnum)) {
			derivedCategory = UnitCategoryEnum.STORAGE;
		}
		return derivedCategory;
	}

	/**
	 * Update unit with new routing if routing is changed.
	 *
	 * @param inEdiPostingContext Context including list of viollations
	 * @param inUfv Unit facility visit
	 * @param inEdiContainer EdiContainer representing the equipment
	 * @param inOutboundCv Carrier visit
	 */
	protected void postRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiContainer inEdiContainer,
										  CarrierVisit inOutboundCv) throws BizViolation {

		Unit unit = inUfv.getUfvUnit();

		// Extract discharge and load ports
		RoutingPoint pod1 = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(),
				UnitField.UNIT_RTG_POD1);

		RoutingPoint pod2 = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort2(),
				UnitField.UNIT_RTG_POD2);

		RoutingPoint pol = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(),
				UnitField.UNIT_RTG_POL);

		RoutingPoint opl = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOriginalLoadPort(),
				UnitField.UNIT_RTG_OPL);

		RoutingPoint opt1 = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort1(),
				UnitField.UNIT_RTG_OPT1);

		RoutingPoint opt2 = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort2(),
				UnitField.UNIT_RTG_OPT2);

		RoutingPoint opt3 = ArgoEdiUtils.extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort3(),
				UnitField.UNIT_RTG_OPT3);

		// Update routing
		Routing routing = unit.getSafeRoutingCopy();
		setRoutingInfo(routing, pol, opl, pod1, pod2, opt1, opt2, opt3);

		// Set outbound carrier.
		if(inUfv.isNewlyCreated() || !inOutboundCv.isGenericCv()) {
			routing.setRtgDeclaredCv(inOutboundCv);
		}

		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, routing, true, new ICallBack() {
			@Override
			public void execute() {
				unit.setUnitRouting(routing);

				// Set Unit declared carrier to the route declared carrier.
				inEdiPostingContext.updateField(unit, UnitField.UNIT_DECLARED_OB_CV, inOutboundCv);
				inEdiPostingContext.updateField(inUfv, InventoryField.UFV_ACTUAL_OB_CV, inOutboundCv);

				// Set the UFV's intended carrier as well when the unit is newly created or the outbound carrier is not generic
				if(inUfv.isNewlyCreated() || !inOutboundCv.isGenericCv()) {
					inEdiPostingContext.updateField(inUfv, unit, InventoryField.UFV_INTENDED_OB_CV, inOutboundCv, true, new ICallBack() {
						@Override
						public void execute() {
							inUfv.updateObCv(inOutboundCv);
						}
					});
				}
			}
		});
	}


	/**
	 * Advise unit to the facility and move it to its yard slot
	 *
	 * @param inUnit Container
	 * @param inFacility Facility
	 * @param inIbCv Inbound carrier visit
	 * @param inObCv Outbound carrier visit
	 * @param inEdiActivity Activity
	 */
	protected void placeUnitInYard(Unit inUnit, Facility inFacility, CarrierVisit inIbCv, CarrierVisit inObCv,
			ActivityTransactionDocument.ActivityTransaction inEdiActivity) throws BizViolation {

		// The unit is advised onto the inbound carrier first, and only then moved into the yard
		// slot.
		inUnit.adviseToFacility(inFacility, LocPosition.createLocPosition(inIbCv, null, null), inObCv);

		EquipBasicLengthEnum eqLength = inUnit.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypBasicLength();
		Yard yard = inFacility.getActiveYard();
		LocPosition pos = LocPosition.createYardPosition(yard, getYardSlot(inEdiActivity.getEdiContainer()), null, eqLength, false);
		inUnit.move(pos);
	}

	/**
	 * The yard slot of the activity: only the text after the last '-' of the container's arrived position slot is used;
	 * for example "AB-0102" becomes "0102". A null slot is passed on unchanged.
	 */
	protected static String getYardSlot(EdiContainer inEdiContainer) {
		String slot = inEdiContainer.getContainerArrivedPositionSlot();
		return slot == null ? null : slot.substring(slot.lastIndexOf('-') + 1);
	}

	/**
	 * The active unit of the container, which must be in this facility's yard with the category and freight kind of the
	 * EDI container: throws when there is none, and adds a violation for each check it fails.
	 */
	protected Unit findActiveUnitInYard(EdiPostingContext inEdiPostingContext, Facility inFacility, Container inContainer,
										EdiContainer inEdiContainer) throws BizViolation {
		Unit activeUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), inContainer);
		if (activeUnit == null) {
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.EDI__ACTIVITY_UNIT_NOT_FOUND, null,
					inContainer.getEqIdFull()));
			inEdiPostingContext.throwIfAnyViolations();
		}
		validateInYard(inEdiPostingContext, inFacility, activeUnit);
		validateCategory(inEdiPostingContext, inEdiContainer, activeUnit);
		validateUnitFreightKind(inEdiPostingContext, inEdiContainer, activeUnit);
		return activeUnit;
	}


	/**
	 * Get activity time from EDI activity message
	 *
	 * @param inEdiActivity Activity
	 * @param inEdiContext Context including error list
	 * @return Date
	 */
	@Nullable
	protected Date getActivityDate(ActivityTransactionDocument.ActivityTransaction inEdiActivity,
								   EdiPostingContext inEdiContext) {
		Date activityDate = null;
		if (inEdiActivity.getActivityDate() != null) {
			// Date and time are converted to UTC separately, using the context's time zone, and
			// then merged. A missing date adds a violation, but a date that fails to convert
			// returns null without one.
			Date workDate = ArgoEdiUtils.convertLocalToUtcDate(inEdiActivity.getActivityDate(), inEdiContext.getTimeZone());
			Date workTime = ArgoEdiUtils.convertLocalToUtcDate(inEdiActivity.getActivityTime(), inEdiContext.getTimeZone());
			if (workDate != null) {
				activityDate = ArgoEdiUtils.mergeDateAndTime(workDate, workTime).getTime();
				// The merged time is also kept on the context for later steps of this posting.
				inEdiContext.setActivityDate(activityDate);
			}
		} else {
			inEdiContext.addViolation(BizViolation.create(ArgoPropertyKeys.ACTIVITY_DATE_REQUIRED, null));
		}

		return activityDate;
	}

	/**
	 * Populate position field in container
	 *
	 * @param inEdiPostingContext Context including list of violations
	 * @param inUfv Unit facility visit
	 * @param inArrivedPosSlot Position string in String to locposition
	 * @param inInboundVesselVisit Carrier visit
	 */
	protected void updateContainerArrivalPositionSlot(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, String inArrivedPosSlot, CarrierVisit inInboundVesselVisit) {

		// Populate position field in container
		LocPosition arrivePosition = LocPosition.createLocPosition(inInboundVesselVisit, inArrivedPosSlot, null);
		// The arrival position goes through updateField, while the last known position is set
		// directly on the visit.
		inEdiPostingContext.updateField(inUfv, InventoryField.UFV_ARRIVE_POSITION, arrivePosition);

		inUfv.setUfvLastKnownPosition(arrivePosition);}


	/**
	 * Post BL. Find or create the bill of lading from the EDI message and link it to the unit.
	 *
	 * @param inEdiPostingContext Context including list of violations and EDI key
	 * @param inEdiBillOfLading ArgoEdiIntf BL Object
	 * @param inUnit Container object
	 * @param inCarrierVisit Carrier visit
	 * @param inLine Line Operator
	 */
	protected void postBillOfLading(EdiPostingContext inEdiPostingContext, EdiBillOfLading inEdiBillOfLading, ScopedBizUnit inLine, Unit inUnit, CarrierVisit inCarrierVisit) throws BizViolation {
		InventoryCargoManager cargoManager = ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
		// A missing BL is ignored, and a BL with an empty number only adds a warning; in both
		// cases no BL is linked to the unit.
		if (inEdiBillOfLading != null) {
			String blNumber = inEdiBillOfLading.getBlNbr();
			if (isNotEmpty(blNumber)) {
				UnitCategoryEnum blCategory = resolveBlCategory(inEdiBillOfLading.getBlCategory());
				IBillOfLading bl = cargoManager.findOrCreateBillOfLading(blNumber, inLine, blCategory, inCarrierVisit, inEdiPostingContext.getDataSourceEnum());
				cargoManager.findOrCreateBlGdsBl(inUnit, bl);
			} else {
				inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.INVALID_BL_NUMBER, null));
			}
		}
	}

	private UnitCategoryEnum resolveBlCategory(String inBlCategory) throws BizViolation {
		UnitCategoryEnum blCategoryEnum = null;
		// A missing BL category defaults to IMPORT. An unrecognized one throws instead of adding a
		// violation, so it aborts postBillOfLading.
		if (inBlCategory == null) {
			blCategoryEnum = UnitCategoryEnum.IMPORT;
		} else {
			blCategoryEnum = UnitCategoryEnum.getEnum(inBlCategory);
		}

		if (blCategoryEnum == null) {
			throw BizViolation.create(InventoryPropertyKeys.EDI_INVALID_UNIT_CATEGORY, null, inBlCategory);
		}

		return blCategoryEnum;
	}

	/**
	 * The poster bean is fetched once per instance and then cached.
	 */
	private ActivityPosterPea getRoadActivityPoster() {
		if (_roadActivityPoster == null) {
			_roadActivityPoster = (ActivityPosterPea) Roastery.getBean(ROAD_ACTIVITY_POSTER);
		}
		return _roadActivityPoster;
	}

	private ActivityPosterPea getVesselActivityPoster() {
		if (_vesselActivityPoster == null) {
			_vesselActivityPoster = (ActivityPosterPea) Roastery.getBean(VESSEL_ACTIVITY_POSTER);
		}
		return _vesselActivityPoster;
	}

	private ActivityPosterPea getRailActivityPoster() {
		if (_railActivityPoster == null) {
			_railActivityPoster = (ActivityPosterPea) Roastery.getBean(RAIL_ACTIVITY_POSTER);
		}
		return _railActivityPoster;
	}


	private static final Logger LOGGER = Logger.getLogger(ActivityPosterPea.class);
	private static final String ROAD_ACTIVITY_POSTER = "roadActivityPoster";
	private static final String VESSEL_ACTIVITY_POSTER = "vesselActivityPoster";
	private static final String RAIL_ACTIVITY_POSTER = "RailActivityPoster";

	private ActivityPosterPea _roadActivityPoster;
	private ActivityPosterPea _vesselActivityPoster;
	private ActivityPosterPea _railActivityPoster;
}
