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

public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {
	/**
	 * Builds the unit routing from the EDI ports and picks the intended and declared outbound
	 * visits from the unit category. It then posts category, routing and intended visit through
	 * the posting context.
	 */
	protected void postStowplanRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiContainer inEdiContainer, CarrierVisit inIbCv, UnitCategoryEnum inUnitCategory)
			throws BizViolation {

		Unit unit = inUfv.getUfvUnit();
		final Facility facility = inUfv.getUfvFacility();
		final Complex complex = facility.getFcyComplex();
        boolean isLoadListRoutingOverriden = false;
        // Update Unit routing info from container Data
		RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL, true);

		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(), UnitField.UNIT_RTG_POL);

		RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort2(), UnitField.UNIT_RTG_POD2);
		RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
		RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
		RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);

		Facility ibCvFac = inIbCv.getCvFacility();
		// A carrier visit with no facility counts as operational.
		final boolean isIbCvForNonOpFac = ibCvFac != null ? ibCvFac.isFcyNonOperational() : false;

		CarrierVisit intendedObCarrierVisit;
		final CarrierVisit declaredObCarrierVisit;
		// V/V
		if (UnitCategoryEnum.THROUGH.equals(inUnitCategory)) {
			// For a THROUGH unit the outbound visit is the inbound one. The exception is an
			// inbound visit at a non-operational facility, which falls back to the complex's
			// generic vessel visit.
			intendedObCarrierVisit = isIbCvForNonOpFac ? CarrierVisit.getGenericVesselVisit(complex) : inIbCv;
			declaredObCarrierVisit = intendedObCarrierVisit;
		} else if (UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
			// With exactly one active facility the transship leaves on the generic vessel visit.
			// With more, the carrier stays generic. In both cases the declared visit is the
			// generic vessel visit.
			if (complex.getActiveFacilities().size() == 1) { //AtOnceTS
				intendedObCarrierVisit = CarrierVisit.getGenericVesselVisit(complex);
			} else {
				intendedObCarrierVisit = CarrierVisit.getGenericCarrierVisit(complex);
			}
			declaredObCarrierVisit = CarrierVisit.getGenericVesselVisit(complex);
		} else if (facility.isRelayPoint(pod)) {
			FacilityRelay relay = facility.findFacilityRelayToPoint(pod);
			// An unknown relay defaults to TRUCK mode. The declared visit is the generic truck
			// visit whatever the relay mode.
			LocTypeEnum mode = relay == null ? LocTypeEnum.TRUCK : relay.getFcyrelayCarrierModeDefault();
			intendedObCarrierVisit = CarrierVisit.getGenericCarrierVisitForMode(complex, mode);
			declaredObCarrierVisit = CarrierVisit.getGenericTruckVisit(complex);
		} else {
			LocTypeEnum outboundMode = LocTypeEnum.getEnum(inEdiContainer.getContainerDeclaredOutboundMode());
			// A declared outbound mode only counts for DOMESTIC or STORAGE units. Every other
			// category, or an unrecognised mode, goes to the generic truck visit.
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
		// A unit without routing starts from an empty one.
		if (unitRouting == null) {
			unitRouting = new Routing();
		} else {
			// Work on a copy so the unit's own routing is not changed before updateField accepts
			// the new value. The callback below assigns it.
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
        // A user-entered local posting must not replace a routing that came from a load list. That
        // load list is either EDI_LDLT or UI_LOADLIST and already names a specific, non-generic
        // declared visit. This reads the declared visit before the call below replaces it.
        if (DataSourceEnum.USER_LCL.equals(ContextHelper.getThreadDataSource())) {
            DataSourceEnum dataSourceEnum = PropertySource.findDataSourceForProperty(inUfv.getUfvUnit(), PropertyGroupEnum.ROUTING);
            isLoadListRoutingOverriden = (unitRouting.getRtgDeclaredCv() != null && !unitRouting.getRtgDeclaredCv().isGenericCv() &&
                    (DataSourceEnum.EDI_LDLT.equals(dataSourceEnum) || DataSourceEnum.UI_LOADLIST.equals(dataSourceEnum)));
        }

		// The declared outbound visit is always replaced, even when no routing points came in.
		setRoutingDeclaredCv(unitRouting, declaredObCarrierVisit);
		// Group lookup runs before the load-list check returns, so a new group may still be
		// created when routing is not posted.
		setGroupCodeForUnit(inEdiPostingContext, inEdiContainer, unitRouting);
		final Routing finalRouting = unitRouting;
		final UnitCategoryEnum finalCategory = inUnitCategory;
		inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, finalCategory);
        // Unit category is posted before this check, so even when a load-list routing is kept, the
        // category still changes. Only the routing and the intended outbound visit are skipped.
        if (isLoadListRoutingOverriden) {
            return;
        }
		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, finalRouting, true, new ICallBack() {
			@Override
			public void execute() {
				unit.setUnitRouting(finalRouting);
				// The intended outbound visit is only posted from inside the routing callback. If
				// the routing update is not applied, the intended outbound visit stays as it was.
				inEdiPostingContext.updateField(inUfv, unit,  InventoryField.UFV_INTENDED_OB_CV, intendedObCarrierVisit, true, new ICallBack() {
					@Override
					public void execute() {
						inUfv.updateObCv(intendedObCarrierVisit);
					}
				});
			}
		});
	}

	private void setGroupCodeForUnit(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer, Routing inUnitRouting) {
		String groupId = getGroupId(inEdiContainer);
		if (StringUtils.isNotEmpty(groupId)) {
			Group group = Group.findGroup(groupId);
			if (group == null) {
				String groupCodeConfig = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_ALLOW_CREATING_GROUP_CODE);
				// A missing group is only created when the config value is exactly "ALLOW".
				// Otherwise a warning is logged and the routing keeps its existing group.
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

	protected void postEqMaterial(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiContainer inEdiContainer) {
		final String material = inEdiContainer.getContainerMaterial();
		// An empty material leaves the equipment untouched. An unknown material records a field
		// violation and also leaves it untouched.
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

	protected void postTareWeight(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiContainer inEdiContainer) {
		String tareWtStr = inEdiContainer.getContainerTareWt();
		// An empty tare weight posts nothing. An unrecognised weight unit records a violation
		// naming that unit and the field, and the weight is not posted.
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

	protected void postSafeWeight(EdiPostingContext inEdiPostingContext, Equipment inEquipment, EdiContainer inEdiContainer) {
		String safeWtStr = inEdiContainer.getContainerSafeWt();
		// Same rules as the tare weight: empty posts nothing, and an unknown unit adds a violation
		// with no update.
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
	 * A null or empty owner is ignored. An owner that does not resolve as a LINEOP only adds a
	 * warning, and the equipment owner is not changed.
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

	protected boolean isEmptyOrderAgent(BookingAgent inEdiBookingAgent) {
		// Code and agency only count together. A code with no agency, or a null agent, is treated
		// as empty.
		if (inEdiBookingAgent != null &&
				(isNotEmpty(inEdiBookingAgent.getAgentId()) || isNotEmpty(inEdiBookingAgent.getAgentName())
						|| (isNotEmpty(inEdiBookingAgent.getAgentCode()) && isNotEmpty(inEdiBookingAgent.getAgentCodeAgency())))) {
			return false;
		}
		return true;
	}

	protected void postAgent1(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAgent inEdiAgent) {
		// A null or unresolved agent is still passed to updateField as null.
		ScopedBizUnit agent = resolveAgent(inEdiAgent);
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_AGENT1, agent);
	}

	protected void postAgent2(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAgent inEdiAgent) {
		ScopedBizUnit agent = resolveAgent(inEdiAgent);
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_AGENT2, agent);
	}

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
	 * Resolves a single business unit of the given role from id, name or agency code. The query is
	 * built by createDomainQueryForScopedBizUnit.
	 */
	protected static ScopedBizUnit resolveScopedBizUnit(String inScopeBizId,
														String inScopeBizName,
														String inScopeBizCode,
														String inScopeBizCodeAgency,
														BizRoleEnum inRole,
														LifeCycleStateEnum inStateEnum) {
		DomainQuery dq = createDomainQueryForScopedBizUnit(inScopeBizName, inScopeBizId, inScopeBizCode, inScopeBizCodeAgency, inRole);
		// ACTIVE keeps only active records and OBSOLETE uses the obsoletable filter. Any other
		// state, including null, applies no lifecycle filter.
		if (LifeCycleStateEnum.ACTIVE.equals(inStateEnum)) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		} else if (LifeCycleStateEnum.OBSOLETE.equals(inStateEnum)) {
			dq.setFilter(ObsoletableFilterFactory.createShowObsoleteableFilter());
		}
		return (ScopedBizUnit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Match order is BIC code, then SCAC code, then id, then name. A name is compared against both
	 * name and id. If the agency is neither BIC nor SCAC and both id and name are null, only the
	 * role is filtered on.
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
	 * Same rules as postEqsOwner. Absent data is a no-op, and an unresolved operator adds a
	 * warning without updating.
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
	 * Unlike the equipment-state operator posts, a missing or unknown line operator is a
	 * violation, not a warning. A null operator id is reported separately with its agency.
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
				// The primary equipment's operator follows the unit's line operator, when the unit
				// has primary equipment.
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

}
