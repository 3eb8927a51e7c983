/*
 * Posts parsed EDI records (containers, routing, commodities, reefer settings, hazards, attached
 * equipment, flex fields) onto units, unit facility visits, goods and equipment, as a base class
 * that concrete EDI posters extend. Nearly every write goes through the EdiPostingContext: plain
 * values through updateField, grouped values through updateProperty or updatePropertyGroup with a
 * callback that does the real change, and problems through addViolation or addWarning instead of
 * exceptions, so one bad field does not stop the others. Shared helpers resolve routing points,
 * business units, carrier visits and units of measure: weights to kilograms, temperatures to
 * Celsius, out-of-gauge sizes to centimetres. finalizePosting runs after the post methods for a
 * unit. It turns the context's recorded changes into events, using the static ROUTING_FIELDS and
 * VGM_FIELDS sets filled in the static block, and then clears them.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.BookingAgent;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiAgent;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiOwner;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.UnitField;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.SpecialStowInstruction;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.metafields.MetafieldId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;
import com.talbero.argo.Damage;
import com.talbero.argo.Dimension;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.Temperature;
import com.talbero.argo.VentSettings;
import com.talbero.argo.business.atoms.EdiMessageAttributeEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import java.util.Calendar;
import com.talbero.argo.EdiHazard;
import com.talbero.framework.util.DateUtil;
import com.talbero.argo.EdiFlexFields;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.imdg.Hazards;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardousGoods;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.imdg.SubsidiaryRisk;
import java.util.Collections;
import com.talbero.argo.ArgoField;
import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.SaudiContainer;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import org.apache.commons.lang.ObjectUtils;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.Port;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.business.atoms.ResourceTypeEnum;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.unit.MeasurementUnit;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import org.hibernate.LazyInitializationException;
import org.hibernate.ObjectNotFoundException;
import com.talbero.argo.EdiTvFlexFields;
import com.talbero.argo.EdiVvFlexFields;
import com.talbero.argo.business.api.IEdiStagingEntityPersister;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.configuration.AbstractConfig;
import com.talbero.framework.configuration.StringConfig;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import java.util.Arrays;
import java.util.HashMap;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.NotNull;
import com.talbero.argo.ShippingLine;
import com.talbero.argo.business.api.ArgoEdiFacade;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipSerialRange;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import java.util.function.Predicate;

/**
 * Abstract base for EDI posters. It implements the verified gross mass and container gross weight
 * helper interfaces, and safeGetDouble below is declared as an override for them. Subclasses call
 * the protected post methods in whatever order their message needs, then call finalizePosting.
 */
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {
	/**
	 * Merges the container's ports into a copy of the unit's routing and picks the outbound
	 * carrier visits from the unit category. Only ports that resolve are written, so a port the
	 * message leaves out keeps its stored value. The category is posted first. The routing and the
	 * intended outbound visit follow through nested callbacks, unless a user load-list check finds
	 * that a load list already set a specific declared visit.
	 */
	protected void postStowplanRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiContainer inEdiContainer, CarrierVisit inIbCv, UnitCategoryEnum inUnitCategory)
			throws BizViolation {

		Unit unit = inUfv.getUfvUnit();
		final Facility facility = inUfv.getUfvFacility();
		final Complex complex = facility.getFcyComplex();
        boolean isLoadListRoutingOverriden = false;
        // Update Unit routing info from container Data
		RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		// Only the OPL point passes the low-level flag, so an OPL that does not resolve is a
		// warning, while every other port that fails adds a violation.
		RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL, true);

		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(), UnitField.UNIT_RTG_POL);

		RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort2(), UnitField.UNIT_RTG_POD2);
		RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
		RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
		RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);

		Facility ibCvFac = inIbCv.getCvFacility();
		// A null facility on the inbound visit counts as operational.
		final boolean isIbCvForNonOpFac = ibCvFac != null ? ibCvFac.isFcyNonOperational() : false;

		// The category picks both visits. THROUGH keeps the inbound visit, or the generic vessel
		// visit if the inbound facility is non-operational. TRANSSHIP goes to generic visits. A
		// relay-point discharge port goes to the relay's mode. DOMESTIC or STORAGE with a declared
		// outbound mode uses that mode. Anything else goes to the generic truck visit.
		CarrierVisit intendedObCarrierVisit;
		final CarrierVisit declaredObCarrierVisit;
		// V/V
		if (UnitCategoryEnum.THROUGH.equals(inUnitCategory)) {
			intendedObCarrierVisit = isIbCvForNonOpFac ? CarrierVisit.getGenericVesselVisit(complex) : inIbCv;
			declaredObCarrierVisit = intendedObCarrierVisit;
		} else if (UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
			// With exactly one active facility in the complex, the intended visit is the generic
			// vessel visit, otherwise the generic carrier visit. The declared visit is the generic
			// vessel visit in both cases.
			if (complex.getActiveFacilities().size() == 1) { //AtOnceTS
				intendedObCarrierVisit = CarrierVisit.getGenericVesselVisit(complex);
			} else {
				intendedObCarrierVisit = CarrierVisit.getGenericCarrierVisit(complex);
			}
			declaredObCarrierVisit = CarrierVisit.getGenericVesselVisit(complex);
		} else if (facility.isRelayPoint(pod)) {
			// A relay point with no relay record falls back to truck mode. The declared visit on
			// this branch is always the generic truck visit, whatever mode the relay gives the
			// intended visit.
			FacilityRelay relay = facility.findFacilityRelayToPoint(pod);
			LocTypeEnum mode = relay == null ? LocTypeEnum.TRUCK : relay.getFcyrelayCarrierModeDefault();
			intendedObCarrierVisit = CarrierVisit.getGenericCarrierVisitForMode(complex, mode);
			declaredObCarrierVisit = CarrierVisit.getGenericTruckVisit(complex);
		} else {
			// A declared mode that maps to no LocTypeEnum leaves outboundMode null and sends the
			// unit to the generic truck visit, even for DOMESTIC or STORAGE.
			LocTypeEnum outboundMode = LocTypeEnum.getEnum(inEdiContainer.getContainerDeclaredOutboundMode());
			if (outboundMode != null && (UnitCategoryEnum.DOMESTIC.equals(inUnitCategory)
							|| UnitCategoryEnum.STORAGE.equals(inUnitCategory))) {
				intendedObCarrierVisit = CarrierVisit.getGenericCarrierVisitForMode(complex, outboundMode);
				declaredObCarrierVisit = intendedObCarrierVisit;
			} else {
				intendedObCarrierVisit = CarrierVisit.getGenericTruckVisit(complex);
				declaredObCarrierVisit = intendedObCarrierVisit;
			}
		}

		// Don't overwrite the existing routing at unit level.
		Routing unitRouting = inUfv.getUfvUnit().getUnitRouting();
		// The routing is edited as a defensive copy, so the unit keeps its current routing object
		// until the callback at the end assigns the new one.
		if (unitRouting == null) {
			unitRouting = new Routing();
		} else {
			unitRouting = unitRouting.getDefensiveCopy();
		}

		// Only update routing point if the point is not null. Do not overwrite null value into the existing routing.
		if (opl != null) {
			unitRouting.setRtgOPL(opl);
		}

		if (pol != null) {
			unitRouting.setRtgPOL(pol);
		}

		if (pod != null) {
			unitRouting.setRtgPOD1(pod);
		}
		if (pod2 != null) {
			unitRouting.setRtgPOD2(pod2);
		}
		if (opt1 != null) {
			unitRouting.setRtgOPT1(opt1);
		}
		if (opt2 != null) {
			unitRouting.setRtgOPT2(opt2);
		}
		if (opt3 != null) {
			unitRouting.setRtgOPT3(opt3);
		}
        // Runs only for a user load-list data source. The routing is kept when its current
        // declared visit is a specific, non-generic one and the routing property was last set by
        // an EDI or UI load list. The check runs before setRoutingDeclaredCv below, so it still
        // sees the stored declared visit.
        if (DataSourceEnum.USER_LCL.equals(ContextHelper.getThreadDataSource())) {
            DataSourceEnum dataSourceEnum = PropertySource.findDataSourceForProperty(inUfv.getUfvUnit(), PropertyGroupEnum.ROUTING);
            isLoadListRoutingOverriden = (unitRouting.getRtgDeclaredCv() != null && !unitRouting.getRtgDeclaredCv().isGenericCv() &&
                    (DataSourceEnum.EDI_LDLT.equals(dataSourceEnum) || DataSourceEnum.UI_LOADLIST.equals(dataSourceEnum)));
        }

		// Both the declared visit and the group code are applied to the copy only. When the
		// load-list check returns early, neither reaches the unit.
		setRoutingDeclaredCv(unitRouting, declaredObCarrierVisit);
		setGroupCodeForUnit(inEdiPostingContext, inEdiContainer, unitRouting);
		final Routing finalRouting = unitRouting;
		final UnitCategoryEnum finalCategory = inUnitCategory;
		// The category is posted even when the routing is kept, so a load-list override still
		// records the category from this message.
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, finalCategory);
        if (isLoadListRoutingOverriden) {
            return;
        }
		// The intended outbound visit is posted from inside the routing callback, so it only
		// changes when the context actually runs that callback. Its own callback then moves the
		// visit through updateObCv.
		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, finalRouting, true, new ICallBack() {
			@Override
			public void execute() {
				unit.setUnitRouting(finalRouting);
				inEdiPostingContext.updateField(inUfv, unit,  InventoryField.UFV_INTENDED_OB_CV, intendedObCarrierVisit, true, new ICallBack() {
					@Override
					public void execute() {
						inUfv.updateObCv(intendedObCarrierVisit);
					}
				});
			}
		});
	}

	/**
	 * Sets the container's group code on the given routing. An unknown code is created only when
	 * EDI_ALLOW_CREATING_GROUP_CODE is exactly "ALLOW". Otherwise a warning goes to the
	 * transaction's message collector, not to the posting context, and the routing keeps its
	 * current group. A blank code does nothing.
	 */
	private void setGroupCodeForUnit(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer, Routing inUnitRouting) {
		String groupId = getGroupId(inEdiContainer);
		if (StringUtils.isNotEmpty(groupId)) {
			Group group = Group.findGroup(groupId);
			if (group == null) {
				String groupCodeConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_ALLOW_CREATING_GROUP_CODE);
				if (ArgoUtils.isNotEmpty(groupCodeConfig) && "ALLOW".equals(groupCodeConfig)) {
					group = Group.createGroup(groupId, groupId);
				} else {
					getMessageCollector().appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.GROUP_CODE_NOT_EXISTS, null, new Object[]{groupId});
				}
			}
			if (group != null) {
				inUnitRouting.setRtgGroup(group);
			}
		}

	}

	/**
	 * A blank material is skipped. A code that maps to no EquipMaterialEnum becomes a bad-field
	 * violation, and the equipment keeps its material.
	 */
	protected void postEqMaterial(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiContainer inEdiContainer) {
		final String material = inEdiContainer.getContainerMaterial();
		if (StringUtils.isEmpty(material)) {
			return;//Don't do anything if there is nothing in seed
		}

		EquipMaterialEnum incomingMaterial = EquipMaterialEnum.getEnum(material);

		if (incomingMaterial == null) {
			registerFieldViolation(inEdiPostingContext, ArgoRefField.EQ_MATERIAL, material);
			return;//If the seed material is not in SNX, don't add it to the equipment
		}
		inEdiPostingContext.updateField(inEquipment, ArgoRefField.EQ_MATERIAL, incomingMaterial);
	}

	/**
	 * Converts the tare weight text to kilograms with convertWtToKg before posting. An unknown
	 * unit adds STOWPLAN_UNKNOWN_MEASUREMENT_UNIT and posts nothing. Text that safeGetDouble
	 * cannot parse converts to null, and that null is what reaches updateField.
	 */
	protected void postTareWeight(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiContainer inEdiContainer) {
		String tareWtStr = inEdiContainer.getContainerTareWt();
		if (StringUtils.isEmpty(tareWtStr)) {
			return;
		}
		String tareWtUnit = inEdiContainer.getContainerTareWtUnit();
		Double tareWt;
		try {
			tareWt = convertWtToKg(tareWtStr, tareWtUnit, ArgoRefField.EQ_TARE_WEIGHT_KG);
		} catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, tareWtUnit, ArgoRefField.EQ_TARE_WEIGHT_KG, uue.getMessage()));
			return;
		}
		inEdiPostingContext.updateField(inEquipment, ArgoRefField.EQ_TARE_WEIGHT_KG, tareWt);
	}

	/**
	 * Same flow as postTareWeight for the safe weight: a blank value is skipped, an unknown unit
	 * is a violation with no post, and unparseable text becomes null before posting.
	 */
	protected void postSafeWeight(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiContainer inEdiContainer) {
		String safeWtStr = inEdiContainer.getContainerSafeWt();
		if (StringUtils.isEmpty(safeWtStr)) {
			return;
		}
		String safeWtUnit = inEdiContainer.getContainerSafeWtUnit();
		Double safeWt;
		try {
			safeWt = convertWtToKg(safeWtStr, safeWtUnit, ArgoRefField.EQ_SAFE_WEIGHT_KG);
		} catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, safeWtUnit, ArgoRefField.EQ_SAFE_WEIGHT_KG, uue.getMessage()));
			return;
		}
		inEdiPostingContext.updateField(inEquipment, ArgoRefField.EQ_SAFE_WEIGHT_KG, safeWt);
	}

	/**
	 * Resolves the owner as a LINEOP business unit from the owner code and its agency. An
	 * unresolved owner only warns, so the equipment state keeps its current owner. A null owner
	 * record or a blank code changes nothing.
	 */
	protected void postEqsOwner(EdiPostingContext inEdiPostingContext, EquipmentState inEquipmentState, EdiOwner inEdiOwner) {
		if (inEdiOwner == null) {
			return;
		}
		String owner = inEdiOwner.getOwner();
		if (StringUtils.isEmpty(owner)) {
			return;
		}
		String agency = inEdiOwner.getOwnerCodeAgency();
		ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(owner, agency, BizRoleEnum.LINEOP);
		if (bzu == null) {
			BizViolation warn = BizWarning.create(InventoryPropertyKeys.UNKNOWN_OWNER_AGENCY, null, owner, agency);
			inEdiPostingContext.addWarning(warn);
			return;
		}
		inEdiPostingContext.updateField(inEquipmentState, InventoryField.EQS_EQ_OWNER, bzu);
	}

	/**
	 * An agent counts as present when it has an id, a name, or both a code and a code agency. A
	 * code without its agency counts as empty, and so does a null agent. Whitespace-only values
	 * count as empty, because the class's own isNotEmpty trims.
	 */
	protected boolean isEmptyOrderAgent(BookingAgent inEdiBookingAgent) {
		if (inEdiBookingAgent != null &&
				(isNotEmpty(inEdiBookingAgent.getAgentId()) || isNotEmpty(inEdiBookingAgent.getAgentName())
						|| (isNotEmpty(inEdiBookingAgent.getAgentCode()) && isNotEmpty(inEdiBookingAgent.getAgentCodeAgency())))) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike the owner and operator posts, there is no warning path. A null or unresolved agent is
	 * passed to updateField as null.
	 */
	protected void postAgent1(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAgent inEdiAgent) {
		ScopedBizUnit agent = resolveAgent(inEdiAgent);
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_AGENT1, agent);
	}

	/**
	 * Same as postAgent1, for the second agent field.
	 */
	protected void postAgent2(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAgent inEdiAgent) {
		ScopedBizUnit agent = resolveAgent(inEdiAgent);
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_AGENT2, agent);
	}

	/**
	 * Looks up an ACTIVE business unit in the AGENT role from all four agent values.
	 * createDomainQueryForScopedBizUnit decides which of them actually filters the query.
	 */
	@Nullable
	protected ScopedBizUnit resolveAgent(EdiAgent inEdiAgent) {
		if (inEdiAgent == null) {
			return null;
		}

		String agentId = inEdiAgent.getAgentId();
		String agentName = inEdiAgent.getAgentName();
		String agentCode = inEdiAgent.getAgentCode();
		String agentCodeAgency = inEdiAgent.getAgentCodeAgency();
		return resolveScopedBizUnit(agentId, agentName, agentCode, agentCodeAgency, BizRoleEnum.AGENT, LifeCycleStateEnum.ACTIVE);
	}

	/**
	 * Builds the role query and adds a life-cycle filter: ACTIVE shows active units, OBSOLETE uses
	 * the obsoletable filter, and any other state, including null, leaves the query unfiltered.
	 * The result comes from getUniqueEntityByDomainQuery as a single entity.
	 */
	protected static ScopedBizUnit resolveScopedBizUnit(String inScopeBizId,
														String inScopeBizName,
														String inScopeBizCode,
														String inScopeBizCodeAgency,
														BizRoleEnum inRole,
														LifeCycleStateEnum inStateEnum) {
		DomainQuery dq = createDomainQueryForScopedBizUnit(inScopeBizName, inScopeBizId, inScopeBizCode, inScopeBizCodeAgency, inRole);
		if (LifeCycleStateEnum.ACTIVE.equals(inStateEnum)) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		} else if (LifeCycleStateEnum.OBSOLETE.equals(inStateEnum)) {
			dq.setFilter(ObsoletableFilterFactory.createShowObsoleteableFilter());
		}
		return (ScopedBizUnit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Starts from the role and adds at most one identifying predicate, in this order: BIC code,
	 * SCAC code, id, then name matched against either name or id. For example, code "ABCD" with
	 * agency "SCAC" filters on BZU_SCAC and ignores id and name. When no input applies, the query
	 * matches every unit in the role.
	 */
	private static DomainQuery createDomainQueryForScopedBizUnit(String inScopeBizName, String inScopeBizId, String inScopeBizCode, String inScopeBizCodeAgency, BizRoleEnum inRole) {
		DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
				.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, inRole));
		if ("BIC".equals(inScopeBizCodeAgency)) {
			dq.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_BIC, inScopeBizCode));
		} else if ("SCAC".equals(inScopeBizCodeAgency)) {
			dq.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_SCAC, inScopeBizCode));
		} else if (inScopeBizId != null) {
			dq.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ID, inScopeBizId));
		} else if (inScopeBizName != null) {
			dq.addDqPredicate(PredicateFactoryBase.disjunction()
					.add(PredicateFactory.eq(ArgoRefField.BZU_NAME, inScopeBizName))
					.add(PredicateFactory.eq(ArgoRefField.BZU_ID, inScopeBizName)));//Just in case name is coming in place of code
		}
		return dq;
	}

	/**
	 * Resolves the current equipment operator as a LINEOP unit from code and agency and posts it
	 * to EQS_EQ_OPERATOR. An unknown operator only warns, and a null or blank operator changes
	 * nothing.
	 */
	@Deprecated
	protected void postEqsOperator(EdiPostingContext inEdiPostingContext, EquipmentState inEquipmentState, EdiOperator inEdiOperator) {
		if (inEdiOperator == null) {
			return;
		}
		String operator = inEdiOperator.getOperator();
		if (StringUtils.isEmpty(operator)) {
			return;
		}
		String agency = inEdiOperator.getOperatorCodeAgency();
		ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(operator, agency, BizRoleEnum.LINEOP);
		if (bzu == null) {
			BizViolation warn = BizWarning.create(InventoryPropertyKeys.UNKNOWN_CURRENT_OPERATOR_AGENCY, null, operator, agency);
			inEdiPostingContext.addWarning(warn);
			return;
		}
		inEdiPostingContext.updateField(inEquipmentState, InventoryField.EQS_EQ_OPERATOR, bzu);
	}

	/**
	 * Same as postEqsOperator for the previous operator, with its own warning key and target
	 * field.
	 */
	protected void postEqsPrevOperator(EdiPostingContext inEdiPostingContext, EquipmentState inEquipmentState, EdiOperator inEdiOperator) {
		if (inEdiOperator == null) {
			return;
		}
		String operator = inEdiOperator.getOperator();
		if (StringUtils.isEmpty(operator)) {
			return;
		}

		String agency = inEdiOperator.getOperatorCodeAgency();
		ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(operator, agency, BizRoleEnum.LINEOP);
		if (bzu == null) {
			BizViolation warn = BizWarning.create(InventoryPropertyKeys.UNKNOWN_PREVIOUS_OPERATOR_AGENCY, null, operator, agency);
			inEdiPostingContext.addWarning(warn);
			return;
		}
		inEdiPostingContext.updateField(inEquipmentState, InventoryField.EQS_EQ_PREVIOUS_OPERATOR, bzu);
	}

	/**
	 * Unlike the equipment-state posts, every problem here is a violation: a null operator record,
	 * a null operator id, or an id and agency that resolve to no LINEOP unit. Once resolved, the
	 * same unit is posted as the unit's line operator and, when there is a primary unit equipment,
	 * as its operator too.
	 */
	protected void postLineOperator(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiOperator inEdiOperator) {
		if (inEdiOperator == null) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.CONTAINER_OPERATOR_REQUIRED, null);
			inEdiPostingContext.addViolation(bv);
			return;
		} else {
			String lineOperatorId = inEdiOperator.getOperator();
			String lineOperatorIdAgency = inEdiOperator.getOperatorCodeAgency();
			ScopedBizUnit lineOperator = null;
			if (lineOperatorId != null) {
				lineOperator = ScopedBizUnit.resolveScopedBizUnit(lineOperatorId, lineOperatorIdAgency, BizRoleEnum.LINEOP);
				if (lineOperator == null){
					BizViolation bv = BizViolation.create(InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY, null, lineOperatorId, lineOperatorIdAgency);
					inEdiPostingContext.addViolation(bv);
					return;
				}
				inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_LINE_OPERATOR, lineOperator);
				UnitEquipment ue = inUnit.getUnitPrimaryUe();
				if (ue != null) {
					inEdiPostingContext.updateField(ue, UnitField.UE_EQ_OPERATOR, lineOperator);
				}
			} else {
				BizViolation bv = BizViolation.create(ArgoPropertyKeys.SCOPED_BIZ_ID_REQUIRED, null, BizRoleEnum.LINEOP, inEdiOperator.getOperatorCodeAgency());
				inEdiPostingContext.addViolation(bv);
				return;
			}
		}
	}

	/**
	 * Method to post only line operator but not the UE operator.
	 */
	protected void postOnlyLineOperator(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiOperator inEdiOperator) {
		// Unlike postLineOperator, a null operator id is not reported on its own. It goes to
		// resolveScopedBizUnit like any other id and only adds a violation if nothing resolves.
		// Only the unit's line operator field is posted.
		if (inEdiOperator == null) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.CONTAINER_OPERATOR_REQUIRED, null);
			inEdiPostingContext.addViolation(bv);
			return;
		} else {
			String lineOperatorId = inEdiOperator.getOperator();
			String lineOperatorIdAgency = inEdiOperator.getOperatorCodeAgency();
			ScopedBizUnit lineOperator = ScopedBizUnit.resolveScopedBizUnit(lineOperatorId, lineOperatorIdAgency, BizRoleEnum.LINEOP);
			if (lineOperator == null){
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY, null, lineOperatorId, lineOperatorIdAgency);
				inEdiPostingContext.addViolation(bv);
				return;
			}
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_LINE_OPERATOR, lineOperator);
		}
	}

	/**
	 * Shared log4j logger, used for the special stow, damage, hazard and lookup tracing in this
	 * class.
	 */
	private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);

	/**
	 * Converts a business unit that is already resolved into its line-operator form and posts it,
	 * with no check and no warning on null.
	 */
	protected void postOnlyLineOperator(EdiPostingContext inEdiPostingContext, Unit inUnit, ScopedBizUnit inScopedBizUnit) {
		ScopedBizUnit lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(inScopedBizUnit);
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_LINE_OPERATOR, lineOperator);
	}

	/**
	 * The container status text is what holds the freight kind code.
	 */
	protected void postFreightKind(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		postFreightKind(inEdiPostingContext, inUnit, inEdiContainer.getContainerStatus());
	}


	/**
	 * A blank status leaves inbond untouched. A code that maps to no InbondEnum adds
	 * INVALID_INBOND_STATUS and nothing is posted.
	 */
	protected void postInbond(EdiPostingContext inEdiPostingContext, Unit inUnit, String inInbond) {
		if (this.isNotEmpty(inInbond)) {
			InbondEnum inbondEnum = InbondEnum.getEnum(inInbond);
			if (inbondEnum == null) {
				BizViolation violation = BizViolation.createFieldViolation(ArgoPropertyKeys.INVALID_INBOND_STATUS,
						null, null, inInbond);
				inEdiPostingContext.addViolation(violation);
				return;
			}
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_INBOND, inbondEnum);
		}
	}

	/**
	 * Same pattern as postInbond: a blank exam status is skipped, and an unknown code adds
	 * INVALID_EXAM_STATUS without posting.
	 */
	protected void postExam(EdiPostingContext inEdiPostingContext, Unit inUnit, String inExamStatus) {
		if (this.isNotEmpty(inExamStatus)) {
			ExamEnum examEnum = ExamEnum.getEnum(inExamStatus);
			if (examEnum == null) {
				BizViolation violation = BizViolation.createFieldViolation(ArgoPropertyKeys.INVALID_EXAM_STATUS, null, null, inExamStatus);
				inEdiPostingContext.addViolation(violation);
				return;
			}
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_EXAM, examEnum);
		}
	}

	protected void postInbond(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		String inbondStatus = inEdiContainer.getContainerInbondStatus();
		postInbond(inEdiPostingContext, inUnit, inbondStatus);
	}

	protected void postExam(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		String examStatus = inEdiContainer.getContainerExamStatus();
		postExam(inEdiPostingContext, inUnit, examStatus);
	}

	/**
	 * Unlike inbond and exam, a blank status is itself a violation
	 * (CONTAINER_FREIGHT_KIND_REQUIRED), so freight kind is required whenever this is called. An
	 * unknown code adds INVALID_FREIGHT_KIND.
	 */
	protected void postFreightKind(EdiPostingContext inEdiPostingContext, Unit inUnit, String inStatus) {
		if (isEmpty(inStatus)) {
			BizViolation violation = BizViolation.createFieldViolation(InventoryPropertyKeys.CONTAINER_FREIGHT_KIND_REQUIRED, null, null, inStatus);
			inEdiPostingContext.addViolation(violation);
			return;
		}
		FreightKindEnum freightKindEnum = FreightKindEnum.getEnum(inStatus);
		if (freightKindEnum == null) {
			BizViolation violation = BizViolation.createFieldViolation(ArgoPropertyKeys.INVALID_FREIGHT_KIND, null, null, inStatus);
			inEdiPostingContext.addViolation(violation);
			return;
		}
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_FREIGHT_KIND, freightKindEnum);
	}
	
	/**
	 * Returns the enum without posting it. A blank status returns null with no message. An unknown
	 * code returns null and adds INVALID_FREIGHT_KIND, so callers cannot tell these two nulls
	 * apart from the return value alone.
	 */
	protected FreightKindEnum resolveFreightKind(EdiPostingContext inEdiPostingContext, String inContainerStatus) {
		FreightKindEnum freightKind = null;
		if (isNotEmpty(inContainerStatus)) {
			freightKind = FreightKindEnum.getEnum(inContainerStatus);
			if (freightKind == null) {
				BizViolation violation = BizViolation.createFieldViolation(ArgoPropertyKeys.INVALID_FREIGHT_KIND, null, null, inContainerStatus);
				inEdiPostingContext.addViolation(violation);
			}
		}
		return freightKind;
	}

	/**
	 * Hands the raw gross weight and unit strings, unconverted, to postEdiCtrGrossWeight together
	 * with the EDI flag. The last argument is always false on this path.
	 */
	protected void postGrossWeight(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer, boolean inIsFromEdi) throws BizViolation {
		String grossWtStr = inEdiContainer.getContainerGrossWt();
		String grossWtUnit = inEdiContainer.getContainerGrossWtUnit();
		postEdiCtrGrossWeight(inEdiPostingContext, inUnit, grossWtStr, grossWtUnit, inIsFromEdi, false);
	}

	/**
	 * Does nothing unless the container carries a verified gross mass element.
	 */
	protected void postVerifiedGrossMass(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer, boolean inIsFromEdi) throws BizViolation {
		if (inEdiContainer != null && inEdiContainer.getContainerVerifiedGrossMass() != null) {
			EdiVerifiedGrossMass verifiedGrossMass = inEdiContainer.getContainerVerifiedGrossMass();
			addVgmWeight(inEdiPostingContext, inUnit, inIsFromEdi, verifiedGrossMass);
		}
	}

	/**
	 * Converts the VGM to kilograms. From EDI, the weight goes through the context with a callback
	 * that writes only a changed value and stamps the verified date, and the entity is posted as
	 * its own field. Otherwise the unit's update methods are called directly, and any violation
	 * they throw is recorded rather than propagated.
	 */
	protected void addVgmWeight(final EdiPostingContext inEdiPostingContext, final Unit inUnit, boolean inIsFromEdi, final EdiVerifiedGrossMass inVerifiedGrossMass) {
		final Double vgmWt = ArgoEdiUtils.getEDIVGMWeight(inVerifiedGrossMass);
		final String vgmEntity = inVerifiedGrossMass.getVgmEntity();
		String vgmWtUnit = inVerifiedGrossMass.getVerifiedGrossWtUnit();
		final String vgmVerified = inVerifiedGrossMass.getVgmVerifiedDate();

		// A blank unit is taken as kilograms, so a bare "24000" posts as 24000 kg.
		if (ArgoEdiUtils.isEmpty(vgmWtUnit)) {
			vgmWtUnit = "kg";
		}

		Double vgmGrossWt = null;
		if (vgmWt != null) {
			try {
				vgmGrossWt = this.convertWtToKg(String.valueOf(vgmWt), vgmWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
			} catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				BizViolation violation = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, vgmWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, uue);
				inEdiPostingContext.addViolation(violation);
				return;
			}

		}
		final Double vgmGrossWeight = vgmGrossWt;
		if (inIsFromEdi) {
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, vgmGrossWeight, true, new ICallBack() {
				@Override
				public void execute() {
					Double existingVgmWeight = inUnit.getUnitGoodsAndCtrWtKgVerfiedGross();
					// The weight and date are written only when the converted weight is non-null
					// and differs from the stored VGM, so repeating the same weight keeps the
					// earlier verified date.
					if (vgmGrossWeight != null && !vgmGrossWeight.equals(existingVgmWeight)) {
						inUnit.setUnitGoodsAndCtrWtKgVerfiedGross(vgmGrossWeight);

						// The message's verified date is used when present, otherwise the current
						// time from ArgoUtils.timeNow.
						if (vgmVerified != null) {
							Date vgmVerifiedDate = ArgoEdiUtils.convertStringToDate(vgmVerified);
							inUnit.setUnitVgmVerifiedDate(vgmVerifiedDate);
						} else {
							inUnit.setUnitVgmVerifiedDate(ArgoUtils.timeNow());
						}
					}
				}
			});
			if (ArgoUtils.isNotEmpty(vgmEntity)) {
				inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_VGM_ENTITY, vgmEntity);
			}
		} else {
			try {
				// Only positive weights reach updateVerifiedGrossMassWtKg on this path, so zero or
				// a null conversion leaves the VGM as it is.
				if (vgmGrossWeight != null && vgmGrossWeight > 0) {

					inUnit.updateVerifiedGrossMassWtKg(vgmGrossWeight);
				}

				if (ArgoUtils.isNotEmpty(vgmEntity)) {
					inUnit.updateVerifiedEntity(vgmEntity);
				}
			} catch (BizViolation bv) {
				inEdiPostingContext.addViolation(bv);
			}
		}
	}

	/**
	 * The container's handling instructions are taken as one special stow id. Blank text posts
	 * nothing.
	 */
	protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		String stwId = inEdiContainer.getContainerHandlingInstructions();
		if (this.isNotEmpty(stwId)) {
			postSpecialStow(inEdiPostingContext, inUnit, stwId);
		}
	}

	/**
	 * For stowplans where EDI_ALLOW_CREATING_SPECIAL_STOW is exactly "DO_NOT_ALLOW", only an
	 * existing special stow is posted, and an unknown id adds SPECIAL_STOW_NOT_EXISTS as a
	 * warning. Every other message class or setting finds or creates the stow from the id.
	 */
	protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit,  String inStwId) {
		EdiMessageClassEnum msgClassEnum = inEdiPostingContext.getEdiMessageClass();
		String specialStowConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_ALLOW_CREATING_SPECIAL_STOW);

		if(isEmpty(inStwId)) {
			return;
		}
		else if 	 (EdiMessageClassEnum.STOWPLAN.equals(msgClassEnum) && "DO_NOT_ALLOW".equals(specialStowConfig)){
			SpecialStow stow = SpecialStow.findSpecialStow(inStwId);
			if (stow != null) {
				inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SPECIAL_STOW, stow);
			} else {
				BizViolation warning = BizWarning.create(ArgoPropertyKeys.SPECIAL_STOW_NOT_EXISTS, null, inStwId);
				inEdiPostingContext.addWarning(warning);
			}
		} else {
			SpecialStow stow = SpecialStow.findOrCreateSpecialStow(inStwId);
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SPECIAL_STOW, stow);
		}
	}

	/**
	 * Maps a list of stow instructions onto the unit's three special stow slots. More than six
	 * instructions adds a warning. With more than three, instruction i and i-3 are joined into one
	 * combined stow. Example: ids A, B, C, D, E post "A,D", "B,E" and "C". Instruction
	 * descriptions are written onto the SpecialStow reference records themselves.
	 */
	protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit, List<SpecialStowInstruction> inSpecialStowInstructionsList) {
		if (inSpecialStowInstructionsList != null && !inSpecialStowInstructionsList.isEmpty()) {

			if(inSpecialStowInstructionsList.size() > 6){
				BizViolation warning = BizWarning.create(ArgoPropertyKeys.ONLY_SIX_STOW_INSTRUCTIONS_ARE_SUPPORTED, null);
				inEdiPostingContext.addWarning(warning);
			}

			SpecialStow[] stows = new SpecialStow[inSpecialStowInstructionsList.size()];
			int stowsSize = 0;
			// Each pair goes into the slot of its earlier member, and both ids must be non-empty.
			// The descriptions are joined with a comma in the same order as the ids.
			if(inSpecialStowInstructionsList.size() > 3){
				LOGGER.info("There are " + inSpecialStowInstructionsList.size() + " special stow elements in the transaction. " +
						"So concatinating elements as comma separated pairs as only 3 elements can be formed");

				List<SpecialStowInstruction> stowElementListToRemove = new ArrayList<>(3);

				for(int i = 3; i < inSpecialStowInstructionsList.size(); i++){
					SpecialStowInstruction stowElement4to6 = inSpecialStowInstructionsList.get(i);
					SpecialStowInstruction stowElement1to3 = inSpecialStowInstructionsList.get(i-3);

					String stowIdExisting = stowElement1to3.getId();
					String stowIdNew = stowElement4to6.getId();

					String stowDescToConcat = stowElement1to3.getDescription();

					String stowDesc =  stowElement4to6.getDescription();

					if(StringUtils.isNotEmpty(stowIdExisting) && StringUtils.isNotEmpty(stowIdNew)) {
						String id = stowIdExisting +"," + stowIdNew;

						String description = stowDescToConcat +','+ stowDesc;

						stowElementListToRemove.add(stowElement4to6);
						stowElementListToRemove.add(stowElement1to3);

						stows[i - 3] = getSpecialStow(id);
						if (stows[i - 3] != null && isNotEmpty(description)) {
							stows[i - 3].setFieldValue(ArgoRefField.STW_DESCRIPTION, description);
						}
						stowsSize++;
					}
				}

				// Paired instructions are removed from the caller's list itself, so the list is
				// shorter when this method returns.
				if(!stowElementListToRemove.isEmpty()){
					inSpecialStowInstructionsList.removeAll(stowElementListToRemove);
				}
			}

			// The instructions left over fill the next free slots. For example, after two pairs, a
			// single remaining C lands in slot 2.
			if(!inSpecialStowInstructionsList.isEmpty() && inSpecialStowInstructionsList.size() < 4){
				for(int i = 0; i < inSpecialStowInstructionsList.size(); i++){
					SpecialStowInstruction specialStowInstruction = inSpecialStowInstructionsList.get(i);
					stows[stowsSize] = getSpecialStow(specialStowInstruction.getId());
					if (stows[stowsSize] != null && isNotEmpty(specialStowInstruction.getDescription())) {
						stows[stowsSize].setFieldValue(ArgoRefField.STW_DESCRIPTION, specialStowInstruction.getDescription());
					}
					stowsSize++;
				}
			}


			// Only the first three slots are posted, to UNIT_SPECIAL_STOW, UNIT_SPECIAL_STOW2 and
			// UNIT_SPECIAL_STOW3. A null stow in a slot is posted as null.
			if(stowsSize != 0){
				for(int k =0; k < stowsSize; k++){
					if(k == 0){
						LOGGER.info("Updated 1st Special Stow Instruction");
						inEdiPostingContext.updateField(inUnit, UnitField.UNIT_SPECIAL_STOW, stows[k]);
					}
					else if(k == 1){
						LOGGER.info("Updated 2nd Special Stow Instruction");
						inEdiPostingContext.updateField(inUnit, UnitField.UNIT_SPECIAL_STOW2, stows[k]);
					}
					else if(k == 2){
						LOGGER.info("Updated 3rd Special Stow Instruction");
						inEdiPostingContext.updateField(inUnit, UnitField.UNIT_SPECIAL_STOW3, stows[k]);
					}
				}

			}
		}
	}

	/**
	 * A blank id gives null. Any other id finds or creates the stow, without the creation setting
	 * that the single-id overload reads.
	 */
	protected SpecialStow getSpecialStow(String inStowId) {
		SpecialStow specialStow = null;
		if (isNotEmpty(inStowId)) {
			specialStow = SpecialStow.findOrCreateSpecialStow(inStowId);
		}
		return specialStow;
	}

	/**
	 * Blank remarks are skipped, so this post never clears an existing remark.
	 */
	protected void postRemark(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		String remark = inEdiContainer.getContainerRemark();
		if (StringUtils.isEmpty(remark)) return;
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_REMARK, remark);
	}

	/**
	 * Acts only when the flag is a Boolean. The value is set on the visit directly and then also
	 * posted through the context.
	 */
	protected void postIsUnitDirectIbToObMove(EdiPostingContext inEdiPostingContext, Object inIsUnitDirectIbToObMove, UnitFacilityVisit inUfv) {
		if (inUfv != null && null != inIsUnitDirectIbToObMove && inIsUnitDirectIbToObMove instanceof Boolean) {
			inUfv.setUfvIsDirectIbToObMove((Boolean) inIsUnitDirectIbToObMove);
			inEdiPostingContext.updateField(inUfv, InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE,  inIsUnitDirectIbToObMove);
	  }
	}


	/**
	 * Starts at the first non-null seal number and writes that slot and every later one in one
	 * SEALS property update. Earlier slots are left alone, and later null slots are skipped by
	 * updateUnitSealNbr. Example: seal1 null, seal2 "X1", seal3 null and seal4 "Z9" set only seal2
	 * and seal4. When only seal4 is present, it is posted as a plain field.
	 */
	protected void postUnitSeals(EdiPostingContext inEdiPostingContext, final Unit inUnit, EdiContainer inEdiContainer) {
		String sealNbr1 = inEdiContainer.getContainerSealNumber1();
		String sealNbr2 = inEdiContainer.getContainerSealNumber2();
		String sealNbr3 = inEdiContainer.getContainerSealNumber3();
		String sealNbr4 = inEdiContainer.getContainerSealNumber4();
		// Seals are updated from the first non-null seal number onwards
		if (sealNbr1 != null) {
			inEdiPostingContext.updateProperty(inUnit, PropertyGroupEnum.SEALS, new ICallBack() {
				@Override
				public void execute() {
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR1, sealNbr1, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR2, sealNbr2, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR3, sealNbr3, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR4, sealNbr4, inUnit);
				}
			});
		} else if (sealNbr2 != null) {
			inEdiPostingContext.updateProperty(inUnit, PropertyGroupEnum.SEALS, new ICallBack() {
				@Override
				public void execute() {
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR2, sealNbr2, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR3, sealNbr3, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR4, sealNbr4, inUnit);
				}
			});
		} else if (sealNbr3 != null) {
			inEdiPostingContext.updateProperty(inUnit, PropertyGroupEnum.SEALS, new ICallBack() {
				@Override
				public void execute() {
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR3, sealNbr3, inUnit);
					updateUnitSealNbr(InventoryField.UNIT_SEAL_NBR4, sealNbr4, inUnit);
				}
			});
		} else if (sealNbr4 != null) {
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR4, sealNbr4.trim());
		}
	}

	/**
	 * Null values are skipped rather than clearing the slot. Others are trimmed, so " AB12 " is
	 * stored as "AB12".
	 */
	private void updateUnitSealNbr(MetafieldId inMetafieldId, String inSealValue, Unit inUnit) {
		if (inSealValue != null) {
			inUnit.setFieldValue(inMetafieldId, inSealValue.trim());
		}
	}

	/**
	 * Unlike postStowplanRouting, builds a brand new routing, so ports missing from the message
	 * become null. The declared visit is the inbound visit passed in. The callback installs the
	 * routing, posts the category without a callback, and posts the outbound visit with a nested
	 * callback that updates the visit. Unresolved ports, including the OPL point, all add
	 * violations.
	 */
	protected void postPreadvisedRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiRouting inEdiRouting
			, CarrierVisit inInboundCv, CarrierVisit inOutboundCv, UnitCategoryEnum inCategory) {
		// A missing routing element means no routing, category or outbound visit change at all.
		if (inEdiRouting == null) return;

		Unit unit = inUfv.getUfvUnit();
		final RoutingPoint pod = this.extractRoutingPoint(inEdiPostingContext, inEdiRouting.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		final RoutingPoint opl = this.extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
		final RoutingPoint pol = this.extractRoutingPoint(inEdiPostingContext, inEdiRouting.getLoadPort(), UnitField.UNIT_RTG_POL);
		final RoutingPoint pod2 = this.extractRoutingPoint(inEdiPostingContext, inEdiRouting.getDischargePort2(), UnitField.UNIT_RTG_POD2);
		final RoutingPoint opt1 = this.extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
		final RoutingPoint opt2 = this.extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
		final RoutingPoint opt3 =  this.extractRoutingPoint(inEdiPostingContext, inEdiRouting.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);
		final Routing routing = new Routing();
		routing.setRtgOPL(opl);
		routing.setRtgPOL(pol);
		routing.setRtgPOD1(pod);
		routing.setRtgPOD2(pod2);
		routing.setRtgOPT1(opt1);
		routing.setRtgOPT2(opt2);
		routing.setRtgOPT3(opt3);
		routing.setRtgDeclaredCv(inInboundCv);

		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, routing, true, new ICallBack() {
			@Override
			public void execute() {
				unit.setUnitRouting(routing);
				inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, inCategory, false, null);
				inEdiPostingContext.updateField(inUfv, unit, InventoryField.UFV_INTENDED_OB_CV, inOutboundCv, true, new ICallBack() {
					@Override
					public void execute() {
						inUfv.updateObCv(inOutboundCv);                    }
				});
			}
		});
	}

	/**
	 * Posts out-of-gauges from the specified Dimensions to the unit
	 */
	protected void postOog(EdiPostingContext inEdiPostingContext, Unit inUnit, Dimension inOog) {
		postOog(inEdiPostingContext, inUnit, inOog, null);
	}

	/**
	 * Posts all five sides through postOneOog. When the whole dimension is null, each side gets a
	 * null value and unit, and whether that clears the side depends on the attribute list. The
	 * out-of-gauge flag is posted after the sides, from the unit's current state.
	 */
	protected void postOog(EdiPostingContext inEdiPostingContext, Unit inUnit, Dimension inOog, List inEdiEntityAttributes) {

				postOneOog(
						inEdiPostingContext, inUnit,  inOog == null? null:inOog.getBack(), inOog == null ? null : inOog.getBackUnit(),
						InventoryField.UNIT_OOG_BACK_CM, inEdiEntityAttributes);

				postOneOog(
						inEdiPostingContext, inUnit,  inOog == null? null:inOog.getFront(), inOog == null ? null : inOog.getFrontUnit(),
						InventoryField.UNIT_OOG_FRONT_CM, inEdiEntityAttributes);

				postOneOog(
						inEdiPostingContext, inUnit,  inOog == null? null:inOog.getLeft(), inOog == null ? null : inOog.getLeftUnit(),
						InventoryField.UNIT_OOG_LEFT_CM, inEdiEntityAttributes);

				postOneOog(
						inEdiPostingContext, inUnit,  inOog == null? null:inOog.getRight(), inOog == null ? null : inOog.getRightUnit(),
						InventoryField.UNIT_OOG_RIGHT_CM, inEdiEntityAttributes);

				postOneOog(
						inEdiPostingContext, inUnit,  inOog == null? null:inOog.getTop(), inOog == null ? null : inOog.getTopUnit(),
						InventoryField.UNIT_OOG_TOP_CM, inEdiEntityAttributes);

				// As in Unit.updateOog, the unit is out of gauge while any dimension is set; the flag
				// is posted with the dimensions.
				inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_IS_OOG, Boolean.valueOf(inUnit.hasOogDimension()));
	}

	/**
	 * A blank value clears the field only when the attribute list contains the UNIT_OOG key;
	 * otherwise the field is untouched. A value is converted to centimetres and rounded by
	 * doubletoLong, so 12.6 cm posts 13. An unknown unit adds a violation and still posts null for
	 * that side, and so does unparseable text.
	 */
	private void postOneOog(EdiPostingContext inEdiPostingContext, Unit inUnit, String inOogValue, String inOogUnit, MetafieldId inField, List inEdiEntityAttributes) {
		Long oog = null;
		if (isEmpty(inOogValue)) {
			if (inEdiEntityAttributes != null && inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_OOG.getKey())) {
				inEdiPostingContext.updateNullField(inUnit, inField, oog);
			}
		} else {
			try {
				oog = doubletoLong(convertTo(inOogValue, inOogUnit, LengthUnitEnum.getEnumList(), LengthUnitEnum.CENTIMETERS, inField));
			}
			catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, inOogUnit, inField, uue);
				inEdiPostingContext.addViolation(bv);
			}
			inEdiPostingContext.updateField(inUnit, inField, oog);
		}
	}

	/**
	 * Adds one damage item per record inside a single DAMAGE property-group update. The damage
	 * type is found or created from type, area and the equipment class, while the component must
	 * already exist and the severity must be a known code. If any of the three is missing, a
	 * DAMAGE_ITEM_DETAILS_NOT_FOUND warning is recorded through addViolation. A null or empty
	 * array does nothing.
	 */
	protected void postDamage(EdiPostingContext inEdiPostingContext, final UnitEquipment inUnitEquipment, final Damage[] inDamage) {
		if (inDamage == null || inDamage.length == 0) {
			return;
		}
		inEdiPostingContext.updatePropertyGroup(inUnitEquipment, PropertyGroupEnum.DAMAGE, new ICallBack() {
			public void execute() {
				for (int i = 0; i < inDamage.length; i++) {
					Damage damage = inDamage[i];
		
					String dmgArea = damage.getDamageArea();
										
					Calendar dmgRepairDt = null;
					// The dates arrive as untyped objects. Anything that is not a Calendar is
					// treated as absent, and the item gets a null date.
					if (damage.getDamageRepairedDate() instanceof Calendar) {
						dmgRepairDt = (Calendar) damage.getDamageRepairedDate();
					} 
					Calendar dmgReportDt = null;
					if (damage.getDamageReportedDate() instanceof Calendar) {
						dmgReportDt = (Calendar) damage.getDamageReportedDate();
					}
			
					String dmgSeverity = damage.getDamageSeverity();
					String dmgType = damage.getDamageType();
					Equipment equipment = inUnitEquipment.getUeEquipment();
		
					EquipDamageType equipDamageType = null;
					if (!isEmpty(dmgType)) {
						equipDamageType = EquipDamageType.findOrCreateEquipDamageType(dmgType, dmgArea, equipment.getEqClass());
					}
		
					EqDamageSeverityEnum dmgSeverityEnum = EqDamageSeverityEnum.getEnum(dmgSeverity);
		
					EqComponent eqComponent = EqComponent.findEqComponent(dmgArea, equipment.getEqClass());
					// add damage

					LOGGER.debug("attachDamage: attach damage to the unit");
					if (equipDamageType != null && eqComponent != null && dmgSeverityEnum != null) {
						try {
							inUnitEquipment.addDamageItem(
									equipDamageType,
									eqComponent,
									dmgSeverityEnum,

									dmgReportDt == null ? null : dmgReportDt.getTime(),
									dmgRepairDt == null ? null : dmgRepairDt.getTime());

						} catch (BizViolation bv) {
							inEdiPostingContext.addViolation(bv);
						}
					} else {
						BizViolation bv = BizWarning.create(InventoryPropertyKeys.DAMAGE_ITEM_DETAILS_NOT_FOUND, null,
								dmgType, dmgArea, dmgSeverity);
						inEdiPostingContext.addViolation(bv);
					}

				}
			}
		});
	}

	/**
	 * Ensures the unit has goods. It then posts the commodity unless
	 * stopBookingCommodityDetailsUpdate blocks it for this unit, in which case it only logs. After
	 * that it posts consignee, shipper, origin and destination. Blank strings never overwrite
	 * stored values, and a null commodity does nothing.
	 */
	protected void postGoodsBase(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiCommodity inEdiCommodity) {

		if (inEdiCommodity == null) {
			return;
		}

		GoodsBase goods = inUnit.ensureGoods();
		if(!inUnit.stopBookingCommodityDetailsUpdate(inUnit.getUnitGkey())) {
			postCommodity(inEdiPostingContext, goods, inEdiCommodity);
		} else {
			LOGGER.warn("Loadlist had been received for unit "+ inUnit.getUnitId()+". Cannot update COMMODITY information.");
		}
		
		String consignee = inEdiCommodity.getConsignee();
		String shipper = inEdiCommodity.getShipper();

		String origin = inEdiCommodity.getOrigin();
		String destination = inEdiCommodity.getDestination();
		// origin and destination ports
		RoutingPoint originRtgPt = extractRoutingPoint(inEdiPostingContext, inEdiCommodity.getOriginPort(), UnitField.UNIT_GDS_ORIGIN);
		// An unresolved origin or destination port adds a violation, but the free-text origin or
		// destination below is still posted in its place.
		RoutingPoint destRtgPt = extractRoutingPoint(inEdiPostingContext, inEdiCommodity.getDestinationPort(), UnitField.UNIT_GDS_DESTINATION);

		// If the string for consignee is non-empty update the overridden
		// consignee as string field
		if (isNotEmpty(consignee)) {
			inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_CONSIGNEE_AS_STRING, consignee);
		}
		// If the string for shipper is non-empty, update the overridden shipper
		// as string field.
		if (isNotEmpty(shipper)) {
			inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_SHIPPER_AS_STRING, shipper);
		}

		// Post origin. If resolved origin port is not null, update it as the new origin. Else
		// if the origin string is non-empty, update it as the new origin.
		if (originRtgPt != null) {
			inEdiPostingContext.updateField(goods, InventoryField.GDS_ORIGIN, originRtgPt.getPointId());
		} else if (isNotEmpty(origin)) {
			inEdiPostingContext.updateField(goods, InventoryField.GDS_ORIGIN, origin);
		}
		// Post destination. If the destination port is not null, update it as the
		// new destination. Else, if the resolved destination string is
		// non-empty, update it as the new destination.
		if (destRtgPt != null) {
			inEdiPostingContext.updateField(goods, InventoryField.GDS_DESTINATION, destRtgPt.getPointId());
		} else if (isNotEmpty(destination)) {
			inEdiPostingContext.updateField(goods, InventoryField.GDS_DESTINATION, destination);
		}
	}

	/**
	 * The commodity is validated and looked up outside the callback, so the lookup runs whether or
	 * not the context runs the callback. Inside it, a non-blank description and short name are
	 * trimmed onto the Commodity reference record before it is set on the goods. When the context
	 * ignores property-group changes, the skipped change (current id against incoming code) is
	 * registered as ignored.
	 */
	protected void postCommodity(EdiPostingContext inEdiPostingContext, final GoodsBase inGoods, final EdiCommodity inEdiCommodity) {
		final Commodity commodity = ArgoEdiUtils.validateCommodity(inEdiPostingContext, inEdiCommodity);

		inEdiPostingContext.updatePropertyGroup(inGoods, PropertyGroupEnum.COMMODITY, new ICallBack() {

			public void execute() {
				if (commodity != null) {
					if (StringUtils.isNotEmpty(inEdiCommodity.getCommodityDescription())) {
						commodity.setFieldValue(ArgoRefField.CMDY_DESCRIPTION, StringUtils.trimToNull(inEdiCommodity.getCommodityDescription()));
					}
					if (StringUtils.isNotEmpty(inEdiCommodity.getCommodityShortName())) {
						commodity.setFieldValue(ArgoRefField.CMDY_SHORT_NAME, StringUtils.trimToNull(inEdiCommodity.getCommodityShortName()));
					}
					inGoods.updateCommodity(commodity);
				}
			}
		});

		// The prior value is the goods' current commodity id, or null when there is none.
		if (inEdiPostingContext.isIgnorePropertyGroupChanges()) {
			inEdiPostingContext.registerIgnoredFieldChange(InventoryField.GDS_COMMODITY,
					inGoods.getGdsCommodity() != null ? inGoods.getGdsCommodity().getCmdyId() : null, inEdiCommodity.getCommodityCode());
		}
	}

	/**
	 * Posts reefer requirements from the given inTemperature and inEdiCommodity to the unit.
	 */
	protected void postReeferRequirements(EdiPostingContext inEdiPostingContext, Unit inUnit, Temperature inTemperature,
			EdiCommodity inEdiCommodity) {
		postReeferRequirements(inEdiPostingContext, inUnit, inTemperature, inEdiCommodity, null);
	}

	/**
	 * Posts reefer requirements from the given inTemperature and inEdiCommodity to the unit.
	 * Values missing from the message are cleared when ediEntityAttributes contains the unit reefer attribute.
	 */
	protected void postReeferRequirements(EdiPostingContext inEdiPostingContext, Unit inUnit, Temperature inTemperature,
										  EdiCommodity inEdiCommodity, List ediEntityAttributes) {
		// Only process if this is an existing unit or there exists reefer
		// requirements somewhere in the message or on the goods

		GoodsBase goods = inUnit.ensureGoods();
		ReeferRqmnts oldReeferRqmnts = goods.getGdsReeferRqmnts();

		// A new unit with no temperature, no reefer details on the commodity and no stored
		// requirements gets no requirements. ensureGoods has already run by this point, so the
		// goods exist either way.
		if (inUnit.isNewlyCreatedUnit() && inTemperature == null && !isCommodityhasReeferDetails(inEdiCommodity) &&
				oldReeferRqmnts == null) {
			return;
		}

		// When the attribute list contains the UNIT_REEFER key, values missing from the message
		// clear the stored ones. Otherwise missing values keep the copy's current values. Example:
		// stored CO2 5.0 and a commodity with empty CO2 keep 5.0 without the flag and become null
		// with it.
		boolean isToNullifyUnitReefer = (ediEntityAttributes != null && ediEntityAttributes.contains(
				EdiMessageAttributeEnum.UNIT_REEFER.getKey()));

		// All edits go to a copy, or a fresh object, so the goods keep their requirements until
		// the callback runs. oldReeferRqmnts stays available for the live-reefer check and the
		// traced change below.
		ReeferRqmnts reeferRqmnts;
		if (oldReeferRqmnts == null) {
			reeferRqmnts = new ReeferRqmnts();
		} else {
			reeferRqmnts = oldReeferRqmnts.makeCopy();
		}

		// In this overload, vent, gas, humidity and power-on settings come only from the
		// commodity.
		if (inEdiCommodity != null) {
			VentSettings ventSettings = inEdiCommodity.getCommodityVentSettings();
			String ventValueString = (ventSettings == null) ? null : ventSettings.getValue();
			if (StringUtils.isEmpty(ventValueString)) {
				if (isToNullifyUnitReefer){
					reeferRqmnts.setRfreqVentUnit(null);
					reeferRqmnts.setRfreqVentRequired(null);
				}
			} else {

				// Get the vent unit - default is "%" if none given
				String ventUnitString = null;
				if (ventSettings != null) {
					ventUnitString = ventSettings.getUnit();
				}
				// An unknown or missing vent unit defaults to percent.
				VentUnitEnum ventSettingEnum = VentUnitEnum.getEnum(ventUnitString);
				if (ventSettingEnum == null) {
					ventSettingEnum = VentUnitEnum.PERCENTAGE;
				}

				// Convert the EDI value to the bizunit value.
				String ventRequired = ArgoEdiUtils.ediRfrVentSettingCode2Value(ventValueString);

				// The EDI vent code is first translated by ediRfrVentSettingCode2Value. A blank
				// translation leaves both vent unit and vent value as they are.
				Double ventPct = isEmpty(ventRequired) ? null : new Double(ventRequired);
				if (ventPct != null) {
					reeferRqmnts.setRfreqVentUnit(ventSettingEnum);
					reeferRqmnts.setRfreqVentRequired(ventPct);
				}
			}

		}else {
			// Without a commodity, the nullify flag clears every commodity-sourced setting.
			// Temperatures are handled separately below from inTemperature.
			if (isToNullifyUnitReefer) { //in case of no commodity
				reeferRqmnts.setRfreqVentUnit(null);
				reeferRqmnts.setRfreqVentRequired(null);
				reeferRqmnts.setRfreqCO2Pct(null);
				reeferRqmnts.setRfreqO2Pct(null);
				reeferRqmnts.setRfreqHumidityPct(null);
				reeferRqmnts.setRfreqLatestOnPowerTime(null);
			}
		}

		Double minTemp = null;
		Double maxTemp = null;
		Double rqdTemp = null;
		boolean isUpdateAllowed = true;
		FreightKindEnum ctrStatus = inUnit.getUnitFreightKind();
		// An empty container that carries temperatures gets a warning. Its temperatures are
		// applied only if the per-message-class setting read by isTemperatureAllowedForEmpty
		// allows temperatures on empties.
		if (FreightKindEnum.MTY.equals(ctrStatus) && inTemperature != null) {
			if (isTemperatureExist(inTemperature)) {
				BizViolation bv = BizWarning.create(InventoryPropertyKeys.TEMPERATURE_FOR_EMPTY_CONTAINER, null, inUnit.getUnitId());
				inEdiPostingContext.addWarning(bv);
			}
			isUpdateAllowed = isTemperatureAllowedForEmpty(inEdiPostingContext);
		}
		if (inTemperature != null && isUpdateAllowed) {
			// Convert min and max as well as required temperatures to
			// degrees Celsius and add to the new reefer requirements.
			if(inTemperature.getPreferredTemperature()!=null && !inTemperature.getPreferredTemperature().trim().isEmpty()){
				// The untouched text is kept for the message. The preferred temperature is
				// rewritten on the Temperature object itself, so "-18,5" becomes "-18.5" and
				// converts below. Text that still fails to parse adds a format violation and later
				// converts to null.
				String tempValue = inTemperature.getPreferredTemperature();
				try {
					inTemperature.setPreferredTemperature(inTemperature.getPreferredTemperature().replaceAll(",", "."));
					Double.parseDouble(inTemperature.getPreferredTemperature());
				}
				catch (NumberFormatException e) {
					BizViolation bv =
							BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNIT_TEMPERATURE_FORMAT_IS_WRONG, null, tempValue, inUnit.getUnitId());
					inEdiPostingContext.addViolation(bv);
				}
			}

			// Each limit converts on its own, so an unknown unit on one of them only loses that
			// value and adds its own violation.
			try {
				minTemp = convertTempToCel(inTemperature.getMinTemperature(), inTemperature.getMinTemperatureUnit(), InventoryField.RFREQ_TEMP_LIMIT_MIN_C);
			}
			catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				BizViolation bv =
						BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, inTemperature.getMinTemperatureUnit(),
								InventoryField.RFREQ_TEMP_LIMIT_MIN_C, uue);
				inEdiPostingContext.addViolation(bv);
			}
			try {
				maxTemp = convertTempToCel(inTemperature.getMaxTemperature(), inTemperature.getMaxTemperatureUnit(), InventoryField.RFREQ_TEMP_LIMIT_MAX_C);
			}
			catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				BizViolation bv =
						BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, inTemperature.getMaxTemperatureUnit(),
								InventoryField.RFREQ_TEMP_LIMIT_MAX_C, uue);
				inEdiPostingContext.addViolation(bv);
			}
			try {
				rqdTemp = convertTempToCel(inTemperature.getPreferredTemperature(), inTemperature.getPreferredTemperatureUnit(), InventoryField.RFREQ_TEMP_REQUIRED_C);
			}
			catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				BizViolation bv =
						BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, inTemperature.getPreferredTemperatureUnit(),
								InventoryField.RFREQ_TEMP_REQUIRED_C, uue);
				inEdiPostingContext.addViolation(bv);
			}
		}
		// A temperature that is missing or failed to convert is cleared only under the nullify
		// flag. Otherwise the copy keeps the stored one.
		if (minTemp != null) {
			reeferRqmnts.setRfreqTempLimitMinC(minTemp);
		}else{
			if (isToNullifyUnitReefer){
				reeferRqmnts.setRfreqTempLimitMinC(null);
			}
		}

		if (maxTemp != null) {
			reeferRqmnts.setRfreqTempLimitMaxC(maxTemp);
		}else{
			if (isToNullifyUnitReefer){
				reeferRqmnts.setRfreqTempLimitMaxC(null);
			}
		}
		if (rqdTemp != null) {
			reeferRqmnts.setRfreqTempRequiredC(rqdTemp);
		}else{
			if (isToNullifyUnitReefer){
				reeferRqmnts.setRfreqTempRequiredC(rqdTemp);
			}
		}

		// Each gas, humidity and power-on value is cleared when it is blank and the flag is set.
		// Otherwise it is parsed, and a failed parse leaves the stored value (or, for power-on
		// time, adds a bad-field violation).
		if (inEdiCommodity != null) {

			if (StringUtils.isEmpty(inEdiCommodity.getCo2Required()) && isToNullifyUnitReefer) {
				reeferRqmnts.setRfreqCO2Pct(null);
			} else {
				setReeferCo2(reeferRqmnts, inEdiCommodity.getCo2Required());
			}

			if (StringUtils.isEmpty(inEdiCommodity.getO2Required()) && isToNullifyUnitReefer) {
				reeferRqmnts.setRfreqO2Pct(null);
			} else {
				setReeferO2(reeferRqmnts, inEdiCommodity.getO2Required());
			}

			if (StringUtils.isEmpty(inEdiCommodity.getHumidityRequired()) && isToNullifyUnitReefer) {
				reeferRqmnts.setRfreqHumidityPct(null);
			} else {
				setReeferHumidity(reeferRqmnts, inEdiCommodity.getHumidityRequired());
			}

			if (StringUtils.isEmpty(inEdiCommodity.getLatestOnPowerTime()) && isToNullifyUnitReefer) {
				reeferRqmnts.setRfreqLatestOnPowerTime(null);
			}else{
				setReeferLatestPowerOnTime(inEdiPostingContext, reeferRqmnts, inEdiCommodity.getLatestOnPowerTime());
			}
		}

		// When the per-class reject setting is on, a message that drops a required temperature the
		// unit already had is rejected with a violation and nothing is posted. Example: stored -18
		// C and no preferred temperature in the message.
		final boolean rejectNoTempForLiveReefer = rejectNoTempForLiveReefer(inEdiPostingContext);
		Double oldTemp=oldReeferRqmnts==null?null:oldReeferRqmnts.getRfreqTempRequiredC();
		if(rejectNoTempForLiveReefer && rqdTemp==null && oldTemp!=null){
			BizViolation bv=BizViolation.create(InventoryPropertyKeys.EDI__NO_TEMP_FOR_LIVE_REEFER,null,inUnit.getUnitId(),oldTemp);
			inEdiPostingContext.addViolation(bv);
			return;
		}

		// The callback installs the new requirements and sets requires-power from whether a
		// required temperature remains. A reefer whose required temperature is cleared therefore
		// stops requiring power.
		inEdiPostingContext.updateField(goods, InventoryField.GDS_REEFER_RQMNTS, reeferRqmnts, true, new ICallBack() {
			public void execute() {
				goods.setGdsReeferRqmnts(reeferRqmnts);

				inUnit.setUnitRequiresPower(reeferRqmnts.getRfreqTempRequiredC() != null);
			}
		});

		// The traced change compares the old required temperature with what the goods hold after
		// the update call, so it records the result of the update, not just the message value.
		// Nothing is traced when there were no stored requirements.
		if (inUnit.getUnitGoods() != null) {
			ReeferRqmnts newReeferRqmnts = inUnit.getUnitGoods().getGdsReeferRqmnts();
			if (oldReeferRqmnts != null) {
				if (newReeferRqmnts == null) {

					inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_TEMP_REQUIRED_C, oldReeferRqmnts.getRfreqTempRequiredC(), null);

				} else {
					inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_TEMP_REQUIRED_C, oldReeferRqmnts.getRfreqTempRequiredC(), newReeferRqmnts.getRfreqTempRequiredC());
				}
			}
		}
	}

	protected void postReeferRequirementDetails(EdiPostingContext inEdiPostingContext, Unit inUnit, Temperature inTemperature, com.talbero.argo.ReeferRqmnts inEdiReeferRqmnts) {
		postReeferRequirementDetails(inEdiPostingContext, inUnit, inTemperature, inEdiReeferRqmnts, null);
	}

  /**
   * Same steps and rules as the commodity-based postReeferRequirements. Here vent, gases, humidity
   * and power-on time come from an EDI reefer requirements element through resolveReeferRqmnts,
   * and the early return checks that element instead of the commodity.
   */
  protected void postReeferRequirementDetails(final EdiPostingContext inEdiPostingContext,
                                              final Unit inUnit,
                                              Temperature inTemperature,
                                              final com.talbero.argo.ReeferRqmnts inEdiReeferRqmnts, List inEdiEntityAttributes) {
    final GoodsBase goods = inUnit.ensureGoods();
    final ReeferRqmnts oldReeferRqmnts = goods.getGdsReeferRqmnts();

    if (inUnit.isNewlyCreatedUnit() &&
        inEdiReeferRqmnts == null &&
        inTemperature == null && oldReeferRqmnts == null) {
      return;
    }

    boolean isToNullifyUnitReefer = inEdiEntityAttributes != null && inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_REEFER.getKey());
    final ReeferRqmnts reeferRqmnts;
    if (oldReeferRqmnts == null) {
      reeferRqmnts = new ReeferRqmnts();
    } else {
      reeferRqmnts = oldReeferRqmnts.makeCopy();
    }

    // Fills the copy in place before the temperatures, so the nullify rules for non-temperature
    // values match the other overloads.
    resolveReeferRqmnts(inEdiPostingContext, inEdiReeferRqmnts, reeferRqmnts, isToNullifyUnitReefer);

    Double minTemp = null;
    Double maxTemp = null;
    Double rqdTemp = null;


    boolean isUpdateAllowed = Boolean.TRUE;


    // Empty containers follow the same warning and per-class allow setting as the commodity
    // overload.
    FreightKindEnum  ctrStatus = inUnit.getUnitFreightKind();
    if(FreightKindEnum.MTY.equals(ctrStatus) && inTemperature != null)
    {
      if(isTemperatureExist(inTemperature))
      {
        BizViolation  bv = BizWarning.create(InventoryPropertyKeys.TEMPERATURE_FOR_EMPTY_CONTAINER,null,inUnit.getUnitId());
        inEdiPostingContext.addWarning(bv);
      }
      isUpdateAllowed = isTemperatureAllowedForEmpty(inEdiPostingContext);
    }

    if (inTemperature != null && isUpdateAllowed) {

      if (inTemperature.getPreferredTemperature() != null && !inTemperature.getPreferredTemperature().trim().isEmpty()) {
        String tempValue = inTemperature.getPreferredTemperature();
        try {
          inTemperature.setPreferredTemperature(inTemperature.getPreferredTemperature().replaceAll(",", "."));
          Double.parseDouble(inTemperature.getPreferredTemperature());

        } catch (NumberFormatException e) {
          BizViolation bv = BizViolation.create(
                  InventoryPropertyKeys.STOWPLAN_UNIT_TEMPERATURE_FORMAT_IS_WRONG, null, tempValue, inUnit.getUnitId());
          inEdiPostingContext.addViolation(bv);
        }
      }

      try {
        minTemp = convertTempToCel(inTemperature.getMinTemperature(),
                inTemperature.getMinTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MIN_C);

      } catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
        BizViolation bv = BizViolation.create(
                InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
                inTemperature.getMinTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MIN_C, uue);
        inEdiPostingContext.addViolation(bv);
      }

      try {
        maxTemp = convertTempToCel(inTemperature.getMaxTemperature(),
                inTemperature.getMaxTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MAX_C);

      } catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
        BizViolation bv = BizViolation.create(
                InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
                inTemperature.getMaxTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MAX_C, uue);
        inEdiPostingContext.addViolation(bv);
      }

      try {
        rqdTemp = convertTempToCel(inTemperature.getPreferredTemperature(),
                inTemperature.getPreferredTemperatureUnit(),
                InventoryField.RFREQ_TEMP_REQUIRED_C);

      } catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
        BizViolation bv = BizViolation.create(
                InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
                inTemperature.getPreferredTemperatureUnit(),
                InventoryField.RFREQ_TEMP_REQUIRED_C, uue);
        inEdiPostingContext.addViolation(bv);
      }
    }

    if (minTemp != null) {
      reeferRqmnts.setRfreqTempLimitMinC(minTemp);
    } else if (isToNullifyUnitReefer) {
      reeferRqmnts.setRfreqTempLimitMinC(null);
    }
    if (maxTemp != null) {
      reeferRqmnts.setRfreqTempLimitMaxC(maxTemp);
    } else if (isToNullifyUnitReefer) {
      reeferRqmnts.setRfreqTempLimitMaxC(null);
    }
    if (rqdTemp != null) {
      reeferRqmnts.setRfreqTempRequiredC(rqdTemp);
    } else if (isToNullifyUnitReefer) {
      reeferRqmnts.setRfreqTempRequiredC(rqdTemp);
    }

    boolean rejectNoTempForLiveReefer = rejectNoTempForLiveReefer(inEdiPostingContext);

    Double oldTemp = oldReeferRqmnts == null ? null : oldReeferRqmnts.getRfreqTempRequiredC();

    if (rejectNoTempForLiveReefer && rqdTemp == null && oldTemp != null) {
      BizViolation bv = BizViolation.create(InventoryPropertyKeys.EDI__NO_TEMP_FOR_LIVE_REEFER, null, inUnit.getUnitId(), oldTemp);
      inEdiPostingContext.addViolation(bv);
      return;
    }

    inEdiPostingContext.updateField(goods, InventoryField.GDS_REEFER_RQMNTS, reeferRqmnts, true, new ICallBack() {
      @Override
      public void execute() {
        goods.setGdsReeferRqmnts(reeferRqmnts);

        inUnit.setUnitRequiresPower(reeferRqmnts.getRfreqTempRequiredC() != null);
      }
    });

    if (inUnit.getUnitGoods() != null) {
      ReeferRqmnts newReeferRqmnts = inUnit.getUnitGoods().getGdsReeferRqmnts();
      if (oldReeferRqmnts != null) {
        if (newReeferRqmnts == null) {
          inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_TEMP_REQUIRED_C, oldReeferRqmnts.getRfreqTempRequiredC(), null);
        } else {
          inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_TEMP_REQUIRED_C, oldReeferRqmnts.getRfreqTempRequiredC(),
                  newReeferRqmnts.getRfreqTempRequiredC());
        }
      }
    }
  }

  protected void postReeferRequirements(EdiPostingContext inEdiPostingContext, Unit inUnit, com.talbero.argo.ReeferRqmnts inReeferRqmnts) {
    postReeferRequirements(inEdiPostingContext, inUnit, inReeferRqmnts, null);
  }


  /**
   * Posts only the non-temperature reefer values from the element. The temperatures on the copy
   * stay as stored, but requires-power is still recomputed from the stored required temperature.
   * There is no live-reefer rejection and no traced change here, and a null element does nothing.
   */
  protected void postReeferRequirements(final EdiPostingContext inEdiPostingContext,
                                        final Unit inUnit,
                                        final com.talbero.argo.ReeferRqmnts inEdiReeferRqmnts, List inEdiEntityAttributes) {
    if (inEdiReeferRqmnts == null) {
      return;
    }

    boolean isToNullifyUnitReefer = inEdiEntityAttributes != null && inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_REEFER.getKey());

    final GoodsBase goods = inUnit.ensureGoods();
    ReeferRqmnts oldReeferRqmnts = goods.getGdsReeferRqmnts();
    final ReeferRqmnts reeferRqmnts;
    if (oldReeferRqmnts == null) {
      reeferRqmnts = new ReeferRqmnts();
    } else {
      reeferRqmnts = oldReeferRqmnts.makeCopy();
    }

    resolveReeferRqmnts(inEdiPostingContext, inEdiReeferRqmnts, reeferRqmnts, isToNullifyUnitReefer);

    inEdiPostingContext.updateField(goods, InventoryField.GDS_REEFER_RQMNTS, reeferRqmnts, true, new ICallBack() {
      @Override
      public void execute() {
        goods.setGdsReeferRqmnts(reeferRqmnts);

        inUnit.setUnitRequiresPower(reeferRqmnts.getRfreqTempRequiredC() != null);
      }
    });
  }

  /**
   * @param inEdiPostingContext - posting context
   * @param inEdiReeferRqmnts   - incoming Argo:ReeferRqmnts object
   * @param inReeferRqmnts      - Framework base ReeferRqmnts object
   * @param inIsToNullifyUnitReefer -flag to specify whether values missing in the message are to be nullified
   */
  protected void resolveReeferRqmnts(EdiPostingContext inEdiPostingContext,
                                     com.talbero.argo.ReeferRqmnts inEdiReeferRqmnts,
                                     ReeferRqmnts inReeferRqmnts, boolean inIsToNullifyUnitReefer) {
    // Works on inReeferRqmnts in place. For each value, blank plus the flag clears it; otherwise
    // it is parsed and set, and a failed parse leaves the prior value. A missing vent unit
    // defaults to percent. With no element at all, the flag clears all six settings and leaves
    // temperatures alone.
    if (inEdiReeferRqmnts != null) {
      //Vent settings
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfVentRequired()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqVentUnit(null);
        inReeferRqmnts.setRfreqVentRequired(null);
      } else {
        VentUnitEnum ventSettingEnum = VentUnitEnum.getEnum(inEdiReeferRqmnts.getRfVentRequiredUnit());
        if (ventSettingEnum == null) {        // Default to percentage if no vent unit is sent
          ventSettingEnum = VentUnitEnum.PERCENTAGE;
        }
        String ventRequired = ArgoEdiUtils.ediRfrVentSettingCode2Value(inEdiReeferRqmnts.getRfVentRequired());
        Double ventPct = isEmpty(ventRequired) ? null : new Double(ventRequired);
        if (ventPct != null) {
          inReeferRqmnts.setRfreqVentUnit(ventSettingEnum);
          inReeferRqmnts.setRfreqVentRequired(ventPct);
        }
      }
      // CO2 requirement
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfCo2Required()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqCO2Pct(null);
      } else {
        setReeferCo2(inReeferRqmnts, inEdiReeferRqmnts.getRfCo2Required());
      }

      // O2 requirement
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfO2Required()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqO2Pct(null);
      } else {
        setReeferO2(inReeferRqmnts, inEdiReeferRqmnts.getRfO2Required());
      }

      // Humidity requirement
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfHumidityRequired()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqHumidityPct(null);
      } else {
        setReeferHumidity(inReeferRqmnts, inEdiReeferRqmnts.getRfHumidityRequired());
      }

      // Latest Power on time
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfLatestOnPowerTime()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqLatestOnPowerTime(null);
      } else {
        setReeferLatestPowerOnTime(inEdiPostingContext, inReeferRqmnts, inEdiReeferRqmnts.getRfLatestOnPowerTime());
      }
    } else if (inIsToNullifyUnitReefer) {
      inReeferRqmnts.setRfreqVentUnit(null);
      inReeferRqmnts.setRfreqVentRequired(null);
      inReeferRqmnts.setRfreqCO2Pct(null);
      inReeferRqmnts.setRfreqO2Pct(null);
      inReeferRqmnts.setRfreqHumidityPct(null);
      inReeferRqmnts.setRfreqLatestOnPowerTime(null);
    }
  }

  /**
   * Specifically to check whether commodity has any reefer related details
   */

  private boolean isCommodityhasReeferDetails(EdiCommodity inEdiCommodity) {
    // Presence uses null checks only, so an empty-string CO2 value still counts as a reefer
    // detail.
    boolean hasReeferDetails = false;
    if (inEdiCommodity != null) {
      if (inEdiCommodity.getCommodityVentSettings() != null || inEdiCommodity.getCo2Required() != null
              || inEdiCommodity.getO2Required() != null
              || inEdiCommodity.getHumidityRequired() != null || inEdiCommodity.getCommodityTemperature() != null) {
        hasReeferDetails = Boolean.TRUE;
      }
    }
    return hasReeferDetails;
  }

  /**
   * Parses the date text, converts it to local time in the context's time zone, and sets it when
   * the result is non-null. Any exception along the way becomes a bad-field violation on
   * GDS_RFREQ_LATEST_ON_POWER_TIME, and the prior value stays.
   */
  private void setReeferLatestPowerOnTime(EdiPostingContext inPostingContext,
                                          ReeferRqmnts inReeferRqmnts,
                                          String inLatestPowerOnTime) {
    try {
      if (isNotEmpty(inLatestPowerOnTime)) {
        Date date = DateUtil.dateStringToDate(inLatestPowerOnTime);
        Date convertedDate = ArgoUtils.convertDateToLocalDateTime(date, inPostingContext.getTimeZone());
        if (convertedDate != null) {
          inReeferRqmnts.setRfreqLatestOnPowerTime(convertedDate);
        }
      }
    } catch (Exception inEx) {
      registerFieldViolation(inPostingContext, UnitField.GDS_RFREQ_LATEST_ON_POWER_TIME, inLatestPowerOnTime);
    }
  }

  /**
   * Blank or unparseable text makes safeGetDouble return null, and the stored CO2 value is then
   * kept. The O2 and humidity setters below follow the same rule.
   */
  private void setReeferCo2(ReeferRqmnts inReeferRqmnts, String inCo2) {
    Double co2rq = safeGetDouble(inCo2, UnitField.GDS_RFREQ_CO2_PCT);
    if (co2rq != null) {
      inReeferRqmnts.setRfreqCO2Pct(co2rq);
    }
  }

  private void setReeferO2(ReeferRqmnts inReeferRqmnts, String inO2) {
    Double o2rq = safeGetDouble(inO2, UnitField.GDS_RFREQ_O2_PCT);
    if (o2rq != null) {
      inReeferRqmnts.setRfreqO2Pct(o2rq);
    }
  }

  private void setReeferHumidity(ReeferRqmnts inReeferRqmnts, String inHumidity) {
    Double humidity = safeGetDouble(inHumidity, UnitField.GDS_RFREQ_HUMIDITY_PCT);
    if (humidity != null) {
      inReeferRqmnts.setRfreqHumidityPct(humidity);
    }
  }

  /**
   * True when any of preferred, minimum or maximum is non-blank. The units play no part.
   */
  private boolean isTemperatureExist(Temperature inTemperature)
  {
    boolean isTempExist = Boolean.FALSE;

    if (isNotEmpty(inTemperature.getPreferredTemperature()) || isNotEmpty(inTemperature.getMinTemperature()) ||
            isNotEmpty(inTemperature.getMaxTemperature())) {
      isTempExist = Boolean.TRUE;

    }
    return isTempExist;
  }

  /**
   * Reads the empty-container temperature setting for stowplan, booking or preadvise messages. For
   * any other class the setting stays null, and getBooleanConfigValue decides what null means.
   */
  private boolean isTemperatureAllowedForEmpty(EdiPostingContext inEdiPostingContext)
  {
    EdiMessageClassEnum msgClassEnum = inEdiPostingContext.getEdiMessageClass();
    String allowConfig = null;

    if (EdiMessageClassEnum.STOWPLAN.equals(msgClassEnum))
    {
      allowConfig = inEdiPostingContext.getConfigValue(ArgoConfig.SP_EQUIP_TEMP_FOR_EMPTY);

    }
    else if (EdiMessageClassEnum.BOOKING.equals(msgClassEnum))
    {
      allowConfig = inEdiPostingContext.getConfigValue(ArgoConfig.BKG_EQUIP_TEMP_FOR_EMPTY);

    }

    else if (EdiMessageClassEnum.PREADVISE.equals(msgClassEnum))
    {
      allowConfig = inEdiPostingContext.getConfigValue(ArgoConfig.PRE_EQUIP_TEMP_FOR_EMPTY);

    }
    return getBooleanConfigValue(allowConfig);

  }

  /**
   * Same lookup across six message classes (stowplan, booking, preadvise, manifest, load list,
   * discharge list). Any other class passes null to getBooleanConfigValue.
   */
  private boolean rejectNoTempForLiveReefer(EdiPostingContext inEdiPostingContext) {

    EdiMessageClassEnum msgClassEnum = inEdiPostingContext.getEdiMessageClass();
    String setting = null;

    if (EdiMessageClassEnum.STOWPLAN.equals(msgClassEnum))
    {
     setting = inEdiPostingContext.getConfigValue(ArgoConfig.SP_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.BOOKING.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.BKG_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.PREADVISE.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.PRE_REJECT_NO_TEMP_FOR_LIVE_REEFER);

    }
    else if (EdiMessageClassEnum.MANIFEST.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.MFT_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.LOADLIST.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.LDL_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.DISCHLIST.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.DISCH_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }

    return getBooleanConfigValue(setting);

  }

  /**
   * Posts the container's requires-power value exactly as given, including null.
   */
  protected void postRequiresPower(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
    inEdiPostingContext.updateField(inUnit,
            InventoryField.UNIT_REQUIRES_POWER,
            inEdiContainer.getContainerRequiresPower());
  }

  protected void postHazards(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiHazard[] inEdiHazards) throws BizViolation {
    postHazards(inEdiPostingContext, inUnit, inEdiHazards, null);
  }

  /**
   * @param inEdiEntityAttributes as specified in Requirements being posted
   */
  protected void postHazards(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiHazard[] inEdiHazards, List inEdiEntityAttributes) throws BizViolation {
    postHazards(inEdiPostingContext, inUnit, inEdiHazards, inEdiEntityAttributes, null);
  }

    /**
     * Fields that finalizePosting reports as a reroute instead of a property update. It is filled
     * in the static block near the end of the class.
     */
    private static final Set<MetafieldId> ROUTING_FIELDS = new HashSet<MetafieldId>();
    /**
     * Fields that finalizePosting leaves out of both the reroute and the property-update events.
     */
    private static final Set<MetafieldId> VGM_FIELDS = new HashSet<MetafieldId>();

    /**
     * Converts each EDI hazard to a value object up front, then replaces the goods' hazards in one
     * HAZARDS property-group update. Empty input replaces them only when the attribute list
     * contains UNIT_HAZARDS, and in that case attaches none. A different inOldGoods is passed to
     * the context as the goods holding the existing property source.
     */
    protected void postHazards(final EdiPostingContext inEdiPostingContext,
                               final Unit inUnit,
                               EdiHazard[] inEdiHazards,
                               List inEdiEntityAttributes,
                               GoodsBase inOldGoods) throws BizViolation {

        // Ensure that packing instruction values are truncated to 7 chars.
        if (!isEmptyHazard(inEdiHazards)) {
            // Truncates in place on the caller's hazard objects, so "ABCDEFGHIJ" becomes "ABCDEFG"
            // before the conversion below.
            for (int i = 0; i < inEdiHazards.length; i++) {
                String packingInstruction = inEdiHazards[i].getPackingInstruction();
                if (isNotEmpty(packingInstruction) && packingInstruction.length() > 7) {
                    inEdiHazards[i].setPackingInstruction(packingInstruction.substring(0, 7));
                }
            }
        }

        GoodsBase goodsWithExistingPrptySrc = null;
        final GoodsBase goods = inUnit.ensureGoods();
        // Only an old goods object different from the unit's goods is passed on. The same object
        // or null gives null.
        goodsWithExistingPrptySrc = (inOldGoods != null && !inOldGoods.equals(goods)) ? inOldGoods : null;
        // Convert the hazards to value objects.
        ValueObject[] hazValueObjects = new ValueObject[0];
        if (!isEmptyHazard(inEdiHazards)) {
            hazValueObjects = new ValueObject[inEdiHazards.length];
            for (int haziCount = 0; haziCount < inEdiHazards.length; haziCount++) {
                hazValueObjects[haziCount] = ediHazard2ValueObject(inEdiPostingContext, inEdiHazards[haziCount]);
            }
        }
        ValueObject[] hazValueObjectsPersist = hazValueObjects;

        boolean isNullifyHazard = inEdiEntityAttributes != null ? inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_HAZARDS.getKey()) : false;
        // Hazards are touched only when some were sent or the attribute list asks for them to be
        // cleared. The callback attaches new items only when the first converted item is non-null.
        if (!isEmptyHazard(inEdiHazards) || isNullifyHazard) {
            inEdiPostingContext.updatePropertyGroup(goodsWithExistingPrptySrc, goods, PropertyGroupEnum.HAZARDS,
                    new ICallBack() {

                        public void execute() {
                            if (isEmptyHazard(inEdiHazards)) {
                                goods.attachHazards(null, inEdiPostingContext.getTracedFieldChanges());
                            } else {
                                if (hazValueObjectsPersist != null && hazValueObjectsPersist.length > 0 && hazValueObjectsPersist[0] != null) {
                                    Hazards hazards = Hazards.createHazardsEntity();
                                    GoodsBase goods = inUnit.ensureGoods();
                                    Hazards existingGdsHazards = goods.getGdsHazards();
                                    hazards.setHazardsHazItemsVao(hazValueObjectsPersist);
                                    goods.attachHazards(existingGdsHazards, hazards, inEdiPostingContext.getTracedFieldChanges(), inEdiPostingContext.getMsgRefNbr());
                                }
                            }
                        }
                    }
            );
        }

        // When the context ignores property-group changes, an ignored-EDI event naming the hazards
        // group is recorded, whether or not hazards were sent.
        if (inEdiPostingContext.isIgnorePropertyGroupChanges()) {
            inUnit.recordUnitEvent(EventEnum.UNIT_IGNORED_EDI, null, PropertyGroupEnum.HAZARDS.getKey());
        }
    }

    /**
     * Copies up to fifteen unit flex strings, each posted on its own. An empty string counts as
     * sent and is posted, so it can overwrite a stored value. A null unit or flex record does
     * nothing.
     */
    protected void postFlexFields(EdiPostingContext inEdiPostingContext,
                                  Unit inUnit,
                                  EdiFlexFields inEdiFlexFields) {
        if (inEdiFlexFields == null || inUnit == null) {
            return;
        }

        // For flex string fields, grab the non-null instead of the non-empty values.
        if (inEdiFlexFields.getUnitFlexString01() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING01, inEdiFlexFields.getUnitFlexString01());
        }

        if (inEdiFlexFields.getUnitFlexString02() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING02, inEdiFlexFields.getUnitFlexString02());
        }

        if (inEdiFlexFields.getUnitFlexString03() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING03, inEdiFlexFields.getUnitFlexString03());
        }

        if (inEdiFlexFields.getUnitFlexString04() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING04, inEdiFlexFields.getUnitFlexString04());
        }

        if (inEdiFlexFields.getUnitFlexString05() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING05, inEdiFlexFields.getUnitFlexString05());
        }

        if (inEdiFlexFields.getUnitFlexString06() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING06, inEdiFlexFields.getUnitFlexString06());
        }

        if (inEdiFlexFields.getUnitFlexString07() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING07, inEdiFlexFields.getUnitFlexString07());
        }

        if (inEdiFlexFields.getUnitFlexString08() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING08, inEdiFlexFields.getUnitFlexString08());
        }

        if (inEdiFlexFields.getUnitFlexString09() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING09, inEdiFlexFields.getUnitFlexString09());
        }

        if (inEdiFlexFields.getUnitFlexString10() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING10, inEdiFlexFields.getUnitFlexString10());
        }

        if (inEdiFlexFields.getUnitFlexString11() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING11, inEdiFlexFields.getUnitFlexString11());
        }

        if (inEdiFlexFields.getUnitFlexString12() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING12, inEdiFlexFields.getUnitFlexString12());
        }

        if (inEdiFlexFields.getUnitFlexString13() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING13, inEdiFlexFields.getUnitFlexString13());
        }

        if (inEdiFlexFields.getUnitFlexString14() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING14, inEdiFlexFields.getUnitFlexString14());
        }

        if (inEdiFlexFields.getUnitFlexString15() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING15, inEdiFlexFields.getUnitFlexString15());
        }
    }

    /**
     * Posts up to ten visit flex strings under the same non-null rule, then the eight visit flex
     * dates through postUfvDateFields.
     */
    protected void postFlexFields(EdiPostingContext inEdiPostingContext,
                                  UnitFacilityVisit inUfv,
                                  EdiFlexFields inEdiFlexFields) {
        if (inEdiFlexFields == null || inUfv == null) {
            return;
        }

        // For flex string fields, grab the non-null instead of the non-empty values.
        if (inEdiFlexFields.getUfvFlexString01() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING01, inEdiFlexFields.getUfvFlexString01());
        }

        if (inEdiFlexFields.getUfvFlexString02() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING02, inEdiFlexFields.getUfvFlexString02());
        }

        if (inEdiFlexFields.getUfvFlexString03() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING03, inEdiFlexFields.getUfvFlexString03());
        }

        if (inEdiFlexFields.getUfvFlexString04() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING04, inEdiFlexFields.getUfvFlexString04());
        }

        if (inEdiFlexFields.getUfvFlexString05() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING05, inEdiFlexFields.getUfvFlexString05());
        }
        if (inEdiFlexFields.getUfvFlexString06() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING06, inEdiFlexFields.getUfvFlexString06());
        }
        if (inEdiFlexFields.getUfvFlexString07() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING07, inEdiFlexFields.getUfvFlexString07());
        }
        if (inEdiFlexFields.getUfvFlexString08() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING08, inEdiFlexFields.getUfvFlexString08());
        }
        if (inEdiFlexFields.getUfvFlexString09() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING09, inEdiFlexFields.getUfvFlexString09());
        }
        if (inEdiFlexFields.getUfvFlexString10() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING10, inEdiFlexFields.getUfvFlexString10());
        }

        postUfvDateFields(inEdiPostingContext, inUfv, inEdiFlexFields);
    }

    /**
     * All eight date slots share the context's time zone for the local-to-UTC conversion.
     */
    protected void postUfvDateFields(EdiPostingContext inEdiPostingContext,
                                     UnitFacilityVisit inUfv,
                                     EdiFlexFields inEdiFlexFields) {
        TimeZone timeZone = inEdiPostingContext.getTimeZone();


        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE01, inEdiFlexFields.getUfvFlexDateTime01(), inEdiFlexFields.getUfvFlexDate01(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE02, inEdiFlexFields.getUfvFlexDateTime02(), inEdiFlexFields.getUfvFlexDate02(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE03, inEdiFlexFields.getUfvFlexDateTime03(), inEdiFlexFields.getUfvFlexDate03(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE04, inEdiFlexFields.getUfvFlexDateTime04(), inEdiFlexFields.getUfvFlexDate04(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE05, inEdiFlexFields.getUfvFlexDateTime05(), inEdiFlexFields.getUfvFlexDate05(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE06, inEdiFlexFields.getUfvFlexDateTime06(), inEdiFlexFields.getUfvFlexDate06(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE07, inEdiFlexFields.getUfvFlexDateTime07(), inEdiFlexFields.getUfvFlexDate07(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE08, inEdiFlexFields.getUfvFlexDateTime08(), inEdiFlexFields.getUfvFlexDate08(), timeZone);
    }

    /**
     * Writes straight to the visit instead of through the context, so these dates are not recorded
     * as posted field changes. A slot with neither value is untouched. The date-time value wins
     * over the date value, and a non-Calendar value sets the field to null.
     */
    private void postUfvDateField(UnitFacilityVisit inUfv, MetafieldId inFieldId, Object inDateTime, Object inDate, TimeZone inTz) {
        if (inDateTime == null && inDate == null) {
            return;
        }
        Date fieldValue = null;
        if (inDateTime != null && inDateTime instanceof Calendar) {
            fieldValue = ArgoEdiUtils.convertLocalToUtcDate(inDateTime, inTz);
        } else if (inDate != null && inDate instanceof Calendar) {
            fieldValue = ArgoEdiUtils.convertLocalToUtcDate(inDate, inTz);
        }
        inUfv.setFieldValue(inFieldId, fieldValue);
    }

    /**
     * Turns the changes the context collected into unit events, then clears them, so call it once
     * after the post methods for a unit. Routing fields and custom fields in the routing group
     * become a UNIT_REROUTE event. VGM fields are dropped. Everything else becomes a
     * UNIT_PROPERTY_UPDATE event whose notes are the message class key.
     */
    protected void finalizePosting(final EdiPostingContext inEdiPostingContext, final Unit inUnit) {
        ITranslationContext context = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
        IMetafieldDictionary metafieldDictionary = context.getIMetafieldDictionary();
        String eventNotes = inEdiPostingContext.getEdiMessageClass().getKey();

        FieldChanges postedChanges = inEdiPostingContext.getPostedFieldChanges();
        if (postedChanges.getFieldChangeCount() > 0) {
            boolean isLoadListSource = DataSourceEnum.EDI_LDLT.equals(ContextHelper.getThreadDataSource());
            CarrierVisit rtgPriorDeclaredCv = null;

            FieldChanges routingChanges = new FieldChanges();
            FieldChanges propertyChanges = new FieldChanges();
            for (Iterator iterator = postedChanges.getIterator(); iterator.hasNext();) {
                FieldChange fc = (FieldChange) iterator.next();
                final Metafield mf = metafieldDictionary.findMetafield(fc.getMetafieldId());
                // Custom fields whose metafield group is "routing" are added to the routing
                // changes.
                if (mf.isCustomField()) {
                    final String groupId = mf.getGroupId();
                    if ("routing".equals(groupId)) {
                        routingChanges.setFieldChange(fc);
                    }

                }


                if (ROUTING_FIELDS.contains(fc.getMetafieldId())) {
                    routingChanges.setFieldChange(fc);

                    // For load-list postings, the declared visit from before the routing change is
                    // remembered. A late arrival against that earlier specific visit can then be
                    // deleted after the reroute event.
                    if (isLoadListSource && Objects.equals(fc.getMetafieldId(), InventoryField.UNIT_ROUTING)) {
                        rtgPriorDeclaredCv = fc.getPriorValue() != null
                                ? ((Routing)fc.getPriorValue()).getRtgDeclaredCv()
                                : null;
                    }
                }
                else if (VGM_FIELDS.contains(fc.getMetafieldId())) {
                    // VGM changes are not recorded as property updates
                }
                else {
                    propertyChanges.setFieldChange(fc);
                }
            }

            // A generic prior visit, or one from a source other than a load list, skips the
            // late-arrival deletion.
            if (routingChanges.getFieldChangeCount() > 0) {
                inUnit.recordUnitEvent(EventEnum.UNIT_REROUTE, routingChanges, inEdiPostingContext.getEdiMessageClass().getKey());

                // Load list may include 'GEN CV'.  If we detect that scenario, avoid deleting late arrivals
                if (isLoadListSource && rtgPriorDeclaredCv != null && !rtgPriorDeclaredCv.isGenericCv()) {
                    getArgoVesselManager().deleteLateArrival(inUnit.getUnitId(), rtgPriorDeclaredCv);
                }
            }
            if (propertyChanges.getFieldChangeCount() > 0) {
                // hasVGMchange and removeVGMFieldChanges strip any remaining VGM entries from the
                // property changes, using the unit's own field list, before the event is recorded.
                if (inUnit.hasVGMchange(propertyChanges)) {
                    inUnit.removeVGMFieldChanges(propertyChanges, inUnit.getFieldsToRemove());
                }

                // For inventory updates, append the message reference number to the event notes if present.
                if (EdiMessageClassEnum.INVENTORYUPDATES.equals(inEdiPostingContext.getEdiMessageClass())) {
                    // For inventory updates the notes become the class key, ";" and the message
                    // reference number, e.g. "KEY;123".
                    if ( isNotEmpty( inEdiPostingContext.getMsgRefNbr() ) ) {
                        eventNotes = eventNotes + ";" + inEdiPostingContext.getMsgRefNbr();
                    }
                }

                inUnit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, propertyChanges, eventNotes);
            }

            // Propagate visibility
            if (CarrierVisibilitySetting.shouldPropagate()) {
                // Visibility propagates only when the arrive position was posted, for a live visit
                // at the context's facility that existed before this posting and whose last known
                // position is on a vessel.
                if (postedChanges.hasFieldChange(InventoryField.UFV_ARRIVE_POSITION)) {
                    UnitFacilityVisit ufv = inUnit.getUfvForFacilityLiveOnly(inEdiPostingContext.getFacility());
                    if (ufv != null && !ufv.isNewlyCreated()) {
                        LocPosition pos = ufv.getUfvLastKnownPosition();
                        if (pos.isVesselPosition()) {
                            CarrierVisit cv = pos.resolveInboundCarrierVisit();
                            CarrierVisibilityManager visibilityManager = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                            IPropagateVisibility propagateVisibility = () -> ufv.getUfvVisibility().updateVisibilityInSuccessiveVisits();
                            CarrierVisibilityContext visibilityContext = CarrierVisibilityContext.createContextBasedOnDataSource(propagateVisibility, cv);
                            visibilityManager.propagateVisibility(visibilityContext);
                        }
                    }
                }
            }

        }

        // Ignored changes get their own event even when nothing was posted.
        FieldChanges ignoredChanges = inEdiPostingContext.getIgnoredFieldChanges();
        if (ignoredChanges.getFieldChangeCount() > 0) {
            inUnit.recordUnitEvent(EventEnum.UNIT_IGNORED_EDI, ignoredChanges, inEdiPostingContext.getEdiMessageClass().getKey());
        }

        // Clear the posted and ignored field changes
        clearFieldChanges(inEdiPostingContext.getPostedFieldChanges());
        clearFieldChanges(inEdiPostingContext.getIgnoredFieldChanges());
    }

    /**
     * Empties the given collection in place, so the context's own FieldChanges objects are reset
     * for the next posting. Null or empty input does nothing.
     */
    protected void clearFieldChanges(FieldChanges inFieldChanges) {
        if (inFieldChanges != null && inFieldChanges.getFieldChangeCount() > 0) {
            for (MetafieldId mfId : inFieldChanges.getFieldIds()) {
                inFieldChanges.removeFieldChange(mfId);
            }
        }
    }

  /**
   * Builds hazard item value objects without a posting context, so a unit problem goes to the
   * transaction message collector. The UN-number lookup fills class, proper name, placards and
   * secondary classes first, and EDI values then override them. Unlike ediHazard2ValueObject, the
   * quantity stays text (empty becomes null), and an unresolved class does not reject the item.
   */
  protected ValueHolder[] extractHazardItemVaoArray(EdiHazard[] inEdiHazards) {
    ValueObject[] hazItems = new ValueObject[inEdiHazards.length];

    for (int haziCount = 0; haziCount < inEdiHazards.length; haziCount++) {

      EdiHazard ediHazard = inEdiHazards[haziCount];

      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("attachHazards: attach hazard " + ediHazard.getImdgClass());
      }
      String imdgId = ediHazard.getImdgClass();
      String unNbr = ediHazard.getUnNbr();
      ImdgClass imdgClass = ImdgClass.getEnum(imdgId);
      ValueObject hazItem = new ValueObject("HazardItem");
      updateHazardUsingUNNumber(hazItem, ediHazard.getUnNbr());
      hazItem.setFieldValue(UnitField.HZRDI_IMDG_CODE, imdgClass);
      hazItem.setFieldValue(UnitField.HZRDI_U_NNUM, unNbr);
      String hazardType = ediHazard.getNbrType();
      if (StringUtils.isNotBlank(hazardType)) {
        hazItem.setFieldValue(UnitField.HZRDI_NBR_TYPE, HazardsNumberTypeEnum.getEnum(hazardType));
      }
      Object limitedQty = ediHazard.getLimitedQty();
      if(limitedQty instanceof Boolean) {
        hazItem.setFieldValue(InventoryField.HZRDI_LTD_QTY, limitedQty);
      }
      // The class found through the UN number is the fallback when the EDI class text maps to no
      // ImdgClass. The EDI text itself is still stored as the IMDG code.
      ImdgClass unImdgClass = (ImdgClass) hazItem.getFieldValue(UnitField.HZRDI_IMDG_CLASS);
      if(imdgClass == null && unImdgClass != null) {
        imdgClass = unImdgClass;
      }
      if (imdgClass != null) {
        hazItem.setFieldValue(UnitField.HZRDI_IMDG_CLASS, imdgClass);
      }
      hazItem.setFieldValue(UnitField.HZRDI_PAGE_NUMBER, ediHazard.getImdgPageNbr());
      hazItem.setFieldValue(UnitField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.getEnum(ediHazard.getPackingGroup()));
      if (ediHazard.getHazardIdentificationNbr() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_HAZ_ID_UPPER, ediHazard.getHazardIdentificationNbr().getHazardIdentificationNbrUpper());
        hazItem.setFieldValue(UnitField.HZRDI_SUBSTANCE_LOWER, ediHazard.getHazardIdentificationNbr().getSubstanceIdentificationNbrLower());
      }
      String hazQuantity = ediHazard.getHazardQuantity();
      if (hazQuantity != null) {
        // A null quantity leaves the field unset. An empty one stores null.
        hazItem.setFieldValue(UnitField.HZRDI_QUANTITY, hazQuantity.isEmpty() ? null : hazQuantity);
      }
      hazItem.setFieldValue(UnitField.HZRDI_M_F_A_G, ediHazard.getMedicalFirstAidGuideNbr());
      hazItem.setFieldValue(UnitField.HZRDI_PLANNER_REF, ediHazard.getPlannerReferenceNbr());
      String packingInstruction = ediHazard.getPackingInstruction();
      hazItem.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE,
              packingInstruction != null && packingInstruction.length() > 7 ? packingInstruction.substring(0,7) :
                      packingInstruction);
      hazItem.setFieldValue(UnitField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.getEnum(ediHazard.getPackingGroup()));
      hazItem.setFieldValue(UnitField.HZRDI_EXPLOSIVE_CLASS, ediHazard.getExplosiveClass());
      hazItem.setFieldValue(UnitField.HZRDI_E_M_S_NUMBER, ediHazard.getEmergencyScheduleNbr());
      if(ediHazard.getEmergencyContact() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_EMERGENCY_TELEPHONE, ediHazard.getEmergencyContact());
      }
      if (ediHazard.getSecondaryIMO1() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O1, ediHazard.getSecondaryIMO1());
      }
      if (ediHazard.getSecondaryIMO2() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O2, ediHazard.getSecondaryIMO2());
      }
      hazItem.setFieldValue(UnitField.HZRDI_DECK_RESTRICTIONS, ediHazard.getDeckRestrictions());
      hazItem.setFieldValue(UnitField.HZRDI_NOTES, ediHazard.getHazardDescription());
      // The weight is converted to kilograms. An unknown unit adds EDI_BOOKING_UNKNOWN_WEIGHT_UNIT
      // to the message collector, and the item gets no weight.
      if (ediHazard.getHazardWt() != null) {
        try {
          Double hazardWtKg = convertWtToKg(ediHazard.getHazardWt(), ediHazard.getHazardWtUnit(), InventoryField.HZRDI_WEIGHT);
          hazItem.setFieldValue(InventoryField.HZRDI_WEIGHT, hazardWtKg);
        } catch (UnitUtils.UnknownUnitException e) {
          BizViolation bv = BizViolation.create(InventoryPropertyKeys.EDI_BOOKING_UNKNOWN_WEIGHT_UNIT, null, ediHazard.getHazardWtUnit());
          getMessageCollector().appendMessage(bv);
        }
      }

      // The flash point is converted to Celsius. An unknown unit only adds a warning, and the
      // flash point stays unset.
      try {
        hazItem.setFieldValue(UnitField.HZRDI_FLASH_POINT, convertTempToCel(ediHazard.getFlashPoint(), ediHazard.getFlashPointUnit(),
                UnitField.HZRDI_FLASH_POINT));
      } catch (UnitUtils.UnknownUnitException e) {
        BizViolation warning = BizWarning.create(InventoryPropertyKeys.ERRKEY_UNKNOWN_FLASH_POINT_UNIT, null);
        getMessageCollector().appendMessage(warning);
      }
      if(ediHazard.getMarinePollutants() instanceof Boolean) {
        hazItem.setFieldValue(UnitField.HZRDI_MARINE_POLLUTANTS, ediHazard.getMarinePollutants());
      }
      if (ediHazard.getHazardProperName() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_PROPER_NAME, ediHazard.getHazardProperName());
      }
      hazItem.setFieldValue(UnitField.HZRDI_TECH_NAME, ediHazard.getHazardTechnicalName());
      // Placards from the EDI labels come first, followed by those the UN-number lookup already
      // stored on the item.
      ValueObject[] existingVaoArry = (ValueObject[]) hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
      hazItem.setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, getPlacards(existingVaoArry, ediHazard));

      hazItems[haziCount] = hazItem;
    }
    return hazItems;
  }

  /**
   * Converts one EDI hazard into a HazardItem value object for postHazards. A hazard whose class
   * neither maps to an ImdgClass nor follows from its UN number adds STOWPLAN_UNKNOWN_IMDG_CODE
   * and returns null. Otherwise the UN-number lookup runs first, and EDI values then replace what
   * it filled in.
   */
  @Nullable
  protected ValueObject ediHazard2ValueObject(EdiPostingContext inEdiPostingContext, EdiHazard inEdiHazard) {

    if (!isImdgClassResolvable(inEdiHazard)) {
      BizViolation newBv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_IMDG_CODE, null, (inEdiHazard.getImdgClass() == null ? "" : inEdiHazard.getImdgClass()), InventoryField.HZRDI_IMDG_CLASS);
      inEdiPostingContext.addViolation(newBv);
      return null;
    }

    ValueObject hazItem = new ValueObject("HazardItem");

    hazItem.setFieldValue(InventoryField.HZRDI_U_NNUM, inEdiHazard.getUnNbr());
    updateHazardUsingUNNumber(hazItem, inEdiHazard.getUnNbr());
    String hazardType = inEdiHazard.getNbrType();
    if (StringUtils.isNotBlank(hazardType)) {
      hazItem.setFieldValue(UnitField.HZRDI_NBR_TYPE, HazardsNumberTypeEnum.getEnum(hazardType));
    }
    Object limitedQty = inEdiHazard.getLimitedQty();
    if(limitedQty instanceof Boolean) {
      hazItem.setFieldValue(InventoryField.HZRDI_LTD_QTY, limitedQty);
    }
    //HazardItem has IMDG Class already prepopulated when it's found via Hazardous Goods,
    //hence giving priority to the one from EDI.
    String imdgId = inEdiHazard.getImdgClass();
    // The class the EDI text names is stored as the IMDG code, even when the UN number gives the
    // class.
    ImdgClass imdgClass = ImdgClass.getEnum(imdgId);
    // The EDI class text goes into the IMDG code field even when it maps to nothing, which stores
    // null there.
    hazItem.setFieldValue(UnitField.HZRDI_IMDG_CODE, imdgClass);
    if (imdgClass == null) {
      imdgClass = (ImdgClass) hazItem.getFieldValue(UnitField.HZRDI_IMDG_CLASS);
    }
    if (imdgClass != null) {
      hazItem.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, imdgClass);
    }

    hazItem.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.getEnum(inEdiHazard.getPackingGroup()));
    if(inEdiHazard.getMarinePollutants() instanceof Boolean) {
      hazItem.setFieldValue(InventoryField.HZRDI_MARINE_POLLUTANTS, inEdiHazard.getMarinePollutants());
    }
    if (inEdiHazard.getHazardProperName() != null && !inEdiHazard.getHazardProperName().isEmpty()) {
      hazItem.setFieldValue(InventoryField.HZRDI_PROPER_NAME, inEdiHazard.getHazardProperName());
    }
    hazItem.setFieldValue(InventoryField.HZRDI_TECH_NAME, inEdiHazard.getHazardTechnicalName());
    // safeGetLong accepts decimals and rounds them, so "12.6" stores 13, while unparseable text
    // stores null.
    hazItem.setFieldValue(InventoryField.HZRDI_QUANTITY, safeGetLong(inEdiHazard.getHazardQuantity(), InventoryField.HZRDI_QUANTITY));
    String packingInstruction = inEdiHazard.getPackingInstruction();
    hazItem.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE,
            packingInstruction != null && packingInstruction.length() > 7 ? packingInstruction.substring(0,7) :
                    packingInstruction);

    if (inEdiHazard.getHazardWt() != null) {
      try {
        Double hazardWtKg = convertWtToKg(inEdiHazard.getHazardWt(), inEdiHazard.getHazardWtUnit(), InventoryField.HZRDI_WEIGHT);
        hazItem.setFieldValue(InventoryField.HZRDI_WEIGHT, hazardWtKg);
      } catch (UnitUtils.UnknownUnitException e) {
        BizViolation bv = BizViolation.create(InventoryPropertyKeys.EDI_BOOKING_UNKNOWN_WEIGHT_UNIT, null, inEdiHazard.getHazardWtUnit());
        getMessageCollector().appendMessage(bv);
      }
    }

    // The flash point starts as null, so an unknown unit stores null after adding a violation to
    // the context.
    Double flashC = null;
    String flashPoint = inEdiHazard.getFlashPoint();
    String flashPointUnit = inEdiHazard.getFlashPointUnit();

    try {
      flashC = convertTempToCel(flashPoint, flashPointUnit, InventoryField.HZRDI_FLASH_POINT);
    } catch (UnitUtils.UnknownUnitException uue) {
      BizViolation newBv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, flashPointUnit, InventoryField.HZRDI_FLASH_POINT, uue);
      inEdiPostingContext.addViolation(newBv);
    }
    hazItem.setFieldValue(InventoryField.HZRDI_FLASH_POINT, flashC);

    hazItem.setFieldValue(InventoryField.HZRDI_EXPLOSIVE_CLASS, inEdiHazard.getExplosiveClass());
    ValueObject[] existingVaoArry = (ValueObject[]) hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
    hazItem.setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, getPlacards(existingVaoArry, inEdiHazard));
    hazItem.setFieldValue(UnitField.HZRDI_PAGE_NUMBER, inEdiHazard.getImdgPageNbr());

    if (inEdiHazard.getHazardIdentificationNbr() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_HAZ_ID_UPPER, inEdiHazard.getHazardIdentificationNbr().getHazardIdentificationNbrUpper());
      hazItem.setFieldValue(UnitField.HZRDI_SUBSTANCE_LOWER, inEdiHazard.getHazardIdentificationNbr().getSubstanceIdentificationNbrLower());
    }

    hazItem.setFieldValue(UnitField.HZRDI_M_F_A_G, inEdiHazard.getMedicalFirstAidGuideNbr());
    String plannerrefno = inEdiHazard.getPlannerReferenceNbr();
    // A planner reference longer than 20 characters keeps its first 20 and adds a
    // TRIMMED_THE_VALUE_TO_MAX_LENGTH warning to the context's warnings list.
    plannerrefno = trimIfMaxLengthExceeded(inEdiPostingContext.getWarnings(), plannerrefno, plannerrefno, 20);
    hazItem.setFieldValue(UnitField.HZRDI_PLANNER_REF, plannerrefno);
    hazItem.setFieldValue(UnitField.HZRDI_E_M_S_NUMBER, inEdiHazard.getEmergencyScheduleNbr());

    if (inEdiHazard.getSecondaryIMO1() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O1, inEdiHazard.getSecondaryIMO1());
    }
    if(inEdiHazard.getEmergencyContact() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_EMERGENCY_TELEPHONE, inEdiHazard.getEmergencyContact());
    }
    if (inEdiHazard.getSecondaryIMO2() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O2, inEdiHazard.getSecondaryIMO2());
    }
    hazItem.setFieldValue(UnitField.HZRDI_DECK_RESTRICTIONS, inEdiHazard.getDeckRestrictions());
    hazItem.setFieldValue(UnitField.HZRDI_NOTES, inEdiHazard.getHazardDescription());
    return hazItem;
  }

  /**
   * Looks up hazardous goods by the trimmed UN number and copies the proper shipping name, IMDG
   * class and placards onto the item. A blank or unknown number changes nothing.
   */
  private static void updateHazardUsingUNNumber(ValueObject inHazItem, String inUnNumber) {
    if (inUnNumber == null || inUnNumber.trim().isEmpty()) {
      return;
    }
    HazardousGoods hazardousGoods = HazardousGoods.findHazardousGoods(inUnNumber.trim());
    if (hazardousGoods == null) {
      return;
    }
    ImdgClass imdgClass = hazardousGoods.getHzgoodsImdgClass();
    String properName = hazardousGoods.getHzgoodsProperShippingName();
    if (properName != null) {
      inHazItem.setFieldValue(InventoryField.HZRDI_PROPER_NAME, properName);
    }
    if (imdgClass != null) {
      inHazItem.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, imdgClass);
    }
    updatePlacard(inHazItem, hazardousGoods);
  }

  /**
   * Collects the goods' own placard and those of its subsidiary risks. The first two subsidiary
   * risk classes go to the two secondary IMO fields, and further risks only add placards. Existing
   * placards on the item are appended after the new ones.
   */
  private static void updatePlacard(ValueObject inHazItem, HazardousGoods inHazardousGoods) {
    List placardList = new ArrayList();
    // Set placard for primary IMDG class if any
    Placard goodsPlacard = inHazardousGoods.getHzgoodsPlacard();
    if (goodsPlacard != null) {
      setPlacard(goodsPlacard.getPlacardText(), placardList);
    }
    // Set additional placards and secondary IMO classes, if any
    List<SubsidiaryRisk> subsidiaryRiskList = SubsidiaryRisk.findSubsidiaryRisk(inHazardousGoods.getHzgoodsGkey());
    if (subsidiaryRiskList != null && !subsidiaryRiskList.isEmpty()) {
      int count = 1;
      for (SubsidiaryRisk subsidiaryRisk : subsidiaryRiskList) {
        Placard plac = subsidiaryRisk.getSubriskPlacard();
        if (plac != null) {
          setPlacard(plac.getPlacardText(), placardList);
        }
        ImdgClass imdgClass = subsidiaryRisk.getSubriskImdgClass();
        // The count moves on for every risk, even one without a placard, so the secondary classes
        // follow the lookup order.
        if (count == 1) {
          inHazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O1, imdgClass);
        } else if (count == 2) {
          inHazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O2, imdgClass);
        }
        count++;
      }
    }
    // Get the placard vao array of current hazard item.
    if (!placardList.isEmpty()) {
      // Only runs when at least one placard was found, so an item with no matching placards keeps
      // its current table untouched.
      ValueObject[] exisingPlacVaoArry = (ValueObject[]) inHazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
      // Add existing placard in the list
      copyArrayToList(exisingPlacVaoArry, placardList);
      inHazItem.setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, (ValueObject[]) placardList.toArray(new ValueObject[placardList.size()]));
    }
  }


  /**
   * A null or empty array adds nothing.
   */
  private static void copyArrayToList(Object[] inArray, List inList) {
    if (inArray != null && inArray.length > 0) {
      Collections.addAll(inList, inArray);
    }
  }

  /**
   * When a class text is sent, only that text is tried, even if the UN number would resolve. The
   * UN number is looked up only when the class is null. Example: class "X" with a valid UN number
   * gives false, and a null hazard gives false.
   */
  protected boolean isImdgClassResolvable(EdiHazard inEdiHazard) {
    if (inEdiHazard != null) {
      if (inEdiHazard.getImdgClass() != null) {
        if (ImdgClass.getEnum(inEdiHazard.getImdgClass()) != null) {
          return true;
        }
      } else {
        String unNumber = inEdiHazard.getUnNbr();
        if (unNumber != null) {
          HazardousGoods hazardousGoods = HazardousGoods.findHazardousGoods(unNumber.trim());
          if (hazardousGoods != null && hazardousGoods.getHzgoodsImdgClass() != null) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Judged by the first element only. The array is empty when it is null or zero-length, or when
   * its first element is null or has both class and UN number blank. Later elements are not
   * examined.
   */
  protected boolean isEmptyHazard(EdiHazard[] inEdiHazards) {
    if (inEdiHazards == null || inEdiHazards.length == 0 || inEdiHazards[0] == null) {
      return true;
    }

    if (inEdiHazards[0].getImdgClass() == null && inEdiHazards[0].getUnNbr() == null) {
      return true;
    }

    if (isEmpty(inEdiHazards[0].getImdgClass()) && isEmpty(inEdiHazards[0].getUnNbr())) {
      return true;
    }
    return false;
  }

  /**
   * Records a delete event for each item and removes it through the iterator. It then clears the
   * goods' hazards, hazardous flag, top UN numbers and IMDG types directly, outside the context.
   * Goods without hazards are left as they are.
   */
  protected void removeHazardsFromUnit(EdiPostingContext inEdiPostingContext, Unit inUnit) {

    if (inUnit.getUnitGoods() != null) {
      Hazards existingHazards = inUnit.getUnitGoods().getGdsHazards();
      if (existingHazards != null) {
        Iterator itOldHazards = existingHazards.getHazardItemsIterator();
        HazardItem oldItem;
        while (itOldHazards.hasNext()) {
          oldItem = (HazardItem) itOldHazards.next();
          oldItem.recordDeleteEvent(inUnit.getUnitGoods().getGdsUnit(), inEdiPostingContext.getTracedFieldChanges(), null);
          itOldHazards.remove();
        }
        //Removing hazards from the unit.
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_HAZARDS, null);
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_IS_HAZARDOUS, Boolean.FALSE);
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_THREE_MAIN_HAZARD_U_N_NUMBERS, null);
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_IMDG_TYPES, null);
      }
    }
  }

  /**
   * The single-hazard form of the same emptiness rule: null, or class and UN number both blank.
   */
  protected boolean isEmptyHazard(EdiHazard inEdiHazards) {
    if (inEdiHazards == null) {
      return true;
    }

    if (isEmpty(inEdiHazards.getImdgClass()) && isEmpty(inEdiHazards.getUnNbr())) {
      return true;
    }
    return false;
  }

  /**
   * Validates every hazard first, throwing on the first unresolvable class, then builds a Hazards
   * entity from the converted items. Empty input returns null.
   */
  @Nullable
  protected Hazards createHazards(EdiHazard[] inEdiHazards) throws BizViolation {
    Hazards hazards = null;
    if (isEdiHazardsValid(inEdiHazards)) {
//find hazards and add it to hazard items and place the hazard items to hazard
      ValueHolder[] vaoArray = extractHazardItemVaoArray(inEdiHazards);
      if (vaoArray != null && vaoArray.length > 0) {
        hazards = Hazards.createHazardsEntity();
        hazards.setHazardsHazItemsVao(vaoArray);
      }
    }
    return hazards;
  }

	
	/**
	 * Empty input gives false. Otherwise each element must resolve, and the first one that does
	 * not throws STOWPLAN_UNKNOWN_IMDG_CODE with its class text, or an empty string when the class
	 * is null.
	 */
	protected boolean isEdiHazardsValid(EdiHazard[] inEdiHazards) throws BizViolation {
		if (isEmptyHazard(inEdiHazards)) {
			return false;
		} else {
			for (EdiHazard ediHzrd : inEdiHazards) {
				if (!isImdgClassResolvable(ediHzrd))
					throw BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_IMDG_CODE, null, (ediHzrd.getImdgClass() == null) ? "" : ediHzrd.getImdgClass() ,InventoryField.HZRDI_IMDG_CLASS);
			}
		}
		return true;
	}
	
	
	// Labels that repeat the IMDG class or an earlier label are skipped.
	private static ValueObject[] getPlacards(ValueObject[] inExistingPlacardVaoArry, EdiHazard inEdiHazard) {
		// Comparisons ignore case, and labels without a Placard record are dropped by setPlacard.
		// Example: class "3" with labels "3", "6.1", "6.1" yields one placard for "6.1", followed
		// by any existing placards.
		List <ValueObject> placardList = new ArrayList<ValueObject>();

		String label1 = inEdiHazard.getHazardLabel1();
		String label2 = inEdiHazard.getHazardLabel2();
		String label3 = inEdiHazard.getHazardLabel3();
		
		if (label1 != null && !label1.isEmpty() && !label1.equalsIgnoreCase(inEdiHazard.getImdgClass())) {
			setPlacard(label1, placardList);
		}

		if (label2 != null && !label2.isEmpty() && (!label2.equalsIgnoreCase(label1)) && (!label2.equalsIgnoreCase(inEdiHazard.getImdgClass()))) {
				setPlacard(label2, placardList);
			}

		if (label3 != null && !label3.isEmpty() && !label3.equalsIgnoreCase(label1) && !label3.equalsIgnoreCase(label2) && !label3.equalsIgnoreCase(inEdiHazard.getImdgClass())) {
			setPlacard(label3, placardList);
		}

		copyArrayToList(inExistingPlacardVaoArry, placardList);
		return placardList.toArray(new ValueObject[placardList.size()]);
	}
	
	/**
	 * Stores the label text, not the Placard entity, and only when a Placard with that label
	 * exists.
	 */
	private static void setPlacard(String inLabel, List inExisitingPlacards){
		if(inLabel != null && !inLabel.isEmpty()) {
			Placard placard = Placard.findPlacard(inLabel) ;
			if(placard == null)
				return;
			ValueObject placardVao =	new ValueObject("HazardItemPlacard");
			placardVao.setFieldValue(InventoryField.HZRDIP_PLACARD, inLabel);
			inExisitingPlacards.add(placardVao);
		}
	}
	
	/**
	 * Each item is dispatched by the class resolved from its class text: containers are attached
	 * as payload, chassis as carriage, accessories as accessories, and other classes are ignored.
	 * Violations thrown by the attach helpers are chained and added once after the loop, so one
	 * bad item does not stop the rest.
	 */
	protected void postAttachedEquipment(EdiPostingContext inEdiPostingContext,  Unit inUnit, EdiAttachedEquipment [] inEdiAttachedEquipmentArray, boolean inIsFromEdi )
    {
        BizViolation bv = null;
		for(int i = 0; i < inEdiAttachedEquipmentArray.length; i++)
		{
            EdiAttachedEquipment ediAttachedEquipment = inEdiAttachedEquipmentArray[i];
            String equipRole  = ediAttachedEquipment.getAttachedEquipmentClass();

            EquipClassEnum equipClassEnum = com.talbero.inventory.business.units.UnitUtils.resolveEqClass(equipRole);
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("attachEquipment: equipment <" + ediAttachedEquipment.getAttachedEquipmentNbr() + ">, class <" + equipClassEnum);
			}
            try
            {
                if (equipClassEnum == EquipClassEnum.CONTAINER)
                {
                        // *  Payload, container  *
                    attachPayload(inEdiPostingContext, inUnit, ediAttachedEquipment);
                }
                else if (equipClassEnum == EquipClassEnum.CHASSIS)
                {
                        // *  Carriage, chassis  *
                    attachCarriage(inEdiPostingContext, inUnit, ediAttachedEquipment);
                }
				else if (equipClassEnum == EquipClassEnum.ACCESSORY) {
					attachAccessory(inEdiPostingContext, inUnit, ediAttachedEquipment, inIsFromEdi);
				}
            }
            catch (BizViolation inBv)
            {
                  // Each new violation is chained onto those already caught, so all failures are
                  // reported together.
                  bv = inBv.appendToChain(bv);
            }
        }
        if (bv != null) {
            inEdiPostingContext.addViolation(bv);
        }
    }
	
	/**
	 * Inside an EQUIP_TYPE property-group update, downcasts the equipment to Container and
	 * upgrades its type with the given data source.
	 */
	protected void postEquipType(EdiPostingContext inEdiPostingContext, final Equipment inEq , final EquipType inEqType, final DataSourceEnum inDataSource) {
		inEdiPostingContext.updatePropertyGroup( inEq , PropertyGroupEnum.EQUIP_TYPE , new ICallBack() {
			@Override
			public void execute() {
				Container ctr = (Container) _hibernateApi.downcast(inEq , Container.class );
				ctr.upgradeEqType(inEqType.getEqtypId(), inDataSource);		
			}
		});
	}
	
	/**
	 * This container format carries a bare number, posted as kilograms with no unit conversion.
	 * Blank is skipped, and non-numeric text adds
	 * NUMBERIC_VALUE_EXPECTED_FOR_CONTAINER_GROSS_WEIGHT.
	 */
	protected void postGrossWeight(EdiPostingContext inEdiPostingContext, SaudiContainer inEdiContainer, Unit inUnit) {
		String grossWeightStr = inEdiContainer.getGrossWeight();
		if( ArgoUtils.isEmpty( grossWeightStr ) ) {
			return;
		}
		try	{
			Double grossWeight = Double.parseDouble( grossWeightStr );
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWeight);
		} catch ( NumberFormatException e) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.NUMBERIC_VALUE_EXPECTED_FOR_CONTAINER_GROSS_WEIGHT, null, grossWeightStr);
			inEdiPostingContext.addViolation(bv);
		}
	} 	
	
	
	/**
	 * Same bare-number rule as the gross weight overload above, for tare weight.
	 */
	protected void postTareWeight(EdiPostingContext inEdiPostingContext, Equipment inEquipment, SaudiContainer inEdiContainer) {
		String tareWeightStr = inEdiContainer.getTareWeight();
		if( ArgoUtils.isEmpty( tareWeightStr ) ) {
			return;
		}
		try	{
			Double tareWeight = Double.parseDouble( tareWeightStr );
			inEdiPostingContext.updateField(inEquipment, ArgoRefField.EQ_TARE_WEIGHT_KG, tareWeight);
		} catch ( NumberFormatException e) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.NUMBERIC_VALUE_EXPECTED_FOR_CONTAINER_TARE_WEIGHT, null, tareWeightStr);
			inEdiPostingContext.addViolation(bv);
		}
	} 	

	
	/**
	 * Upgrades the primary equipment's type directly, without the context, only when the type id
	 * differs, with EDI_SAUDIMANIFEST as the source. Without primary equipment nothing happens.
	 */
	protected void postEquipmentType(Unit inUnit,EquipType inNewEquipType) {
		Equipment equipment = inUnit.getPrimaryEq();
		if (equipment!=null) {
			EquipType oldEquipType = equipment.getEqEquipType();
			if (!oldEquipType.getEqtypId().equals(inNewEquipType.getEqtypId())) {
				equipment.upgradeEqType(inNewEquipType.getEqtypId(), DataSourceEnum.EDI_SAUDIMANIFEST);				
			}			
		}
	}
	
	/**
	 * Runs the upgrade inside an EQUIP_TYPE property-group update with no comparison against the
	 * current type.
	 */
	protected void postEquipmentType(final EdiPostingContext inEdiPostingContext, final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, final String inEqTypeId) throws BizViolation {
		inEdiPostingContext.updatePropertyGroup(inEquipment, PropertyGroupEnum.EQUIP_TYPE ,new ICallBack() {    		    
			@Override
			public void execute() {
				inEquipment.upgradeEqType(inEqTypeId, inDataSourceEnum);
			}
		});
	}
	
	/**
	 * Acts only when a non-null id differs from the current type's id. The upgrade goes through
	 * updateProperty with the id as the incoming value, and passes the context's existing data
	 * source along.
	 */
	protected void postEquipType(final EdiPostingContext inEdiPostingContext, final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, final String inEqTypeId) throws BizViolation {
		EquipType existingEquipType = inEquipment.getEqEquipType();
		String existingEquipTypeId = existingEquipType != null ? existingEquipType.getEqtypId() : null;
		if (inEqTypeId != null && !inEqTypeId.equals(existingEquipTypeId)) {
			inEdiPostingContext.updateProperty(inEqTypeId, inEquipment, PropertyGroupEnum.EQUIP_TYPE, new ICallBack() {
				@Override
				public void execute() {
					inEquipment.upgradeEqType(inEqTypeId, inDataSourceEnum, inEdiPostingContext.getExistingDqDataSource());
				}
			});
		}
	}


	/**
	 * Applies the operator directly, with no context and no property-source check.
	 */
	protected void postEquipmentOperator(final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, final ScopedBizUnit inEqOp) throws BizViolation {
		EquipmentState.upgradeEqOperator(inEquipment, inEqOp, inDataSourceEnum);
	}

	/**
	 * Property-group form of the operator upgrade, run inside a CTR_OPERATOR update.
	 */
	@Deprecated
	protected void postEqOperator(EdiPostingContext inEdiPostingContext, final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, EquipmentState inEquipmentState, final ScopedBizUnit inEqOp) throws BizViolation {
		inEdiPostingContext.updatePropertyGroup(inEquipmentState,PropertyGroupEnum.CTR_OPERATOR,
				new ICallBack() {
					@Override
					public void execute() {
						EquipmentState.upgradeEqOperator(inEquipment, inEqOp, inDataSourceEnum);
					}
				});
	}

	/**
	 * Changes the operator only when a non-null business unit differs from the current one. It
	 * goes through updateProperty keyed by the unit's id, and the two Boolean flags are passed to
	 * upgradeEqOperator as given.
	 */
	protected void postEquipmentOperator(final EdiPostingContext inEdiPostingContext, final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, final EquipmentState inEquipmentState, final ScopedBizUnit inScopedBizUnit) {
		ScopedBizUnit existingEquipCtrOperator = inEquipment.getEquipmentOperator();
		if (inScopedBizUnit != null && !inScopedBizUnit.equals(existingEquipCtrOperator)) {
			inEdiPostingContext.updateProperty(inScopedBizUnit.getBzuId(), inEquipmentState, PropertyGroupEnum.CTR_OPERATOR, new ICallBack() {
				@Override
				public void execute() {
					EquipmentState.upgradeEqOperator(inEquipment, inScopedBizUnit, inDataSourceEnum, Boolean.TRUE, Boolean.FALSE);
				}
			});
		}
	}
	
	/**
	 * Finds a container equipment type from ISO group, height, width and nominal length. A blank
	 * group or length adds a violation and carries on. Non-numeric height or width throws
	 * NUMBERIC_VALUE_EXPECTED, and "9.5" fails too because Long.parseLong takes whole numbers
	 * only. No match throws UNABLE_TO_RESOLVE_EQUIPMENT_TYPE, with missing inputs shown as "IS
	 * NULL".
	 */
	protected EquipType resolveEquipType(EdiPostingContext inEdiPostingContext, String inIsoGroup,String inCntrHeight,String inCntrWidth,String inCntrLength) throws BizViolation {
		EquipType eqType = null;
		Long height = null;
		Long width = null;
		EquipIsoGroupEnum isoGroupEnum = null;
		EquipNominalLengthEnum nominalLengthEnum = null;
		
		try {
			if(isNotEmpty(inIsoGroup)) {
					isoGroupEnum = EquipIsoGroupEnum.getEnum(inIsoGroup);

			} else {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.INVALID_ISO_GROUP, null, inIsoGroup);
				inEdiPostingContext.addViolation(bv);
			}

			if (isNotEmpty(inCntrHeight)) {
				height = Long.parseLong(inCntrHeight);
			}

			if (isNotEmpty(inCntrWidth)) {
				width = Long.parseLong(inCntrWidth);
			}

			if(isNotEmpty(inCntrLength)) {
					nominalLengthEnum = EquipNominalLengthEnum.getEnum(inCntrLength);

			} else {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.CONTAINER_LENGTH_IS_MISSING, null);
				inEdiPostingContext.addViolation(bv);
			}
		} catch (NumberFormatException e) {
			throw BizViolation.create(InventoryPropertyKeys.NUMBERIC_VALUE_EXPECTED, null, inCntrLength, inCntrWidth, inCntrHeight);
		}
		if (isoGroupEnum != null)
			eqType = EquipType.findEquipType(height, width, nominalLengthEnum, isoGroupEnum, EquipClassEnum.CONTAINER);
		if (eqType == null)
		{
			String isNull = "IS NULL";
			throw BizViolation.create(InventoryPropertyKeys.UNABLE_TO_RESOLVE_EQUIPMENT_TYPE, (Throwable) null, null, null, new Object[]{inIsoGroup==null ? isNull : inIsoGroup,inCntrLength == null ? isNull : inCntrLength,inCntrWidth == null ? isNull : inCntrWidth,inCntrHeight == null ? isNull : inCntrHeight});
		}
		return eqType;
	}
	
	/**
	 * Finds or creates the container with the context's data source, sets its reefer type from the
	 * EDI code, and attaches it as payload. A null item does nothing, and a blank container number
	 * only warns.
	 */
	private void attachPayload(EdiPostingContext inEdiContext,  Unit inUnit, EdiAttachedEquipment inEdiAttachedEquipment) throws BizViolation {
		if (inEdiAttachedEquipment == null)
			return;

		String cntrNbr = inEdiAttachedEquipment.getAttachedEquipmentNbr();
		String eqType = inEdiAttachedEquipment.getAttachedEquipmentType();
		String rfrType = inEdiAttachedEquipment.getAttachedEquipmentRfrType();

		// With no type in the message, the type of the unit's current primary equipment is used,
		// if it has one.
		if (StringUtils.isEmpty(eqType)) {
			Equipment eq =  inUnit.getPrimaryEq();
			if (eq != null) {
				EquipType equipType = eq.getEqEquipType();
				if (equipType != null) {
					eqType = equipType.getEqtypId();
				}
			}
		}


		if (StringUtils.isEmpty(cntrNbr)) {
			BizViolation warning = BizWarning.create(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
			inEdiContext.addWarning(warning);
			return;

		}

		Container container = Container.findOrCreateContainer(cntrNbr, eqType, inEdiContext.getDataSourceEnum());
		container.setReeferTypeFromEdiCode(rfrType);
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("attachPayload: container " + cntrNbr);
		}
		inUnit.attachPayload(container);
	}

	/**
	 * A chassis without a type only warns (STOWPLAN_EQUIPMENT_EQUIPCLASS_NOT_SUPPORTED) and is not
	 * looked up by number. Otherwise it is found or created with the context's data source and
	 * attached as carriage.
	 */
	private void attachCarriage(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAttachedEquipment inEdiAttachedEquipment) throws BizViolation
    {
        if (inEdiAttachedEquipment == null)
            return;

        String chassisNbr = inEdiAttachedEquipment.getAttachedEquipmentNbr();
        String eqType = inEdiAttachedEquipment.getAttachedEquipmentType();
        String eqClass  = inEdiAttachedEquipment.getAttachedEquipmentClass();

        if (StringUtils.isEmpty(eqType)) {
            BizViolation warn = BizWarning.create(InventoryPropertyKeys.STOWPLAN_EQUIPMENT_EQUIPCLASS_NOT_SUPPORTED, null, chassisNbr, eqClass);
            inEdiPostingContext.addWarning(warn);
            return;
        }

        Equipment chassis = Chassis.findOrCreateChassis(chassisNbr, eqType, inEdiPostingContext.getDataSourceEnum());
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("attachCarriage: chassis " + chassisNbr);
		}
		inUnit.attachCarriage(chassis);
    }

	/**
	 * Finds the accessory by id or creates it. From EDI, creating one first needs a known
	 * equipment type or it throws, and any creation needs a non-empty type. Outside EDI, an
	 * accessory whose type differs is upgraded, and a failure there only warns. Non-empty notes
	 * replace the accessory description, and a failed attach is recorded as a warning.
	 */
	private void attachAccessory(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAttachedEquipment inEdiAttachedEquipment, boolean inIsFromEdi) throws BizViolation {
		if (inEdiAttachedEquipment == null)
			return;

		DataSourceEnum dataSource = inEdiPostingContext.getDataSourceEnum();
		String acryId = inEdiAttachedEquipment.getAttachedEquipmentNbr();
		String eqType = inEdiAttachedEquipment.getAttachedEquipmentType();

		Equipment accessory = Accessory.findAccessory(acryId);
		if (accessory == null) {
			if (inIsFromEdi) {
				EquipType acryEqTyp = EquipType.findEquipType(eqType);
				if (acryEqTyp == null) {
					throw BizViolation.create(InventoryPropertyKeys.CAN_NOT_FIND_EQUIP_TYPE, null, eqType);
				}
			}
			assertNotNull(eqType, InventoryBizMetafield.UNIT_ACRY_EQTYPE, InventoryPropertyKeys.STOWPLAN_ACCESSORY_EQUIPTYPE_IS_REQUIRED);
			accessory = Accessory.createAccessory(acryId, eqType, dataSource);
		}
		//Equipment exist but equip type is different
		EquipType acryEqTyp = EquipType.findEquipType(eqType);
		try {
			if (!inIsFromEdi && !ObjectUtils.equals(acryEqTyp, accessory.getEqEquipType())) {
				accessory.upgradeEqType(eqType, dataSource);
			}
		} catch (Exception inEx) {
			BizViolation warn = BizWarning.create(InventoryPropertyKeys.STOWPLAN_ACCESSORY_EQUIPTYPE_IS_REQUIRED, null, "Equipment Type Id");
			inEdiPostingContext.addWarning(warn);
		}

		if (inEdiAttachedEquipment.getAttachedEquipmentNotes() != null && !inEdiAttachedEquipment.getAttachedEquipmentNotes().isEmpty()) {
			FieldChanges notes = new FieldChanges();
			notes.setFieldChange(ArgoRefField.EQ_ACRY_DESCRIPTION, inEdiAttachedEquipment.getAttachedEquipmentNotes());
			accessory.applyFieldChanges(notes);
		}
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("attachAccessory: accessory " + acryId);
		}
		try {
			inUnit.attachAccessory(accessory);
		} catch (BizViolation inBv) {
			inEdiPostingContext.addWarning(inBv);
		}

	}
	
    /**
     * Checks a routing point against the visit's itinerary. Missing visit details add a
     * missing-field violation. Non-operational facilities skip the check. A failed check is a
     * warning when WARNING is requested and a violation otherwise. A null visit or point does
     * nothing.
     */
    protected void verifyIfPortInItin(EdiPostingContext inEdiPostingContext, MetafieldId inField, RoutingPoint inPoint, CarrierVisit inVesselVisit, MessageLevel inMessageLevel) {
		if (inVesselVisit == null || inPoint == null) {
			return;
		}
		VisitDetails cvd = inVesselVisit.getCvCvd();
		Facility vesselFcy = inVesselVisit.getCvFacility();
		boolean isOperational = vesselFcy == null || !vesselFcy.isFcyNonOperational();

		if (cvd == null) {
			registerMissingFieldViolation(inEdiPostingContext, ArgoField.CV_CVD);
		} else if (isOperational && (cvd.getCvdItinerary() == null || !cvd.getCvdItinerary().isPointInItinerary(inPoint))) {
			BizViolation bv = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY, null, inField, inPoint, cvd.getCvdCv());
			if (MessageLevel.WARNING.equals(inMessageLevel)) {
				bv.setSeverity(inMessageLevel);
				inEdiPostingContext.addWarning(bv);
			} else {
				inEdiPostingContext.addViolation(bv);
			}
		}
	}

	/**
	 * Resolves a LINEOP unit and adds a violation when none matches, but still returns that null,
	 * so callers must check it.
	 */
	@Nullable
	protected ScopedBizUnit resolveScopedBizUnitForLineOperator(EdiPostingContext inEdiPostingContext, String inLineOperatorId, String inLineOperatorIdAgency) {
		ScopedBizUnit eqUserScopedBizUnit = ScopedBizUnit.resolveScopedBizUnit(inLineOperatorId, inLineOperatorIdAgency, BizRoleEnum.LINEOP );
		if(eqUserScopedBizUnit == null) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY, null, inLineOperatorId, inLineOperatorIdAgency);
			inEdiPostingContext.addViolation(bv);
		}
		return eqUserScopedBizUnit;
	}

	/**
	 * Asks the vessel visit finder whether the line may use the visit. A refusal adds
	 * ROUTING__LINE_NOT_IN_SHARED_LINES with the line id. Without a visit nothing is checked.
	 */
	protected void verifyIfLineAllowed(EdiPostingContext inEdiPostingContext, CarrierVisit inInboundVesselVisit, ScopedBizUnit inEqUserScopedBizUnit) {
		if (inInboundVesselVisit == null) {
			return;
		}
		if (!getVvFinder().isLineAllowed(inInboundVesselVisit, inEqUserScopedBizUnit)) {
			LOGGER.debug("verifyIfLineAllowed: disallowed as not in shared lines");
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.ROUTING__LINE_NOT_IN_SHARED_LINES, null, inInboundVesselVisit, inEqUserScopedBizUnit.getBzuId());
			inEdiPostingContext.addViolation(bv);
		} else {
			LOGGER.debug("verifyIfLineAllowed: allowed");
		}
	}

	/**
	 * A blank code adds ISO_CODE_REQUIRED and returns null. An unknown code adds
	 * CAN_NOT_FIND_EQUIP_TYPE and returns null. An obsolete type adds EQUIPTYPE_IS_OBSOLETE but is
	 * still returned.
	 */
	@Nullable
	protected EquipType verifyIfIsoCodeExists(EdiPostingContext inEdiPostingContext, String inEqIso)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("verifyIfIsoCodeExists: ISO Code <" + inEqIso + ">");
		}
		EquipType equipType = null;
		if (isEmpty(inEqIso))
		{
			inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.ISO_CODE_REQUIRED, null));
			return null;
		}
		equipType = EquipType.findEquipType(inEqIso);
		if (equipType == null)
		{
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.CAN_NOT_FIND_EQUIP_TYPE, null, inEqIso));
		}
		if (equipType != null && !equipType.isActive())
		{
			inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE, null, inEqIso));
		}

		return equipType;
	}



	/**
	 * Two types match when nominal height, nominal length and ISO group are all equal, whatever
	 * their ids. A mismatch adds one violation listing id, length, group and height for both
	 * types.
	 */
	protected void validateEquipTypeAgainstAnother(EdiPostingContext inEdiPostingContext, String inCtrId, EquipType inEqType1,
	                                               EquipType inEqType2)
	{
		boolean matching = inEqType1.getEqtypNominalHeight().equals(inEqType2.getEqtypNominalHeight())
				&& inEqType1.getEqtypNominalLength().equals(inEqType2.getEqtypNominalLength())
				&& inEqType1.getEqtypIsoGroup().equals(inEqType2.getEqtypIsoGroup());
		if (!matching)
		{
			BizViolation violation = BizViolation.create(InventoryPropertyKeys.ERRKEY__CONTAINER_EQ_TYPE_AND_SUBSTITUTION_EQ_TYPE_DO_NOT_MATCH,
					(Throwable) null,
					null, null,
					new Object[]{inCtrId, inEqType1.getEqtypId(), inEqType1.getEqtypNominalLength().getKey(),
					inEqType1.getEqtypIsoGroup().getKey(), inEqType1.getEqtypNominalHeight().getKey(),
					inEqType2.getEqtypId(), inEqType2.getEqtypNominalLength().getKey(),
					inEqType2.getEqtypIsoGroup().getKey(), inEqType2.getEqtypNominalHeight().getKey()});
			inEdiPostingContext.addViolation(violation);
		}
	}


	/**
	 * This function extracts a routing point object from a port object. Null is returned if the two are passed are empty or
	 * the routing point cannot be resolved
	 *
	 * @param inEdiPostingContext posting context
	 * @param inPort             port object
	 * @return a RoutingPoint object
	 */
	@Nullable
	protected RoutingPoint extractRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inPointField)
	{
		return extractRoutingPoint(inEdiPostingContext, inPort, inPointField, false);
	}

	/**
	 * This function extracts a routing point object from a port object. Null is returned if the two are passed are empty or
	 * the routing point cannot be resolved.
	 *
	 * @param inEdiPostingContext context
	 * @param inPort             port object
	 * @param inIsLowLevelViolation  if true, an unresolved routing point is reported as a warning instead of a violation
	 * @return a RoutingPoint object
	 */
	@Nullable
	protected RoutingPoint extractRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inPointField, boolean inIsLowLevelViolation)
	{
		// With a port id convention, the point is decoded by that convention; otherwise it is
		// looked up by port code. Obsolete points count as unresolved. A blank or missing id
		// returns null with no message. Any id that stays unresolved adds ENTRY_INVALID, as a
		// warning or a violation.
		RoutingPoint rp = null;
		if (inPort != null)
		{
			String pointId = inPort.getPortId();
			if (pointId != null)
			{
				pointId = pointId.trim();
				if (!StringUtils.isEmpty(pointId))
				{
					String portIdConvention = inPort.getPortIdConvention();
					// first lookup assumes that the portOfCall.convention is already valued properly
					if (!StringUtils.isEmpty(portIdConvention))
					{
						rp = RoutingPoint.resolveRoutingPointFromEncoding(portIdConvention, pointId);
					}
					else
					{ // try the lookup from the portCode
						rp = RoutingPoint.resolveRoutingPointFromPortCode(pointId);
					}
					if (null != rp && LifeCycleStateEnum.OBSOLETE.equals(rp.getLifeCycleState())){
						rp = null;
					}
					// The UN location lookup is the last fallback, for a five-character id with no
					// convention or "UN". For example, "ABCDE" with no convention reaches it,
					// while a six-character id never does.
					if (rp == null && pointId.length() == 5 && (StringUtils.isEmpty(portIdConvention) || "UN".equals(portIdConvention)))
					{
						rp = RoutingPoint.resolveRoutingPointFromUnLoc(pointId);
						// When the point found carries a location id that is not exactly the text
						// sent, the port is rejected and null is returned at once.
						if (rp != null && !ObjectUtils.equals(pointId, rp.getPointUnLoc().getUnlocId()))
						{
							inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inPointField, pointId));
							return null;
						}
					if (null != rp && LifeCycleStateEnum.OBSOLETE.equals(rp.getLifeCycleState())){
						rp = null;
					}
					}
					if (rp == null)
					{
						// With the low-level flag, the warning names the field by its long label,
						// translated for the user's locale, instead of the metafield id.
						if (inIsLowLevelViolation) {
							IMessageTranslatorProvider translatorProvider =
							(IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
							MessageTranslator translator = translatorProvider.getMessageTranslator(ContextHelper.getThreadUserContext().getUserLocale());
							PropertyKey pk = ResourceTypeEnum.METAFIELD_LABEL_LONG.getQualifiedPropertyKey(inPointField.getFieldId());
							String field = translator.getMessage(pk);
							inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.ENTRY_INVALID, null, field, pointId));
						}
						else
						{
							inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inPointField, pointId));
						}
					}
				}
			}
		}
		return rp;
	}

	/**
	 * Caches resolved points in the context's map, keyed by the raw port id only, so the
	 * convention is not part of the key. Only successful lookups are cached, and a null port or id
	 * returns null.
	 */
	protected RoutingPoint extractRoutingPointFromCache(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inMetafield)
	{
		String portId = inPort != null ? inPort.getPortId() : null;
		RoutingPoint routingPoint = null;
		if (portId != null)
		{
			ConcurrentHashMap<String, RoutingPoint> inRoutingPointsMapCache = inEdiPostingContext.getRoutingPointMap();
			routingPoint = inRoutingPointsMapCache.get(portId);
			if (routingPoint != null)
			{
				try
				{
					// The cached entry is used only for its primary key. The point is reloaded
					// each time, and a row that is gone or cannot be loaded adds ENTRY_INVALID and
					// returns null.
					routingPoint = (RoutingPoint) _hibernateApi.load(RoutingPoint.class, routingPoint.getPointGkey());
					if (routingPoint.getPointId() == null)
						return routingPoint;
					return routingPoint;
				}
				catch (ObjectNotFoundException inEx)
				{
					inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inMetafield, inPort.getPortId()));
					return null;
				}
				catch (LazyInitializationException inEx)
				{
					inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inMetafield, inPort.getPortId()));
					return null;
				}
			}
			routingPoint = extractRoutingPoint(inEdiPostingContext, inPort, inMetafield);
			if (routingPoint != null)
			{
				// Cached only after a successful resolve, so a failing port is resolved, and
				// reported, again on every call.
				inRoutingPointsMapCache.put(portId, routingPoint);
			}
		}
		return routingPoint;
	}


	/**
	 * Find the right carrier visit to use. If none is found, a violation is added to the posting context, unless a
	 * preliminary or generic vessel visit can be used for the message class.
	 *
	 * @return the CarrierVisit found
	 */
	@Nullable
	protected CarrierVisit findVesselVisit(EdiPostingContext inEdiPostingContext, EdiVesselVisit inEdiVesselVisit, LineOperator inLine)
	{
		// A missing thread complex is a hard failure thrown as BizFailure, not a recorded
		// violation.
		Complex complex = ContextHelper.getThreadComplex();
		if (complex == null)
		{
			throw BizFailure.create(InventoryPropertyKeys.NO_COMPLEX, null, null);
		}

		String vvConvention = inEdiVesselVisit.getVesselIdConvention();
		String vvId = inEdiVesselVisit.getVesselId();
		String ibVoyg = inEdiVesselVisit.getInVoyageNbr();
		String vesName = inEdiVesselVisit.getVesselName();
		Port ibPort = inEdiVesselVisit.getNextPortOfCall();
		RoutingPoint vvPort = extractRoutingPoint(inEdiPostingContext, ibPort, ArgoField.FCY_ROUTING_POINT);
		EdiMessageClassEnum msgClass = inEdiPostingContext.getEdiMessageClass();

		CarrierVisit cv = null;

		try
		{
			// The finder signals "not found" by throwing BizViolation, and the catch below chooses
			// a fallback by message class.
			cv = getVvFinder().findVesselVisitForInboundStow(complex, vvConvention, vvId, ibVoyg, vvPort, inLine);
		}
		catch (BizViolation bv)
		{
			// Manifests try to create a preliminary visit at the configured default facility,
			// creating the vessel as well when MFT_CREATE_VESSEL_ON_FLY is on. Activity messages
			// fall back to the generic vessel visit. Any other class records the finder's
			// violation and returns null.
			if (EdiMessageClassEnum.MANIFEST.equals(msgClass))
			{
				try
				{
					boolean createVesselOnFly = ArgoConfig.MFT_CREATE_VESSEL_ON_FLY.isOn(ContextHelper.getThreadUserContext());
					Facility defaultFacility = getDefaultFacilityForVesselVisit(complex);
					cv = getVvFinder().createPreliminaryVesselVisit(complex, vvConvention, vvId, ibVoyg, vvPort, defaultFacility, vesName, createVesselOnFly);
				}
				catch (BizViolation inBizViolation)
				{
					inEdiPostingContext.addViolation(inBizViolation);
				}

			}
			else if(EdiMessageClassEnum.ACTIVITY.equals(msgClass))
			{
				cv = CarrierVisit.getGenericVesselVisit(complex);
			}
			else
			{
				inEdiPostingContext.addViolation(bv);
			}
		}
		return cv;
	}

	/**
	 * Reads the facility id from the user-context setting and looks it up within the complex.
	 */
	protected Facility getDefaultFacilityForVesselVisit(Complex inComplex)
	{
		String defaultFacility = ArgoConfig.DEFAULT_FACILITY_FOR_CARRIER_VISIT.getSetting(ContextHelper.getThreadUserContext());
		return Facility.findFacility(defaultFacility, inComplex);
	}



	/**
	 * Unlike setGroupCodeForUnit, always finds or creates the group, without reading the creation
	 * setting. A blank code gives null.
	 */
	@Nullable
	protected Group extractGroupCode(EdiContainer inEdiContainer)
	{
		String grpId = getGroupId(inEdiContainer);
		Group group = null;
		if (StringUtils.isNotEmpty(grpId))
		{
			group = Group.findOrCreateGroup(grpId);
		}
		return group;
	}

	private String getGroupId(EdiContainer inEdiContainer)
	{
		return inEdiContainer.getContainerGroupCode();
	}

	/**
	 * Convert from given weight type to Kg. If you have some other weight metafield enums in here, you should
	 * make a new subclass and override this method
	 *
	 * @throws UnitUtils.UnknownUnitException
	 */
	@Nullable
	public Double convertWtToKg(String inWeight, String inWeighttUnit, MetafieldId inField) throws UnitUtils.UnknownUnitException {
		return convertTo(inWeight, inWeighttUnit, MassUnitEnum.getEnumList(), MassUnitEnum.KILOGRAMS, inField);
	}
	
	/**
	 * Convert from given temperature type to C. If you have some other temperature metafield enums in here, you should
	 * make a new subclass and override this method.
	 *
	 * @throws UnitUtils.UnknownUnitException
	 */
	@Nullable
	protected Double convertTempToCel(String inTemp, String inTempUnit, MetafieldId inField)
			throws UnitUtils.UnknownUnitException
	{
		return convertTo(inTemp, inTempUnit, TemperatureUnitEnum.getEnumList(), TemperatureUnitEnum.C, inField);
	}

	/**
	 * Parses the value with safeGetDouble, so blank or bad text returns null without any
	 * conversion. The unit is looked up among the candidates, with the target unit also passed as
	 * the default, and the value is converted to the target. If lookupUnit returns null, the raw
	 * number comes back unconverted and a warning is logged.
	 */
	@Nullable
	protected Double convertTo(String inSourceValue, String inSourceUnit, List inPotentialUnits, MeasurementUnit inDefaultUnit, MetafieldId inField)
			throws UnitUtils.UnknownUnitException
	{
		Double sourceValue = safeGetDouble(inSourceValue, inField);
		if (sourceValue == null)
			return null;
		MeasurementUnit sourceUnit = UnitUtils.lookupUnit(inSourceUnit, inPotentialUnits, inDefaultUnit);
		if (sourceUnit == null)
		{
			LOGGER.warn("null source unit, conversion not possible. return source value");
			return sourceValue;
		}
		return UnitUtils.convertTo(sourceValue, sourceUnit, inDefaultUnit);
	}

  	/**
  	 * Rounds half up through Math.round, so 2.5 gives 3 and -2.5 gives -2. Null stays null.
  	 */
  	@Nullable
	protected Long doubletoLong(Double inValueD)
	{
		return inValueD == null ? null : Math.round(inValueD) ;
	}

	/**
	 * Tries whole-number parsing first, then decimal parsing with rounding. "7" gives 7, "7.6"
	 * gives 8, and text that parses neither way gives null. Blank text gives null without any
	 * logging.
	 */
	protected Long safeGetLong(String inNumberString, MetafieldId inField)
	{
		Long longObject = null;
		if (!StringUtils.isEmpty(inNumberString))
		{
			try
			{
				longObject = new Long(inNumberString);
			}
			catch (NumberFormatException e)
			{
				Double doubleValue;
				try
				{
					doubleValue = Double.parseDouble(inNumberString);
					longObject = doubletoLong(doubleValue);
				}

				catch (Exception ex)
				{
					LOGGER.error("safeGetLong: bad value for Sequence Number");
				}
				LOGGER.error("safeGetLong: bad value for " + inField + ": " + inNumberString);
			}

		}

		return longObject;
	}

	/**
	 * Blank text gives null. Unparseable text logs an error and gives null, so callers never see
	 * an exception. A comma decimal such as "1,5" gives null here; safeGetDoubleForTemp handles
	 * that case.
	 */
	@Override
	public Double safeGetDouble(String inNumberString, MetafieldId inField)
	{
		Double doubleObject = null;
		if (!StringUtils.isEmpty(inNumberString))
		{
			try
			{
				doubleObject = new Double(inNumberString);
			}
			catch (NumberFormatException e)
			{
				LOGGER.error("safeGetDouble: bad value for " + inField + ": " + inNumberString);
			}

		}

		return doubleObject;
	}

	/**
	 * Same as safeGetDouble after every comma becomes a point, so "-18,5" gives -18.5, while
	 * "1,000.5" becomes "1.000.5" and gives null. Whitespace-only text counts as blank.
	 */
	protected Double safeGetDoubleForTemp(String inNumberString, MetafieldId inField)
	{
		Double doubleObject = null;
		if (isNotEmpty(inNumberString))
		{
			try
			{
				inNumberString = inNumberString.replaceAll(",",".");//in temp case we may have wrong number format
				doubleObject = new Double(inNumberString);
			}
			catch (NumberFormatException e)
			{
				LOGGER.error("safeGetDouble: bad value for temperature " + inField + ": " + inNumberString);
			}

		}

		return doubleObject;
	}

	/**
	 * Blank gives null, and an unknown type gives null silently. An obsolete type throws
	 * EQUIPTYPE_IS_OBSOLETE instead of being returned.
	 */
	@Nullable
	protected EquipType findActiveEquipType(String inEqIso) throws BizViolation
	{
		EquipType equipType = null;
		if (isNotEmpty(inEqIso))
		{
			equipType = EquipType.findEquipType(inEqIso);
			if (equipType != null && !equipType.isActive())
			{
				throw BizViolation.createFieldViolation(ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE, null, null, equipType.getEqtypId());
			}
		}
		return equipType;
	}

	/**
	 * Keeps the first inMaxLength characters and appends a warning to the list given, so with a
	 * maximum of 20 a 25-character value keeps characters 1 to 20. Blank or short values come back
	 * unchanged.
	 */
	protected String trimIfMaxLengthExceeded(List inOutWarnings, String inId, String inFieldName, int inMaxLength)
	{
		if (isNotEmpty(inId) && inId.length() > inMaxLength)
		{
			String trimmedValue = inId.substring(0, inMaxLength);
			BizViolation warning = BizWarning.create(InventoryPropertyKeys.TRIMMED_THE_VALUE_TO_MAX_LENGTH, null, inFieldName, inMaxLength);
			inOutWarnings.add(warning);
			return trimmedValue;
		}
		return inId;
	}

	/**
	 * Finds a shipper/consignee by id, then by name, then by code with a BIC or SCAC code agency, and finally by
	 * code used as id.
	 *
	 * @return ScopedBizUnit, or null if none is found
	 */
	protected ScopedBizUnit findShipperOrConsignee(
			EdiPostingContext inEdiPostingContext,
			String inShpConName,
			String inShpConId,
			String inShpConCode,
			String inShpConAgCode)
	{
		// Every lookup uses the SHIPPER role, consignees included. Each step runs only when the
		// previous ones found nothing. findScopedBizUnit takes the first of several matches and
		// warns that the match is not unique.
		ScopedBizUnit shipperOrConsignee = null;

		if (ArgoEdiUtils.isNotEmpty(inShpConId))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, null, inShpConId, null, null, BizRoleEnum.SHIPPER);


		}
		if (shipperOrConsignee == null && ArgoEdiUtils.isNotEmpty(inShpConName))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, inShpConName, null, null, null, BizRoleEnum.SHIPPER);

		}
		if (shipperOrConsignee == null && isAgencyCodeScacOrBic(inShpConCode, inShpConAgCode))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, null, null, inShpConCode, inShpConAgCode, BizRoleEnum.SHIPPER);

		}
		if (shipperOrConsignee == null && ArgoEdiUtils.isNotEmpty(inShpConCode))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, null, inShpConCode, null, null, BizRoleEnum.SHIPPER);

		}

		return shipperOrConsignee;
	}

	/**
	 * Finds an agent by id, then by name, then by code with a BIC or SCAC code agency, and finally by code used as id.
	 *
	 * @return ScopedBizUnit, or null if none is found
	 */
	protected ScopedBizUnit findAgent(
			EdiPostingContext inEdiPostingContext,
			String inAgentName,
			String inAgentId,
			String inAgentCode,
			String inAgentCodeAgency
	)
	{

		// Same cascade as findShipperOrConsignee in the AGENT role. Duplicate agents are not
		// warned about, because addNonUniquenessWarning only warns for SHIPPER.
		ScopedBizUnit agent = null;

		if (ArgoEdiUtils.isNotEmpty(inAgentId))
		{

			agent = findScopedBizUnit(inEdiPostingContext, null, inAgentId, null, null, BizRoleEnum.AGENT);

		}
		if (agent == null && ArgoEdiUtils.isNotEmpty(inAgentName))
		{

			agent = findScopedBizUnit(inEdiPostingContext, inAgentName, null, null, null, BizRoleEnum.AGENT);

		}
		if (agent == null && isAgencyCodeScacOrBic(inAgentCode, inAgentCodeAgency))
		{

			agent = findScopedBizUnit(inEdiPostingContext, null, null, inAgentCode, inAgentCodeAgency, BizRoleEnum.AGENT);

		}

		if (agent == null && ArgoEdiUtils.isNotEmpty(inAgentCode))
		{

			agent = findScopedBizUnit(inEdiPostingContext, null, inAgentCode, null, null, BizRoleEnum.AGENT);

		}

		return agent;
	}

	/**
	 * Both strings must be non-empty, and the agency must be exactly "BIC" or "SCAC",
	 * case-sensitive.
	 */
	private boolean isAgencyCodeScacOrBic(String inAgentCode, String inAgentCodeAgency)
	{
		return ArgoEdiUtils.isNotEmpty(inAgentCode) && ArgoEdiUtils.isNotEmpty(inAgentCodeAgency) && ("BIC".equals(inAgentCodeAgency) || "SCAC".equals(inAgentCodeAgency));
	}

	/**
	 * Fetches all matching primary keys instead of a unique result, warns on duplicates, and loads
	 * the first key. No match returns null.
	 */
	protected ScopedBizUnit findScopedBizUnit(
			EdiPostingContext inEdiPostingContext,
			String inScopeBizName,
			String inScopeBizId,
			String inScopeBizCode,
			String inScopeBizCodeAgency,
			BizRoleEnum inRole)
	{

		DomainQuery dq = createDomainQueryForScopedBizUnit(inScopeBizName, inScopeBizId, inScopeBizCode, inScopeBizCodeAgency, inRole);

		Serializable[] scopedBizUnit = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		// The identifier shown in the warning is the id, else the name, else the code.
		inScopeBizId = inScopeBizId != null ? inScopeBizId : (inScopeBizName != null ? inScopeBizName : inScopeBizCode) ;

		addNonUniquenessWarning(inEdiPostingContext, inRole, scopedBizUnit, inScopeBizId);

		if (scopedBizUnit == null || scopedBizUnit.length == 0)
		{
			return null;
		}
		return (ScopedBizUnit) _hibernateApi.load(ScopedBizUnit.class, scopedBizUnit[0]);
	}

	protected void addNonUniquenessWarning(EdiPostingContext inEdiPostingContext, BizRoleEnum inRole, Serializable[] inResult, String inParms)
	{

		if (inRole.equals(BizRoleEnum.SHIPPER) && inResult != null && inResult.length > 1)
		{
			inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.SHIPPER_OR_CONSIGNEE_NOT_UNIQUE, null, inParms));
		}

	}

	/**
	 * The new shipper's id is the id, else the code, else the name. Example: id and code null with
	 * name "XYZ" creates a shipper with id "XYZ". When all three are null, nothing is created and
	 * null is returned.
	 */
	protected ScopedBizUnit createShipperOrConsignee(String inName, String inId, String inCode, String inCodeAgency)
	{
		ScopedBizUnit scopedBizUnit = null;
		String id = StringUtils.isNotEmpty(inId) ? inId : inCode;
		id = StringUtils.isNotEmpty(id) ? id : inName;
		if (id != null)
		{
			scopedBizUnit = Shipper.createShipperWithNameAndCode(id, inName, inCode, inCodeAgency);
		}
		return scopedBizUnit;
	}

	/**
	 * Get the live UnitFacilityVisit of the specified unit at the specified facility. Null is returned if either
	 * argument is null or the unit has no live visit at that facility.
	 */
	@Nullable
	protected UnitFacilityVisit getLiveUfv(Unit inUnit,Facility inFcy) {
		if (inUnit == null || inFcy == null) return null;
		return inUnit.getUfvForFacilityLiveOnly(inFcy);
	}
	
	@Nullable
	protected UnitFacilityVisit getOneLiveUfv(Unit inUnit, List<Facility> inFcyList) {
		if(inUnit == null) return null;	
		return inUnit.getOneLiveUfvFromFacilities(inFcyList);
	}
	/**
	 * Looked up once for each poster instance when the poster is built. The update-permission and
	 * train checks below delegate to it.
	 */
	UnitManager _unitManager = (UnitManager) Roastery.getBean("unitManager");

	/**
	 * Queries live units in the complex whose primary equipment is the given one, newest first,
	 * optionally limited to the declared outbound modes. Units are then loaded in that order, and
	 * the first live visit at one of the listed facilities is returned. Example: if the newer unit
	 * has no visit at those facilities, the older unit's visit is returned.
	 */
	@Nullable
	protected UnitFacilityVisit findLiveUfvByDepartureModes(Complex inCpx, List<Facility> inFcyList, Equipment inCtr, LocTypeEnum[] inDepartureModes) {
		UnitFacilityVisit ufv = null;
		DomainQuery dq = (QueryUtils.createDomainQuery("Unit"))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inCpx.getCpxGkey()))
				.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inCtr.getEqGkey()))
				.addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME));
		if (inDepartureModes != null) {
			if (inDepartureModes.length == 1) {
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_OB_CARRIER_MODE, inDepartureModes[0]));
			} else {
				dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_DECLARED_OB_CARRIER_MODE, inDepartureModes));
			}
		}
		Serializable[] unitGkeys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
		if (unitGkeys != null) {
			int i = 0;
			Unit unit = null;
			while (i < unitGkeys.length && ufv == null) {
				unit = (Unit) _hibernateApi.load(Unit.class, unitGkeys[i]);
				ufv = getOneLiveUfv(unit, inFcyList);
				++i;
			}
		}
		return ufv;
	}

	/**
	 * Mirror of findLiveUfvByDepartureModes, filtering on the declared inbound mode instead.
	 */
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
			while (i < unitGkeys.length && ufv == null) {
				unit = (Unit) _hibernateApi.load(Unit.class, unitGkeys[i]);
				ufv = getOneLiveUfv(unit, inFcyList);
				++i;
			}
		}
		return ufv;
	}

	/**
	 * The posting context's value wins. When it is null, the global user-context setting is used
	 * only for a StringConfig, and any other config type returns null.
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

	/**
	 * Splits on commas without trimming and looks up each id in order. A blank setting gives null
	 * instead of an empty list.
	 */
	private List<Facility> appendFacilityList(String inIftFacilitySetting) {
		List<Facility> fcyList = null;
		if (!isEmpty(inIftFacilitySetting)) {
			fcyList = new ArrayList<Facility>();
			String[] facilityIds = inIftFacilitySetting.split(",");
			for (String facilityId : facilityIds) {
				Facility fcy = Facility.findFacility(facilityId);
				fcyList.add(fcy);
			}
		}
		return fcyList;
	}

	/**
	 * Returns the comma-separated setting as a fixed-size list from Arrays.asList, or an empty
	 * ArrayList when unset. Callers must not add to the fixed-size form.
	 */
	protected List getEntityPropertySetting(EdiPostingContext inEdiPostingContext, AbstractConfig inConfigId) {
		List entityPropertyList = new ArrayList();
		String entityPropertySetting = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, inConfigId);
		if (entityPropertySetting != null) {
			String[] entityPropertyIds = entityPropertySetting.split(",");
			entityPropertyList = Arrays.asList(entityPropertyIds);
		}
		return entityPropertyList;
	}

	/**
	 * Each of these compares against the complex's generic visit of one mode, and isGenVisit
	 * accepts any of the three.
	 */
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

	protected boolean isGenVisit(CarrierVisit inCv) {
		CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		CarrierVisit genTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		return genVessel.equals(inCv) || genTrain.equals(inCv) || genTruck.equals(inCv);
	}

	/**
	 * The bad-field reports come in one- and two-parameter forms. The warning forms use BizWarning
	 * and addWarning, the violation forms BizViolation and addViolation.
	 */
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
	 * Records a missing-field violation for null or whitespace-only text but still returns the
	 * value unchanged, so callers carry on.
	 */
	protected String readMandatoryStringField(EdiPostingContext inEdiPostingContext, MetafieldId inMetafieldId, String inFieldValue) {
		if (StringUtils.isEmpty(inFieldValue) || inFieldValue.trim().isEmpty()) {
			registerMissingFieldViolation(inEdiPostingContext, inMetafieldId);
		}
		return inFieldValue;
	}
	/**
	 * Throws instead of recording. A value counts as empty when it is null or its toString() is
	 * "", so whitespace counts as present.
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
	 * Copies unit and visit state into the context for its posting rules. When both are given, the
	 * unit's newly-created flag is set last and overrides the one read through the visit.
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
	 * Messages added here belong to the transaction, not to the posting context's violations or
	 * warnings.
	 */
	protected static MessageCollector getMessageCollector() {
		return TransactionParms.getBoundParms().getMessageCollector();
	}

	/**
	 * These bean getters look the bean up on every call instead of caching it.
	 */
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
	 * Whitespace-only counts as empty here, unlike the StringUtils.isEmpty checks elsewhere in
	 * this class. "  " is empty here but passes StringUtils.isEmpty.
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
	 * Falls back to the config's default when the context holds no value. A null config gives
	 * null.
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

	/**
	 * Delegates the inbound-visit and position permission check to the unit manager.
	 */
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

	/**
	 * Finds or creates the complex's generic visit for the mode of the visit's actual outbound
	 * carrier. Any mode other than vessel, truck or train gives null. It changes no routing
	 * itself.
	 */
	public CarrierVisit updateGenericRouting(UnitFacilityVisit inUfv) {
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
	 * Edits the unit's current routing object in place: the first discharge port becomes the
	 * context facility's routing point, the declared visit becomes the generic carrier visit, and
	 * the carrier service is cleared. The routing is then posted through the context with a
	 * callback that sets it on the unit.
	 */
	public void updateRouting(UnitFacilityVisit inUfv, EdiPostingContext inEdiPostingContext) {
		final Unit unit = inUfv.getUfvUnit();
		Routing unitRouting = inUfv.getUfvUnit().getUnitRouting();
		//@formatter:off
		unitRouting.setRtgPOD1(resolveFacilityRoutingPoint(inEdiPostingContext.getFacility()));
		//@formatter:on
		unitRouting.setRtgDeclaredCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
		unitRouting.setRtgCarrierService(null);
		final Routing finalRouting = unitRouting;
		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, finalRouting, true, new ICallBack() {
			@Override
			public void execute() {
				unit.setUnitRouting(finalRouting);
			}
		});
	}

	public RoutingPoint resolveFacilityRoutingPoint(Facility inFacility) {
		return inFacility.getFcyRoutingPoint();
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
		// Blank includes whitespace-only text, through the class's own isEmpty.
		if (isEmpty(inParam)) {
			throw BizViolation.create(inPropertyKey, null);
		}
	}

	/**
	 * Finds the staging persister bean by appending the message class key to
	 * "ediStagingEntityPersister", so each message class needs its own bean registered under that
	 * name.
	 */
	protected HibernatingEntity persistStagingEntity(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject,
													 HashMap<MetafieldId, Serializable> inResolvedValuesMap) {
		EdiMessageClassEnum msgClass = inEdiPostingContext.getEdiMessageClass();
		IEdiStagingEntityPersister persister = (IEdiStagingEntityPersister) Roastery.getBean("ediStagingEntityPersister" + msgClass.getKey());
		return persister.createOrUpdateStagingEntity(inEdiPostingContext, inXmlObject, inResolvedValuesMap);
	}

	/**
	 * These setters skip null, so a missing point never erases one already on the routing.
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

	/**
	 * Only for a specific, non-generic vessel visit. The flex values go to its visit details
	 * through the vessel manager.
	 */
	protected void postVesselVisitFlexFields(EdiPostingContext inEdiPostingContext, CarrierVisit inCarrierVisit,
											 EdiVvFlexFields inEdiVvFlexFields) throws BizViolation {
		if (inCarrierVisit != null
				&& !inCarrierVisit.isGenericCv()
				&& inEdiVvFlexFields != null
				&& LocTypeEnum.VESSEL.equals(inCarrierVisit.getCvCarrierMode())
				) {
			getArgoVesselManager().updateVesselVisitFlexFields(inEdiPostingContext, inCarrierVisit.getCvCvd(), inEdiVvFlexFields);
		}
	}

	/**
	 * Only for train visits. Unlike the vessel form, generic visits are not excluded.
	 */
	protected void postTrainVisitFlexFields(CarrierVisit inCarrierVisit, EdiTvFlexFields inEdiTvFlexFields) throws BizViolation {
		if (inEdiTvFlexFields != null
				&& inCarrierVisit != null
				&& LocTypeEnum.TRAIN.equals(inCarrierVisit.getCvCarrierMode())) {
			getRailMgr().updateTrainVisitFlexFields(inCarrierVisit.getCvCvd(), inEdiTvFlexFields);
		}
	}

  /**
   * Matches the unit to an equipment order, first by line, order number and vessel visit, then
   * through a shared pool. The order item is picked by equipment type. With an item, the unit is
   * preadvised and order details are copied onto it. A missing order or item only warns, and a
   * null order number does nothing.
   */
  protected void postOrder(EdiPostingContext inEdiPostingContext, Unit inUnit, ScopedBizUnit inLine, CarrierVisit inResolvedVesselVisit, EquipType inEqType, String inOrderNbr) {
    if (null == inOrderNbr) {
      return;
    }
    Serializable eqoiGkey = null;

    IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
    try {
      //FIRST LOOKFOR EQO WITH THE ORDER NUMBER AND EQO LINE, IF NOT FOUND THEN LOOK FOR EQO IN POOL
      Serializable eqoGkey = argoOrderMgr.getUniqueBookingGkey(inLine, inOrderNbr, inResolvedVesselVisit);
      // The pool fallback searches the order number among the operators of the active members in
      // the shared pool for the unit's equipment and line.
      if (eqoGkey == null) {
        PoolFinder poolFinder = (PoolFinder) Roastery.getBean("poolFinder");
        Pool pool = poolFinder.findSharedPool(ContextHelper.getThreadComplex(), inUnit.getUnitEquipment(), inLine);
        if (pool != null) {
          Set poolMembers = pool.getPoolMembers();
          List<Serializable> sharedLineGkeys = new ArrayList<Serializable>();
          Iterator poolMbrItr = poolMembers.iterator();
          while (poolMbrItr.hasNext()) {
            PoolMember poolMember = (PoolMember) poolMbrItr.next();
            // Members without an equipment operator, or not ACTIVE, are left out of the search.
            if (poolMember.getLifeCycleState().equals(LifeCycleStateEnum.ACTIVE) && poolMember.getPoolmbrEqOper() != null) {
              sharedLineGkeys.add(poolMember.getPoolmbrEqOper().getPrimaryKey());
            }
          }
          eqoGkey = argoOrderMgr.getSharedLineBookingGkey(sharedLineGkeys, inOrderNbr);
        }
      }
      if (eqoGkey != null) {
        IShellOrder shellOrderMgr = (IShellOrder) Roastery.getBean("shellOrder");
        EqBaseOrderItem orderItem = shellOrderMgr.findBookingOrderItem(eqoGkey, false, inEqType, false);
        if (orderItem != null) {
          eqoiGkey = orderItem.getEqboiGkey();
        }
      }
      // Three outcomes: an item was found, no order was found, or an order was found without an
      // item matching the equipment type.
      if (eqoiGkey != null) {
        argoOrderMgr.preadviseUnitForOrderItem(eqoiGkey, inUnit);
        argoOrderMgr.updateOrderDetailsToUnit(inUnit, eqoGkey, eqoiGkey);
      } else if (eqoGkey == null) {
        inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.ERR_ORDER_NOT_FOUND, null, inOrderNbr, inLine.getBzuId()));
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("NotFound the eqoGkey = " + eqoGkey);
        }
      } else {
        inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.ERR_MATCHING_EQOI_NOT_FOUND, null, inOrderNbr, inEqType.getEqtypId()));
      }
    } catch (BizViolation inBv) {
      // Just show warning for rail waybill message
      if (EdiMessageClassEnum.RAILWAYBILL.equals(inEdiPostingContext.getEdiMessageClass())) {
        // Rail waybills turn the managers' violations into warnings. Every other class records
        // them as violations.
        inBv.setSeverity(MessageLevel.WARNING);
        inEdiPostingContext.addWarning(inBv);
      } else {
        inEdiPostingContext.addViolation(inBv);
      }
    }
  }

  /**
   * Convenience method to get ArgoVesselManager from Roastery.
   *
   * @return ArgoVesselManager
   */
  protected ArgoVesselManager getArgoVesselManager() {
    return (ArgoVesselManager) Roastery.getBean("argoVesselManager");
  }

  /**
   * Gives rail manager object
   *
   * @return ArgoRailManager - Argo Rail Manager
   */
  private ArgoRailManager getRailMgr() {
    return (ArgoRailManager) Roastery.getBean("argoRailManager");
  }

  /**
   * Finds a live unit facility visit, optionally for a particular facility and with
   * a given unit category.
   *
   * @param inEquipment the Equipment
   * @param inFacility  optional facility; without it only visits in the yard are considered
   * @param inCategory  optional category for the unit
   * @return Unit Facility Visit
   */
  @Nullable
  protected UnitFacilityVisit findLiveUnitFacilityVisit(Equipment inEquipment, Facility inFacility, UnitCategoryEnum inCategory) {
    // Retired and departed visits are excluded. Results are ordered ascending by visit state and
    // the first is returned, so the lowest state wins when several match. Without a facility, only
    // visits in the S40_YARD transit state qualify.
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED))
            .addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inEquipment.getEqGkey()))
            .addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
    if (inCategory != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_CATEGORY, inCategory));
    }
    if (inFacility != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
    } else {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
    }
    List matches = _hibernateApi.findEntitiesByDomainQuery(dq);
    return (!matches.isEmpty()) ? (UnitFacilityVisit) matches.get(0) : null;
  }

  /**
   * Keeps departed visits. A single match is returned as is. With several, the one whose unit has
   * the same departure order item as inUnit is chosen, and null is returned when none matches or
   * inUnit is null.
   */
  protected UnitFacilityVisit findLiveAndDepartedUfv(Equipment inEquipment, Facility inFacility, UnitCategoryEnum inCategory, Unit inUnit) {
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED))
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inEquipment.getEqGkey()))
            .addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
    if (inCategory != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_CATEGORY, inCategory));
    }

    if (inFacility != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
    }
    List<UnitFacilityVisit> ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
    if (ufvList != null && !ufvList.isEmpty()) {
      if (ufvList.size() == 1) {
        return ufvList.get(0);
      } else {
        if (inUnit != null) {
          for (UnitFacilityVisit ufv : ufvList) {
            Unit unit = ufv.getUfvUnit();
            if (unit != null && unit.getUnitDepartureOrderItem() != null &&
                    inUnit.getUnitDepartureOrderItem() != null && inUnit.getUnitDepartureOrderItem().equals(unit.getUnitDepartureOrderItem())) {
              return ufv;
            }
          }
        }
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Unknown grades are skipped silently. The grade is set on the unit directly, not through the
   * context.
   */
  protected void postEquipGrade(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer, Unit inUnit) {
    if (inEdiContainer == null) {
      return;
    }

    String containerGrade = inEdiContainer.getContainerGrade();
    if (ArgoEdiUtils.isNotEmpty(containerGrade)) {
      EquipGrade equipGrade = EquipGrade.findEquipGradeProxy(containerGrade);
      if (equipGrade != null) {
        inUnit.updateGradeID(equipGrade);
      }
    }
  }

  /**
   * Post container reefer type to containers.
   *
   * @param inCtrId
   */

  protected void postContainerReeferType(String inCtrId) {
    // The serial range's reefer type wins when it has one. Otherwise the equipment type's reefer
    // type is copied, even when that is null. An unknown container id does nothing.
    Container ctr = Container.findContainer(inCtrId);
    if (ctr != null) {
      EquipSerialRange esr = EquipSerialRange.findEquipSerialRangeForCtrId(inCtrId);
      if (esr != null && esr.getEqsrlrngRfrType() != null) {
        ctr.setFieldValue(ArgoRefField.EQ_RFR_TYPE, esr.getEqsrlrngRfrType());
      } else {
        EquipType eqType = ctr.getEqEquipType();
        if (eqType != null) {
          ctr.setFieldValue(ArgoRefField.EQ_RFR_TYPE, eqType.getEqtypRfrType());
        }
      }
    }
  }

  /**
   * Validate Substitute eq type against container.
   *
   * @param inLineOperator
   * @param inIsEqipTypeEquiv
   * @param inContainer
   * @param inEquipType
   * @throws BizViolation
   */

  protected void validateIso(ScopedBizUnit inLineOperator, Boolean inIsEqipTypeEquiv, Container inContainer, EquipType inEquipType) throws BizViolation {
    // Checks only when equivalence is requested, both types are known and they differ. The line's
    // substitution rules must then accept the pair, or a mismatch violation listing both types is
    // thrown.
    if (inIsEqipTypeEquiv && !inContainer.getEqEquipType().isUnknownType() && inEquipType != null && !inEquipType.isUnknownType() && !inContainer.getEqEquipType().equals(inEquipType)) {
      LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(inLineOperator);
      IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      boolean found = argoOrderMgr.isEqTypeConformToSubstitution(lineOperator, inContainer.getEqEquipType(), inEquipType);

      if (!found) {
        throw BizViolation.create(InventoryPropertyKeys.ERRKEY__CONTAINER_EQ_TYPE_AND_SUBSTITUTION_EQ_TYPE_DO_NOT_MATCH, (Throwable) null, null, null, new Object[]{inContainer.getEqIdFull(), inContainer.getEqEquipType().getEqtypId(), inContainer.getEqEquipType().getEqtypNominalLength().getKey(), inContainer.getEqEquipType().getEqtypIsoGroup().getKey(), inContainer.getEqEquipType().getEqtypNominalHeight().getKey(),
                inEquipType.getEqtypId(), inEquipType.getEqtypNominalLength().getKey(), inEquipType.getEqtypIsoGroup().getKey(), inEquipType.getEqtypNominalHeight().getKey()});
      }
    }
  }
  private static final String ROUTING_GROUP = "routing";
  /**
   * Visit-phase lists shared with subclasses and filled in the static block: phases before
   * departure, and departed or later. They are mutable ArrayLists, so treat them as read-only.
   */
  protected static final List<CarrierVisitPhaseEnum> ACTIVE_VISIT_PHASES = new ArrayList<CarrierVisitPhaseEnum>();
  protected static final List<CarrierVisitPhaseEnum> COMPLETED_VISIT_PHASES = new ArrayList<CarrierVisitPhaseEnum>();

  static {
    // Category, dray status and both outbound visit fields count as routing, so a change to any of
    // them becomes a reroute event instead of a property update.
    ROUTING_FIELDS.add(InventoryField.UFV_INTENDED_OB_CV);
    ROUTING_FIELDS.add(InventoryField.UNIT_CATEGORY);
    ROUTING_FIELDS.add(InventoryField.UNIT_DRAY_STATUS);
    ROUTING_FIELDS.add(InventoryField.UNIT_ROUTING);
    ROUTING_FIELDS.add(UnitField.UNIT_DECLARED_OB_CV);

    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.CREATED);
    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.INBOUND);
    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.ARRIVED);
    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.WORKING);

    COMPLETED_VISIT_PHASES.add(CarrierVisitPhaseEnum.DEPARTED);
    COMPLETED_VISIT_PHASES.add(CarrierVisitPhaseEnum.COMPLETE);
    COMPLETED_VISIT_PHASES.add(CarrierVisitPhaseEnum.CLOSED);

    // UNIT_GROSS_WEIGHT_SOURCE is grouped with the VGM fields, so its changes are left out of both
    // events as well.
    VGM_FIELDS.add(InventoryField.UNIT_VGM_ENTITY);
    VGM_FIELDS.add(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
    VGM_FIELDS.add(InventoryField.UNIT_VGM_VERIFIED_DATE);
    VGM_FIELDS.add(InventoryField.UNIT_GROSS_WEIGHT_SOURCE);
  }

  /**
   * Helper method to set the routing information into a routing object
   *
   * @param inRouting the routing object to fill in.
   * @param inPol     RoutingPoint
   * @param inOpl     RoutingPoint
   * @param inPod     RoutingPoint
   */

  protected void setRoutingInfo(Routing inRouting, RoutingPoint inPol, RoutingPoint inOpl, RoutingPoint inPod, RoutingPoint inPod2, RoutingPoint inOpt1, RoutingPoint inOpt2, RoutingPoint inOpt3) {
    // Null arguments keep the routing's existing points, because the individual setters skip null.
    this.setRoutingPOL(inRouting, inPol);
    this.setRoutingOPL(inRouting, inOpl);
    this.setRoutingPOD1(inRouting, inPod);
    this.setRoutingPOD2(inRouting, inPod2);
    this.setRoutingOPT1(inRouting, inOpt1);
    this.setRoutingOPT2(inRouting, inOpt2);
    this.setRoutingOPT3(inRouting, inOpt3);
  }
    /**
     * Reverts the active unit and its visit to advised and hides the visit from Sparcs.
     *
     * @param inEdiPostingContext Edi posting context
     * @param inActiveUfv       The active Ufv.
     * @param inCurrentUfv      The current ufv.
     */
    protected void revertExistingUnits(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inActiveUfv, UnitFacilityVisit inCurrentUfv) {
        // Reverts the active visit and its unit to advised, hides the visit, and flushes at once
        // so the database holds the reverted state before posting continues. A violation is
        // recorded instead of thrown, and a null active visit does nothing.
        if(inActiveUfv != null) {
            try {
                inActiveUfv.revertInboundToAdvised();
                Unit activeUnit = inActiveUfv.getUfvUnit();
                activeUnit.revertActiveToAdvised();
                inActiveUfv.setUfvVisibleInSparcs(Boolean.FALSE);
                HibernateApi.getInstance().flush();
                LogUtils.forceLogAtInfo(LOGGER,"Reverted existing active/inbound unit " + activeUnit + " to advised/advised status and the current unit "+inCurrentUfv+" as active/inbound since the inbound visit ETA is earlier for current unit.");
            } catch (BizViolation inBizViolation) {
                inEdiPostingContext.addViolation(inBizViolation);
            }
        }
    }

    /**
     * Returns the Lineoperator object from the Shipping Line passed for handling Shared Equipment.
     *
     * @param inSharedShippingLine Shipping Line that identifies the Shared Equipment line operator.
     * @return Shared line operator if found, else null.
     */
    protected LineOperator findSharedShippingLine(ShippingLine inSharedShippingLine) {
        // A null line or a blank line code gives null without a lookup.
        if (inSharedShippingLine == null) {
            return null;
        }

        String sharedLineId = inSharedShippingLine.getShippingLineCode();
        if (ArgoEdiUtils.isNotEmpty(sharedLineId)) {
            return LineOperator.findLineOperatorById(sharedLineId);
        }

        return null;
    }

    /**
     * Convenience method to get ArgoEdiFacade from Roastery.
     *
     * @return Edi Facade
     */
    protected ArgoEdiFacade getArgoEdiFacade() {
        return (ArgoEdiFacade) Roastery.getBean("argoEdiFacade");
    }

    /**
     * Empty hook that subclasses override to act after posting, given the keys of the posted
     * entities.
     */
    public void afterPostTransactions(EdiPostingContext inEdiPostingContext, List<Serializable> inPostedEntityGkeys) throws BizViolation {
    }

    /**
     * False when the comma-separated AVOID_EDI_CREATE_REFERENCE_ENTITY setting lists inStr exactly
     * (case-sensitive, no trimming). True otherwise, including when unset. Example: setting "A,B"
     * with "B" gives false.
     */
    public static boolean isToCreateReferenceEntity(EdiPostingContext inEdiPostingContext, String inStr) {
        String settings = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.AVOID_EDI_CREATE_REFERENCE_ENTITY);
        if (ArgoEdiUtils.isNotEmpty(settings)) {
            return Arrays.asList(settings.split(",")).stream().noneMatch(Predicate.isEqual(inStr));
        }
        return true;
    }

    /**
     * New units always update. An existing LCL unit whose goods' bill of lading number ends with
     * "+" keeps its freight kind, and every other unit updates.
     */
    protected boolean shouldUpdateFreightKind(Unit inUnit){
        if(inUnit.isNewlyCreatedUnit()){
            return true;
        }else{
            if(FreightKindEnum.LCL.equals(inUnit.getUnitFreightKind()) && inUnit.getUnitGoods() != null){
                String unitGdsBlNbr = inUnit.getUnitGoods().getGdsBlNbr();
                if(unitGdsBlNbr != null && unitGdsBlNbr.endsWith("+")){
                    return false;
                }
            }
        }
        return true;
    }

}
