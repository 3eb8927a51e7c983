package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.SpecialStowInstruction;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.UnitField;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

// Posts EDI data onto units.
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {

	private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);

	protected void postOnlyLineOperator(EdiPostingContext inEdiPostingContext, Unit inUnit, ScopedBizUnit inScopedBizUnit) {
		// The given business unit is resolved to its line operator first, and only that result is
		// posted.
		ScopedBizUnit lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(inScopedBizUnit);
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_LINE_OPERATOR, lineOperator);
	}

	protected void postFreightKind(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		postFreightKind(inEdiPostingContext, inUnit, inEdiContainer.getContainerStatus());
	}


	/**
	 * An empty inbond code posts nothing. An unknown code adds a violation and leaves the unit's
	 * inbond value as it was.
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
	 * An empty exam code posts nothing. An unknown code adds a violation and leaves the unit's
	 * exam value as it was.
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
	 * A freight kind is mandatory here: an empty status is a violation. An unrecognised code is a
	 * violation too, and the unit is not updated in either case.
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
	 * Unlike postFreightKind, an empty status returns null with no violation. An unknown code adds
	 * a violation and also returns null.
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

	protected void postGrossWeight(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer, boolean inIsFromEdi) throws BizViolation {
		String grossWtStr = inEdiContainer.getContainerGrossWt();
		String grossWtUnit = inEdiContainer.getContainerGrossWtUnit();
		postEdiCtrGrossWeight(inEdiPostingContext, inUnit, grossWtStr, grossWtUnit, inIsFromEdi, false);
	}

	protected void postVerifiedGrossMass(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer, boolean inIsFromEdi) throws BizViolation {
		if (inEdiContainer != null && inEdiContainer.getContainerVerifiedGrossMass() != null) {
			EdiVerifiedGrossMass verifiedGrossMass = inEdiContainer.getContainerVerifiedGrossMass();
			addVgmWeight(inEdiPostingContext, inUnit, inIsFromEdi, verifiedGrossMass);
		}
	}

	/**
	 * Weight is converted to kg before posting. A unit the converter does not know adds a
	 * violation and stops, so neither the weight nor the entity is posted.
	 */
	protected void addVgmWeight(final EdiPostingContext inEdiPostingContext, final Unit inUnit, boolean inIsFromEdi, final EdiVerifiedGrossMass inVerifiedGrossMass) {
		final Double vgmWt = ArgoEdiUtils.getEDIVGMWeight(inVerifiedGrossMass);
		final String vgmEntity = inVerifiedGrossMass.getVgmEntity();
		String vgmWtUnit = inVerifiedGrossMass.getVerifiedGrossWtUnit();
		final String vgmVerified = inVerifiedGrossMass.getVgmVerifiedDate();

		// A missing weight unit defaults to kg, so a bare number is taken as kilograms.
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
			// The callback writes only a non-null weight that differs from the current one. The
			// verified date changes only together with the weight, and it is taken from the EDI
			// when given, otherwise the current time.
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, vgmGrossWeight, true, new ICallBack() {
				@Override
				public void execute() {
					Double existingVgmWeight = inUnit.getUnitGoodsAndCtrWtKgVerfiedGross();
					if (vgmGrossWeight != null && !vgmGrossWeight.equals(existingVgmWeight)) {
						inUnit.setUnitGoodsAndCtrWtKgVerfiedGross(vgmGrossWeight);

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
				// On the non-EDI path, a null, zero or negative weight is skipped. The entity can
				// still be updated on its own.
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

	protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		String stwId = inEdiContainer.getContainerHandlingInstructions();
		if (this.isNotEmpty(stwId)) {
			postSpecialStow(inEdiPostingContext, inUnit, stwId);
		}
	}

	protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit,  String inStwId) {
		EdiMessageClassEnum msgClassEnum = inEdiPostingContext.getEdiMessageClass();
		// A stowplan message set to DO_NOT_ALLOW only links existing stows. Every other message
		// class or setting creates missing stows on demand.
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

	protected void postSpecialStow(EdiPostingContext inEdiPostingContext, Unit inUnit, List<SpecialStowInstruction> inSpecialStowInstructionsList) {
		if (inSpecialStowInstructionsList != null && !inSpecialStowInstructionsList.isEmpty()) {

			// More than six entries only raises a warning; posting still goes ahead, and at most
			// three stow slots on the unit are ever filled below.
			if(inSpecialStowInstructionsList.size() > 6){
				BizViolation warning = BizWarning.create(ArgoPropertyKeys.ONLY_SIX_STOW_INSTRUCTIONS_ARE_SUPPORTED, null);
				inEdiPostingContext.addWarning(warning);
			}

			SpecialStow[] stows = new SpecialStow[inSpecialStowInstructionsList.size()];
			int stowsSize = 0;
			// With four to six entries, entry i is paired with entry i-3 and the pair becomes one
			// stow whose id is "idA,idD". For example, five entries A..E give "A,D" in slot 0 and
			// "B,E" in slot 1, and C is left to be posted as a single.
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

					// A pair is formed only when both ids are non-empty. Otherwise both entries
					// stay in the list and no stow fills that slot.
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

				if(!stowElementListToRemove.isEmpty()){
					// This changes the caller's list, so after the call it holds only the entries
					// that were not paired.
					inSpecialStowInstructionsList.removeAll(stowElementListToRemove);
				}
			}

			// Leftover singles are posted only when fewer than four remain. They fill the slots
			// after the pairs, starting at stowsSize.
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


			// Only the first three filled slots map to a unit field (stow, stow2, stow3). Any
			// further array entries are ignored.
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
	 * Returns null for an empty id. Otherwise it finds or creates the stow, so an unknown id
	 * yields a new record.
	 */
	protected SpecialStow getSpecialStow(String inStowId) {
		SpecialStow specialStow = null;
		if (isNotEmpty(inStowId)) {
			specialStow = SpecialStow.findOrCreateSpecialStow(inStowId);
		}
		return specialStow;
	}

	protected void postRemark(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
		String remark = inEdiContainer.getContainerRemark();
		if (StringUtils.isEmpty(remark)) return;
		inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_REMARK, remark);
	}

	protected void postIsUnitDirectIbToObMove(EdiPostingContext inEdiPostingContext, Object inIsUnitDirectIbToObMove, UnitFacilityVisit inUfv) {
		// Only a Boolean value is applied. Any other type, or a null visit, is ignored without a
		// violation.
		if (inUfv != null && null != inIsUnitDirectIbToObMove && inIsUnitDirectIbToObMove instanceof Boolean) {
			// The visit is set directly and then also passed through the context, so the change is
			// applied even before the context records it.
			inUfv.setUfvIsDirectIbToObMove((Boolean) inIsUnitDirectIbToObMove);
			inEdiPostingContext.updateField(inUfv, InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE,  inIsUnitDirectIbToObMove);
	  }
	}


	protected void postUnitSeals(EdiPostingContext inEdiPostingContext, final Unit inUnit, EdiContainer inEdiContainer) {
		String sealNbr1 = inEdiContainer.getContainerSealNumber1();
		String sealNbr2 = inEdiContainer.getContainerSealNumber2();
		String sealNbr3 = inEdiContainer.getContainerSealNumber3();
		String sealNbr4 = inEdiContainer.getContainerSealNumber4();
		// Seals are updated from the first non-null seal number onwards
		if (sealNbr1 != null) {
			// Within the group, a later null seal leaves that seal's current value untouched. Only
			// non-null values overwrite, after trimming.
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
			// A lone fourth seal is posted as a single field instead of through the SEALS property
			// group.
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR4, sealNbr4.trim());
		}
	}

	private void updateUnitSealNbr(MetafieldId inMetafieldId, String inSealValue, Unit inUnit) {
		if (inSealValue != null) {
			inUnit.setFieldValue(inMetafieldId, inSealValue.trim());
		}
	}

	protected void postPreadvisedRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, EdiRouting inEdiRouting
			, CarrierVisit inInboundCv, CarrierVisit inOutboundCv, UnitCategoryEnum inCategory) {
		// A null routing posts nothing, and the category and outbound visit are not updated
		// either.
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
		// The declared carrier visit on the routing is the inbound visit. The outbound visit goes
		// to the facility visit below.
		routing.setRtgDeclaredCv(inInboundCv);

		inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, routing, true, new ICallBack() {
			@Override
			public void execute() {
				// Category and outbound visit are updated only inside this callback, so they
				// change only when the routing itself is applied.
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
}
