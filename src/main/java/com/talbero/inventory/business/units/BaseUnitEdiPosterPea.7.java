package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.SaudiContainer;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.imdg.Placard;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {


	private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);

	
	/**
	 * Returns false for an empty hazard list. It throws on the first hazard whose IMDG class
	 * cannot be resolved, so later hazards are not checked; a null class is reported as an empty
	 * string.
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

		// Existing placards are appended after the new labels and are not compared against them.
		copyArrayToList(inExistingPlacardVaoArry, placardList);
		return placardList.toArray(new ValueObject[placardList.size()]);
	}
	
	/**
	 * Labels with no matching Placard are dropped without a warning, so the result can be shorter
	 * than the list of labels given.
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
	 * Each entry is attached on its own, so a BizViolation from one entry does not stop the rest.
	 * Classes other than container, chassis and accessory are passed over without any message.
	 */
	protected void postAttachedEquipment(EdiPostingContext inEdiPostingContext,  Unit inUnit, EdiAttachedEquipment [] inEdiAttachedEquipmentArray, boolean inIsFromEdi )
    {
        BizViolation bv = null;
		for(int i = 0; i < inEdiAttachedEquipmentArray.length; i++)
		{
            EdiAttachedEquipment ediAttachedEquipment = inEdiAttachedEquipmentArray[i];
            String equipRole  = ediAttachedEquipment.getAttachedEquipmentClass();

            EquipClassEnum equipClassEnum = UnitUtils.resolveEqClass(equipRole);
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
                  bv = inBv.appendToChain(bv);
            }
        }
    }
	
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
	 * An empty weight leaves the unit unchanged. A non-numeric weight is recorded as a violation
	 * instead of thrown, so posting goes on. The parsed value is stored as kilograms without
	 * conversion, e.g. "24000.5" becomes 24000.5.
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
	 * Follows the same rules as the gross weight: empty is ignored and non-numeric is recorded as
	 * a violation, e.g. "2200" becomes 2200.0 kg of tare.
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
	 * The upgrade happens only when the type id differs, and it always records EDI_SAUDIMANIFEST
	 * as the source whatever the caller is. A unit without primary equipment is left as it is.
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
	
	protected void postEquipmentType(final EdiPostingContext inEdiPostingContext, final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, final String inEqTypeId) throws BizViolation {
		inEdiPostingContext.updatePropertyGroup(inEquipment, PropertyGroupEnum.EQUIP_TYPE ,new ICallBack() {    		    
			@Override
			public void execute() {
				inEquipment.upgradeEqType(inEqTypeId, inDataSourceEnum);
			}
		});
	}
	
	/**
	 * A null id changes nothing. Equipment with no current type compares against null, so any
	 * non-null id goes on to the update.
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


	protected void postEquipmentOperator(final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, final ScopedBizUnit inEqOp) throws BizViolation {
		EquipmentState.upgradeEqOperator(inEquipment, inEqOp, inDataSourceEnum);
	}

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

	protected void postEquipmentOperator(final EdiPostingContext inEdiPostingContext, final DataSourceEnum inDataSourceEnum, final Equipment inEquipment, final EquipmentState inEquipmentState, final ScopedBizUnit inScopedBizUnit) {
		ScopedBizUnit existingEquipCtrOperator = inEquipment.getEquipmentOperator();
		// A null operator, or one equal to the current operator, leaves the equipment state
		// untouched.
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
	 * A missing ISO group or length is only recorded as a violation, and resolution continues.
	 * Without an ISO group no lookup is made, so the method then throws
	 * UNABLE_TO_RESOLVE_EQUIPMENT_TYPE. Height and width may stay null when they are absent.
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
			// Null inputs are shown as "IS NULL" so that the message still has four values; empty
			// strings are passed through as they are.
			throw BizViolation.create(InventoryPropertyKeys.UNABLE_TO_RESOLVE_EQUIPMENT_TYPE, (Throwable) null, null, null, new Object[]{inIsoGroup==null ? isNull : inIsoGroup,inCntrLength == null ? isNull : inCntrLength,inCntrWidth == null ? isNull : inCntrWidth,inCntrHeight == null ? isNull : inCntrHeight});
		}
		return eqType;
	}
	
	private void attachPayload(EdiPostingContext inEdiContext,  Unit inUnit, EdiAttachedEquipment inEdiAttachedEquipment) throws BizViolation {
		if (inEdiAttachedEquipment == null)
			return;

		String cntrNbr = inEdiAttachedEquipment.getAttachedEquipmentNbr();
		String eqType = inEdiAttachedEquipment.getAttachedEquipmentType();
		String rfrType = inEdiAttachedEquipment.getAttachedEquipmentRfrType();

		// When the EDI gives no type, the unit's current primary equipment type is used. This is
		// resolved before the container number check.
		if (StringUtils.isEmpty(eqType)) {
			Equipment eq =  inUnit.getPrimaryEq();
			if (eq != null) {
				EquipType equipType = eq.getEqEquipType();
				if (equipType != null) {
					eqType = equipType.getEqtypId();
				}
			}
		}


		// Without a container number nothing is attached, and only a warning is raised.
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

	private void attachCarriage(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAttachedEquipment inEdiAttachedEquipment) throws BizViolation
    {
        if (inEdiAttachedEquipment == null)
            return;

        String chassisNbr = inEdiAttachedEquipment.getAttachedEquipmentNbr();
        String eqType = inEdiAttachedEquipment.getAttachedEquipmentType();
        String eqClass  = inEdiAttachedEquipment.getAttachedEquipmentClass();

        // An empty type skips the attachment with a warning. The chassis number itself is not
        // checked here.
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

	private void attachAccessory(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiAttachedEquipment inEdiAttachedEquipment, boolean inIsFromEdi) throws BizViolation {
		if (inEdiAttachedEquipment == null)
			return;

		DataSourceEnum dataSource = inEdiPostingContext.getDataSourceEnum();
		String acryId = inEdiAttachedEquipment.getAttachedEquipmentNbr();
		String eqType = inEdiAttachedEquipment.getAttachedEquipmentType();

		Equipment accessory = Accessory.findAccessory(acryId);
		if (accessory == null) {
			// For EDI input an unknown type aborts before any accessory is created. Other sources
			// fall through to the null check and creation.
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
			// Only non-EDI postings change the type of an accessory that already exists. Any
			// failure is reduced to a warning so that the attachment still goes ahead.
			if (!inIsFromEdi && !ObjectUtils.equals(acryEqTyp, accessory.getEqEquipType())) {
				accessory.upgradeEqType(eqType, dataSource);
			}
		} catch (Exception inEx) {
			BizViolation warn = BizWarning.create(InventoryPropertyKeys.STOWPLAN_ACCESSORY_EQUIPTYPE_IS_REQUIRED, null, "Equipment Type Id");
			inEdiPostingContext.addWarning(warn);
		}

		// Notes overwrite the accessory description only when they are non-empty.
		if (inEdiAttachedEquipment.getAttachedEquipmentNotes() != null && !inEdiAttachedEquipment.getAttachedEquipmentNotes().isEmpty()) {
			FieldChanges notes = new FieldChanges();
			notes.setFieldChange(ArgoRefField.EQ_ACRY_DESCRIPTION, inEdiAttachedEquipment.getAttachedEquipmentNotes());
			accessory.applyFieldChanges(notes);
		}
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("attachAccessory: accessory " + acryId);
		}
		// A failed attachment is reported as a warning, not a violation.
		try {
			inUnit.attachAccessory(accessory);
		} catch (BizViolation inBv) {
			inEdiPostingContext.addWarning(inBv);
		}

	}
	
    protected void verifyIfPortInItin(EdiPostingContext inEdiPostingContext, MetafieldId inField, RoutingPoint inPoint, CarrierVisit inVesselVisit, MessageLevel inMessageLevel) {
		if (inVesselVisit == null || inPoint == null) {
			return;
		}
		VisitDetails cvd = inVesselVisit.getCvCvd();
		Facility vesselFcy = inVesselVisit.getCvFacility();
		// A visit without a facility is treated as operational. At non-operational facilities the
		// itinerary check is skipped entirely.
		boolean isOperational = vesselFcy == null || !vesselFcy.isFcyNonOperational();

		if (cvd == null) {
			registerMissingFieldViolation(inEdiPostingContext, ArgoField.CV_CVD);
		} else if (isOperational && (cvd.getCvdItinerary() == null || !cvd.getCvdItinerary().isPointInItinerary(inPoint))) {
			BizViolation bv = BizViolation.createFieldViolation(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY, null, inField, inPoint, cvd.getCvdCv());
			// Only WARNING is reported as a warning. Every other level, including null, becomes a
			// violation.
			if (MessageLevel.WARNING.equals(inMessageLevel)) {
				bv.setSeverity(inMessageLevel);
				inEdiPostingContext.addWarning(bv);
			} else {
				inEdiPostingContext.addViolation(bv);
			}
		}
	}

	@Nullable
	protected ScopedBizUnit resolveScopedBizUnitForLineOperator(EdiPostingContext inEdiPostingContext, String inLineOperatorId, String inLineOperatorIdAgency) {
		ScopedBizUnit eqUserScopedBizUnit = ScopedBizUnit.resolveScopedBizUnit(inLineOperatorId, inLineOperatorIdAgency, BizRoleEnum.LINEOP );
		if(eqUserScopedBizUnit == null) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.UNKNOWN_CONTAINER_OPERATOR_AGENCY, null, inLineOperatorId, inLineOperatorIdAgency);
			inEdiPostingContext.addViolation(bv);
		}
		return eqUserScopedBizUnit;
	}

	protected void verifyIfLineAllowed(EdiPostingContext inEdiPostingContext, CarrierVisit inInboundVesselVisit, ScopedBizUnit inEqUserScopedBizUnit) {
		// With no inbound visit there is nothing to check against, and the line is accepted.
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

}
