/*
 * Posts one loadlist transaction, a container due to go onto an outbound vessel visit, into unit
 * inventory. It checks the XML, then resolves the line operator, outbound visit, equipment type,
 * routing points and inbound carrier, and finds or creates the unit facility visit. Hazards, stow,
 * order, routing, weights, seals and other attributes are then posted onto that visit. Violations
 * collect in the shared EdiPostingContext and are thrown at fixed checkpoints, so each later step
 * runs only after the earlier lookups passed. The EDI_LINELOAD_DISCHARGE_LIST setting decides
 * whether a staging record is written, whether units are touched at all, and what happens after a
 * batch. Delete transactions skip routing and instead apply holds and clear the verified-for-load
 * flag.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiTrainVisit;
import com.talbero.argo.EdiTruck;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.EdiWeight;
import com.talbero.argo.LoadlistTransactionDocument;
import com.talbero.argo.LoadlistTransactionsDocument;
import com.talbero.argo.TruckingCompany;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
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
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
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
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.VesselLoadListPoster;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.hibernate.ObjectNotFoundException;
import org.jetbrains.annotations.Nullable;

/**
 * Declares only static constants; all per-transaction state lives in the EdiPostingContext passed
 * through every method, including the equipment-type map that is reused across calls sharing the
 * same context.
 */
public class LoadlistPosterPea extends BaseUnitEdiPosterPea implements EdiPoster, VesselLoadListPoster {

	/**
	 * Convenience LDLT posting method. Matches the method common to all POSTERs.
	 * Deals with a pre-existing current POL; typically, this is what the SP passes.
	 *
	 * @param inEdiPostingContext
	 * @param inXmlObject
	 * @return
	 */
	public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {

		// When the posting context carries a business-context gkey, it is taken as the outbound
		// carrier visit. Otherwise cv stays null and postOne resolves the outbound visit from the
		// message's own vessel visit and routing.
		CarrierVisit cv = null;
		if (inEdiPostingContext.getBizContextGkey() != null) {
			cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inEdiPostingContext.getBizContextGkey());
		}
		return findOrCreateUnitFromLoadlistBean(inEdiPostingContext, inXmlObject, cv);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public Unit postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject, CarrierVisit inCv) throws BizViolation {
		// Same entry point as the single-argument form, but the caller supplies the outbound visit
		// directly, so no gkey lookup is done here.
		return findOrCreateUnitFromLoadlistBean(inEdiPostingContext, inXmlObject, inCv);
	}


	/**
	 * @inheritDoc
	 */
	public Unit findOrCreateUnitFromLoadlistBean(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject, CarrierVisit inCv) throws BizViolation {

			// Forces this class's logger to INFO on every call, so the import message at the end
			// is always written, while the isDebugEnabled guards in postOne then evaluate to
			// false.
			LogUtils.setLogLevel(getClass(), Level.INFO);

		if (inXmlObject == null) {
			throw BizFailure.create("null inXmlObject");
		}
		// Compares the runtime class with isAssignableFrom, so any implementation of the loadlist
		// document type passes; any other XmlObject fails, and its class name goes into the
		// message.
		if (!LoadlistTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
			throw BizFailure.create("expected LoadlistTransactionsDocument, but got " + inXmlObject.getClass().getName());
		}

		LoadlistTransactionsDocument loadlistDocument = (LoadlistTransactionsDocument) inXmlObject;
		LoadlistTransactionsDocument.LoadlistTransactions ldlts = loadlistDocument.getLoadlistTransactions();

		LoadlistTransactionDocument.LoadlistTransaction[] loadArray = ldlts.getLoadlistTransactionArray();

		// Exactly one transaction per call is required. An empty array and an array of two both
		// fail; for two transactions the message ends in "contained 2".
		if (loadArray.length != 1) {
			throw BizFailure.create("expected exactly one LoadlistTransactionDocument, but inXmlObject contained " + loadArray.length);
		}

		Unit unit = postOne(inEdiPostingContext, loadArray[0], inCv);
		// For loadlists entered through the UI, the active visit is flagged verified for load
		// directly, without registering a field change. This differs from updateVerifiedForLoad,
		// which records the change.
		DataSourceEnum threadDataSource = ContextHelper.getThreadDataSource();
		if (DataSourceEnum.UI_LOADLIST.equals(threadDataSource) && unit.getUnitActiveUfv() != null) {
			updateUfvVerifiedForLoad(unit.getUnitActiveUfv(), Boolean.TRUE);
		}
		LOGGER.info("postToDomainModel: imported LoadList EDI for unit: " + unit);

		return unit;
	}


	/**
	 * Try to reduce load on the DB by caching EqTypes in the PostingContext; this way, this method will
	 * return an EqType object, if it finds one, and the cllr doesn't have to query the DB.
	 *
	 * @param inEdiPostingContext
	 * @param inIso
	 * @return
	 */
	@Nullable
	private EquipType getEquipmentTypeFromCache(EdiPostingContext inEdiPostingContext, String inIso) {
		// Resolves an EquipType from an ISO code, using the context's map as a cache keyed by ISO.
		// A hit is reloaded by gkey so the returned entity belongs to the current session; a miss
		// queries by ISO and falls back to the unknown type. For example, the first call with an
		// ISO such as 45G1 queries the database and stores the result, and a second call only
		// loads it by gkey. A null ISO also yields the unknown type, which HashMap stores under
		// the null key.
		String eqIso = inIso;
		EquipType equipType = null;

		HashMap<String, EquipType> equipmentTypeMap = inEdiPostingContext.getEquipmentTypeMap();
		if (eqIso != null) {
			equipType = equipmentTypeMap.get(eqIso);
			if (equipType != null) {
				equipType = (EquipType)_hibernateApi.load(EquipType.class, equipType.getEqtypGkey());
			} else {
				equipType = EquipType.findEquipType(eqIso);
				if (equipType == null) {
					equipType = EquipType.getUnknownEquipType();
				}
			}
		} else {
			equipType = EquipType.getUnknownEquipType();
		}
		if (equipType != null) {
			equipmentTypeMap.put(eqIso, equipType);
		}
		return equipType;
	}


	/**
	 * @param inEdiPostingContext
	 * @param inLdlt
	 * @param inVesselVisit
	 * @return
	 */
	private Unit postOne(EdiPostingContext inEdiPostingContext, LoadlistTransactionDocument.LoadlistTransaction inLdlt, CarrierVisit inVesselVisit) throws BizViolation {
		// Posts one transaction in stages: resolve the visit and operator, validate, branch on the
		// line load/discharge list mode and on a delete message, choose the inbound carrier, find
		// or create the visit, then post attributes. It ends with activation, permissions and
		// finalization. The method may return null when the mode says not to touch units.
		CarrierVisit vesselVisit = inVesselVisit;
		// True only for EDI_LDLT; this flag controls the staging record, the weight and VGM
		// posting, and the line load/discharge list branch below.
		boolean isEdiDataSource = DataSourceEnum.EDI_LDLT.equals(ContextHelper.getThreadDataSource());
		// This entity-property list is later handed to hazard, reefer and out-of-gauge posting,
		// which use it when fields are absent from the message.
		List ediEntityAttributes = getEntityPropertySetting(inEdiPostingContext, ArgoConfig.EDI_NULLIFY_ENTITY_PROPERTY);
		String eqId = inLdlt.getContainerId();
		String eqIso = inLdlt.getContainerType();
		EquipType equipType = null;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("postOne: eqId:ISO = " + eqId + ':' + eqIso);
		}

		EdiOperator ediOperator = inLdlt.getContainerOperator();
		String lineOperatorId = null;
		String lineOperatorIdAgency = null;
		if (ediOperator != null) {
			lineOperatorId = ediOperator.getOperator();
			lineOperatorIdAgency = ediOperator.getOperatorCodeAgency();
		}
		// The operator may stay unresolved (null). The line-per-vessel check is then skipped, and
		// the unit lookup later fails with UNIT_UFV_NOT_FOUND because no unit is created without
		// an operator.
		ScopedBizUnit eqUserScopedBizUnit = resolveScopedBizUnitForLineOperator(inEdiPostingContext, lineOperatorId, lineOperatorIdAgency);

		EdiRouting exportRouting = inLdlt.getExportRouting();
		EdiVesselVisit ediOutboundVesselVisit = inLdlt.getEdiOutboundVesselVisit();
		// A visit is looked up from the message only when none was supplied. Lookup failures are
		// added to the context, not thrown, so they surface at the checkpoint further down
		// together with other errors.
		if (vesselVisit == null) {
			vesselVisit = findVesselVisitForOutbound(inEdiPostingContext, eqUserScopedBizUnit, ediOutboundVesselVisit, exportRouting, inLdlt.getLoadFacility());
		}

		// Outbound visit flex fields are posted only for non-delete messages, and only when both a
		// resolved visit and an EDI outbound visit exist.
		if ((vesselVisit != null && ediOutboundVesselVisit != null) && (!MSG_FUNCTION_DELETE.equalsIgnoreCase(inLdlt.getMsgFunction()))) {
			postVesselVisitFlexFields(inEdiPostingContext, vesselVisit, ediOutboundVesselVisit.getVesselVisitFlexFields());
		}

		// A visit that has already departed stops posting at once. The throw also carries any
		// violations collected earlier, such as the outbound lookup failure.
		if (vesselVisit != null && vesselVisit.hasDepartedFacility()) {
			inEdiPostingContext.addViolation(BizViolation.create(
					InventoryPropertyKeys.ERROR__VESSEL_ALREADY_LEFT, null, vesselVisit.getCvId()));
			inEdiPostingContext.throwIfAnyViolations();
		}
		inEdiPostingContext.setTimeZone(ArgoEdiUtils.resolveTimeZoneFromCarrierVisit(vesselVisit));


		if (vesselVisit != null && eqUserScopedBizUnit != null) {
			// The value is read as an Object, so a missing or non-Boolean setting counts as true
			// and the line check runs; only an explicit Boolean false disables it.
			Object lineConfig = inEdiPostingContext.getConfigValue(ArgoConfig.SP_VALIDATE_LINE_PER_VSL);
			// If the configuration is not present default it to True.
			if (!(lineConfig instanceof Boolean) || ((Boolean) lineConfig)) {
				verifyIfLineAllowed(inEdiPostingContext, vesselVisit, eqUserScopedBizUnit);
			}
		}
		// EqIso Processing
		// Enforce valid ISO code if configured, otherwise use the cached EqType
		String isoConfig = inEdiPostingContext.getConfigValue(ArgoConfig.LDL_VALIDATE_EQ_TYPE);
		// The strict check can still return null, for instance when it records a violation. The
		// cache lookup then still supplies a type so later steps have one.
		if (getBooleanConfigValue(isoConfig)) {
			equipType = verifyIfIsoCodeExists(inEdiPostingContext, eqIso);
		}
		if (equipType == null) {
			equipType = getEquipmentTypeFromCache(inEdiPostingContext, eqIso);
		}

		// Container id is required
		if (isEmpty(eqId)) {
			inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null));
		}

		// First checkpoint: all violations from visit lookup, departure, line permission, ISO
		// validation and container id are thrown together here, before any facility or routing
		// work.
		inEdiPostingContext.throwIfAnyViolations();

		Facility facility;
		// With no outbound visit, the facility comes from the message's load facility; otherwise
		// the visit's own facility is used. The context facility is overwritten only when one is
		// found.
		if (vesselVisit == null) {
			facility = ArgoEdiUtils.findFacility(inEdiPostingContext, inLdlt.getLoadFacility());
		} else {
			facility = vesselVisit.getCvFacility();
		}

		if (facility != null) {
			inEdiPostingContext.setFacility(facility);
		}

		// The complex is null when no outbound visit was resolved. Later unit lookups in this
		// method then get a null complex.
		Complex complex = vesselVisit == null ? null : vesselVisit.getCvComplex();

		// Create/Edit/Cancel Routing
		RoutingPoint pod = null;
		RoutingPoint pol = null;

		//Delete will not have any routing info so no POD1. We will confirm that during load record re-posting. If transaction is
		//a delete then no routing info would be specified and hence no pod to validate against line transport terminal.
		if (isEmpty(inLdlt.getMsgFunction()) || !MSG_FUNCTION_DELETE.equalsIgnoreCase(inLdlt.getMsgFunction())) {
			if (exportRouting != null) {

				// Both ports are checked against the visit itinerary. A POL mismatch is recorded
				// as a warning only, while a POD1 mismatch is severe and is thrown by the
				// checkpoint below.
				pod = extractRoutingPointFromCache(inEdiPostingContext, exportRouting.getDischargePort1(), UnitField.UNIT_RTG_POD1);
				pol = extractRoutingPointFromCache(inEdiPostingContext, exportRouting.getLoadPort(), UnitField.UNIT_RTG_POL);

				verifyIfPortInItin(inEdiPostingContext, InventoryField.RTG_P_O_L, pol, vesselVisit, MessageLevel.WARNING);
				verifyIfPortInItin(inEdiPostingContext, InventoryField.RTG_P_O_D1, pod, vesselVisit, MessageLevel.SEVERE);
			} else {
				// A non-delete message without any export routing is rejected with the container
				// id in the message.
				inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.ROUTING_NOT_FOUND, null, eqId));
			}
			inEdiPostingContext.throwIfAnyViolations();
		}

		// This mode setting applies only when the data source is EDI_LDLT and the setting is
		// non-empty; UI and other sources skip the whole block.
		String lineConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
				ArgoConfig.EDI_LINELOAD_DISCHARGE_LIST);
		if (isEdiDataSource && !ArgoEdiUtils.isEmpty(lineConfig)) {
			// Every mode except CREATE_UNITS_ONLY writes a staging record. The already resolved
			// POL, POD1, outbound visit, type and operator are passed in so the staging step need
			// not resolve them again.
			if (!("CREATE_UNITS_ONLY").equals(lineConfig)) {

				HashMap<MetafieldId, Serializable> resolvedValuesMap = new HashMap<MetafieldId, Serializable>();
				resolvedValuesMap.put(UnitField.UNIT_RTG_POL, pol);
				resolvedValuesMap.put(UnitField.UNIT_RTG_POD1, pod);
				resolvedValuesMap.put(UnitField.UNIT_DECLARED_OB_CV, vesselVisit);
				resolvedValuesMap.put(ArgoRefField.EQTYP_GKEY, equipType);
				resolvedValuesMap.put(UnitField.UNIT_LINE_OPERATOR, eqUserScopedBizUnit);
				processStagingEntity(inEdiPostingContext, inLdlt, resolvedValuesMap, isEdiDataSource);
				inEdiPostingContext.throwIfAnyViolations();
				// In this mode only the staging record is kept: postOne returns null, and no unit
				// is created or changed.
				if (("CREATE_LOADLIST_DISCHARGELIST_NO_UNITS").equals(lineConfig)) {
					return null;
				}
			}
			// In this mode, an already known container stops posting if it has an active unit or
			// any advised unit, and existing units are left untouched. For example, with no active
			// unit but one advised unit, the method returns null; with an active unit, it returns
			// that unit. An unknown container, or one with neither, goes on to normal unit
			// creation.
			if ("CREATE_LOADLIST_DISCHARGELIST_ONLY".equals(lineConfig)) {
				Unit isUnitAlreadyPresent;
				List<Unit> unitList = null;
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
		inEdiPostingContext.throwIfAnyViolations();
		// Container lookup or creation happens only after all checkpoints, so a rejected message
		// creates no container.
		Container container = Container.findOrCreateContainer(eqId, DataSourceEnum.EDI_LDLT);

		Boolean isEqipTypeEquiv = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.LDL_VALIDATE_EQUIP_TYPE_EQUIVALENT);
		// Checks the message's equipment type against the container's under the equivalence
		// setting; any violation it adds is thrown on the next line.
		validateIso(eqUserScopedBizUnit, isEqipTypeEquiv, container, equipType);
		inEdiPostingContext.throwIfAnyViolations();

		// The container's type id is captured before postEquipType can change it, so that the
		// traced change registered after posting records the before and after values.
		String oldEqtype = container.getEqEquipType().getEqtypId();
		// A missing freight kind gives null, while a missing category defaults to EXPORT via
		// getUnitCategory.
		FreightKindEnum unitFreightKind = getFreightKind(inLdlt.getFreightKind());
		UnitCategoryEnum ediUnitCategory = getUnitCategory(inLdlt.getCategory());


		String msgFunction = inLdlt.getMsgFunction();
		// Delete branch. It looks in the thread's complex, not the visit's, for a unit attached to
		// the container. When none is found, posting falls through and continues as for a normal
		// message.
		if ((container != null) && isNotEmpty(msgFunction) && MSG_FUNCTION_DELETE.equalsIgnoreCase(msgFunction)) {
			Unit unit = getUnitFinder().findAttachedUnit(ContextHelper.getThreadComplex(), container);
			if (unit != null) {
				Unit impedimentUnit = unit;
				// When the attached unit is an import, holds go onto the first advised unit of the
				// message's category, if there is one, rather than onto the import unit itself.
				if (UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
					List<Unit> advisedunits = (List<Unit>) getUnitFinder().findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), container, ediUnitCategory);
					if (!advisedunits.isEmpty()) {
						impedimentUnit = advisedunits.get(0);
					}
				}
				// Passing false makes applyPermissions apply a hold for each configured flag type
				// instead of a permission.
				applyPermissions(inEdiPostingContext, impedimentUnit, false);

				List unitUpdate = getEntityPropertySetting(inEdiPostingContext, ArgoConfig.LDL_DELETE_UNIT_UPDATE);
				// With ACTIVE_OBCV configured, both the routing's declared visit and the active
				// visit's outbound visit are moved to the complex's generic vessel visit.
				if (unitUpdate.contains("ACTIVE_OBCV")) {
					UnitFacilityVisit ufv = unit.getUnitActiveUfv();
					if (ufv != null) {
						CarrierVisit carrierVisit = CarrierVisit.getGenericVesselVisit(complex);
						unit.getUnitRouting().setRtgDeclaredCv(carrierVisit);
						ufv.updateObCv(carrierVisit);
					}

				}
				// The delete ends by clearing verified-for-load and returns the attached unit; no
				// attributes are posted.
				updateVerifiedForLoad(inEdiPostingContext, unit, Boolean.FALSE);
				return unit;
			}
		}

		CarrierVisit ibCv = null;
		boolean isIbCvGeneric = false;
		EdiTrainVisit trainVisit = inLdlt.getEdiTrainVisit();
		EdiTruck ediTruck = inLdlt.getEdiTruck();
		EdiVesselVisit ediVv = inLdlt.getEdiInboundVesselVisit();
		// The inbound carrier is chosen in this order: a train id first, then a truck, then an
		// inbound vessel visit, and otherwise a generic visit.
		if (trainVisit != null && isNotEmpty(trainVisit.getTrainId())) {
			String trainId = trainVisit.getTrainId();
			ibCv = CarrierVisit.findOrCreateTrainVisit(complex, trainId);

		} else if (ediTruck != null) {
			// The licence number is preferred over the truck id. With neither present, ibCv stays
			// null while the trucking company is still read.
			if (isNotEmpty(ediTruck.getLicenseNbr())) {
				ibCv = CarrierVisit.findOrCreateTruckVisitForEdi(facility, ediTruck.getLicenseNbr());
			} else if (isNotEmpty(ediTruck.getTruckId())) {
				ibCv = CarrierVisit.findOrCreateTruckVisitForEdi(facility, ediTruck.getTruckId());
			}

			TruckingCompany ediTrckCompany = inLdlt.getEdiTruckingCompany();
			if (ediTrckCompany != null) {
				String trckCode = ediTrckCompany.getTruckingCompanyCode();
				String trckCodeAgency = ediTrckCompany.getTruckingCompanyCodeAgency();
				String trckName = ediTrckCompany.getTruckingCompanyName();
				ScopedBizUnit trckCompany = null;
				// With no company code, no haulier is resolved, so updateCvOperator receives null
				// when a truck visit exists.
				if (StringUtils.isEmpty(trckCode)) {
					trckCode = trckName;
				} else {
					trckCompany = ScopedBizUnit.resolveScopedBizUnit(trckCode, trckCodeAgency, BizRoleEnum.HAULIER);
				}

				if (ibCv != null) {
					ibCv.updateCvOperator(trckCompany);
				}
			}
		} else if (ediVv != null) {
			String voyageNbr = "";
			LineOperator line = null;
			// The voyage number is kept only for the error message below. A line operator is
			// passed to the lookup only when the voyage is the operator's inbound voyage.
			ArgoEdiUtils.VoyageNbr voyageNbrObj = ArgoEdiUtils.VoyageNbr.resolveInbound(ediVv);
			if (voyageNbrObj != null) {
				voyageNbr = voyageNbrObj.getVoyageNbr();
				if (voyageNbrObj.isOperatorInboundVoyage()) {
					line = ArgoEdiUtils.getLineOperator(ediVv);
				}
			}

			ibCv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, null, ediVv, line, null, true);

			// Unlike the outbound lookup, a missing inbound vessel visit is thrown at once, with
			// vessel id convention, id and voyage as message arguments.
			if (ibCv == null) {
				throw BizViolation.create(InventoryPropertyKeys.CANNOT_RESOLVE_VESSEL_VISIT_FOR_EDI_LOAD_LIST, (Throwable) null, null, null, ediVv.getVesselIdConvention(), ediVv.getVesselId(), voyageNbr);
			}

			if (!MSG_FUNCTION_DELETE.equalsIgnoreCase(inLdlt.getMsgFunction())) {
				postVesselVisitFlexFields(inEdiPostingContext, ibCv, ediVv.getVesselVisitFlexFields());
			}
		} else {
			// No inbound details means a generic visit: vessel for transship or import categories,
			// truck for anything else, including the default EXPORT. The flag later stops this
			// generic visit from overwriting a known inbound visit.
			isIbCvGeneric = true;
			if (UnitCategoryEnum.TRANSSHIP.equals(ediUnitCategory) || UnitCategoryEnum.IMPORT.equals(ediUnitCategory)) {
				ibCv = CarrierVisit.getGenericVesselVisit(complex);
			} else {
				ibCv = CarrierVisit.getGenericTruckVisit(complex);
			}
		}


		final UnitFacilityVisit ufv;
		// A unit is found or created only when container, outbound visit and operator are all
		// present; any missing one ends in UNIT_UFV_NOT_FOUND carrying the container id and
		// facility.
		if (container != null && vesselVisit != null && eqUserScopedBizUnit != null) {
			ufv = findOrCreateLoadListUnit(container, eqUserScopedBizUnit, ibCv, vesselVisit, ediUnitCategory, unitFreightKind, inEdiPostingContext);
		} else {
			ufv = null;
		}

		if (ufv == null) {
			throw BizFailure.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, eqId, facility);
		}

		final Unit unit = ufv.getUfvUnit();

		// Records the unit's state as found, before any attribute is posted, so the context's
		// later per-field decisions can use the pre-posting values.
		inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
		inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
		inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
		inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());
		inEdiPostingContext.setUnitCategory(unit.getUnitCategory());
		inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
		inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());
		inEdiPostingContext.setInBoundCvPostingContext(unit.getInboundCv());
		inEdiPostingContext.setOutBoundCvPostingContext(unit.getOutboundCv());
		inEdiPostingContext.throwIfAnyViolations();

		// Handle Hazards
		postHazards(inEdiPostingContext, unit, inLdlt.getEdiHazardArray(), ediEntityAttributes);

		// Handle container handling instructions
		String stwId = inLdlt.getContainerHandlingInstructions();
		// Handling instructions are posted as a special stow by id, and then the separate
		// special-stow list is posted as well.
		if (isNotEmpty(stwId)) {
			postSpecialStow(inEdiPostingContext, unit, stwId);
		}
		// Handle SpecialStowInstructionsList
		postSpecialStow(inEdiPostingContext, unit, inLdlt.getContainerSpecialStowInstructionsList());

		// Hazards and stow instructions are posted before this gate. When the general rule
		// refuses, order, routing, weights and all other attributes are skipped and the unit is
		// returned without finalization.
		if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
			return unit;
		}

		// Defaults to EXPORT when the message has no category, matching getUnitCategory; the value
		// decides the category set in postLoadlistRouting.
		UnitCategoryEnum category = (inLdlt.getCategory() != null ? getUnitCategory(inLdlt.getCategory()) : UnitCategoryEnum.EXPORT);
		// Order posting runs before routing, using the POL and POD1 resolved during validation.
		postOrder(inEdiPostingContext, ufv, eqUserScopedBizUnit, vesselVisit, inLdlt.getOrderNbr(), equipType, pol, pod);
		postLoadlistRouting(inEdiPostingContext, ufv, exportRouting, ibCv, vesselVisit, category);
		// Only re-set the ibCv when ufv is newly created, or the inbound is not generic,
		// so that an already known inbound visit is not replaced by a generic one.
		if (ufv.isNewlyCreated() || !isIbCvGeneric) {
			inEdiPostingContext.updateField(unit, InventoryField.UNIT_DECLARED_IB_CV, ibCv);
			inEdiPostingContext.updateField(ufv, InventoryField.UFV_ACTUAL_IB_CV, ibCv);
		}
		// The unknown type is never posted, so a message with an unrecognised ISO leaves the
		// container's existing type unchanged.
		if (equipType != null && !equipType.isUnknownType()) {
			postEquipType(inEdiPostingContext, ContextHelper.getThreadDataSource(), container, equipType.getEqtypId());
		}
		inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, oldEqtype,
				container.getEqEquipType().getEqtypId());
		// Owner, operator and previous operator are all skipped when the primary equipment has no
		// equipment state.
		EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
		if (eqs != null) {
			postEqsOwner(inEdiPostingContext, eqs, inLdlt.getContainerOwner());
			// only set the operator if it is a valid operator
			if (eqUserScopedBizUnit != null) {
				postEquipmentOperator(ContextHelper.getThreadDataSource(), container, eqUserScopedBizUnit);
			}
			postEqsPrevOperator(inEdiPostingContext, eqs, inLdlt.getContainerPreviousOperator());
		}
		postAgent1(inEdiPostingContext, unit, inLdlt.getContainerAgent1());
		postAgent2(inEdiPostingContext, unit, inLdlt.getContainerAgent2());
		postOnlyLineOperator(inEdiPostingContext, unit, inLdlt.getContainerOperator());
		postFreightKind(inEdiPostingContext, unit, inLdlt.getFreightKind());
		// The gross weight is posted before the verified gross mass, and both receive whether the
		// source is EDI.
		postGrossWeight(inEdiPostingContext, unit, inLdlt.getGrossWeight(), isEdiDataSource);
		postVerifiedGrossMass(inEdiPostingContext, unit, inLdlt, isEdiDataSource);
		postUnitSeals(inLdlt, unit, inEdiPostingContext);
		postGoodsBase(inEdiPostingContext, unit, inLdlt.getEdiCommodity());
		postReeferRequirements(inEdiPostingContext, unit, inLdlt.getTemperature(),
				inLdlt.getEdiCommodity(), ediEntityAttributes);
		postOog(inEdiPostingContext, unit, inLdlt.getOogDimensions(), ediEntityAttributes);
		postFlexFields(inEdiPostingContext, unit, inLdlt.getEdiFlexFields());
		// The same flex fields are offered to both the unit and its facility visit.
		postFlexFields(inEdiPostingContext, ufv, inLdlt.getEdiFlexFields());
		// Last checkpoint before activation; violations from any attribute posting above stop
		// posting here.
		inEdiPostingContext.throwIfAnyViolations();

		// Only make active if the ufv is in the ADVISED state, no other unit is active and the vessel visit is past CREATED.
		if (UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
			// Activation is attempted only when no other active unit uses the container. Otherwise
			// a warning with no detail is added.
			Unit existingUnit = getUnitFinder().findActiveUnit(complex, container);
			if (existingUnit == null) {
				if (!CarrierVisitPhaseEnum.CREATED.equals(vesselVisit.getCvVisitPhase())) {
					try {
						// Activation failures are downgraded to a warning carrying the original
						// message, so the posting still completes.
						ufv.makeActive();
					} catch (BizViolation e) {
						BizViolation warn = BizWarning.create(InventoryPropertyKeys.UNITS__COULD_NOT_ACTIVATE, null, e.getMessage());
						inEdiPostingContext.addWarning(warn);
					}
				}
			} else {
				BizViolation warn = BizWarning.create(InventoryPropertyKeys.UNITS__COULD_NOT_ACTIVATE, null, null);
				inEdiPostingContext.addWarning(warn);
			}
		}

		// Passing true applies a permission, rather than a hold, for each configured flag type.
		// Failures are added to the context as violations.
		applyPermissions(inEdiPostingContext, unit, true);
		// Load-list finalization records the event and the verified-for-load change before the
		// general finalization runs.
		finalizeLoadListPosting(inEdiPostingContext, unit);
		finalizePosting(inEdiPostingContext, unit);
		return unit;
	}

	protected void postUnitSeals(LoadlistTransactionDocument.LoadlistTransaction inLdlt,
								 final Unit inUnit, EdiPostingContext inEdiPostingContext) {
		// The first non-null seal becomes the lead field handed to updateField, and its callback
		// writes that seal and every later one. Earlier seals are null by construction of the
		// branches. For example, with seal1 null, seal2 set and seal4 set, the second branch runs,
		// and its callback writes seal2 and seal4 while leaving seal3 as it was.
		final String sealNbr1 = inLdlt.getSealNbr1();
		final String sealNbr2 = inLdlt.getSealNbr2();
		final String sealNbr3 = inLdlt.getSealNbr3();
		final String sealNbr4 = inLdlt.getSealNbr4();
		if (sealNbr1 != null) {
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR1, sealNbr1, true, new ICallBack() {
				public void execute() {
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR1, sealNbr1, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR2, sealNbr2, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR3, sealNbr3, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR4, sealNbr4, inUnit);
				}
			});
		} else if (sealNbr2 != null) {
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR2, sealNbr2, true, new ICallBack() {
				public void execute() {
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR2, sealNbr2, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR3, sealNbr3, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR4, sealNbr4, inUnit);
				}
			});
		} else if (sealNbr3 != null) {
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR3, sealNbr3, true, new ICallBack() {
				public void execute() {
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR3, sealNbr3, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR4, sealNbr4, inUnit);
				}
			});
		} else if (sealNbr4 != null) {
			// When only seal 4 is present, it is updated as a plain field with no callback.
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR4, sealNbr4);
		}
	}

	protected void updateUnitSealNbr(MetafieldId inMetafieldId, String inSealValue, Unit inUnit) {
		// A null seal is skipped, so a seal missing from the message never clears the value
		// already on the unit.
		if (inSealValue != null) {
			inUnit.setFieldValue(inMetafieldId, inSealValue);
		}
	}

	private void updateUfvVerifiedForLoad(final UnitFacilityVisit inUfv, Boolean inValue) {
		if (inUfv != null) {
			// Writes the flag directly on the visit and registers no field change; callers that
			// need a trace do that themselves.
			inUfv.setFieldValue(InventoryField.UFV_VERIFIED_FOR_LOAD, inValue);
		}
	}


	/**
	 * @param inEdiPostingContext
	 * @param inUnit
	 */
	protected void finalizeLoadListPosting(EdiPostingContext inEdiPostingContext, Unit inUnit) {
		// For a new visit, the new-entity changes and the traced changes are merged into one
		// UNIT_LOADLIST_EDI_CREATED event. An existing visit gets UNIT_LOADLIST_EDI_UPDATED with
		// traced changes only. VGM changes are stripped first when present, and no event is
		// recorded when no change remains.
		if (!inEdiPostingContext.isUpdatingExistingUfv()) {
			FieldChanges newEntityChanges = inEdiPostingContext.getNewEntityFieldChanges();
			newEntityChanges.addFieldChanges(inEdiPostingContext.getTracedFieldChanges());
			if (newEntityChanges.getFieldChangeCount() > 0) {
				if (inUnit.hasVGMchange(newEntityChanges)) {
					inUnit.removeVGMFieldChanges(newEntityChanges, inUnit.getFieldsToRemove());
				}
				inUnit.recordUnitEvent(EventEnum.UNIT_LOADLIST_EDI_CREATED, newEntityChanges, null);
			}
		} else {
			FieldChanges tracedChanges = inEdiPostingContext.getTracedFieldChanges();
			if (tracedChanges.getFieldChangeCount() > 0) {
				if (inUnit.hasVGMchange(tracedChanges)) {
					inUnit.removeVGMFieldChanges(tracedChanges, inUnit.getFieldsToRemove());
				}
				inUnit.recordUnitEvent(EventEnum.UNIT_LOADLIST_EDI_UPDATED, tracedChanges, null);
			}
		}

		// Set after the event is recorded, so the verified-for-load change goes to the posted
		// changes and not into the event's field changes.
		updateVerifiedForLoad(inEdiPostingContext, inUnit, Boolean.TRUE);

	}

	private void updateVerifiedForLoad(EdiPostingContext inEdiPostingContext, Unit inUnit, Boolean inValue) {
		String lineConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
				ArgoConfig.EDI_LINELOAD_DISCHARGE_LIST);
		// In CREATE_LOADLIST_DISCHARGELIST_ONLY mode the flag is never touched. A missing
		// persistent object is only logged, so the posting still succeeds.
		if (!("CREATE_LOADLIST_DISCHARGELIST_ONLY".equals(lineConfig))) {
			try {
				UnitFacilityVisit activeUfv = inUnit.getUnitActiveUfv();
				if (activeUfv != null) {
					Boolean prevIsVerifyForLoad = activeUfv.getUfvVerifiedForLoad();
					updateUfvVerifiedForLoad(activeUfv, inValue);
					// ObjectUtils.equals treats two nulls as equal. A change from null to TRUE is
					// therefore registered, while TRUE to TRUE is not.
					if (!ObjectUtils.equals(prevIsVerifyForLoad, inValue)) {
						inEdiPostingContext.registerPostedFieldChange(UnitField.UFV_VERIFIED_FOR_LOAD, prevIsVerifyForLoad, inValue);
					}
				}
			} catch (ObjectNotFoundException e) {
				LOGGER.error(e);
			}
		}
	}

	@Nullable
	private CarrierVisit findVesselVisitForOutbound(EdiPostingContext inEdiPostingContext,
													ScopedBizUnit inEqUserScopedBizUnit,
													EdiVesselVisit inEdiOutboundVesselVisit,
													EdiRouting inExportRouting, EdiFacility inEdiFacility) {
		// The message's load port, when routing is present, and the operator's line narrow the
		// search. A lookup failure is stored in the context and yields null, so postOne's
		// checkpoint throws it later.
		RoutingPoint pol = inExportRouting == null ? null
				: extractRoutingPointFromCache(inEdiPostingContext, inExportRouting.getLoadPort(), UnitField.UNIT_RTG_POL);
		LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(inEqUserScopedBizUnit);
		CarrierVisit cv = null;
		try {
			cv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, inEdiFacility, inEdiOutboundVesselVisit, lineOperator, pol, false);
		} catch (BizViolation bv) {
			inEdiPostingContext.addViolation(bv);
		}
		return cv;
	}

	private UnitFacilityVisit findOrCreateLoadListUnit(Container inContainer,
													   ScopedBizUnit inOperator,
													   CarrierVisit inIbCv,
													   CarrierVisit inObCv,
													   UnitCategoryEnum inUnitCategory,
													   FreightKindEnum inFreightKind,
													   EdiPostingContext inEdiPostingContext)
	throws BizViolation {
		// Reuses the live facility visit of the container's active unit when its category, freight
		// kind, transit state and outbound visit fit this loadlist. Otherwise it asks the unit
		// manager to find or create a pre-advised unit. Each branch that sets ufv to null sends
		// control to that fallback.
		Complex complex = inObCv.getCvComplex();
		Facility facility = inObCv.getCvFacility();
		Unit unit = getUnitFinder().findActiveUnit(complex, inContainer);
		if (unit != null) {
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
			CarrierVisit unitOutboundCv = unit.getOutboundCv();
			// If unit has an outbound, check to see that it isn't locked down.
			if (unitOutboundCv != null) {
				// A locked outbound visit on the existing unit makes validateCvLocked throw, which
				// stops the whole posting.
				unitOutboundCv.validateCvLocked();
			}

			Boolean isConvertStorageConfig = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
					ArgoConfig.LDL_CONVERT_STORAGE);
			Boolean isImpToTrConfig = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
					ArgoConfig.LDL_IMPORT_TO_TRANSSHIP);

			// Only vessel-mode outbound visits can count as barges.
			boolean isBarge = (LocTypeEnum.VESSEL.equals(inObCv.getCvCarrierMode()) && getArgoVesselManager().isBargeVessel(inObCv));

			// An import unit without import-to-transship is not reused, unless the outbound is a
			// barge and the message category is also IMPORT. In that case the checks below decide.
			if (!isImpToTrConfig && UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())
					&& (!isBarge || !unit.getUnitCategory().equals(inUnitCategory))) {
				ufv = null;
			} else if (ufv != null && !unit.getUnitFreightKind().equals(inFreightKind)) {
				ufv = null;
			} else if (ufv != null && UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())
					&& UfvTransitStateEnum.S50_ECOUT.equals(ufv.getUfvTransitState())) {
				ufv = null;
			} else if (ufv != null && UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()) && !isConvertStorageConfig) {
				ufv = null;
			} else if (ufv != null
					&& (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory()) || UnitCategoryEnum.TRANSSHIP.equals(unit.getUnitCategory()))
					&& ufv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD)
					&& !inObCv.equals(unitOutboundCv)) {
				ufv = null;
			} else if (ufv != null && UnitCategoryEnum.THROUGH.equals(unit.getUnitCategory())
					&& !inObCv.equals(unitOutboundCv)) {
				BizViolation warn = BizWarning.create(InventoryPropertyKeys.ADVISED_ACTIVE_UNIT_EXIST_FOR_DIFF_VISIT, null,
						"Can not change Category from Through to Storage. Is there an active Unit using this Container");
				inEdiPostingContext.addWarning(warn);
				ufv = null;
			} else if (ufv != null) {
				if (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())
						|| UnitCategoryEnum.TRANSSHIP.equals(unit.getUnitCategory())) {
					String rerouteUnitConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
							ArgoConfig.LDL_REROUTE_UNIT);
					if (inObCv.equals(unitOutboundCv) || unitOutboundCv.isGenericCv()) {
						return ufv;
					}
					// An active export unit on another outbound visit is only reused if rerouting is configured
					if (!"REROUTE".equals(rerouteUnitConfig)) {
						ufv = null;
					} else {
						return ufv;
					}
				} else {
					return ufv;
				}
			}
		}

		// The fallback uses the container's full id and current type and marks the data source as
		// EDI_LDLT.
		return getUnitMngr().findOrCreatePreadvisedUnitEdi(facility, inContainer.getEqIdFull(),
				inContainer.getEqEquipType(), inContainer, inUnitCategory, inOperator, inIbCv, inObCv,
				DataSourceEnum.EDI_LDLT, null, //Line is not set for EDI posters!
				EquipClassEnum.CONTAINER, inFreightKind);
	}


	/**
	 * Handle Gross Weight.
	 *
	 * @param inEdiPostingContext
	 * @param inUnit
	 * @param inEdiWeight
	 */
	protected void postGrossWeight(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiWeight inEdiWeight, boolean inIsFromEdi) throws BizViolation {
		// Nothing is posted when the message has no weight. UI loadlist entry passes the
		// special-update flag to the shared gross-weight logic.
		if (inEdiWeight != null) {
			boolean isSpecialUpdate = DataSourceEnum.UI_LOADLIST.equals(ContextHelper.getThreadDataSource());
			postEdiCtrGrossWeight(inEdiPostingContext,
								  inUnit,
								  inEdiWeight.getWtValue(),
								  inEdiWeight.getWtUnit(),
								  inIsFromEdi,
								  isSpecialUpdate);
		}
	}

	protected void postVerifiedGrossMass(EdiPostingContext inEdiPostingContext, Unit inUnit, LoadlistTransactionDocument.LoadlistTransaction inEdiLdlt, boolean inIsFromEdi) throws BizViolation {
		EdiVerifiedGrossMass verifiedGrossMass = inEdiLdlt.getVerifiedGrossMass();
		// Like gross weight, a missing VGM element posts nothing, and UI loadlist entry is flagged
		// as a special case.
		if (verifiedGrossMass != null) {
			boolean isSpecialcase = DataSourceEnum.UI_LOADLIST.equals(ContextHelper.getThreadDataSource());
			postEdiCtrVerifiedGrossMass(inEdiPostingContext, inUnit, verifiedGrossMass, inIsFromEdi, isSpecialcase);
		}
	}

	/**
	 * Handle the Safe Weight of the container.
	 *
	 * @param inEdiPostingContext
	 * @param inEquipment
	 * @param inEdiWt
	 */
	protected void postSafeWeight(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiWeight inEdiWt) {
		// An empty safe weight is ignored; otherwise the value is converted to kilograms using its
		// unit before being posted to the equipment.
		String safeWtStr = inEdiWt.getWtValue();
		if (StringUtils.isEmpty(safeWtStr)) {
			return;
		}

		String safeWtUnit = inEdiWt.getWtUnit();
		Double safeWt = convertWeightToKg(inEdiPostingContext, safeWtStr, safeWtUnit, ArgoRefField.EQ_SAFE_WEIGHT_KG);
		inEdiPostingContext.updateField(inEquipment, ArgoRefField.EQ_SAFE_WEIGHT_KG, safeWt);
	}

	protected void postLoadlistRouting(final EdiPostingContext inEdiPostingContext, final UnitFacilityVisit inUfv, EdiRouting inEdiRouting,
									   final CarrierVisit inInboundCv, final CarrierVisit inOutboundCv, UnitCategoryEnum inCategory) {
		final Unit unit = inUfv.getUfvUnit();

		// All seven routing points are resolved from the message, and absent ports come back as
		// values the setRouting methods receive unchanged.
		RoutingPoint pod = extractRoutingPointFromCache(inEdiPostingContext, inEdiRouting.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		RoutingPoint opl = extractRoutingPointFromCache(inEdiPostingContext, inEdiRouting.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
		RoutingPoint pol = extractRoutingPointFromCache(inEdiPostingContext, inEdiRouting.getLoadPort(), UnitField.UNIT_RTG_POL);
		RoutingPoint pod2 = extractRoutingPointFromCache(inEdiPostingContext, inEdiRouting.getDischargePort2(), UnitField.UNIT_RTG_POD2);
		RoutingPoint opt1 = extractRoutingPointFromCache(inEdiPostingContext, inEdiRouting.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
		RoutingPoint opt2 = extractRoutingPointFromCache(inEdiPostingContext, inEdiRouting.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
		RoutingPoint opt3 = extractRoutingPointFromCache(inEdiPostingContext, inEdiRouting.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);
		// Edits a copy of the routing so the original stays available for comparison and for the
		// traced changes below.
		final Routing routing = unit.getSafeRoutingCopy();
		//check if needs to transship the unit
		UnitCategoryEnum existingUnitCategory = unit.getUnitCategory();
		UnitCategoryEnum finalCategory = inCategory;
		Routing oldRtg = unit.getUnitRouting();
		Boolean isImpToTrConfig = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
				ArgoConfig.LDL_IMPORT_TO_TRANSSHIP);
		Boolean isEDIAccurate = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.LDL_EDI_ACCURATE);
		// Without LDL_EDI_ACCURATE, an import unit under import-to-transship becomes TRANSSHIP,
		// and a missing POL defaults to the context facility's routing point, or else to the
		// outbound facility's. For example, an import unit with no load port in the message gets
		// TRANSSHIP with the facility as POL.
		if (!isEDIAccurate && isImpToTrConfig && UnitCategoryEnum.IMPORT.equals(existingUnitCategory)) {
			//Change category to transship and its POL = LDLT POL.
			finalCategory = UnitCategoryEnum.TRANSSHIP;
			if (pol == null) {
				if (inEdiPostingContext.getFacility() != null) {
					pol = inEdiPostingContext.getFacility().getFcyRoutingPoint();
				} else if (inOutboundCv != null) {
					if (inOutboundCv.getCvFacility() != null) {
						pol = inOutboundCv.getCvFacility().getFcyRoutingPoint();
					}
				}
			}
			setRoutingPOL(routing, pol);
		} else {
			// Without LDL_EDI_ACCURATE the unit keeps its existing category; with it, the message
			// category (default EXPORT) is used.
			if (!isEDIAccurate) {
				finalCategory = unit.getUnitCategory();
			}
			setRoutingPOL(routing, pol);
		}

		setRoutingOPL(routing, opl);
		setRoutingPOD1(routing, pod);
		setRoutingPOD2(routing, pod2);
		setRoutingOPT1(routing, opt1);
		setRoutingOPT2(routing, opt2);
		setRoutingOPT3(routing, opt3);
		setRoutingDeclaredCv(routing, inOutboundCv);

		inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, finalCategory);
		// The nested callbacks order the writes: the routing is set first, and only then is the
		// intended outbound visit updated through updateObCv.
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
		// True when the outbound visit has no next facility.
		boolean isCvDepartingComplex = inOutboundCv != null && inOutboundCv.getCvNextFacility() == null;
		// set the actual ob cv before the intended one
		if (isCvDepartingComplex && ObjectUtils.equals(oldRtg, routing) && !inUfv.getUfvActualObCv().equals(inOutboundCv)) {
			inUfv.setUfvActualObCv(inOutboundCv);
			// only set the intended ob cv while the unit has not been loaded yet
			if (inUfv.isTransitStatePriorTo(UfvTransitStateEnum.S60_LOADED)) {
				inUfv.setUfvIntendedObCv(inOutboundCv);
			}
		}

		// The routing is read again after the update, so each traced change compares the old
		// routing with what was actually stored.
		final Routing newRtg = unit.getUnitRouting();
		// The category change is traced only when the unit now holds finalCategory, that is, when
		// the update above took effect.
		if (unit.getUnitCategory().equals(finalCategory)) {
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_CATEGORY, existingUnitCategory, finalCategory);
		}
		// A unit without a previous routing gets no routing trace entries.
		if (oldRtg != null) {
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_RTG_POD1, oldRtg.getRtgPOD1(), newRtg.getRtgPOD1());
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_RTG_OPL, oldRtg.getRtgOPL(), newRtg.getRtgOPL());
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_RTG_POL, oldRtg.getRtgPOL(), newRtg.getRtgPOL());
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_RTG_POD2, oldRtg.getRtgPOD2(), newRtg.getRtgPOD2());
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_RTG_OPT1, oldRtg.getRtgOPT1(), newRtg.getRtgOPT1());
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_RTG_OPT2, oldRtg.getRtgOPT2(), newRtg.getRtgOPT2());
			inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_RTG_OPT3, oldRtg.getRtgOPT3(), newRtg.getRtgOPT3());
			inEdiPostingContext.registerTracedFieldChange(UnitField.UFV_INTENDED_OB_CV, oldRtg.getRtgDeclaredCv(), newRtg.getRtgDeclaredCv());
		}
	}

	private void applyPermissions(EdiPostingContext inEdiPostingContext, Unit inUnit, boolean inApplyPermission) {
		// Apply permissions or holds for each flag type of the post permissions load configuration
		try {
			// The configured value is split on commas without trimming, so a list written with
			// spaces after the commas yields flag types with leading spaces. The first failing
			// flag type ends the loop, and its violation is added to the context.
			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
			String lineConfig = inEdiPostingContext.getConfigValue(ArgoConfig.POST_PERMISSIONS_LOAD);
			if (lineConfig != null) {
				String[] strFlgTypes = lineConfig.split(",");
				for (String strFlgType : strFlgTypes) {
					if (inApplyPermission) {
						sm.applyPermission(strFlgType, inUnit, null, null, null);
					}else{
						sm.applyHold(strFlgType, inUnit, null, null, null);
					}
				}
			}
		} catch (BizViolation bv) {
			inEdiPostingContext.addViolation(bv);
		}
	}

	private UnitCategoryEnum getUnitCategory(String inCategory) {
		// Empty or null input gives EXPORT; otherwise the string is mapped by enum name.
		return (isNotEmpty(inCategory) ? UnitCategoryEnum.getEnum(inCategory) : UnitCategoryEnum.EXPORT);
	}

	@Nullable
	private FreightKindEnum getFreightKind(String inFreightKind) {
		// Returns null for a missing freight kind, which findOrCreateLoadListUnit then treats as a
		// mismatch against an existing unit.
		if (isNotEmpty(inFreightKind)) {
			return FreightKindEnum.getEnum(inFreightKind);
		}
		return null;
	}

	/**
	 * Handle an Order.
	 *
	 * @param inEdiPostingContext
	 * @param inUnitFacilityVisit
	 * @param inLine
	 * @param inObVesselVisit
	 * @param inOrderNbr
	 * @param inEqType
	 * @param inPol
	 * @param inPod1
	 */

	private void postOrder(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUnitFacilityVisit,
						   ScopedBizUnit inLine, CarrierVisit inObVesselVisit, String inOrderNbr, EquipType inEqType,
						   RoutingPoint inPol, RoutingPoint inPod1) {
		// Messages without an order number leave the unit's order untouched.
		if (isEmpty(inOrderNbr)) {
			return; // nothing to do
		}
		Unit unit = inUnitFacilityVisit.getUfvUnit();
		String oldOrderNbr = (String) unit.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER_NBR);
		IArgoEquipmentOrderManager argoOrderMgr = this.getArgoEqOrderMgr();
		try {
			// The booking is looked up by line, order number and outbound visit, and then its
			// single item for this equipment type.
			Serializable eqoGkey = argoOrderMgr.getUniqueBookingGkey(inLine, inOrderNbr, inObVesselVisit);
			Serializable eqoiGkey = findUniqueOrderItem(inOrderNbr, eqoGkey, inEqType);
			if (eqoiGkey == null) {
				LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inLine);
				// When no item exists and the line allows ad-hoc bookings, the booking is created
				// if missing (as FCL, with the message POL and POD1), followed by one item with
				// DEFAULT_QUANTITY.
				if (line.getLineopBkgAdhoc()) {
					if (eqoGkey == null) {
						eqoGkey = argoOrderMgr.createBooking(inLine, inOrderNbr, inObVesselVisit, FreightKindEnum.FCL,
								inPol, inPod1, null);
					}
					eqoiGkey = argoOrderMgr.createEquipmentOrderItem(eqoGkey, inEqType, DEFAULT_QUANTITY);
				}
			}

			if (eqoiGkey != null) {
				// Check if the unit already has an order item assigned
				EqBaseOrderItem depOrderItem = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
				// When the unit already holds this exact order item, the method returns without
				// reassigning it or tracing a change.
				if (depOrderItem != null && depOrderItem.getEqboiGkey().equals(eqoiGkey)) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Unit" + unit.getUnitId() + " is already assigned for the Order" + inOrderNbr);
					}
					// return without any action as this unit is already assigned with the current order item
					return;
				} else {
					// Preadvise the unit for the order item while it is still inbound, otherwise assign the booking to the ufv
					if (!inUnitFacilityVisit.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
						argoOrderMgr.preadviseUnitForOrderItem(eqoiGkey, unit);
					} else {

						Serializable ufvGkey = inUnitFacilityVisit.getUfvGkey();
						getArgoEqOrderMgr().assignExportBookingByUfvs(eqoGkey, eqoiGkey, new Serializable[]{ufvGkey}, false);
					}

					inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_DEPARTURE_ORDER_NBR, oldOrderNbr,
							inOrderNbr);
				}
			} else if (eqoGkey == null) {
				inEdiPostingContext.addWarning(InventoryPropertyKeys.EDI_LOADLIST_ORDER_NOT_FOUND,
						inOrderNbr, inLine.getBzuId());
			} else {
				inEdiPostingContext.addWarning(InventoryPropertyKeys.EDI_LOADLIST_MATCHING_EQOI_NOT_FOUND,
						inOrderNbr, inEqType.getEqtypId());
			}
		} catch (Exception inEx) {
			// postOrder never throws. The not-shared-by-line violation goes unchanged to the
			// transaction's message collector, every other business violation is downgraded to
			// warnings one by one, and any other exception is only logged.
			if (CarinaUtils.unwrap(inEx) instanceof BizViolation) {
				BizViolation inBv = (BizViolation) CarinaUtils.unwrap(inEx);
				// For CTOS Vessel visits which are not alloted to the line,
				// the messages should be warnings. Since the message level in the Biz violation is Severe we will check whether the
				// error is for the error key -
				// ERRKEY__SELECTED_VESSEL_VISIT_NOT_SHARED_BY_LINE and setting the message severity.
				if (inBv != null && inBv.getMessageKey().equals(InventoryPropertyKeys.ERRKEY__SELECTED_VESSEL_VISIT_NOT_SHARED_BY_LINE)) {
					MessageCollector collector = TransactionParms.getBoundParms().getMessageCollector();
					if (collector != null) {
						collector.registerExceptions(inBv);
					}
				} else {
					//For all other errors during ldlt posting we want to log them as warnings rather than severe
					Iterator bvItr = inBv != null ? inBv.iterator() : null;
					while (bvItr != null && bvItr.hasNext()) {
						BizViolation bvNext = (BizViolation) bvItr.next();
						bvNext.setSeverity(MessageLevel.WARNING);
						inEdiPostingContext.addWarning(bvNext);
					}
				}
			} else {
				LOGGER.warn("postOrder: could not post order " + inOrderNbr + " for unit " + unit.getUnitId(), inEx);
			}
		}
	}

	@Nullable
	private Serializable findUniqueOrderItem(String inOrderNbr, Serializable inEqoGkey, EquipType inEqType) throws BizViolation {
		IArgoEquipmentOrderManager argoOrderMgr = this.getArgoEqOrderMgr();
		// More than one item for the type throws a warning, which postOrder catches and
		// downgrades. Zero items, or a null array, returns null.
		Serializable[] eqoiGkeys = argoOrderMgr.findEqOrderItemsByEqType(inEqoGkey, inEqType);
		Serializable foundEqoi = null;
		if (eqoiGkeys != null) {
			if (eqoiGkeys.length > 1) {
				throw BizWarning.create(InventoryPropertyKeys.ORDER_HAS_MULTIPLE_ORDER_ITEMS,
						null, inOrderNbr, inEqType.getEqtypId());
			} else if (eqoiGkeys.length == 1) {
				foundEqoi = eqoiGkeys[0];
			}
		}
		return foundEqoi;
	}


	private void processStagingEntity(EdiPostingContext inOutEdiPostingContext,
									  LoadlistTransactionDocument.LoadlistTransaction inLdlt,
									  HashMap<MetafieldId, Serializable> inResolvedValuesMap,
									  boolean inIsEdiDataSource) {
		// The staging record is written only for EDI_LDLT; postOne already checks this, so the
		// guard matters for other callers.
		if (inIsEdiDataSource) {
			persistStagingEntity(inOutEdiPostingContext, inLdlt, inResolvedValuesMap);
		}
	}

	private IArgoEquipmentOrderManager getArgoEqOrderMgr() {
		// The manager bean is looked up from the container on every call rather than stored.
		return (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void afterPostTransactions(EdiPostingContext inEdiPostingContext, List<Serializable> inPostedEntityGkeys) throws BizViolation {
		// After a batch, every mode except CREATE_UNITS_ONLY, including an unset mode, calls
		// deleteLoadListUnitByEDI on the visit.
		super.afterPostTransactions(inEdiPostingContext, inPostedEntityGkeys);
		String lineConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_LINELOAD_DISCHARGE_LIST);
		List ediEntityAttributes = getEntityPropertySetting(inEdiPostingContext,
				ArgoConfig.EDI_LOADLIST_DISCHLIST_MISSING_UNITS_ACTION);
		if (!("CREATE_UNITS_ONLY").equals(lineConfig)) {
			deleteLoadListUnitByEDI(inEdiPostingContext, inPostedEntityGkeys);
		}
		// Discrepancy records are created only in CREATE_LOADLIST_DISCHARGELIST_AND_UNITS mode,
		// and only when AVOID_CREATE_MISSING_UNITS is not configured for missing units.
		if (("CREATE_LOADLIST_DISCHARGELIST_AND_UNITS").equals(lineConfig) && (ediEntityAttributes.isEmpty() || !ediEntityAttributes.contains("AVOID_CREATE_MISSING_UNITS"))) {
			createDiscrepancyUnits(inEdiPostingContext, inPostedEntityGkeys);
		}
	}

	private void deleteLoadListUnitByEDI(EdiPostingContext inEdiPostingContext, List<Serializable> inPostedEntityGkeys) {
		// Both a posted-gkey list and a business-context visit are needed; otherwise nothing is
		// called.
		if (inPostedEntityGkeys != null) {
			if (inEdiPostingContext.getBizContextGkey() != null) {
				CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inEdiPostingContext.getBizContextGkey());
				VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
				vvf.deleteLoadListUnitByEDI(cv.getCvGkey());
			}
		}
	}

	private void createDiscrepancyUnits(EdiPostingContext inEdiPostingContext, List<Serializable> inPostedEntityGkeys) throws BizViolation {
		if (inPostedEntityGkeys != null) {
			if (inEdiPostingContext.getBizContextGkey() != null) {
				// Finds live units, other than THROUGH units, whose declared outbound visit is the
				// batch's visit.
				DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqField(UnitField.UNIT_ID)
						.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_OB_CV, inEdiPostingContext.getBizContextGkey()))
						.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES))
						.addDqPredicate(PredicateFactory.ne(UnitField.UNIT_CATEGORY, UnitCategoryEnum.THROUGH));
				QueryResult totalUnits = _hibernateApi.findValuesByDomainQuery(dq);
				CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inEdiPostingContext.getBizContextGkey());
				VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
				for (int j = 0; j < totalUnits.getTotalResultCount(); j++) {
					ValueHolder vh = totalUnits.getValueHolder(j);
					Serializable unitGkey = (Serializable) vh.getFieldValue(UnitField.UNIT_GKEY);
					// Each unit not posted in this batch gets a line load list record with null
					// values. For example, if the visit has units A, B and C and the batch posted
					// A and C, only B gets such a record.
					if (!inPostedEntityGkeys.contains(unitGkey)) {
						String unitId = (String) vh.getFieldValue(UnitField.UNIT_ID);
						vvf.createLineLoadListWithNullValues(unitId, cv);
					}
				}
			}
		}
	}

	/**
	 * Compared case-insensitively throughout, so both upper- and lower-case forms mark a delete.
	 */
	private static final String MSG_FUNCTION_DELETE = "D";

	/**
	 * Quantity given to order items created for ad-hoc bookings in postOrder.
	 */
	private static final Long DEFAULT_QUANTITY = 99L;
	private static final Logger LOGGER = Logger.getLogger(LoadlistPosterPea.class);
}
