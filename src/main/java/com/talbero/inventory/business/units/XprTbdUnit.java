/*
 * Adapts a TbdUnit to IXpeTbdUnitAccessor by reading one field of the wrapped unit per getter and
 * turning it into a plain value. Referenced entities become their id strings, enums become their
 * keys, and category, freight kind and class become one-character strings through XprContainer. A
 * null field yields null rather than an exception, except the carrier incompatibility getter,
 * which always returns a code. The only state is the final unit reference, so every call reflects
 * the unit as it is at that moment.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.mediators.IXpeTbdUnitAccessor;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XprTbdUnit implements IXpeTbdUnitAccessor {

	/**
	 * Constructor needs to take a TbdUnit.
	 *
	 * @param inTbdUnit TbdUnit object to be wrapped
	 */
	public XprTbdUnit(@NotNull TbdUnit inTbdUnit) {
		// The reference is kept, not copied, and every getter reads through it, so setters called
		// on the unit later show up in this wrapper's results.
		_tbdUnit = inTbdUnit;
	}


	@Override
	public Long getTbdunitGkey() {
		return _tbdUnit.getTbduGkey();
	}

	@Override
	public Long getTbdunitPkey() {
		return _tbdUnit.getTbduPkey();
	}

	@Override
	public String getTbdunitTbduEquipID() {
		// The equipment id is read from a getContainerargo accessor, as are the bill of lading,
		// booking, remarks, grade, trucking, condition, license, transaction, truck position and
		// booking release values below.
		return _tbdUnit.getContainerargoEquipmentId();
	}

	@Override
	public String getTbdunitTbduCategory() {
		// The category is converted with RestowTypeEnum.NONE as the restow argument and wrapped
		// into a one-character string. A null character gives null instead of the text "null".
		Character categoryChar = XprContainer.categoryEnumToSparcsQualifier(_tbdUnit.getTbduCategory(), RestowTypeEnum.NONE);
		if (categoryChar != null)
			return categoryChar.toString();
		else
			return null;
	}

	public String getTbdunitTbduFreightKind() {
		// The freight kind follows the same pattern as the category: XprContainer converts the
		// enum to a Character, and null stays null.
		Character freightKind = XprContainer.frieghtKindEnumToSparcsQualifier(_tbdUnit.getTbduFreightKind());
		if (freightKind != null)
			return freightKind.toString();
		else
			return null;
	}

	public String getTbdunitTbduVisitState() {
		// Enum getters such as this one return the enum's key, or null when the field is unset.
		UnitVisitStateEnum theEnum = _tbdUnit.getTbduVisitState();
		if (theEnum == null) {
			return null;
		} else {
			return theEnum.getKey();
		}
	}

	public String getTbdunitTbduRestowType() {
		RestowTypeEnum theEnum = _tbdUnit.getTbduRestowType();
		if (theEnum == null) {
			return null;
		} else {
			return theEnum.getKey();
		}
	}

	public String getTbdunitTbduClass() {
		EquipClassEnum eqClass = _tbdUnit.getTbduClass();
		// The class may be null here; whatever the XprContainer converter returns decides the
		// result, and only a null character becomes a null string.
		Character eqClassChar = XprContainer.equipClassEnumToSparcsQualifier(eqClass);
		if (eqClassChar != null)
			return eqClassChar.toString();
		else
			return null;
	}

	public String getTbdunitTbduPickInstruction() {
		return _tbdUnit.getTbduPickInstruction();
	}

	public String getTbdunitTbduSerialRanges() {
		return _tbdUnit.getTbduSerialRanges();
	}

	public String getTbdunitTbduBillOfLadingNbr() {
		return _tbdUnit.getContainerargoBillOfLading();
	}

	public String getTbdunitTbduBookingNbr() {
		return _tbdUnit.getContainerargoBookingNumber();
	}

	public String getTbdunitTbduDamageSeverity() {
		EqDamageSeverityEnum theEnum = _tbdUnit.getTbduDamageSeverity();
		if (theEnum == null) {
			return null;
		} else {
			return theEnum.getKey();
		}
	}

	public Boolean getTbdunitTbduRequiresPower() {
		return _tbdUnit.getTbduRequiresPower();
	}

	public Double getTbdunitTbduTemp1C() {
		return _tbdUnit.getTbduTemp1C();
	}

	public Double getTbdunitTbduGoodsAndCtrWtKg() {
		return _tbdUnit.getTbduGoodsAndCtrWtKg();
	}
	public Boolean getTbdunitTbduIsOog() {
		return _tbdUnit.getTbduIsOog();
	}

	public Long getTbdunitTbduOogBackCm() {
		return _tbdUnit.getTbduOogBackCm();
	}

	public Long getTbdunitTbduOogFrontCm() {
		return _tbdUnit.getTbduOogFrontCm();
	}

	public Long getTbdunitTbduOogLeftCm() {
		return _tbdUnit.getTbduOogLeftCm();
	}

	public Long getTbdunitTbduOogRightCm() {
		return _tbdUnit.getTbduOogRightCm();
	}

	public Long getTbdunitTbduOogTopCm() {
		return _tbdUnit.getTbduOogTopCm();
	}

	public Boolean getTbdunitTbduIsHazardous() {
		return _tbdUnit.getTbduIsHazardous();
	}

	public String getTbdunitTbduImdgTypes() {
		return _tbdUnit.getTbduImdgTypes();
	}

	public String getTbdunitTbduDrayStatus() {
		DrayStatusEnum theEnum = _tbdUnit.getTbduDrayStatus();
		if (theEnum == null) {
			return null;
		} else {
			return theEnum.getKey();
		}
	}

	public String getTbdunitTbduRemarks() {
		return _tbdUnit.getContainerargoRemarks();
	}

	public String getTbdunitTbduFlexString01() {
		return _tbdUnit.getTbduFlexString01();
	}

	public String getTbdunitTbduFlexString02() {
		return _tbdUnit.getTbduFlexString02();
	}

	public String getTbdunitTbduFlexString03() {
		return _tbdUnit.getTbduFlexString03();
	}

	public String getTbdunitTbduFlexString04() {
		return _tbdUnit.getTbduFlexString04();
	}

	public Date getTbdunitTbduFlexDate01() {
		return _tbdUnit.getTbduFlexDate01();
	}

	public Date getTbdunitTbduFlexDate02() {
		return _tbdUnit.getTbduFlexDate02();
	}

	public Date getTbdunitTbduFlexDate03() {
		return _tbdUnit.getTbduFlexDate03();
	}

	public Date getTbdunitTbduFlexDate04() {
		return _tbdUnit.getTbduFlexDate04();
	}

	public String getTbdunitTbduFacility() {
		Facility theValue = _tbdUnit.getTbduFacility();
		if (theValue == null) {
			return null;
		} else {
			return theValue.getFcyId();
		}
	}

	public String getTbdunitTbduSpecialStow() {
		return _tbdUnit.getTbduSpecialStowString();
	}

	public String getTbdunitTbduEquipType() {
		EquipType theValue = _tbdUnit.getTbduEquipType();
		if (theValue == null) {
			return null;
		} else {
			return theValue.getEqtypId();
		}
	}

	public String getTbdunitTbduGradeID() {
		// The container grade string wins whenever it is non-null, even if it is empty. Only when
		// it is null does the EquipGrade entity's id take over, and if both are missing the result
		// is null.
		String equipGradeId = _tbdUnit.getContainerargoContainerGrade();
		if (equipGradeId == null) {
			EquipGrade equipGrade = _tbdUnit.getTbduGradeID();
			if (equipGrade != null) {
				equipGradeId = equipGrade.getEqgrdId();
			}
		}
		return equipGradeId;

	}

	public String getTbdunitTbduCommodity() {
		Commodity theValue = _tbdUnit.getTbduCommodity();
		if (theValue == null) {
			return null;
		} else {
			return theValue.getCmdyId();
		}
	}

	public String getTbdunitTbduLineOperator() {
		ScopedBizUnit lineOp = _tbdUnit.getTbduLineOperator();
		// The line operator, equipment operator and consignee all go through getBizUnitString, so
		// a missing business unit yields null.
		return getBizUnitString(lineOp);
	}

	public String getTbdunitTbduEqOperator() {
		ScopedBizUnit equipOp = _tbdUnit.getTbduEqOperator();
		return getBizUnitString(equipOp);
	}

	public String getTbdunitTbduConsigneeBzu() {
		ScopedBizUnit consignee = _tbdUnit.getTbduConsigneeBzu();
		return getBizUnitString(consignee);
	}

	public String getTbdunitTbduIbCv() {
		CarrierVisit theValue = _tbdUnit.getTbduIbCv();
		if (theValue == null) {
			return null;
		} else {
			return theValue.getCvId();
		}
	}

	public String getTbdunitTbduObCv() {
		// Unlike the inbound visit, which is resolved from a CarrierVisit to its id, the outbound
		// visit is already read as a string from the unit.
		return _tbdUnit.getTbduObCvtring();
	}

	public String getTbdunitTbduPOD1() {
		RoutingPoint theValue = _tbdUnit.getTbduPOD1();
		if (theValue == null) {
			return null;
		} else {
			return theValue.getPointId();
		}
	}

	public String getTbdunitTbduPOD2() {
		RoutingPoint theValue = _tbdUnit.getTbduPOD2();
		if (theValue == null) {
			return null;
		} else {
			return theValue.getPointId();
		}
	}

	public String getTbdunitTbduRoutingGroup() {
		Group theValue = _tbdUnit.getTbduRoutingGroup();
		if (theValue == null) {
			return null;
		} else {
			return theValue.getGrpId();
		}
	}

	public String getTbdunitTbduTruckingCompany() {
		return _tbdUnit.getContainerargoTruckCompany();
	}

	public String getTbdunitTbduDepartureOrderItem() {
		EqBaseOrderItem theValue = _tbdUnit.getTbduDepartureOrderItem();
		if (theValue == null) {
			return null;
		} else {
			// The result is the primary key's toString(). It is null when there is no order item
			// or when the item has no key yet.
			String val = theValue.getPrimaryKey() == null ? null : theValue.getPrimaryKey().toString();
			return val;
		}
	}

	public String getTbdunitTbduCondition() {
		return _tbdUnit.getContainerargoContainerCondition();
	}

	public Double getTbdunitTbduMinSafeWeightKg() {
		// The same departure order item as above supplies the minimum safe weight, so the result
		// is null when the unit has no such item.
		EqBaseOrderItem eqOrderItem = _tbdUnit.getTbduDepartureOrderItem();
		if(eqOrderItem == null)
			return null;
		else
			return eqOrderItem.getEqoiSafeWeightMin();
	}

	public String getTbdunitTbduTruckLicense() {
		return _tbdUnit.getContainerargoTruckLicense();
	}

	public String getTbdunitTbduTransId() {
		return _tbdUnit.getContainerargoTransId();
	}

	public String getTbdunitTbduPositionOnTruck() {
		return _tbdUnit.getContainerargoPositionOnTruck();
	}

	public String getTbdunitTbduStowFactor() {
		return _tbdUnit.getTbduStowFactor();
	}

	public Boolean getTbdunitTbduIsPendingDelete() {
		return _tbdUnit.getTbduIsPendingDelete();
	}

	public String getTbdunitTbduYardPosition() {
		return _tbdUnit.getTbduYardPosition();
	}

    public Long getTbdunitTbduCarrierIncompatReason() {
		CarrierIncompatibilityReasonEnum incompatibilityReasonEnum = _tbdUnit.getTbduCarrierIncompatibleReason();
		// Calling equals on the constant handles a null reason. PIN_MISMATCHED maps to 1, and any
		// other reason, including null, maps to 0.
		if(CarrierIncompatibilityReasonEnum.PIN_MISMATCHED.equals(incompatibilityReasonEnum))
			return CARRIER_INCOMP_REASON_PIN_MISMATCHED;
		else
			return CARRIER_INCOMP_REASON_NONE;
    }

	public String getTbdunitTbduBookingRelease() {
		return _tbdUnit.getContainerargoBookingRelease();
	}

	/**
	 * @param inValue bzu
	 * @return string, maybe null
	 */
	@Nullable
	static String getBizUnitString(ScopedBizUnit inValue) {
		// Shared null-safe conversion from a ScopedBizUnit to its id, used by the three
		// business-unit getters.
		if (inValue == null) {
			return null;
		}
		return inValue.getBzuId();
	}

	/**
	 * Codes returned by getTbdunitTbduCarrierIncompatReason: NONE for every reason other than a
	 * PIN mismatch.
	 */
	private static final Long CARRIER_INCOMP_REASON_NONE = 0L;
	private static final Long CARRIER_INCOMP_REASON_PIN_MISMATCHED = 1L;
	private final TbdUnit _tbdUnit;
}
