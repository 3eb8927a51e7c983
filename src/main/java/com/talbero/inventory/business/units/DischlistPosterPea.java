/*
 * Posts a single discharge-list EDI transaction onto the inventory model. It resolves the line
 * operator, inbound vessel visit, facility, equipment type, routing points and an outbound
 * carrier, then finds or creates the unit facility visit and writes position, routing, weights,
 * seals, goods, bill of lading, hazards and flex fields onto it. Both postToDomainModel overloads
 * funnel into findOrCreateUnitFromDischlistBean, which checks the document and calls postOne.
 * postOne drives every step, and at fixed checkpoints throws whatever violations the
 * EdiPostingContext has collected. After a batch, afterPostTransactions uses the line
 * load/discharge list setting to remove discharge list units and to add empty entries for live
 * units the batch left out.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.DischlistTransactionDocument;
import com.talbero.argo.DischlistTransactionsDocument;
import com.talbero.argo.EdiBillOfLading;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiTrainVisit;
import com.talbero.argo.EdiTruck;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.EdiWeight;
import com.talbero.argo.TruckingCompany;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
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
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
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
import com.talbero.inventory.business.api.VesselDischargeListPoster;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Shares the generic unit EDI posting steps of BaseUnitEdiPosterPea and adds the discharge-list
 * specific order of resolution, unit lookup and posting; no instance state is kept here,
 * everything flows through the posting context and the thread context.
 */
public class DischlistPosterPea extends BaseUnitEdiPosterPea implements EdiPoster, VesselDischargeListPoster {
	/**
	 * {@inheritDoc}
	 *
	 * @param inEdiPostingContext inEdiPostingContext
	 * @param inXmlObject         inXmlObject
	 * @return HibernatingEntity
	 * @throws BizViolation BizViolation
	 */
	public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws
			BizViolation {
		// When the context carries a business context gkey, it is loaded as the inbound carrier
		// visit; otherwise cv stays null and postOne resolves the vessel visit from the
		// transaction's inbound vessel visit data.
		CarrierVisit cv = null;
		if (inEdiPostingContext.getBizContextGkey()!=null){
			cv =(CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inEdiPostingContext.getBizContextGkey());
		}
		return findOrCreateUnitFromDischlistBean(inEdiPostingContext, inXmlObject, cv);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param inEdiPostingContext inEdiPostingContext
	 * @param inXmlObject         inXmlObject
	 * @return Unit
	 * @throws BizViolation BizViolation
	 */
	@Override
	public Unit postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject, CarrierVisit inCv) throws BizViolation {
		// The caller supplies the inbound carrier visit; a null inCv makes postOne resolve it from
		// the EDI data, exactly as the other overload does without a context gkey.
		return findOrCreateUnitFromDischlistBean(inEdiPostingContext, inXmlObject, inCv);
	}

	/**
	 * Finds or creates the discharge list unit from a vessel carrier.
	 *
	 * @param inEdiPostingContext inEdiPostingContext
	 * @param inXmlObject         the discharge list transactions document
	 * @param inCv                Vessel carrier visit.
	 * @return Unit
	 * @throws BizViolation BizViolation
	 */
	public Unit findOrCreateUnitFromDischlistBean(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject, CarrierVisit inCv) throws BizViolation {

		// Sets INFO level for this class on every call, so the info messages logged here and
		// during vessel visit resolution are written whatever the configured level.
		LogUtils.setLogLevel(getClass(), Level.INFO);

		if (inXmlObject == null) {
			throw BizFailure.create("null inXmlObject");
		}

		// isAssignableFrom lets any implementation class of the XMLBeans document interface pass,
		// while other document types fail before any posting.
		if (!DischlistTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
			throw BizFailure.create("expected DischlistTransactionsDocument, but got " + inXmlObject.getClass().getName());
		}

		DischlistTransactionsDocument dischlistDocument = (DischlistTransactionsDocument) inXmlObject;
		DischlistTransactionsDocument.DischlistTransactions dischlts = dischlistDocument.getDischlistTransactions();
		DischlistTransactionDocument.DischlistTransaction[] dischArray = dischlts.getDischlistTransactionArray();

		// Only a document holding exactly one transaction is accepted; zero or several
		// transactions fail here, before anything is resolved or written.
		if (dischArray.length != 1) {
			throw BizFailure.create("expected exactly one DischlistTransactionDocument, but inXmlObject contained " + dischArray.length);
		}

		// The null returns that postOne makes for the line load/discharge list settings happen
		// only for the EDI_DCLT data source, so those results never reach the UI-only branch
		// below.
		Unit unit = postOne(inEdiPostingContext, dischArray[0], inCv);

		//status update is needed only when the discharge list comes from the UI.
		DataSourceEnum threadDataSource = ContextHelper.getThreadDataSource();

		// For a discharge list entered through the UI, the active UFV is marked as having a
		// verified yard position unless it is already verified for load.
		if (DataSourceEnum.UI_DISCHARGELIST.equals(threadDataSource)) {
			if (unit.getUnitActiveUfv() != null) {  //post to active UFV
				updateUfvVerifiedForDischarge(unit.getUnitActiveUfv());
			}
		}

		LOGGER.info("postToDomainModel: imported discharge list (eg., coprar) EDI for unit: " + unit);
		return unit;
	}

	/**
	 * Performs the DL posting operation for a single DL transaction.
	 *
	 * @param inEdiPostingContext inEdiPostingContext
	 * @param inDischListTran inDischListTran
	 * @param inVesselVisit inVesselVisit
	 * @return Unit
	 * @throws BizViolation BizViolation
	 */

	@SuppressWarnings("deprecation")
	private Unit postOne(EdiPostingContext inEdiPostingContext, DischlistTransactionDocument.DischlistTransaction inDischListTran, CarrierVisit inVesselVisit) throws BizViolation {

		// True only for discharge-list EDI (EDI_DCLT); it gates the staging-entity handling below
		// and is passed on to gross weight and VGM posting.
		boolean isEdiDataSource = DataSourceEnum.EDI_DCLT.equals(ContextHelper.getThreadDataSource());

		// Entity attribute list read from the EDI_NULLIFY_ENTITY_PROPERTY setting; it is handed to
		// the reefer, OOG and hazard posting steps.
		List ediEntityAttributes = getEntityPropertySetting(inEdiPostingContext, ArgoConfig.EDI_NULLIFY_ENTITY_PROPERTY);

		HashMap<MetafieldId, Serializable> resolvedValuesMap;
		// Collects the resolved routing points, carriers, equipment type and operator keyed by
		// field id; it is read only when the staging entity for discharge list discrepancies is
		// persisted.
		resolvedValuesMap = new HashMap<MetafieldId, Serializable>();

		// eqId may be null here; a blank or whitespace-only id is rejected further down, but a
		// null id passes that check.
		String eqId = inDischListTran.getContainerId();
		String eqIso = inDischListTran.getContainerType();
		EquipType equipType = null;

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("postOne: eqId:ISO = " + eqId + ':' + eqIso);
		}

		//Resolve the line operator for the unit.
		EdiOperator ediOperator = inDischListTran.getContainerOperator();
		// Both stay null when the transaction names no container operator, and are passed on
		// unchanged to the operator resolution.
		String lineOperatorId = null;
		String lineOperatorIdAgency = null;

		if (ediOperator != null) {  //use operator code
			lineOperatorId = ediOperator.getOperator();
			lineOperatorIdAgency = ediOperator.getOperatorCodeAgency();
		}

		// The scoped biz unit is the operator used for the unit, equipment and bill of lading; the
		// LineOperator form only narrows the vessel visit searches.
		ScopedBizUnit eqUserScopedBizUnit = resolveScopedBizUnitForLineOperator(inEdiPostingContext, lineOperatorId, lineOperatorIdAgency);
		LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(eqUserScopedBizUnit);

		//get the vessel visit
		EdiVesselVisit inboundVesselVisit = inDischListTran.getEdiInboundVesselVisit();
		// Without a supplied carrier visit, the inbound vessel visit is looked up by vessel id and
		// inbound voyage; that lookup records problems instead of throwing, so the next call stops
		// posting when zero or several visits match or the phase is not allowed.
		if (inVesselVisit == null) {
			inVesselVisit = resolveVesselVisitForDischarge(inEdiPostingContext, inboundVesselVisit, inDischListTran.getDischargeFacility(), line);
			inEdiPostingContext.throwIfAnyViolations();
		}

		String msgFunction = getMsgFunction(inDischListTran);
		// Inbound vessel visit flex fields are posted unless the message function is a delete,
		// compared case-insensitively against "D".
		if (inVesselVisit != null && inboundVesselVisit != null && !MSG_FUNCTION_DELETE.equalsIgnoreCase(msgFunction)) {
			postVesselVisitFlexFields(inEdiPostingContext, inVesselVisit, inboundVesselVisit.getVesselVisitFlexFields());
		}

		// Try to determine the time zone from the carrier visit
		inEdiPostingContext.setTimeZone(ArgoEdiUtils.resolveTimeZoneFromCarrierVisit(inVesselVisit));
		inEdiPostingContext.throwIfAnyViolations();

		// Determine the facility by the most specific resource available
		Facility facility = inVesselVisit == null ? null : inVesselVisit.getCvFacility();

		if (facility == null) {
			facility = ArgoEdiUtils.findFacility(inEdiPostingContext, inDischListTran.getDischargeFacility());
		}

		if (facility != null) {
			inEdiPostingContext.setFacility(facility);
		}

		// Complex of the vessel visit, used for train visits and for the existing-unit checks;
		// null when no vessel visit is known.
		Complex complex = inVesselVisit == null ? null : inVesselVisit.getCvComplex();

		// Verify if the line operator is allowed on the vessel
		if ((inVesselVisit != null) && (eqUserScopedBizUnit != null)) {
			// The line-per-vessel check runs only when the EDI_VALIDATE_LINE_PER_VSL setting
			// equals "ALLOWED" and both the vessel visit and the operator resolved.
			String lineConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_VALIDATE_LINE_PER_VSL);
			if ((ArgoUtils.isNotEmpty(lineConfig)) && ("ALLOWED".equals(lineConfig)))
				verifyIfLineAllowed(inEdiPostingContext, inVesselVisit, eqUserScopedBizUnit);
		}

		//Verify if the iso type code exists in the system, otherwise use the unknown type.
		//If the ISO code is not found and the config is on to reject unrecognized ISO codes - reject the Edi message.
		String isoConfig = (String) inEdiPostingContext.getConfigValue(ArgoConfig.DISCH_VALIDATE_EQ_TYPE);
		if (getBooleanConfigValue(isoConfig))
			equipType = verifyIfIsoCodeExists(inEdiPostingContext, eqIso);

		inEdiPostingContext.throwIfAnyViolations();

		// Without validation, or when validation returned nothing, the ISO code is looked up
		// directly and an unrecognised code falls back to the unknown equipment type instead of
		// failing.
		if (equipType == null) {
			equipType = EquipType.findEquipType(eqIso);

			if (equipType == null) {
				equipType = EquipType.getUnknownEquipType();
			}
		}

		// Verify that equipment ID is not empty
		if ((eqId != null) && (StringUtils.isEmpty(eqId.trim()))) {
			throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
		}

		RoutingPoint pod = null;
		RoutingPoint pol = null;
		RoutingPoint opl = null;
		RoutingPoint pod2 = null;
		String dest = null;

		// All four ports come from the import routing; only the load port is checked against the
		// vessel itinerary here, and only at warning level.
		if (inDischListTran.getImportRouting() != null) {
			pod = extractRoutingPoint(inEdiPostingContext, inDischListTran.getImportRouting().getDischargePort1(), UnitField.UNIT_RTG_POD1);
			pol = extractRoutingPoint(inEdiPostingContext, inDischListTran.getImportRouting().getLoadPort(), UnitField.UNIT_RTG_POL);
			opl = extractRoutingPoint(inEdiPostingContext, inDischListTran.getImportRouting().getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
			pod2 = extractRoutingPoint(inEdiPostingContext, inDischListTran.getImportRouting().getDischargePort2(), UnitField.UNIT_RTG_POD2);
			verifyIfPortInItin(inEdiPostingContext, InventoryField.RTG_P_O_L, pol, inVesselVisit, MessageLevel.WARNING);
		}

		// The destination prefers the id of the resolved commodity destination port and otherwise
		// uses the raw destination text; with no commodity it stays null.
		if (inDischListTran.getEdiCommodity() != null) {
			RoutingPoint destRtgPt = null;
			if (inDischListTran.getEdiCommodity().getDestinationPort() != null)
				destRtgPt = extractRoutingPoint(inEdiPostingContext, inDischListTran.getEdiCommodity().getDestinationPort(), UnitField.UNIT_GDS_DESTINATION);

			//Prefer the commodity destination port if resolved.
			if (destRtgPt != null)
				dest = destRtgPt.getPointId();
			else
				dest = inDischListTran.getEdiCommodity().getDestination();
		}

		// An unresolvable freight kind is recorded as a violation and the following call rejects
		// the message.
		FreightKindEnum freightKind = resolveFreightKind(inEdiPostingContext, inDischListTran.getFreightKind());
		inEdiPostingContext.throwIfAnyViolations();

		CarrierVisit outboundCv = null;
		EdiTrainVisit trainVisit = inDischListTran.getEdiTrainVisit();
		EdiTruck ediTruck = inDischListTran.getEdiTruck();
		EdiVesselVisit ediOutboundVv = inDischListTran.getEdiOutboundVesselVisit();

		// An empty category defaults to IMPORT; this value is used for the UFV lookup and
		// creation.
		UnitCategoryEnum ediUnitCategory = getUnitCategory(inDischListTran.getCategory());


		// Outbound carrier priority: a train visit with an id, else a truck, else an outbound
		// vessel visit; only the first block present applies. The train visit is created at the
		// facility when known, otherwise at the complex.
		if (trainVisit != null && !isEmpty(trainVisit.getTrainId())) {
			String trainId = trainVisit.getTrainId();
			if (facility != null) {
				outboundCv = CarrierVisit.findOrCreateTrainVisit(facility, trainId);
			} else {
				outboundCv = CarrierVisit.findOrCreateTrainVisit(complex, trainId);
			}

		} else if (ediTruck != null) {
			// The license number wins over the truck id; when neither is set no truck visit is
			// created and the outbound carrier is filled by the fallbacks below.
			if (!isEmpty(ediTruck.getLicenseNbr())) {
				outboundCv = CarrierVisit.findOrCreateTruckVisitForEdi(facility, ediTruck.getLicenseNbr());
			} else if (!isEmpty(ediTruck.getTruckId())) {
				outboundCv = CarrierVisit.findOrCreateTruckVisitForEdi(facility, ediTruck.getTruckId());
			}

			TruckingCompany ediTrckCompany = inDischListTran.getEdiTruckingCompany();
			if (ediTrckCompany != null) {
				String trckId = ediTrckCompany.getTruckingCompanyId();
				String trckCode = ediTrckCompany.getTruckingCompanyCode();
				String trckCodeAgency = ediTrckCompany.getTruckingCompanyCodeAgency();
				String trckName = ediTrckCompany.getTruckingCompanyName();

				// A trucking company named by id, name or code is resolved as an active HAULIER
				// and becomes the operator of the truck visit; an unknown company only adds a
				// warning and posting continues.
				if ((trckId != null) || (trckName != null) || (trckCode != null)) {
					ScopedBizUnit trckCompany =resolveScopedBizUnit(trckId, trckName, trckCode, trckCodeAgency, BizRoleEnum.HAULIER, LifeCycleStateEnum.ACTIVE);

					if (trckCompany != null) {
						if (outboundCv != null) {
							outboundCv.updateCvOperator(trckCompany);
						}
					} else {
						BizViolation bv = BizWarning.create(ArgoPropertyKeys.EDI_UNKNOWN_TRUCKING_COMPANY, null, trckCode, trckId, trckName);
						inEdiPostingContext.addViolation(bv);
					}
				}
			}

		} else if (ediOutboundVv != null) {

			//Find facility if loadFacility is found
			Facility vvFacility;
			// A named load facility needs a thread complex, otherwise posting fails with
			// NO_COMPLEX; without a load facility the discharge facility is used for the outbound
			// vessel search.
			if (inDischListTran.getLoadFacility() != null) {
				if (ContextHelper.getThreadComplex() == null) {
					throw BizFailure.create(ArgoPropertyKeys.NO_COMPLEX, null, null);
				} else {
					vvFacility = ArgoEdiUtils.findFacility(inEdiPostingContext, inDischListTran.getLoadFacility());
				}
			} else
				vvFacility = facility;

			String validateOutboundVesselConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
					ArgoConfig.EDI_VALIDATE_OB_CARRIER_DISCHARGELIST);

			// Only the exact setting value "REJECT_IF_INVALID" makes an unresolvable outbound
			// vessel visit a violation; any other value passes false.
			boolean rejectIfInvalid = "REJECT_IF_INVALID".equals(validateOutboundVesselConfig);
			outboundCv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, ContextHelper.getThreadComplex(), vvFacility, ediOutboundVv, line, false, rejectIfInvalid, false);
			inEdiPostingContext.throwIfAnyViolations();
			// The outbound visit goes through the same phase rule as the inbound one: archived
			// visits are refused, completed ones unless the setting accepts them.
			if (outboundCv != null)
				validateVesselVisitPhase(inEdiPostingContext, outboundCv);
			inEdiPostingContext.throwIfAnyViolations();

			//apply edi posting flex field if its the action other than delete.
			if (!MSG_FUNCTION_DELETE.equalsIgnoreCase(msgFunction)) {
				// Outbound vessel visit flex fields follow the same delete rule as the inbound
				// ones.
				postVesselVisitFlexFields(inEdiPostingContext, outboundCv, ediOutboundVv.getVesselVisitFlexFields());
			}
		}

		//If there are no outbound carriers declared, and the unit category is empty or THROUGH,
		//the unit's outbound carrier is this discharge list's vessel visit.
		if ((isEmpty(inDischListTran.getCategory()) || UnitCategoryEnum.THROUGH.getName().equals(inDischListTran.getCategory()))
				&& (ediOutboundVv == null) && (inDischListTran.getContainerIntendedOutboundMode() == null)) {
			outboundCv = inVesselVisit;
		}

		//Fall back to the generic carrier for the intended outbound mode.
		if (outboundCv == null) {
			// Last resort: the generic carrier for the intended outbound mode, or the generic
			// truck visit when the mode is absent or unknown.
			outboundCv = getOutboundVisitByIntendedObMode(inDischListTran.getContainerIntendedOutboundMode());
		}


		//Skip the POD check for transships and imports without a specific outbound carrier,
		//and for imports leaving by train or barge.

		boolean isValidateMandatory = true;
		// POD1 is validated against the inbound visit by default. TRANSSHIP with a specific
		// outbound carrier validates against that carrier, while IMPORT leaving by train or barge
		// skips validation. Either category skips it when the outbound carrier is null or generic.
		// Other categories always validate against the inbound visit.
		CarrierVisit validateCV = inVesselVisit;
		if (UnitCategoryEnum.TRANSSHIP.equals(UnitCategoryEnum.getEnum(inDischListTran.getCategory())) || UnitCategoryEnum.IMPORT.equals(UnitCategoryEnum.getEnum(inDischListTran.getCategory())))
		{
			if (UnitCategoryEnum.TRANSSHIP.equals(UnitCategoryEnum.getEnum(inDischListTran.getCategory())))
				validateCV = outboundCv;

			if (outboundCv != null && !outboundCv.isGenericCv())
			{
				if (UnitCategoryEnum.IMPORT.equals(UnitCategoryEnum.getEnum(inDischListTran.getCategory()))){
					LocTypeEnum locType = outboundCv.getLocType();
					if (LocTypeEnum.TRAIN.equals(locType) || getArgoVesselManager().isBargeVessel(outboundCv))
						isValidateMandatory = false;
				}
			} else
				isValidateMandatory = false;
		}

		// Unlike the load port check, a discharge port missing from the itinerary is recorded at
		// severe level.
		if (isValidateMandatory)
			verifyIfPortInItin(inEdiPostingContext, InventoryField.RTG_P_O_D1, pod, validateCV, MessageLevel.SEVERE);

		// Values staged for the discharge list discrepancy entity; the map is only read by
		// processStagingEntity.
		resolvedValuesMap.put(UnitField.UNIT_RTG_POL, pol);
		resolvedValuesMap.put(UnitField.UNIT_RTG_POL, pol);
		resolvedValuesMap.put(UnitField.UNIT_RTG_POD1, pod);
		resolvedValuesMap.put(UnitField.UNIT_RTG_POD2, pod2);
		resolvedValuesMap.put(UnitField.UNIT_RTG_OPL, opl);
		resolvedValuesMap.put(InventoryField.GDS_DESTINATION, dest);
		resolvedValuesMap.put(UnitField.UNIT_DECLARED_IB_CV, inVesselVisit);
		resolvedValuesMap.put(UnitField.UNIT_DECLARED_OB_CV, outboundCv);
		resolvedValuesMap.put(ArgoRefField.EQTYP_GKEY, equipType);
		resolvedValuesMap.put(UnitField.UNIT_LINE_OPERATOR, eqUserScopedBizUnit);

		//to persist staging entity and or pick the created entity.
		String lineConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_LINELOAD_DISCHARGE_LIST);

		if (isEdiDataSource && !ArgoEdiUtils.isEmpty(lineConfig)) {

			if (!"CREATE_UNITS_ONLY".equals(lineConfig)) {
				processStagingEntity(inEdiPostingContext, inDischListTran, resolvedValuesMap, isEdiDataSource);
				inEdiPostingContext.throwIfAnyViolations();

				if ("CREATE_LOADLIST_DISCHARGELIST_NO_UNITS".equals(lineConfig)) {
					return null;
				}
			}

			//if the incoming equipment already has a unit, return it instead of creating a new one.
			if ("CREATE_LOADLIST_DISCHARGELIST_ONLY".equals(lineConfig)) {
				// Trace: an active unit for the container is returned without further posting;
				// with no active unit but advised units present, null is returned; with neither,
				// posting goes on and creates a unit.
				List<Unit> unitList = null;
				Unit isUnitAlreadyPresent;
				Container presentContainer = Container.findContainer(eqId);
				if (presentContainer != null) {
					isUnitAlreadyPresent = getUnitFinder().findActiveUnit(complex, presentContainer);
					if (isUnitAlreadyPresent == null) {
						unitList = (List<Unit>) getUnitFinder().findAdvisedUnitsUsingEq(complex, presentContainer);
					}
					if (isUnitAlreadyPresent != null || !unitList.isEmpty()) {
						return isUnitAlreadyPresent;
					}
				}
			}
		}

		// A delete message creates nothing: it places holds for the configured flag types on the
		// attached unit and detaches and deletes its bill of lading.
		if (!isEmpty(msgFunction) && MSG_FUNCTION_DELETE.equalsIgnoreCase(msgFunction)) {
			return revokePrivilegesAndUpdateBillOfLading(inEdiPostingContext, inDischListTran, eqUserScopedBizUnit);
		}

		// find or create an equipment entity based on the eq id
		Container container;
		// A failure to find or create the container is recorded as a violation and container is
		// left null, so the UFV lookup below, which requires a container, is skipped.
		try {
			container = Container.findOrCreateContainer(eqId, ContextHelper.getThreadDataSource());
		} catch (BizViolation bv){
			inEdiPostingContext.addViolation(bv);
			container = null;
		}

		// Setting that tells validateIso whether equivalent equipment types are acceptable for the
		// container.
		Boolean isEqipTypeEquiv = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.VALIDATE_EQUIP_TYPE_EQUIVALENT);

		validateIso(eqUserScopedBizUnit, isEqipTypeEquiv, container, equipType);

		// The unknown equipment type is never written to the container, so an unrecognised ISO
		// code leaves the container's existing type as it is.
		if (equipType != null && !equipType.isUnknownType())
			postEquipType(inEdiPostingContext, ContextHelper.getThreadDataSource(), container, equipType.getEqtypId());

		// Get the existing unit (UFV) for the equipment.

		UnitFacilityVisit ufv = null;

		// The UFV lookup needs the container, the inbound visit and the operator; if any is
		// missing ufv stays null and posting fails with UNIT_UFV_NOT_FOUND for the equipment id
		// and facility.
		if (container != null && inVesselVisit != null && eqUserScopedBizUnit != null) {
			ufv = findOrCreateDischListUnit(container, eqUserScopedBizUnit, inVesselVisit, outboundCv, freightKind, ediUnitCategory);
		}

		if (ufv == null) {
			throw BizFailure.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, eqId, facility);
		}

		// Violations gathered while resolving the container or type stop posting here, before any
		// unit field is touched.
		inEdiPostingContext.throwIfAnyViolations();
		Unit unit = ufv.getUfvUnit();

		// Captured before any field is posted, so the context holds the state the unit and UFV had
		// when this message arrived.
		inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
		inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
		inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
		inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
		inEdiPostingContext.setUnitCategory(unit.getUnitCategory());
		inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
		inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());

		inEdiPostingContext.setInBoundCvPostingContext(unit.getInboundCv());
		inEdiPostingContext.setOutBoundCvPostingContext(unit.getOutboundCv());

		// Special stow instructions are posted ahead of the general-rule gate, so they apply even
		// when that gate stops the rest of the posting.
		postSpecialStow(inEdiPostingContext, unit, inDischListTran.getContainerSpecialStowInstructionsList());

		// When the general posting rule refuses this unit, it is returned with only the lookup or
		// creation and the special stow applied; events, permissions and activation are skipped.
		if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
			return unit;
		}

		//post unit position if exists
		String stowageCellPosition = getStowPosition(inDischListTran);
		LocPosition position = ufv.getUfvLastKnownPosition();
		boolean isTruckOrTrainPos = false;
		if (position != null) {
			isTruckOrTrainPos = (LocTypeEnum.TRUCK.equals(position.getPosLocType())
					|| LocTypeEnum.TRAIN.equals(position.getPosLocType()));
		}

		LocPosition stowPosition = null;

		// With a stow cell, the arrive position is written when there is no last position or it is
		// on a vessel. An existing UFV whose arrive position did not change moves its last known
		// position only from truck or train. A new UFV, or one whose arrive position did change,
		// always takes the stow position.
		if (isNotEmpty(stowageCellPosition)) {
			stowPosition = LocPosition.createVesselPosition(inVesselVisit, stowageCellPosition, null);

			if (position == null || LocTypeEnum.VESSEL.equals(position.getPosLocType())) {
				inEdiPostingContext.updateField(ufv, InventoryField.UFV_ARRIVE_POSITION, stowPosition);
			}

			FieldChanges postedFieldChanges = inEdiPostingContext.getPostedFieldChanges();
			if ((!ufv.isNewlyCreated()) && ((postedFieldChanges == null) || (!postedFieldChanges.hasFieldChange(InventoryField.UFV_ARRIVE_POSITION)))) {
				if (isTruckOrTrainPos) {
					//Replace a truck or train position with the vessel position, also as last known position
					inEdiPostingContext.updateField(ufv, InventoryField.UFV_ARRIVE_POSITION, stowPosition);
					ufv.setUfvLastKnownPosition(stowPosition);
				}
			} else {
				ufv.setUfvLastKnownPosition(stowPosition);
			}
		} else {
			// Without a stow cell, a position on the vessel visit without a cell is set when none
			// exists, and a slotless vessel, truck or train position is corrected to it; a
			// position with a slot is kept.
			if (position == null) {
				stowPosition = LocPosition.createVesselPosition(inVesselVisit, stowageCellPosition, null);
				inEdiPostingContext.updateField(ufv, InventoryField.UFV_ARRIVE_POSITION, stowPosition);
				ufv.setUfvLastKnownPosition(stowPosition);
			} else if ((LocTypeEnum.VESSEL.equals(position.getPosLocType())  || isTruckOrTrainPos)
					&& (position.getPosSlot() == null)) {
				stowPosition = LocPosition.createVesselPosition(inVesselVisit, stowageCellPosition, null);
				inEdiPostingContext.updateField(ufv, InventoryField.UFV_ARRIVE_POSITION, stowPosition);
				ufv.correctPosition(stowPosition, false);
			}
		}

		// Same IMPORT default as getUnitCategory, taken again here for the routing step, which may
		// override it.
		UnitCategoryEnum unitCategoryEnum = null;
		String unitCategory = inDischListTran.getCategory();
		if (isNotEmpty(unitCategory)) {
			unitCategoryEnum = UnitCategoryEnum.getEnum(unitCategory);
		}

		if (unitCategoryEnum == null)
			unitCategoryEnum = UnitCategoryEnum.IMPORT;

		//finish unit setup
		postDischlistRouting(inEdiPostingContext, ufv, inDischListTran.getImportRouting(), inVesselVisit, outboundCv, unitCategoryEnum);

		// The discharging visit becomes both the declared inbound carrier of the unit and the
		// actual inbound carrier of the UFV.
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_DECLARED_IB_CV, inVesselVisit);
		inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_IB_CV, inVesselVisit);

		EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();

		// Owner, operator and previous operator are written only when the primary equipment has an
		// equipment state.
		if (eqs != null) {

			postEqsOwner(inEdiPostingContext, eqs, inDischListTran.getContainerOwner());

			if (eqUserScopedBizUnit != null) {
				postEquipmentOperator(inEdiPostingContext.getIncomingDataSource(), container, eqUserScopedBizUnit);
			}

			postEqsPrevOperator(inEdiPostingContext, eqs, inDischListTran.getContainerPreviousOperator());
		}

		postAgent1(inEdiPostingContext, unit, inDischListTran.getContainerAgent1());
		postAgent2(inEdiPostingContext, unit, inDischListTran.getContainerAgent2());
		postOnlyLineOperator(inEdiPostingContext, unit, inDischListTran.getContainerOperator());
		postFreightKind(inEdiPostingContext, unit, inDischListTran.getFreightKind());

		// Tare and safe weights are written only when the container allows such updates.
		if(container.isTareWeightUpdateAllowed()){
			postTareWeight(inEdiPostingContext, unit, inDischListTran.getTareWeight());
		}
		if(container.isSafeWeightUpdateAllowed()) {
			postSafeWeight(inEdiPostingContext, container, inDischListTran.getSafeWeight());
		}
		// Gross weight and verified gross mass both receive the EDI flag; for the UI data source
		// they also get the special-update flag.
		postGrossWeight(inEdiPostingContext, unit, inDischListTran.getGrossWeight(), isEdiDataSource);
		postVerifiedGrossMass(inEdiPostingContext,unit,inDischListTran,isEdiDataSource);

		String sealNbr1 = inDischListTran.getSealNbr1();
		String sealNbr2 = inDischListTran.getSealNbr2();
		String sealNbr3 = inDischListTran.getSealNbr3();
		String sealNbr4 = inDischListTran.getSealNbr4();


		// All four seals go through updateField, including those absent from the transaction.
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_SEAL_NBR1, sealNbr1);
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_SEAL_NBR2, sealNbr2);
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_SEAL_NBR3, sealNbr3);
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_SEAL_NBR4, sealNbr4);

		postGoodsBase(inEdiPostingContext, unit, inDischListTran.getEdiCommodity());
		postReeferRequirements(inEdiPostingContext, unit, inDischListTran.getTemperature(), inDischListTran.getEdiCommodity(), ediEntityAttributes);
		postReeferRequirementDetails(inEdiPostingContext, unit, inDischListTran.getTemperature(), inDischListTran.getEdiReeferRqmnts(), ediEntityAttributes);
		// Goods taken after goods and reefer posting but before the bill of lading, and handed to
		// hazard posting.
		GoodsBase oldGoods = unit.getUnitGoods();
		postBillOfLading(inEdiPostingContext, inDischListTran.getEdiBillOfLading(), eqUserScopedBizUnit, unit, pol, pod);
		postOog(inEdiPostingContext, unit, inDischListTran.getOogDimensions(), ediEntityAttributes);
		postHazards(inEdiPostingContext, unit, inDischListTran.getEdiHazardArray(), ediEntityAttributes, oldGoods);
		postFlexFields(inEdiPostingContext, unit, inDischListTran.getEdiFlexFields());
		// The same flex field list is posted to both the unit and the UFV.
		postFlexFields(inEdiPostingContext, ufv, inDischListTran.getEdiFlexFields());

		// Any violation from the posting steps stops here, before the unit is activated or events
		// are recorded.
		inEdiPostingContext.throwIfAnyViolations();

		// Activate
		if (!CarrierVisitPhaseEnum.CREATED.equals(inVesselVisit.getCvVisitPhase())&& UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())){
			try {
				ufv.makeActive();
			} catch (BizViolation e) {
				BizViolation warn = BizWarning.create(InventoryPropertyKeys.UNITS__COULD_NOT_ACTIVATE, null, e.getMessage());
				inEdiPostingContext.addWarning(warn);
			}
		}
		// Flag types from POST_PERMISSIONS_DISCH are applied as permissions, the counterpart of
		// the holds applied on delete.
		applyPermissions(inEdiPostingContext, unit, true);
		// The discharge-list event and verified-flag step runs before the shared posting
		// finalisation.
		finalizeDischListPosting(inEdiPostingContext, unit);
		finalizePosting(inEdiPostingContext, unit);
		return unit;
	}

	/**
	 * Null leaves the routing group untouched, an empty code clears it, an unknown code only adds
	 * a warning and keeps the current group, and a known code replaces it.
	 */
	private void setGroupCodeForUnit(String inGroupCode, Routing inUnitRouting) {
		if (inGroupCode != null) {
			if (!inGroupCode.isEmpty()) {
				Group group = Group.findGroup(inGroupCode);
				if (group == null) {
					getMessageCollector().appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.GROUP_CODE_NOT_EXISTS, null, new Object[]{inGroupCode});
				} else {
					inUnitRouting.setRtgGroup(group);
				}
			} else {
				inUnitRouting.setRtgGroup(null);
			}
		}
	}

	/**
	 * Returns the group for a non-empty code, or null; an unknown code also adds a warning to the
	 * message collector.
	 */
	private Group getGroupCodeForUnit(String inGroupCode) {
		if (inGroupCode != null && !inGroupCode.isEmpty()) {
			Group group = Group.findGroup(inGroupCode);
			if (group == null) {
				getMessageCollector().appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.GROUP_CODE_NOT_EXISTS, null, new Object[]{inGroupCode});
			}
			return group;
		}
		return null;
	}


	/**
	 * A bill of lading with a number is found or created as IMPORT for the unit's declared inbound
	 * visit with source EDI_DCLT; its routing gets only the load and discharge ports, and the
	 * unit's goods are linked to it. An empty number only adds INVALID_BL_NUMBER as a warning.
	 */
	private void postBillOfLading(EdiPostingContext inEdiPostingContext, EdiBillOfLading inEdiBillOfLading, ScopedBizUnit inLine, Unit inUnit, RoutingPoint inPol, RoutingPoint inPod) throws BizViolation {

		InventoryCargoManager cargoManager = ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();

		if (inEdiBillOfLading != null) {
			String blNumber = inEdiBillOfLading.getBlNbr();

			if (isNotEmpty(blNumber)) {
				IBillOfLading bl = cargoManager.findOrCreateBillOfLading(blNumber, inLine,
						UnitCategoryEnum.IMPORT, inUnit.getUnitDeclaredIbCv(), DataSourceEnum.EDI_DCLT);

				cargoManager.updateBlRouting(bl, inPol, inPod, null, null, null, null);
				cargoManager.findOrCreateBlGdsBl(inUnit, bl);
			} else {
				inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.INVALID_BL_NUMBER, null));
			}
		}
	}

	/**
	 * Returns the single matching vessel visit, or null after recording a violation; callers must
	 * check the context for violations.
	 */
	private CarrierVisit resolveVesselVisitForDischarge(EdiPostingContext inEdiPostingContext, EdiVesselVisit inEdiVesselVisit, EdiFacility inEdiFacility, LineOperator inLine) {

		// The next port of call is resolved first so it can locate a single active facility when
		// the transaction names none.
		RoutingPoint vvPort = extractRoutingPoint(inEdiPostingContext, inEdiVesselVisit.getNextPortOfCall(), ArgoField.FCY_ROUTING_POINT);
		CarrierVisit cv = null;
		try {
			Facility facility = ArgoEdiUtils.findFacility(inEdiPostingContext, inEdiFacility);

			// If facility is null, try and locate a single active facility using the routing point.
			if (facility == null) {
				facility = ArgoEdiUtils.findActiveFacilityByRoutingPoint(vvPort);
			}

			String vvConvention = inEdiVesselVisit.getVesselIdConvention();
			String vvId = inEdiVesselVisit.getVesselId();
			String vygNbr = inEdiVesselVisit.getInVoyageNbr();

			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("findVesselVisit: vvConvention = " + vvConvention);
				LOGGER.info("findVesselVisit: vvId = " + vvId);
				LOGGER.info("findVesselVisit: vygNbr = " + vygNbr);
			}

			List<CarrierVisit> cvList = getVvFinder().findVesselVisitByIdAndVoyage(ContextHelper.getThreadComplex(), facility, vvConvention, vvId, vygNbr, inLine, true);

			// Exactly one match is required: none raises
			// CANNOT_RESOLVE_IB_VESSEL_VISIT_AT_FACILITY and several raise MULTIPLE_VV_FOUND, both
			// as recorded violations.
			if (cvList.isEmpty()) {
				inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.CANNOT_RESOLVE_IB_VESSEL_VISIT_AT_FACILITY, (Throwable) null, null, null, new Object[]{vvConvention, vvId, inEdiVesselVisit.getVesselName(), vygNbr, facility}));
			} else if (cvList.size() > 1) {
				inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.MULTIPLE_VV_FOUND, (Throwable) null, null, null, new Object[]{vvConvention, vvId, vygNbr, facility}));
			} else {
				// A visit in a refused phase is still returned; the recorded violation is what
				// stops the caller at its next check.
				validateVesselVisitPhase(inEdiPostingContext, cvList.get(0));
				cv = cvList.get(0);
			}
		} catch (BizViolation inBv) {
			// Violations thrown by the facility or visit lookups are recorded rather than
			// propagated, so this method only reports through the context.
			inEdiPostingContext.addViolation(inBv);
		}
		return cv;
	}

	/**
	 * Records VESSEL_IN_INVALID_PHASE instead of throwing: ARCHIVED is always refused, and
	 * completed phases unless ACCEPT_DISCHARGE_LIST_FOR_COMPLETED_VESSEL is true.
	 */
	private void validateVesselVisitPhase(EdiPostingContext inEdiPostingContext, CarrierVisit inVesselVisit) throws BizViolation {
		CarrierVisitPhaseEnum vvPhase = inVesselVisit.getCvVisitPhase();
		boolean isClosedVesselAccepted = getBooleanConfigValue(
				inEdiPostingContext.getConfigValue(ArgoConfig.ACCEPT_DISCHARGE_LIST_FOR_COMPLETED_VESSEL)
		);

		if (CarrierVisitPhaseEnum.ARCHIVED.equals(vvPhase)
				|| (COMPLETED_VISIT_PHASES.contains(vvPhase) && !isClosedVesselAccepted)) {
			BizViolation violation = BizViolation.create(ArgoPropertyKeys.VESSEL_IN_INVALID_PHASE, null, inVesselVisit.getCvId(), ArgoUtils.getEnumDefaultLabel(inVesselVisit.getCvVisitPhase()));
			inEdiPostingContext.addViolation(violation);
		}
	}

	/**
	 * Reads a comma-separated list of flag types from POST_PERMISSIONS_DISCH and applies each as a
	 * permission when inApplyPermission is true, or as a hold when false. For example, "A,B" makes
	 * two calls; tokens are used exactly as split. The first BizViolation ends the loop and is
	 * recorded.
	 */
	private void applyPermissions(EdiPostingContext inEdiPostingContext, Unit inUnit, boolean inApplyPermission) {
		try {
			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
			Serviceable entity = inUnit;
			String lineConfig = (String) inEdiPostingContext.getConfigValue(ArgoConfig.POST_PERMISSIONS_DISCH);
			if (lineConfig != null) {
				String[] strFlgTypes = lineConfig.split(",");
				for (int i = 0; i < strFlgTypes.length; i++) {
					if (!inApplyPermission)
						sm.applyHold(strFlgTypes[i], entity, null, null, null);
					else
						sm.applyPermission(strFlgTypes[i], entity, null, null, null);
				}
			}
		} catch (BizViolation bv) {
			inEdiPostingContext.addViolation(bv);
		}
	}

	/**
	 * Lookup order: UFV on this inbound carrier, then on the complex's generic vessel visit, then
	 * the live UFV of an active unit; a preadvised unit is created when all fail, and a unit
	 * beyond inbound is refused unless the setting allows it.
	 */
	private UnitFacilityVisit findOrCreateDischListUnit(Container inContainer, ScopedBizUnit inOperator, CarrierVisit inIbCv, CarrierVisit inObCv, FreightKindEnum inFreightKind, UnitCategoryEnum inUnitCategory) throws BizViolation {

		Complex complex = inIbCv.getCvComplex();
		Facility facility = inIbCv.getCvFacility();
		// A visit without a facility falls back to the thread facility; with neither, NO_FACILITY
		// is thrown.
		if (facility == null) {
			facility = ContextHelper.getThreadFacility();

			if (facility == null) {
				throw BizViolation.create(InventoryPropertyKeys.NO_FACILITY, null);
			}
		}

		UnitFacilityVisit ufv = null;

		// See if there is an existing UFV for the equipment.
		ufv = getUnitFinder().findUfvByIbCarrier(facility, inContainer, inIbCv, true);
		validateEquipmentUse(ufv);

		// If there is still no UFV found, look for an UFV on the generic carrier for the complex.
		if (ufv == null) {
			ufv = getUnitFinder().findUfvByIbCarrier(facility, inContainer,
					CarrierVisit.getGenericVesselVisit(complex), false);
		}

		// If there is still no UFV found, see if there is an active unit (and thus an UFV) for the equipment.
		// Its UFV is reused for a storage unit or an import/transship unit with the same inbound carrier,
		// or for an export unit not yet beyond inbound that becomes a transship on the same outbound carrier.
		if (ufv == null) {
			// Active-unit reuse: a STORAGE unit with the same inbound visit and matching or
			// unspecified freight kind; an IMPORT or TRANSSHIP unit with the same inbound visit;
			// or an EXPORT unit on the same outbound carrier, not past S20_INBOUND, arriving as
			// TRANSSHIP. Any other active unit gets a new preadvised unit.
			Unit unit = getUnitFinder().findActiveUnit(complex, inContainer);
			if (unit != null) {

				if (UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()) && (inFreightKind == null || inFreightKind.equals(unit.getUnitFreightKind()))
						&& (unit.getInboundCv() != null) && inIbCv.equals(unit.getInboundCv())) {
					ufv = unit.getUfvForFacilityLiveOnly(facility);
				} else if (!((UnitCategoryEnum.IMPORT).equals(unit.getUnitCategory()) || (UnitCategoryEnum.TRANSSHIP).equals(unit.getUnitCategory())) || !inIbCv.equals(unit.getInboundCv()))
				{
					if(UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory()) && UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory) && (inObCv != null && inObCv.equals(unit.getOutboundCv())) && (unit.getUfvForFacilityLiveOnly(facility) != null) && (!unit.getUfvForFacilityLiveOnly(facility).isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND))){
						ufv = unit.getUfvForFacilityLiveOnly(facility);

					}
				}else {
					ufv = unit.getUfvForFacilityLiveOnly(facility);
				}
			}
		}else // ufv is not empty
		{
			// A UFV found by carrier is dropped when its unit's freight kind differs from the
			// incoming one, including when none was given, so a fresh preadvised unit is created
			// instead.
			Unit existingUnit = ufv.getUfvUnit();
			if (existingUnit != null && !existingUnit.getUnitFreightKind().equals(inFreightKind)) {
				ufv = null;
			}
		}

		// If we found no existing UFV, create a preadvised unit for the imported equipment.
		if (ufv == null) {
			// Creates the preadvised unit on the container's full id and type with source
			// EDI_DCLT, carrying the category, operator, carriers and freight kind resolved by the
			// caller.
			ufv = getUnitMngr().findOrCreatePreadvisedUnitEdi(
					facility, inContainer.getEqIdFull(), inContainer.getEqEquipType(), null, inUnitCategory,
					inOperator, inIbCv, inObCv, DataSourceEnum.EDI_DCLT, null, null, inFreightKind);
		}

		//A unit beyond inbound is rejected, unless the config allows posting in its ECIN or YARD state.
		EdiPostingContext ediPostingContext = ContextHelper.getThreadEdiPostingContext();
		boolean shouldAllowPosting = false;
		String configValue = (String) ArgoEdiUtils.getConfigValue(ediPostingContext, ArgoConfig.DISCH_VALIDATE_UNIT_TSTATE);
		if (ArgoEdiUtils.isNotEmpty(configValue)) {
			if (UfvTransitStateEnum.S30_ECIN.equals(ufv.getUfvTransitState()) && configValue.contains("ECIN")) {
				shouldAllowPosting = true;
			} else if (UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()) && configValue.contains("YARD")) {
				shouldAllowPosting = true;
			}

		}
		if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND) && !shouldAllowPosting) {
			throw BizViolation.create(InventoryPropertyKeys.DISHLIST__UNIT_ALREADY_IN_COMPLEX, null, ufv.getUfvUnit().getUnitId());
		}
		return ufv;
	}

	private void validateEquipmentUse(UnitFacilityVisit inUfv) throws BizViolation {
		// Past YARD means the equipment has already left, so a discharge list entry cannot be
		// attached to that UFV.
		if (inUfv!=null && inUfv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD))
			throw BizViolation.create(InventoryPropertyKeys.EQUIPMENT_ALREADY_DEPARTED, null, inUfv.getUfvUnit().getUnitId());
	}

	/**
	 * Nothing is posted without a weight element; the UI discharge list data source is passed as
	 * the special-update flag.
	 */
	protected void postGrossWeight(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiWeight inEdiWeight, boolean inIsFromEdi) throws BizViolation {

		if (inEdiWeight != null) {
			boolean isSpecialUpdate = DataSourceEnum.UI_DISCHARGELIST.equals(ContextHelper.getThreadDataSource());
			String grossWtStr = inEdiWeight.getWtValue();
			String grossWtUnit = inEdiWeight.getWtUnit();

			postEdiCtrGrossWeight(inEdiPostingContext, inUnit, grossWtStr, grossWtUnit, inIsFromEdi, isSpecialUpdate);
		}
	}

	/**
	 * Converts the tare weight to kilograms; an unknown unit records
	 * STOWPLAN_UNKNOWN_MEASUREMENT_UNIT and leaves the tare weight unchanged.
	 */
	protected void postTareWeight(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiWeight inEdiWeight) {

		if (inEdiWeight != null && !isEmpty(inEdiWeight.getWtValue())) {

			String tareWtStr = inEdiWeight.getWtValue();

			if (StringUtils.isEmpty(tareWtStr)) {
				return;
			}

			String tareWtUnit = inEdiWeight.getWtUnit();
			Double tareWt;
			try {
				tareWt = convertWtToKg(tareWtStr, tareWtUnit, InventoryField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG);
			} catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
						tareWtUnit, InventoryField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG, uue.getMessage()));
				return;
			}
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG, tareWt);
		}
	}

	/**
	 * Posts the VGM only when the transaction has one, with the same EDI and UI flags as gross
	 * weight.
	 */
	protected void postVerifiedGrossMass(EdiPostingContext inEdiPostingContext,Unit inUnit,DischlistTransactionDocument.DischlistTransaction inEdiDsch,boolean inIsFromEdi) throws BizViolation
	{
		EdiVerifiedGrossMass verifiedGrossMass = inEdiDsch.getVerifiedGrossMass();

		if (verifiedGrossMass != null)
		{
			boolean isSpecialcase = DataSourceEnum.UI_DISCHARGELIST.equals(ContextHelper.getThreadDataSource());
			postEdiCtrVerifiedGrossMass(inEdiPostingContext,inUnit,verifiedGrossMass,inIsFromEdi,isSpecialcase);
		}
	}
	/**
	 * Converts the safe weight to kilograms and writes it on the equipment rather than the unit;
	 * an empty value posts nothing.
	 */
	protected void postSafeWeight(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiWeight inEdiWt) {

		if (inEdiWt != null && !isEmpty(inEdiWt.getWtValue())) {

			String safeWtStr = inEdiWt.getWtValue();
			String safeWtUnit = inEdiWt.getWtUnit();

			Double safeWt = convertWeightToKg(inEdiPostingContext, safeWtStr, safeWtUnit, ArgoRefField.EQ_SAFE_WEIGHT_KG);
			inEdiPostingContext.updateField(inEquipment, ArgoRefField.EQ_SAFE_WEIGHT_KG, safeWt);
		}
	}

	/**
	 * Builds the new routing on a fresh Routing or the value from getDefensiveCopy, and installs
	 * it only through the update callback below.
	 */
	protected void postDischlistRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiRouting inEdiRouting, CarrierVisit inInboundCv, CarrierVisit inOutboundCv, UnitCategoryEnum inCategory) {

		Unit unit = inUfv.getUfvUnit();
		Routing unitRouting = unit.getUnitRouting();
		if (unitRouting == null) {
			unitRouting = new Routing();
		}
		else {
			unitRouting = unitRouting.getDefensiveCopy();
		}
		// Only ports present in the EDI routing overwrite the current ones; absent ports keep
		// their values.
		if (inEdiRouting != null) {

			unitRouting = setUnitRoutingPoints(inEdiPostingContext, inEdiRouting, unitRouting);
		}

		// The outbound carrier becomes the declared carrier, and its service is copied when the
		// visit has carrier visit details.
		if (inOutboundCv != null) {
			if (inOutboundCv.getCvCvd() != null) {
				unitRouting.setRtgCarrierService(inOutboundCv.getCvCvd().getCvdService());
			}
			unitRouting.setRtgDeclaredCv(inOutboundCv);
		}
		final Routing routing = unitRouting;
	    UnitCategoryEnum category = inCategory;

		final RoutingPoint rtgPOD1 = unitRouting.getRtgPOD1();

		Facility facility = inUfv.getUfvFacility();
		final RoutingPoint thisPort = facility.getFcyRoutingPoint();

		// With DISCH_EDI_ACCURATE set to "NOT_ACCURATE" and POD1 not this facility's port, the
		// category is derived: the same inbound and outbound visit object gives THROUGH, a
		// vessel-mode declared carrier gives TRANSSHIP. Otherwise the given category is kept.
		String categoryInEDI = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.DISCH_EDI_ACCURATE);
		if("NOT_ACCURATE".equals(categoryInEDI))
		{
			if(rtgPOD1 != null && !ObjectUtils.equals(rtgPOD1, thisPort)){
				if (inInboundCv == inOutboundCv) {
					category = UnitCategoryEnum.THROUGH;
				}else if(LocTypeEnum.VESSEL.equals(unitRouting.getRtgDeclaredCv().getCvCarrierMode())){
					category = UnitCategoryEnum.TRANSSHIP;
				}else{
					category = inCategory;
				}
			}else
				category = inCategory;
		} else
			category = inCategory;

		inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, category);

		// The intended outbound carrier update is nested inside the routing callback, so it is
		// attempted only when updateField runs that callback.
		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, routing, true, new ICallBack() {
			public void execute() {
				unit.setUnitRouting(routing);
				inEdiPostingContext.updateField(inUfv, unit, InventoryField.UFV_INTENDED_OB_CV, inOutboundCv, true, new ICallBack() {
					public void execute() {
						inUfv.updateObCv(inOutboundCv);
					}
				});
			}
		});
	}

	/**
	 * Resolves all seven routing ports and sets each one found; unresolved ports leave the current
	 * value, then the group code is applied.
	 */
	private Routing setUnitRoutingPoints(EdiPostingContext inEdiPostingContext, EdiRouting inEdiRouting, Routing inUnitRouting) {
		RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inEdiRouting.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiRouting.getLoadPort(), UnitField.UNIT_RTG_POL);
		RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, inEdiRouting.getDischargePort2(), UnitField.UNIT_RTG_POD2);
		RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
		RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
		RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);

		if (pol != null) {
			inUnitRouting.setRtgPOL(pol);
		}
		if (opl != null) {
			inUnitRouting.setRtgOPL(opl);
		}
		if (pod != null) {
			inUnitRouting.setRtgPOD1(pod);
		}
		if (pod2 != null) {
			inUnitRouting.setRtgPOD2(pod2);
		}
		if (opt1 != null) {
			inUnitRouting.setRtgOPT1(opt1);
		}
		if (opt2 != null) {
			inUnitRouting.setRtgOPT2(opt2);
		}
		if (opt3 != null) {
			inUnitRouting.setRtgOPT3(opt3);
		}
		setGroupCodeForUnit(inEdiRouting.getGroupCode(), inUnitRouting);
		return inUnitRouting;
	}

	/**
	 * Delete path: unknown equipment throws FULL_ID_FOUND_NONE. An attached unit gets holds and,
	 * when a bill of lading number and operator are known, loses its link to that bill, which is
	 * then deleted. Returns the unit or null.
	 */
	private Unit revokePrivilegesAndUpdateBillOfLading(EdiPostingContext inEdiPostingContext, DischlistTransactionDocument.DischlistTransaction inDischTran, ScopedBizUnit inBizUnit) throws BizViolation {
		Unit unit = null;
		String ctrId = inDischTran.getContainerId();
		String blNbr = null;

		EdiBillOfLading ediBillOfLading = inDischTran.getEdiBillOfLading();
		if (ediBillOfLading != null) {
			blNbr = ediBillOfLading.getBlNbr();
		}

		Equipment equipment = Equipment.findEquipment(ctrId);
		if (equipment != null) {
			unit = getUnitFinder().findAttachedUnit(ContextHelper.getThreadComplex(), equipment);
			if (unit != null) {
				applyPermissions(inEdiPostingContext, unit, false);

				if (!isEmpty(blNbr) && inBizUnit != null) {
					InventoryCargoManager cargoManager = getInventoryCargoManager();
					IBillOfLading billOfLading = cargoManager.findBillOfLading(blNbr, inBizUnit, unit.getUnitDeclaredIbCv());
					if (billOfLading != null) {
						cargoManager.removeUnitBillOfLading(unit, billOfLading);
						_hibernateApi.flush(); // Flush to remove references to BL so we can delete it.
						deleteBillOfLading(inEdiPostingContext, billOfLading);
					}
				}
			}
		} else {
			throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, ctrId);
		}

		return unit;
	}

	/**
	 * A known intended outbound mode gives the complex's generic carrier for that mode; an absent,
	 * unparsable or UNKNOWN mode gives the generic truck visit.
	 */
	private CarrierVisit getOutboundVisitByIntendedObMode(String inIntendedObMode) {

		LocTypeEnum intendedObMode = LocTypeEnum.getEnum(inIntendedObMode);
		if (intendedObMode != null && !LocTypeEnum.UNKNOWN.equals(intendedObMode)) {
			return CarrierVisit.getGenericCarrierVisitForMode(ContextHelper.getThreadComplex(), intendedObMode);
		}

		// Without a usable intended obMode fall back to the generic truck visit
		return CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
	}

	/**
	 * A bill of lading still holding goods or items is kept and reported with
	 * ERR_BL_WITH_ACTIVE_GOODS as a warning; otherwise it is deleted.
	 */
	private void deleteBillOfLading(EdiPostingContext inEdiPostingContext, IBillOfLading inBl) {
		InventoryCargoManager cargoManager = getInventoryCargoManager();
		if (inBl != null) {
			if (cargoManager.hasBlAttachedGoodsOrItems(inBl)) {
				BizViolation bv = BizWarning.create(InventoryPropertyKeys.ERR_BL_WITH_ACTIVE_GOODS, null, inBl.getNbr());
				inEdiPostingContext.addWarning(bv);
			} else {
				cargoManager.deleteBillOfLading(inBl);
			}
		}
	}

	/**
	 * Keeps only the last six characters of a longer stow cell; for example "0123456" becomes
	 * "123456", while shorter values and null pass through unchanged.
	 */
	private String getStowPosition(DischlistTransactionDocument.DischlistTransaction inDischlistTran) {
		String stowPosition = inDischlistTran.getStowageCellPosition();
		if (stowPosition != null && stowPosition.length() > STANDARD_STOWPOS_LEN) {
			return stowPosition.substring(stowPosition.length() - STANDARD_STOWPOS_LEN);
		}
		return stowPosition;
	}

	private void processStagingEntity(EdiPostingContext inOutEdiPostingContext,
	                                  DischlistTransactionDocument.DischlistTransaction inDischlistTransaction,
	                                  HashMap<MetafieldId, Serializable> inResolvedValuesMap,
	                                  boolean inIsEdiDataSource){

		// The caller already requires the EDI data source; this check repeats it so the staging
		// entity is only persisted for EDI input.
		if (inIsEdiDataSource){
			//persist DL discrepancies data
			persistStagingEntity(inOutEdiPostingContext,inDischlistTransaction, inResolvedValuesMap);
		}
	}


	/**
	 * Runs after the batch: the base step comes first, a null gkey list stops here, and the line
	 * load/discharge list setting decides what else happens.
	 */
	public void afterPostTransactions(EdiPostingContext  inEdiPostingContext, List <Serializable> inPostedEntityGkeys) throws BizViolation {

		super.afterPostTransactions(inEdiPostingContext, inPostedEntityGkeys);
		if(inPostedEntityGkeys == null){
			return;
		}
		//Create additional units based on the discrepancies present in line discharge list.
		//The entity setting can suppress creating the missing units.
		String lineConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_LINELOAD_DISCHARGE_LIST);
		List ediEntityAttributes = getEntityPropertySetting(inEdiPostingContext, ArgoConfig.EDI_LOADLIST_DISCHLIST_MISSING_UNITS_ACTION);

		if (!ArgoEdiUtils.isEmpty(lineConfig)) {

			// Any setting other than CREATE_UNITS_ONLY removes the discharge list units of the
			// context's vessel visit through the vessel manager.
			if (!"CREATE_UNITS_ONLY".equals(lineConfig)) {

				deleteDischargeListUnitByEDI(inEdiPostingContext, inPostedEntityGkeys);
			}

			// Discrepancy entries are created only for CREATE_LOADLIST_DISCHARGELIST_AND_UNITS,
			// unless the missing-units setting contains AVOID_CREATE_MISSING_UNITS.
			if ("CREATE_LOADLIST_DISCHARGELIST_AND_UNITS".equals(lineConfig) &&
					(ediEntityAttributes.isEmpty() || !ediEntityAttributes.contains("AVOID_CREATE_MISSING_UNITS"))) {
				createDiscrepancyUnits(inEdiPostingContext, inPostedEntityGkeys);
			}
		}
	}


	/**
	 * Delegates to the vessel manager with the context's business gkey, the discharging vessel
	 * visit.
	 */
	private void deleteDischargeListUnitByEDI(EdiPostingContext inEdiPostingContext, List <Serializable> inPostedEntityGkeys){
		getArgoVesselManager().deleteDischargeListUnitByEDI(inEdiPostingContext.getBizContextGkey());
	}

	/**
	 * Finds live, non-THROUGH units declared on the context's vessel visit whose gkeys are not in
	 * the posted list, and adds an empty line discharge list entry for each one under that visit.
	 */
	private void createDiscrepancyUnits(EdiPostingContext inEdiPostingContext, List <Serializable> inPostedEntityGkeys) throws BizViolation {


		//query to fetch the live units of the inbound vessel visit that are not in the posted discharge list entries
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_IB_CV, inEdiPostingContext.getBizContextGkey()))
				.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES))
				.addDqPredicate(PredicateFactory.ne(UnitField.UNIT_CATEGORY, UnitCategoryEnum.THROUGH))
				.addDqPredicate(PredicateFactory.not(PredicateFactory.in(UnitField.UNIT_GKEY, inPostedEntityGkeys)));


		List<Unit> unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
		CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inEdiPostingContext.getBizContextGkey());

		if (!unitList.isEmpty()) {
			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			ArgoVesselManager argoVesselManager = getArgoVesselManager();

			for (Unit unit : unitList) {

				argoVesselManager.createLineDischargeListWithNullValues(unit.getUnitId(), cv);
			}

		}

	}

	/**
	 * Sets the verified yard position flag when the UFV is not verified for load; a null
	 * verified-for-load value counts as not verified.
	 */
	private void updateUfvVerifiedForDischarge(UnitFacilityVisit inUfv) {
		if (inUfv != null) {
			if (inUfv.getUfvVerifiedForLoad() == null || !inUfv.getUfvVerifiedForLoad()) {
				inUfv.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, true);
			}
		}
	}

	/**
	 * For a new UFV the new-entity and traced changes are merged and recorded as
	 * UNIT_DISCHLIST_EDI_CREATED; for an existing one the traced changes become
	 * UNIT_DISCHLIST_EDI_UPDATED. VGM changes are removed from the set first, and no event is
	 * recorded when nothing changed.
	 */
	protected void finalizeDischListPosting(EdiPostingContext inEdiPostingContext, Unit inUnit) {
		if (!inEdiPostingContext.isUpdatingExistingUfv()) {
			FieldChanges newEntityChanges = inEdiPostingContext.getNewEntityFieldChanges();
			newEntityChanges.addFieldChanges(inEdiPostingContext.getTracedFieldChanges());
			if ((newEntityChanges.getFieldChangeCount() > 0)) {
				if (inUnit.hasVGMchange(newEntityChanges)) {
					inUnit.removeVGMFieldChanges(newEntityChanges, inUnit.getFieldsToRemove());
				}
				inUnit.recordUnitEvent(EventEnum.UNIT_DISCHLIST_EDI_CREATED, newEntityChanges, null);
			}
		} else {
			FieldChanges tracedChanges = inEdiPostingContext.getTracedFieldChanges();
			if (tracedChanges.getFieldChangeCount() > 0) {
				if (tracedChanges.getFieldChangeCount() > 0) {
					if (inUnit.hasVGMchange(tracedChanges)) {
						inUnit.removeVGMFieldChanges(tracedChanges, inUnit.getFieldsToRemove());
					}
					inUnit.recordUnitEvent(EventEnum.UNIT_DISCHLIST_EDI_UPDATED, tracedChanges, null);
				}
			}
		}
		// Every setting except CREATE_LOADLIST_DISCHARGELIST_ONLY marks the active UFV as verified
		// for discharge here.
		String lineConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_LINELOAD_DISCHARGE_LIST);

		if (!"CREATE_LOADLIST_DISCHARGELIST_ONLY".equals(lineConfig)) {
			updateUfvVerifiedForDischarge(inUnit.getUnitActiveUfv());
		}
	}

	private String getMsgFunction(DischlistTransactionDocument.DischlistTransaction inDischTran) {
		return inDischTran.getMsgFunction();
	}

	private InventoryCargoManager getInventoryCargoManager() {
		return ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
	}

	private UnitCategoryEnum getUnitCategory(String inCategory)
	{
		// Empty or null categories default to IMPORT; a non-empty value is parsed by
		// UnitCategoryEnum.getEnum.
		return isNotEmpty(inCategory) ? UnitCategoryEnum.getEnum(inCategory) : UnitCategoryEnum.IMPORT;
	}

	/**
	 * Message function code that turns a transaction into a delete, compared case-insensitively.
	 */
	private final static String MSG_FUNCTION_DELETE = "D";
	/**
	 * Number of trailing characters of the stow cell that are kept.
	 */
	private final static int STANDARD_STOWPOS_LEN = 6;

	private static final Logger LOGGER = Logger.getLogger(DischlistPosterPea.class);
}
