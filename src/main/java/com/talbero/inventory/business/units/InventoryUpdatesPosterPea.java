/*
 * Posts one inventory-updates EDI transaction onto a container unit. postToDomainModel accepts
 * only an inventory-updates document with exactly one transaction and hands it to postOne. postOne
 * resolves the line operator, facility, carrier visits, equipment type, routing points and
 * category, then looks for an active or preadvised unit. Replace and cancel messages need an
 * existing unit whose recent event notes hold the message reference, and cancel clears special
 * stow and hazards and stops there. Otherwise a preadvised unit is found or created, its transit
 * state is checked, and equipment, operator, routing, hazard and special-stow data are posted
 * through the posting context before finalizing.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.InventoryUpdatesTransactionDocument;
import com.talbero.argo.InventoryUpdatesTransactionsDocument;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

public class InventoryUpdatesPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

	private static final Logger LOGGER = Logger.getLogger(InventoryUpdatesPosterPea.class);

	// Message function attributes
	protected static final String MSG_FUNCTION_REPLACE = "X"; // PM message function element value for Pre-advise
	/**
	 * Both codes are compared with equals against the transaction's msgFunction; with either code
	 * the unit must already exist, and any other value goes straight to the find-or-create path in
	 * postOne.
	 */
	protected static final String MSG_FUNCTION_CANCEL = "D"; // PM message function element value for cancel pre-advise

	/**
	 * Entry point for the EDI framework; the returned entity is the posted unit, or null when no
	 * unit facility visit is left at the end of postOne.
	 */
	@Override
	public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
		return findOrCreateUnitFromUnitUpdateBean(inEdiPostingContext, inXmlObject);
	}

	private HibernatingEntity findOrCreateUnitFromUnitUpdateBean(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject)
			throws BizViolation
	{
		// The log level for this class is set to INFO on every call.
		LogUtils.setLogLevel(getClass(), Level.INFO);
		if (inXmlObject == null)
		{
			throw BizFailure.create("null inXmlObject");
		}
		// Checked before the cast on the next statement, so a wrong document type fails with a
		// message naming the class instead of a ClassCastException.
		if(!InventoryUpdatesTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass()))
		{
			throw BizFailure.create("expected InventoryUpdateTransaction document, but got " +
									inXmlObject.getClass().getName());
		}
		InventoryUpdatesTransactionsDocument inventoryUpdatesTransactionsDocument = (InventoryUpdatesTransactionsDocument)inXmlObject;
		InventoryUpdatesTransactionsDocument.InventoryUpdatesTransactions inventoryUpdatesTransactions = inventoryUpdatesTransactionsDocument.getInventoryUpdatesTransactions();
		InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction[] inventoryUpdatesTransactionArray = inventoryUpdatesTransactions.getInventoryUpdatesTransactionArray();
		// Batches are rejected: an array of 0 or 3 transactions throws, and only a single
		// transaction is posted.
		if (inventoryUpdatesTransactionArray.length != 1)
		{
			throw BizFailure.create("expected exactly one UnitsTransactionDocument, but inXmlObject contained " +
									inventoryUpdatesTransactionArray.length);
		}
		Unit unit = postOne(inEdiPostingContext, inventoryUpdatesTransactionArray[ 0 ]);
		LOGGER.info("postToDomainModel: imported inventory updates EDI for unit: " + unit);
		return unit;
	}

	private Unit postOne(EdiPostingContext inEdiPostingContext,
						 InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction inTransaction)
			throws BizViolation
	{
		String msgFunction = inTransaction.getMsgFunction();
		// Configured entity properties that may be nulled; used only later when hazards are
		// posted.
		List ediEntityAttributes = getEntityPropertySetting(inEdiPostingContext, ArgoConfig.EDI_NULLIFY_ENTITY_PROPERTY);
		EdiContainer ediContainer = inTransaction.getEdiContainer();
		if (ediContainer == null)
		{
			throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
		}
		// The message reference is stored in the context before any lookup so that later
		// violations and events can carry it.
		inEdiPostingContext.setMsgRefNbr(inTransaction.getMsgReferenceNbr());
		LineOperator line = resolveLineOperator(inEdiPostingContext, ediContainer);
		Facility facility = resolveFacility(inEdiPostingContext, inTransaction.getVesselCallFacility());
		// Throws if the transaction has no outbound vessel visit; an unmatched visit falls back to
		// the complex's generic vessel visit.
		CarrierVisit outboundCv = resolveOBCarrierVisit(inEdiPostingContext, inTransaction.getEdiOutboundVisit(),
														line, facility);
		CarrierVisit inboundCv = resolveIBCarrierVisit(inEdiPostingContext, inTransaction.getEdiInboundVisit(),
													   line, facility);

		// When no facility came from the EDI or configuration, it is taken from a specific
		// outbound visit; a generic visit carries no facility, so that case is an error.
		if (facility == null)
		{
			if ((outboundCv==null) || (outboundCv.isGenericCv()))
			{ // Generic CV will not give us an Facility ID. we either get a Load Cv or nothing
				throw BizViolation.create(
						InventoryPropertyKeys.ERRKEY__PREADVISE_REQUIRES_FACILITY_OR_VESSELVISIT, null
				);
			}
			else
			{
				facility = outboundCv.getCvFacility();
			}
		}

		// Violations gathered in the context during the lookups above are raised here, before any
		// container is found or created.
		inEdiPostingContext.throwIfAnyViolations();
		String eqId = ediContainer.getContainerNbr();
		// An ISO code with no match yields the unknown equipment type rather than null.
		EquipType equipType = getEquipType(inEdiPostingContext, ediContainer.getContainerISOcode());
		RoutingPoint pod = extractRoutingPointFromCache(inEdiPostingContext, ediContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		RoutingPoint pol = extractRoutingPointFromCache(inEdiPostingContext, ediContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
		RoutingPoint pots = extractRoutingPointFromCache(inEdiPostingContext, ediContainer.getTransshipPort(), UnitField.UNIT_RTG_POD1);

		// Needs a non-null facility, because the routing-based derivation reads the facility's
		// routing point; the block above guarantees it.
		UnitCategoryEnum unitCategoryEnum = deriveCategory(inEdiPostingContext, ediContainer, facility, outboundCv,
																	pol, pod, pots);
		if (isEmpty(eqId))
		{
			throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
		}
		Container ctr;
		// For an unknown type, the container is found or created with no type id instead of the
		// unknown type's id.
		if (equipType.isUnknownType())
		{
			ctr = Container.findOrCreateContainer(eqId, null, DataSourceEnum.EDI_INVENTORYUPDATES);
		}
		else
		{
			ctr = Container.findOrCreateContainer(eqId, StringUtils.trimToNull(equipType.getEqtypId()),
												  DataSourceEnum.EDI_INVENTORYUPDATES);
		}
		UnitFacilityVisit ufv = null;
		// Lookup order: an active unit in the complex first, then a preadvised unit at the
		// facility; ufv is set only when the second lookup succeeds.
		Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), ctr, unitCategoryEnum);
		if (unit == null)
		{
			ufv = getUnitFinder().findPreadvisedUnit(facility, ctr, unitCategoryEnum);
		}
		if (ufv != null)
		{
			unit = ufv.getUfvUnit();
		}
		if (unit != null)
		{
			// Posting-rule attributes are loaded into the context before isOkToPostPerGeneralRule
			// reads them below.
			setPostingRuleAttributesToPostingContext(inEdiPostingContext, unit, ufv);
		}
		// replace or cancel pre-advise
		if (msgFunction.equals(MSG_FUNCTION_REPLACE) || msgFunction.equals(MSG_FUNCTION_CANCEL))
		{
			if (unit == null)
			{
				throw BizViolation.create(InventoryPropertyKeys.ERRKEY__PROCESS_UNKNOWN_CONTAINERS, null);
			}
			// check general posting condition
			if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit, true))
			{
				return unit;
			}
			validateReferenceNbr(inEdiPostingContext, unit, inTransaction.getMsgReferenceNbr());
			// Cancel removes special stow and hazards, finalizes and saves, then returns without
			// posting routing or equipment data; replace falls through to the update path below.
			if (msgFunction.equals(MSG_FUNCTION_CANCEL))
			{
				removeSpecialStowIns(inEdiPostingContext, unit);
				removeHazardsFromUnit(inEdiPostingContext, unit);
				finalizePosting(inEdiPostingContext, unit);
				HibernateApi.getInstance().update(unit);
				return unit;
			}
		}
		//create PA
		if (unit == null)
		{
			if (outboundCv.isGenericCv())
			{
				ufv = getUnitMngr().findOrCreatePreadvisedUnitEdi(facility, eqId, equipType, ctr,
					unitCategoryEnum, line, inboundCv,
					outboundCv, DataSourceEnum.EDI_INVENTORYUPDATES, null, EquipClassEnum.CONTAINER, false);
			}
			else
			{
				ufv = getUnitMngr().findOrCreatePreadvisedUnitEdi(facility, eqId, equipType, ctr,
					unitCategoryEnum, line, inboundCv,
					outboundCv, DataSourceEnum.EDI_INVENTORYUPDATES, null, EquipClassEnum.CONTAINER, true);
			}
		}
		else
		{
			// For an existing unit, the live visit at the resolved facility is used; null here
			// leads to a failure in validateTransitState.
			ufv = unit.getUfvForFacilityLiveOnly(facility);
		}
		// Checked again because a newly created unit has not been through the general rule yet.
		if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit, true))
		{
			return unit;
		}
		// Throws when ufv is null or the unit is loaded, departed or retired at this facility.
		validateTransitState(ufv);
		if (ufv != null)
		{
			unit = ufv.getUfvUnit();
		}
		postFreightKind(inEdiPostingContext, unit, ediContainer.getContainerStatus());
		// Safe and tare weights are posted only when the container allows those updates; material
		// is always posted.
		if (ctr != null)
		{
			if ( ctr.isSafeWeightUpdateAllowed()){
				postSafeWeight(inEdiPostingContext, ctr, ediContainer);
			}
			if (ctr.isTareWeightUpdateAllowed()){
				postTareWeight(inEdiPostingContext, ctr, ediContainer);
			}
			postEqMaterial(inEdiPostingContext, ctr, ediContainer);
		}
		if (unit != null)
		{
			// Owner, operator and previous operator are posted only when the primary equipment has
			// an equipment state.
			UnitEquipment unitPrimaryUe = unit.getUnitPrimaryUe();
			EquipmentState eqs = null;
			if (unitPrimaryUe != null)
			{
				eqs = unitPrimaryUe.getUeEquipmentState();
			}
			if (eqs != null)
			{
				postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
				// Uses the thread's data source rather than the posting context.
				postEquipmentOperator(ContextHelper.getThreadDataSource(), ctr, line);
				postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());
			}
		}
		postLineOperator(inEdiPostingContext, unit, ediContainer.getContainerOperator());
		postRouting(inEdiPostingContext, outboundCv, unit, ufv, pol, pod, pots);
		postHazards(inEdiPostingContext, unit, inTransaction.getEdiHazardArray(), ediEntityAttributes);
		postSpecialStow(inEdiPostingContext, unit, ediContainer.getSpecialStowInstructionsList());
		// The unit is saved before pending violations are raised, so a violation still stops the
		// method before finalizePosting.
		HibernateApi.getInstance().update(unit);
		inEdiPostingContext.throwIfAnyViolations();
		// The returned unit is read back from the facility visit, not from the earlier lookups.
		unit = (ufv != null) ? ufv.getUfvUnit() : null;
		if (unit != null)
		{
			finalizePosting(inEdiPostingContext, unit);
		}
		return unit;
	}

	/**
	 * Resolves the inbound visit from the EDI vessel visit; an absent or unmatched visit gives the
	 * complex's generic truck visit, so the result is never null.
	 */
	private CarrierVisit resolveIBCarrierVisit(EdiPostingContext inEdiPostingContext,
											   EdiCarrierVisit inEdiInboundVisit,
											   LineOperator inLine, Facility inFacility)
			throws BizViolation
	{
		CarrierVisit carrierVisit = null;

		if (inEdiInboundVisit != null && inEdiInboundVisit.getEdiVesselVisit()!=null)
		{

			carrierVisit = determineCV(inEdiPostingContext, inEdiInboundVisit.getEdiVesselVisit(), inLine, inFacility);
		}
		return (carrierVisit == null) ? CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()) : carrierVisit;
	}

	/**
	 * Replace and cancel are accepted only when the most recent property-update event note
	 * contains the reference number and the most recent hazard insert or update note does too; for
	 * example a reference found in the property note and the hazard update note passes, while one
	 * found only in the property note throws ERRKEY__MSG_NBR_MISMATCH.
	 */
	private void validateReferenceNbr(EdiPostingContext inEdiPostingContext, Unit inUnit,String inMsgReferenceNbr)
			throws BizViolation {

		EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
		EventType propertyUpdateEvent = EventType.findEventType(EventEnum.UNIT_PROPERTY_UPDATE.getId());
		EventType hazardInsert = EventType.findEventType(EventEnum.UNIT_HAZARDS_INSERT.getId());
		EventType hazardUpdate = EventType.findEventType(EventEnum.UNIT_HAZARDS_UPDATE.getId());

		Event pptyUpdateEvent = eventManager.getMostRecentEventByType(propertyUpdateEvent,inUnit);
		Event hazardInsertEvent = eventManager.getMostRecentEventByType(hazardInsert,inUnit);
		Event hazardUpdateEvent = eventManager.getMostRecentEventByType(hazardUpdate,inUnit);

		// throwBizFailure always throws, so pptyUpdateEvent is non-null when its note is read
		// below.
		if(pptyUpdateEvent==null){
		  throwBizFailure(EventEnum.UNIT_PROPERTY_UPDATE.getId()+" is not found");
		}
		if(null == hazardInsertEvent && null ==hazardUpdateEvent){
		  throwBizFailure("Neither "+EventEnum.UNIT_HAZARDS_INSERT.getId()+" nor "
						  +EventEnum.UNIT_HAZARDS_UPDATE+" is  found");
		}

	    boolean isMsgRefValid = pptyUpdateEvent.getEventNote().contains(inMsgReferenceNbr);
	    boolean isMsgRefValid2 = (hazardUpdateEvent != null)? hazardUpdateEvent.getEventNote().contains(inMsgReferenceNbr):false;
	    boolean isMsgRefValid3 = (hazardInsertEvent != null) ? hazardInsertEvent.getEventNote().contains(inMsgReferenceNbr):false;

		if(isMsgRefValid && (isMsgRefValid2 || isMsgRefValid3)){
		  return;
		}else{
		  throw BizViolation.create(InventoryPropertyKeys.ERRKEY__MSG_NBR_MISMATCH,null);
		}

	}

	/**
	 * Sets POD1, POL and the declared outbound visit on a routing and applies it through the
	 * posting context; the transshipment point is not written to the routing.
	 */
	private void postRouting(final EdiPostingContext inEdiPostingContext, final CarrierVisit inOutboundCv,
							 final Unit inUnit, final UnitFacilityVisit inUfv, RoutingPoint inPol,
							 RoutingPoint inPod, RoutingPoint inPots)
	{
		if (inUnit == null)
		{
			throwBizFailure("Unit not found");
		}
		// Changes go to the object returned by getSafeRoutingCopy; the unit receives it only when
		// the callback calls setUnitRouting.
		final Routing routing = inUnit.getSafeRoutingCopy();

		routing.setRtgPOD1(inPod);
		routing.setRtgPOL(inPol);
		routing.setRtgDeclaredCv(inOutboundCv);
		// The callback carries the dependent updates, so the routing and the outbound visit fields
		// on unit and visit are applied together.
		inEdiPostingContext.updateField(inUnit, inUfv, InventoryField.UNIT_ROUTING, routing, true, new ICallBack()
		{
			@Override
			public void execute()
			{
				inUnit.setUnitRouting(routing);
				inEdiPostingContext.updateField(inUfv, InventoryField.UFV_ACTUAL_OB_CV, inOutboundCv);
				inEdiPostingContext.updateField(inUnit, UnitField.UNIT_DECLARED_OB_CV, inOutboundCv);
				// The intended outbound visit changes only for a newly created visit or a specific
				// outbound visit, so an existing visit keeps its intended visit when the EDI gives
				// only a generic one.
				if (inUfv.isNewlyCreated() || !inOutboundCv.isGenericCv())
				{
					inEdiPostingContext.updateField(inUfv, inUnit, InventoryField.UFV_INTENDED_OB_CV, inOutboundCv, true, new ICallBack()
					{
						@Override
						public void execute()
						{
							inUfv.updateObCv(inOutboundCv);
						}
					});
				}

			}
		});
	}

	/**
	 * Nulls all three special-stow fields; used by the cancel path.
	 */
	private void removeSpecialStowIns(EdiPostingContext inEdiPostingContext, Unit inUnit)
	{
		inEdiPostingContext.updateNullField(inUnit, UnitField.UNIT_SPECIAL_STOW, null);
		inEdiPostingContext.updateNullField(inUnit, UnitField.UNIT_SPECIAL_STOW2, null);
		inEdiPostingContext.updateNullField(inUnit, UnitField.UNIT_SPECIAL_STOW3, null);
	}


	/**
	 * Validate transit state of UFV
	 */
	private void validateTransitState(UnitFacilityVisit inUfv)
			throws BizViolation
	{
		// A missing visit is a BizFailure, distinct from the BizViolation raised for an invalid
		// state.
		if (inUfv == null)
		{
			throwBizFailure("UFV not found");
		}
		// throw ERROR message if the container is in any of the following transition states:
		//    LOADED, DEPARTED, and RETIRED.
		List<UfvTransitStateEnum> inValidStates = new ArrayList<>();

		// States in which the unit is already loaded, departed or retired; a visit in any of them
		// may not be updated.
		inValidStates.add(UfvTransitStateEnum.S60_LOADED);
		inValidStates.add(UfvTransitStateEnum.S70_DEPARTED);
		inValidStates.add(UfvTransitStateEnum.S99_RETIRED);

		boolean contains = inValidStates.contains(inUfv.getUfvTransitState());

		if (contains)
		{
			throw BizViolation.create(InventoryPropertyKeys.ERRKEY__PROCESS_COHAOR, null);
		}
	}

	/**
	 * @return Found Facility
	 */
	private Facility resolveFacility(EdiPostingContext inEdiPostingContext, EdiFacility inEdiFacility) {
		// The EDI facility is tried first, then the facility id configured under
		// EDI_FACILITY_FOR_POSTING; null when neither resolves.
		Facility facility = ArgoEdiUtils.findFacility(inEdiPostingContext, inEdiFacility);
		if (facility == null)
		{
			String configValue = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_FACILITY_FOR_POSTING);
			if (ArgoEdiUtils.isNotEmpty(configValue))
			{
				facility = Facility.findFacility(configValue);
			}
		}
		return facility;
	}

	/**
	 * @return Found EquipType
	 */
	private EquipType getEquipType(EdiPostingContext inEdiPostingContext, String inContainerISOcode)
	{
		// Never returns null, since an unmatched or missing ISO code maps to the unknown equipment
		// type.
		EquipType equipType = EquipType.findEquipType(inContainerISOcode);
		if (equipType == null)
		{
			equipType = EquipType.getUnknownEquipType();
		}
		return equipType;
	}

	/**
	 * @return Found UnitCategoryEnum
	 */
	private UnitCategoryEnum deriveCategory(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer,
											Facility inFacility, CarrierVisit inOutboundCv, RoutingPoint inPol, RoutingPoint inPod, RoutingPoint inPots)
	{
		// With the equipment-category setting true, the category comes straight from the EDI code;
		// when it is false or unset, it is derived from POL, POD, the facility's routing point,
		// transshipment point and outbound visit.
		String category = inEdiContainer.getContainerCategory();
		Boolean eqCategoryValidate = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.INV_UPDATES_EQUIP_CATEGORY);
		UnitCategoryEnum categoryEnum;

		if (eqCategoryValidate !=null && eqCategoryValidate)
		{
			categoryEnum = UnitCategoryEnum.getEnum(category);
		}
		else
		{
			categoryEnum = getUnitMngr().deriveUnitCategory(inPol, inPod, inFacility.getFcyRoutingPoint(), inPots,
															inOutboundCv);
		}
		return categoryEnum;
	}

	/**
	 * The method declares no throws clause, so BizFailure is unchecked and callers need no
	 * handling.
	 */
	private void throwBizFailure(String inMessage)
	{
		throw BizFailure.create(inMessage);
	}

	/**
	 * @return Found CarrierVisit
	 */
	private CarrierVisit resolveOBCarrierVisit(EdiPostingContext inEdiPostingContext, EdiCarrierVisit inEdiOutboundVisit,
											   LineOperator inLine, Facility inFacility) throws BizViolation
	{
		// Unlike the inbound case, a missing outbound vessel visit is a violation; a present but
		// unmatched one gives the generic vessel visit.
		CarrierVisit outboundCv = null;
		if (inEdiOutboundVisit != null && inEdiOutboundVisit.getEdiVesselVisit()!=null)
		{
			outboundCv = determineCV(inEdiPostingContext, inEdiOutboundVisit.getEdiVesselVisit(), inLine, inFacility);
			return (outboundCv == null) ?
				   CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()) : outboundCv;
		}
		else
		{
			throw BizViolation.create(InventoryPropertyKeys.OUTBOUND_VESSEL_VISIT_IS_REQUIRED, null);
		}
	}

	/**
	 * @return Found CarrierVisit
	 */
	private CarrierVisit determineCV(EdiPostingContext inEdiPostingContext, EdiVesselVisit inEdiVesselVisit,
									 LineOperator inLine, Facility inFacility) throws BizViolation
	{
		// A thread complex is required for the vessel-visit lookup; its absence is a BizFailure.
		Complex cpx = ContextHelper.getThreadComplex();
		if (cpx == null)
		{
			throw BizFailure.create(InventoryPropertyKeys.NO_COMPLEX, null, null);
		}
		CarrierVisit carrierVisit = null;
		EdiVesselVisit vesselVisit = inEdiVesselVisit;

		if (vesselVisit != null)
		{
			String vesselID = vesselVisit.getVesselId();
			String vesselName = vesselVisit.getVesselName();
			String vesselIdConvention = vesselVisit.getVesselIdConvention();
			String inVoyageNbr = vesselVisit.getInVoyageNbr();

			carrierVisit = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, ContextHelper.getThreadComplex(),
															  inFacility, vesselVisit, inLine, false, false);
		}
		return carrierVisit;
	}

	/**
	 * @return Found LineOperator
	 */
	private LineOperator resolveLineOperator(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer) throws BizViolation
	{
		// The operator code and its agency are read from the container's operator element and
		// resolved to a scoped business unit, then to a line operator.
		String operator = null;
		String operatorAgency = null;
		if (inEdiContainer != null)
		{
			operator = inEdiContainer.getContainerOperator().getOperator();
			operatorAgency = inEdiContainer.getContainerOperator().getOperatorCodeAgency();
		}
		ScopedBizUnit scopedBizUnit = resolveScopedBizUnitForLineOperator(inEdiPostingContext, operator, operatorAgency);
		return LineOperator.resolveLineOprFromScopedBizUnit(scopedBizUnit);
	}
}
