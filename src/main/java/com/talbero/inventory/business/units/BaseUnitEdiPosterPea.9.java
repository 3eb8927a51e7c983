package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.EdiVvFlexFields;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.IEdiStagingEntityPersister;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.AbstractConfig;
import com.talbero.framework.configuration.StringConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {

	private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);
	/**
	 * This manager is looked up once per instance, while getUnitMngr looks the bean up on every
	 * call.
	 */
	UnitManager _unitManager = (UnitManager) Roastery.getBean("unitManager");

	@Nullable
	protected UnitFacilityVisit findLiveUfvByDepartureModes(Complex inCpx, List<Facility> inFcyList, Equipment inCtr, LocTypeEnum[] inDepartureModes) {
		UnitFacilityVisit ufv = null;
		DomainQuery dq = (QueryUtils.createDomainQuery("Unit"))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inCpx.getCpxGkey()))
				.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inCtr.getEqGkey()))
				.addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME));
		// A null mode array means no filter on outbound carrier mode. A single mode uses an
		// equality test and several use an IN test.
		if (inDepartureModes != null) {
			if (inDepartureModes.length == 1) {
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_OB_CARRIER_MODE, inDepartureModes[0]));
			} else {
				dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_DECLARED_OB_CARRIER_MODE, inDepartureModes));
			}
		}
		// If the query returns null or no keys, the method returns null.
		Serializable[] unitGkeys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
		if (unitGkeys != null) {
			int i = 0;
			Unit unit = null;
			// Units come back newest first, so the first one with a live visit in the listed
			// facilities wins. For example, with three live units where the newest has no visit in
			// the list and the second has one, the second unit's visit is returned and the third
			// is never loaded.
			while (i < unitGkeys.length && ufv == null) {
				unit = (Unit) _hibernateApi.load(Unit.class, unitGkeys[i]);
				ufv = getOneLiveUfv(unit, inFcyList);
				++i;
			}
		}
		return ufv;
	}

	@Nullable
	protected UnitFacilityVisit findLiveUfvByArrivalModes(Complex inCpx, List<Facility> inFcyList, Equipment inCtr,
														  LocTypeEnum[] inArrivalModes) {
		UnitFacilityVisit ufv = null;
		DomainQuery dq = (QueryUtils.createDomainQuery("Unit"))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inCpx.getCpxGkey()))
				.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inCtr.getEqGkey()))
				.addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME));
		if (inArrivalModes != null) {
			if (inArrivalModes.length == 1) {
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, inArrivalModes[0]));
			} else {
				dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, inArrivalModes));
			}
		}
		Serializable[] unitGkeys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
		if (unitGkeys != null) {
			int i = 0;
			Unit unit = null;
			// Same newest-first scan as the departure lookup, but units are filtered by declared
			// inbound mode.
			while (i < unitGkeys.length && ufv == null) {
				unit = (Unit) _hibernateApi.load(Unit.class, unitGkeys[i]);
				ufv = getOneLiveUfv(unit, inFcyList);
				++i;
			}
		}
		return ufv;
	}

	/**
	 * A value from the posting context wins over the global setting, even when it is blank. The
	 * global setting is read only when the context has none and the config is a StringConfig;
	 * otherwise the result is null.
	 */
	protected List<Facility> getIftFacilitySetting(EdiPostingContext inEdiPostingContext, AbstractConfig inConfigId) {
		String iftFacilitySetting = inEdiPostingContext.getConfigValue(inConfigId);
		if (iftFacilitySetting != null) {
			return appendFacilityList(iftFacilitySetting);
		} else {
			if (inConfigId instanceof StringConfig) {
				String globalSetting = ((StringConfig) inConfigId).getSetting(ContextHelper.getThreadUserContext());
				return appendFacilityList(globalSetting);
			}
		}
		return null;
	}

	private List<Facility> appendFacilityList(String inIftFacilitySetting) {
		List<Facility> fcyList = null;
		// A blank setting gives null, not an empty list. "A,B" gives two lookups in the listed
		// order, and duplicate ids are looked up and added again.
		if (!isEmpty(inIftFacilitySetting)) {
			fcyList = new ArrayList<Facility>();
			// Ids are split on commas only, so whitespace around a comma stays part of the id
			// passed to findFacility.
			String[] facilityIds = inIftFacilitySetting.split(",");
			for (String facilityId : facilityIds) {
				Facility fcy = Facility.findFacility(facilityId);
				fcyList.add(fcy);
			}
		}
		return fcyList;
	}

	protected List getEntityPropertySetting(EdiPostingContext inEdiPostingContext, AbstractConfig inConfigId) {
		List entityPropertyList = new ArrayList();
		// With a setting, the result is a fixed-size view over the split array, so callers cannot
		// add or remove entries. With no setting, it is an empty ArrayList.
		String entityPropertySetting = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, inConfigId);
		if (entityPropertySetting != null) {
			String[] entityPropertyIds = entityPropertySetting.split(",");
			entityPropertyList = Arrays.asList(entityPropertyIds);
		}
		return entityPropertyList;
	}

	protected boolean isGenTrcuk(CarrierVisit inCv) {
		CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		return genTruck.equals(inCv);
	}

	protected boolean isGenTrain(CarrierVisit inCv) {
		CarrierVisit genTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		return genTrain.equals(inCv);
	}

	protected boolean isGenVessel(CarrierVisit inCv) {
		CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		return genVessel.equals(inCv);
	}

	/**
	 * True when the visit equals any of the complex's generic vessel, train or truck visits. A
	 * null visit gives false.
	 */
	protected boolean isGenVisit(CarrierVisit inCv) {
		CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		CarrierVisit genTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		return genVessel.equals(inCv) || genTrain.equals(inCv) || genTruck.equals(inCv);
	}

	private void registerFieldWarning(EdiPostingContext inEdiPostingContext, MetafieldId inFieldId, String inEdiParm) {
		BizViolation warn = BizWarning.create(ArgoPropertyKeys.EDI_BAD_FIELD_1, null, inFieldId, inEdiParm);
		inEdiPostingContext.addWarning(warn);
	}

	private void registerFieldWarning(EdiPostingContext inEdiPostingContext, MetafieldId inFieldId, String inEdiParm1, String inEdiParm2) {
		BizViolation warn = BizWarning.create(ArgoPropertyKeys.EDI_BAD_FIELD_2, null, inFieldId, inEdiParm1, inEdiParm2);
		inEdiPostingContext.addWarning(warn);
	}

	public void registerFieldViolation(EdiPostingContext inEdiPostingContext, MetafieldId inFieldId, String inEdiParm) {
		BizViolation violation = BizViolation.create(ArgoPropertyKeys.EDI_BAD_FIELD_1, null, inFieldId, inEdiParm);
		inEdiPostingContext.addViolation(violation);
	}

	private void registerFieldViolation(EdiPostingContext inEdiPostingContext, MetafieldId inFieldId, String inEdiParm1, String inEdiParm2) {
		BizViolation violation = BizViolation.create(ArgoPropertyKeys.EDI_BAD_FIELD_2, null, inFieldId, inEdiParm1, inEdiParm2);
		inEdiPostingContext.addViolation(violation);
	}

	protected void registerMissingFieldViolation(EdiPostingContext inEdiPostingContext, MetafieldId inMetafieldId) {
		BizViolation violation = BizViolation.createFieldViolation(InventoryPropertyKeys.VALIDATION_REQUIRED_FIELD, null, inMetafieldId);
		inEdiPostingContext.addViolation(violation);
	}

	/**
	 * A missing value is recorded as a violation on the context and nothing is thrown, so posting
	 * continues and the raw value, even null, is still returned. Whitespace-only counts as
	 * missing.
	 */
	protected String readMandatoryStringField(EdiPostingContext inEdiPostingContext, MetafieldId inMetafieldId, String inFieldValue) {
		if (StringUtils.isEmpty(inFieldValue) || inFieldValue.trim().isEmpty()) {
			registerMissingFieldViolation(inEdiPostingContext, inMetafieldId);
		}
		return inFieldValue;
	}
	/**
	 * The check goes through toString(), so an empty string fails, as does any object whose text
	 * form is empty. Unlike the field-violation helpers, this throws instead of collecting.
	 */
	protected void assertNotNull(Object inValue, MetafieldId inMetafieldId, PropertyKey inErrorKey) throws BizViolation {
		if (inValue == null || inValue.toString().isEmpty()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("assertNotNull: throw validation required error for <" + inMetafieldId + ">");
			}
			throw BizViolation.createFieldViolation(inErrorKey, null, inMetafieldId);
		}
	}

	/**
	 * The unit block runs after the visit block. When both are given, the unit's newly-created
	 * flag overwrites the one taken from the visit's unit.
	 */
	protected void setPostingRuleAttributesToPostingContext(EdiPostingContext inEdiPostingContext, Unit inUnit,
															UnitFacilityVisit inUfv) {
		if (inUfv != null) {
			inEdiPostingContext.setPostingToNewlyCreatedUnit(inUfv.getUfvUnit().isNewlyCreatedUnit());
			inEdiPostingContext.setPostingToNewlyCreatedUfv(inUfv.isNewlyCreated());
			inEdiPostingContext.setUfvTransitState(inUfv.getUfvTransitState());
		}
		if (inUnit != null) {
			inEdiPostingContext.setUnitVisitState(inUnit.getUnitVisitState());
			inEdiPostingContext.setPostingToNewlyCreatedUnit(inUnit.isNewlyCreatedUnit());
			inEdiPostingContext.setUnitCategory(inUnit.getUnitCategory());
			inEdiPostingContext.setUnitFreightKind(inUnit.getUnitFreightKind());
			inEdiPostingContext.setUnitGrossWeightSource(inUnit.getUnitGrossWeightSource());
			inEdiPostingContext.setInBoundCvPostingContext(inUnit.getInboundCv());
			inEdiPostingContext.setOutBoundCvPostingContext(inUnit.getOutboundCv());
		}
	}

	protected void assertNotNull(Object inValue, MetafieldId inMetafieldId) throws BizViolation {
		assertNotNull(inValue, inMetafieldId, FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD);
	}

	/**
	 * Requires transaction parameters bound to the current thread.
	 */
	protected static MessageCollector getMessageCollector() {
		return TransactionParms.getBoundParms().getMessageCollector();
	}

	protected VesselVisitFinder getVvFinder() {
		return (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
	}

	protected UnitManager getUnitMngr() {
		return (UnitManager) Roastery.getBean("unitManager");
	}

	protected UnitFinder getUnitFinder() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}

	/**
	 * Whitespace-only input counts as empty here, unlike StringUtils.isEmpty.
	 */
	protected boolean isEmpty(String inStr) {
		return (inStr == null || inStr.trim().isEmpty());
	}

	protected boolean isNotEmpty(String inStr) {
		return (inStr != null && !inStr.trim().isEmpty());
	}

	protected boolean getBooleanConfigValue(String inStr) {
		return ArgoEdiUtils.getBooleanConfigValue(inStr);
	}

	/**
	 * A null config yields null. Otherwise the posting-context value takes precedence and the
	 * config default is the fallback.
	 */
	protected Object getConfigValue(EdiPostingContext inEdiPostingContext, AbstractConfig inConfig) {
		if (inConfig == null) {
			return null;
		}
		Object configValue = inEdiPostingContext.getConfigValue(inConfig);
		if (configValue == null) {
			configValue = inConfig.getConfigDefaultValue();
		}
		return configValue;
	}

	protected boolean canUpdateIbCvAndPosition(UnitFacilityVisit inUfv, CarrierVisit inNewIbCv) {
		return _unitManager.canUpdateIbCvAndPosition(inUfv, inNewIbCv);
	}

	private boolean canUpdateIbCvAndPosition(CarrierVisit inNewIbCv, CarrierVisit inCurrentIbCv) {
		return _unitManager.canUpdateIbCvAndPosition(inNewIbCv, inCurrentIbCv);
	}

	protected boolean canUpdateObCv(CarrierVisit inNewObCv, CarrierVisit inCurrentObCv) {
		return _unitManager.canUpdateObCv(inNewObCv, inCurrentObCv);
	}

	protected boolean isTbaTrain(CarrierVisit inCv) {
		return _unitManager.isTbaTrain(inCv);
	}

	/**
	 * Throw a violation if value is null.
	 *
	 * @throws BizViolation if value is null
	 */
	public void throwViolationIfNull(Object inValue, PropertyKey inPropertyKey) throws BizViolation {
		if (inValue == null) {
			throw BizViolation.create(inPropertyKey, null);
		}
	}

	public CarrierVisit updateGenericRouting(UnitFacilityVisit inUfv) {
		// The visit's actual outbound carrier visit must be set. Only vessel, truck and train map
		// to a generic visit; any other mode returns null.
		LocTypeEnum locType = inUfv.getUfvActualObCv().getCvCarrierMode();
		CarrierVisit genericCv = null;
		if (locType.equals(LocTypeEnum.VESSEL)) {
			genericCv = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);
		} else if (locType.equals(LocTypeEnum.TRUCK)) {
			genericCv = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
		} else if (locType.equals(LocTypeEnum.TRAIN)) {
			genericCv = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRAIN);
		}
		return genericCv;
	}

	/**
	 * POD1 becomes the posting facility's routing point, the declared visit becomes the complex's
	 * generic visit and the carrier service is cleared. All of this is set on the routing object
	 * before updateField is called.
	 */
	public void updateRouting(UnitFacilityVisit inUfv, EdiPostingContext inEdiPostingContext) {
		final Unit unit = inUfv.getUfvUnit();
		Routing unitRouting = inUfv.getUfvUnit().getUnitRouting();
		//@formatter:off
		unitRouting.setRtgPOD1(resolveFacilityRoutingPoint(inEdiPostingContext.getFacility()));
		//@formatter:on
		unitRouting.setRtgDeclaredCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
		unitRouting.setRtgCarrierService(null);
		// The anonymous callback can only capture a final variable, hence this copy.
		final Routing finalRouting = unitRouting;
		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, finalRouting, true, new ICallBack() {
			@Override
			public void execute() {
				// The assignment to the unit is left to updateField through this callback rather
				// than done directly here.
				unit.setUnitRouting(finalRouting);
			}
		});
	}

	public RoutingPoint resolveFacilityRoutingPoint(Facility inFacility) {
		RoutingPoint routingPoint = inFacility.getFcyRoutingPoint();
		return routingPoint;
	}

	/**
	 * Throw a violation if value is null.
	 *
	 * @throws BizViolation if value is null
	 */
	public void throwViolationIfNull(Object inValue, PropertyKey inPropertyKey, Object inParam1) throws BizViolation {
		if (inValue == null) {
			throw BizViolation.create(inPropertyKey, null, inParam1);
		}
	}

	/**
	 * Throw a violation if value is not null.
	 *
	 * @throws BizViolation if value is not null
	 */
	public void throwViolationIfNotNull(Object inValue, PropertyKey inPropertyKey, Object inParam1) throws BizViolation {
		if (inValue != null) {
			throw BizViolation.create(inPropertyKey, null, inParam1);
		}
	}

	/**
	 * Throw a violation if value is null or blank.
	 *
	 * @throws BizViolation if value is null or blank.
	 */
	public void throwViolationIfEmpty(String inParam, PropertyKey inPropertyKey) throws BizViolation {
		if (isEmpty(inParam)) {
			throw BizViolation.create(inPropertyKey, null);
		}
	}

	protected HibernatingEntity persistStagingEntity(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject,
													 HashMap<MetafieldId, Serializable> inResolvedValuesMap) {
		EdiMessageClassEnum msgClass = inEdiPostingContext.getEdiMessageClass();
		// The persister bean is looked up by name, "ediStagingEntityPersister" followed by the
		// message class key. A message class without a bean under that name cannot be staged.
		IEdiStagingEntityPersister persister = (IEdiStagingEntityPersister) Roastery.getBean("ediStagingEntityPersister" + msgClass.getKey());
		return persister.createOrUpdateStagingEntity(inEdiPostingContext, inXmlObject, inResolvedValuesMap);
	}

	/**
	 * A null routing point is ignored, so the existing value is kept. These setters never clear a
	 * field.
	 */
	protected void setRoutingPOL(@NotNull Routing inOutRouting, RoutingPoint inPol) {
		if (inPol != null)
			inOutRouting.setRtgPOL(inPol);
	}

	protected void setRoutingOPL(@NotNull Routing inOutRouting, RoutingPoint inOpl) {
		if (inOpl != null)
			inOutRouting.setRtgOPL(inOpl);
	}

	protected void setRoutingPOD1(@NotNull Routing inOutRouting, RoutingPoint inPod1) {
		if (inPod1 != null)
			inOutRouting.setRtgPOD1(inPod1);
	}

	protected void setRoutingPOD2(@NotNull Routing inOutRouting, RoutingPoint inPod2) {
		if (inPod2 != null)
			inOutRouting.setRtgPOD2(inPod2);
	}

	protected void setRoutingOPT1(@NotNull Routing inOutRouting, RoutingPoint inOpt1) {
		if (inOpt1 != null)
			inOutRouting.setRtgOPT1(inOpt1);
	}

	protected void setRoutingOPT2(@NotNull Routing inOutRouting, RoutingPoint inOpt2) {
		if (inOpt2 != null)
			inOutRouting.setRtgOPT2(inOpt2);
	}

	protected void setRoutingOPT3(@NotNull Routing inOutRouting, RoutingPoint inOpt3) {
		if (inOpt3 != null)
			inOutRouting.setRtgOPT3(inOpt3);
	}

	protected void setRoutingDeclaredCv(@NotNull Routing inOutRouting, CarrierVisit inDeclaredCv) {
		if (inDeclaredCv != null)
			inOutRouting.setRtgDeclaredCv(inDeclaredCv);
	}

	protected void setRoutingGroup(@NotNull Routing inOutRouting, Group inGrp) {
		if (inGrp != null)
			inOutRouting.setRtgGroup(inGrp);
	}

	protected void postVesselVisitFlexFields(EdiPostingContext inEdiPostingContext, CarrierVisit inCarrierVisit,
											 EdiVvFlexFields inEdiVvFlexFields) throws BizViolation {
		// Flex fields are applied only to a real vessel visit. Generic visits, other carrier modes
		// and a null flex-field set are skipped.
		if (inCarrierVisit != null
				&& !inCarrierVisit.isGenericCv()
				&& inEdiVvFlexFields != null
				&& LocTypeEnum.VESSEL.equals(inCarrierVisit.getCvCarrierMode())
				) {
			getArgoVesselManager().updateVesselVisitFlexFields(inEdiPostingContext, inCarrierVisit.getCvCvd(), inEdiVvFlexFields);
		}
	}

	protected void postTrainVisitFlexFields(CarrierVisit inCarrierVisit, EdiTvFlexFields inEdiTvFlexFields) throws BizViolation {
		// Only the carrier mode is checked here; a generic train visit is not excluded the way
		// generic vessel visits are.
		if (inEdiTvFlexFields != null
				&& inCarrierVisit != null
				&& LocTypeEnum.TRAIN.equals(inCarrierVisit.getCvCarrierMode())) {
			getRailMgr().updateTrainVisitFlexFields(inCarrierVisit.getCvCvd(), inEdiTvFlexFields);
		}
	}


}
