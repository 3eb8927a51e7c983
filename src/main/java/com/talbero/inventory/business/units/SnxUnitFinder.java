/*
 * Resolves an inventory unit, and optionally its live visit at the thread's facility, from a
 * unit-identity XML element, creating equipment, unit or visit on demand. parseUnitIdentityElement
 * checks the element and its optional carrier child, then fills a UnitIdentityBean with the
 * equipment it finds or creates. findUnitFromUnitIdentityElement uses that bean to try the active
 * unit first and then advised units, filtering by the declared carrier when a carrier mode was
 * given, and can build a new containerized unit. findUfvFromUnitIdentityElement adds the facility
 * visit on top. Complex, facility and data source all come from the thread context, so that
 * context must be set before any call.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierDirectionEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.WSUnitIdentificationTypeEnum;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class SnxUnitFinder {

	public static final String ID_ATTRIBUTE_NAME = "id";
	
	public static final String TYPE_ATTRIBUTE_NAME = "type";

	public static final String CARRIER_TAG_NAME = "carrier";

	public static final String DIRECTION_ATTRIBUTE_NAME = "direction";

	public static final String QUALIFIER_ATTRIBUTE_NAME = "qualifier";

	public static final String MODE_ATTRIBUTE_NAME = "mode";

	/**
	 * Same attribute name as ID_ATTRIBUTE_NAME, but it is read from the carrier child rather than
	 * from the unit-identity element.
	 */
	public static final String CARRIER_ID_ATTRIBUTE_NAME = "id";

	public static final String DECLARED_CARRIER_QUALIFIER = "DECLARED";

	private SnxUnitFinder() {
	}

	/**
	 * Resolves the unit first and then its live visit at the thread facility. When no live visit
	 * exists, it either advises the unit to the facility (create mode) or falls back to an advised
	 * unit that is preadvised there. If neither yields a visit, it throws.
	 */
	public static UnitFacilityVisit findUfvFromUnitIdentityElement(Element inUnitIdentityElement, boolean inCreateUnitIfNotFound) throws BizViolation {

		Unit unit = findUnitFromUnitIdentityElement(inUnitIdentityElement, inCreateUnitIfNotFound);

		Facility facility = ContextHelper.getThreadFacility();

		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);

		if (ufv == null) {
			if (inCreateUnitIfNotFound) {
				// A new visit gets an inbound position on the unit's declared inbound carrier and
				// uses the routing's declared carrier as outbound.
				CarrierVisit obCv = unit.getUnitRouting().getRtgDeclaredCv();
				LocPosition ibPosition = LocPosition.createLocPosition(unit.getUnitDeclaredIbCv(), null, null);
				ufv = unit.adviseToFacility(facility, ibPosition, obCv);
			} else {
				// Re-parses the element with creation off. The equipment already exists from the
				// first parse, so the equipment-missing check passes here.
				Unit advisedUnit = findAdvisedUnitFromUnitIdentityElement(inUnitIdentityElement);
				if (advisedUnit != null) {
					ufv = advisedUnit.getUfvForFacilityLiveOnly(facility);
				}
				if (ufv == null) {
					// The error reports the id of the unit found first, not that of any advised
					// unit.
					throw BizViolation.create(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST, null, unit.getUnitId());
				}
			}
		}

		return ufv;
	}

	/**
	 * With no carrier in the element, equipment alone decides the match. With a carrier, every
	 * candidate must match the declared carrier, and in create mode a new unit is built. Every
	 * path that finds nothing ends in a BizViolation or BizFailure rather than returning null.
	 */
	public static Unit findUnitFromUnitIdentityElement(Element inUnitIdentityElement, boolean inCreateUnitIfNotFound) throws BizViolation {

		Unit unit = null;
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Complex complex = ContextHelper.getThreadComplex();
		UnitIdentityBean idBean = parseUnitIdentityElement(inUnitIdentityElement, inCreateUnitIfNotFound);
		// The carrier mode is null only when the element had no carrier child, because the parser
		// sets all carrier fields together.
		if (idBean.getCarrierMode() == null) {
			// Missing carrier info in the unit identification element, so the equipment is our best hope!
			unit = unitFinder.findActiveUnit(complex, idBean.getEquipment());
			if (unit == null) {
				Collection unitList = unitFinder.findAdvisedUnitsUsingEq(complex, idBean.getEquipment());
				// Exactly one advised unit is taken without any carrier check; two or more are
				// ambiguous and rejected.
				if (unitList.size() == 1) {
					unit = (Unit) unitList.iterator().next();
				} else if (unitList.size() > 1) {
					throw BizViolation.create(InventoryPropertyKeys.ERROR_MULTIPLE_UNITS, null, idBean.getEquipmentIdFull());
				} else if (inCreateUnitIfNotFound) {
					// Can't be here, because we need non-blank carrier info in the unit identification element when creating a new unit!!
					throw BizFailure.create("Can not create Units on the fly unless the unit-identity element specifies the carrier mode: "
							+ idBean.getEquipmentIdFull());
				}
			}
		} else {
			// equipment-id and carrier mode were both specified.
			// Check if there's an active unit matching the carrier
			Unit activeUnit = unitFinder.findActiveUnit(complex, idBean.getEquipment());
			// An active unit for the equipment is ignored when its declared carrier differs, so
			// the search moves on to advised units.
			if (activeUnit != null && isMatchForCarrier(activeUnit, idBean)) {
				unit = activeUnit;
			}
			if (unit == null) {
				// No active unit, see if we have an advised unit from this same container
				Collection unitList = unitFinder.findAdvisedUnitsUsingEq(complex, idBean.getEquipment());
				// Takes the first advised unit whose declared carrier matches, in the order the
				// finder returns them.
				for (Object u : unitList) {
					Unit advisedUnit = (Unit) u;
					if (isMatchForCarrier(advisedUnit, idBean)) {
						unit = advisedUnit;
						break;
					}
				}
			}
			if (unit == null && inCreateUnitIfNotFound) {
				// Create a unit with the declared carrier
				Equipment eq = Equipment.findEquipment(idBean.getEquipmentIdFull());
				if (eq == null) {
					throw BizFailure.create("programming error: equipment should have already been created: " + idBean.getEquipmentIdFull());
				}
				CarrierVisit declaredCv = null;
				// The parser sets a carrier id only for VESSEL mode, so TRAIN and TRUCK always
				// fall through to the generic visit for their mode.
				if (idBean.getCarrierId() != null) {
					declaredCv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), idBean.getCarrierMode(), idBean.getCarrierId());
				}
				if (declaredCv == null) {
					declaredCv = CarrierVisit.getGenericCarrierVisitForMode(complex, idBean.getCarrierMode());
				}
				CarrierVisit genericCv;
				// The opposite leg gets a generic visit of the other kind: a truck visit when the
				// declared carrier is a vessel, otherwise a vessel visit.
				if (LocTypeEnum.VESSEL.equals(declaredCv.getCvCarrierMode())) {
					genericCv = CarrierVisit.getGenericTruckVisit(complex);
				} else {
					genericCv = CarrierVisit.getGenericVesselVisit(complex);
				}
				CarrierVisit ibCv;
				CarrierVisit obCv;
				// Any direction other than IB puts the declared carrier outbound. Example: OB with
				// TRUCK gives ibCv the generic vessel visit and obCv the generic truck visit, so
				// the category set below is IMPORT.
				if (CarrierDirectionEnum.IB.equals(idBean.getCarrierDirection())) {
					ibCv = declaredCv;
					obCv = genericCv;
				} else {
					obCv = declaredCv;
					ibCv = genericCv;
				}
				unit = Unit.createContainerizedUnit("created by SNX/HPU", complex, ibCv, obCv, eq, LineOperator.getUnknownLineOperator());
				boolean inByVessel =
						LocTypeEnum.VESSEL.equals(ibCv.getCvCarrierMode());
				// Category follows the inbound carrier mode
				UnitCategoryEnum category = inByVessel  ? UnitCategoryEnum.IMPORT : UnitCategoryEnum.EXPORT;
				// Example: IB with VESSEL gives ibCv the declared vessel visit, so inByVessel is
				// true and the unit becomes IMPORT.
				unit.updateCategory(category);
			}

		}

		// Reached when no candidate matched and either creation was off or, in the no-carrier
		// branch, no advised unit existed.
		if (unit == null) {
			throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_NOT_FOUND_FOR_EQUIPMENT_ID_AND_CARRIER, null, idBean.getEquipmentIdFull());
		}
		return unit;
	}

	/**
	 * DECLARED carrier only
	 */
	public static boolean isMatchForCarrier(Unit inUnit, UnitIdentityBean inIdBean) {

		CarrierVisit cv;
		if (CarrierDirectionEnum.IB.equals(inIdBean.getCarrierDirection())) {
			cv = inUnit.getUnitDeclaredIbCv();
		} else {
			cv = inUnit.getUnitRouting().getRtgDeclaredCv();
		}

		if (!(inIdBean.getCarrierMode().equals(cv.getCvCarrierMode()))) {
			return false;
		}

		return inIdBean.getCarrierId() == null || inIdBean.getCarrierId().equals(cv.getCvId());
	}

	/**
	 * The following is expected:
	 * <unit-identity id="ABCD1234567" type="Containerized">
	 * <carrier qualifier="DECLARED" mode="VESSEL" direction="IB" id="123AB12A"/>
	 * </unit-identity>
	 */
	public static UnitIdentityBean parseUnitIdentityElement(Element inUnitIdentityElement, boolean inCreateEquipmentIfNotFound) throws BizViolation {
		// The type and carrier values are validated before the equipment lookup, so a malformed
		// element fails without creating equipment.
		String equipmentFullId = inUnitIdentityElement.getAttributeValue(ID_ATTRIBUTE_NAME, inUnitIdentityElement.getNamespace());
		UnitIdentityBean identityBean = new UnitIdentityBean(equipmentFullId);

		Attribute typeAttribute = inUnitIdentityElement.getAttribute(TYPE_ATTRIBUTE_NAME, inUnitIdentityElement.getNamespace());
		Element carrierEl = inUnitIdentityElement.getChild(CARRIER_TAG_NAME, inUnitIdentityElement.getNamespace());
		// type is an optional attribute, default is Containerized.

		String type = typeAttribute != null ? typeAttribute.getValue() : WSUnitIdentificationTypeEnum.Containerized.getKey();
		WSUnitIdentificationTypeEnum typeEnum = WSUnitIdentificationTypeEnum.getEnum(type);
		if (!WSUnitIdentificationTypeEnum.Containerized.equals(typeEnum)) {
			// only Containerized is supported
			throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_WEBSERVICE_INVALID_UNIT_TYPE, null, type);
		}

		if (carrierEl != null) {
			// carrier element is subelement
			String carrierId = null;
			String qualifierFromXml = carrierEl.getAttributeValue(QUALIFIER_ATTRIBUTE_NAME, carrierEl.getNamespace());
			// A missing qualifier attribute counts as DECLARED.
			String qualifier = qualifierFromXml == null ? SnxUnitFinder.DECLARED_CARRIER_QUALIFIER : qualifierFromXml;
			// qualifier is attribute, default is DECLARED.
			if (!qualifier.equals(DECLARED_CARRIER_QUALIFIER)) {
				// only DECLARED is supported
				throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_WEBSERVICE_INVALID_CARRIER_QUALIFIER, null, qualifier);
			}
			// mode is attribute with valid value required.
			String mode = carrierEl.getAttributeValue(MODE_ATTRIBUTE_NAME, carrierEl.getNamespace());
			LocTypeEnum carrierMode = LocTypeEnum.getEnum(mode);
			// Only VESSEL, TRAIN and TRUCK are accepted; other or unparsable modes are rejected
			// with the raw string.
			if (carrierMode == null || !(LocTypeEnum.VESSEL.equals(carrierMode) || LocTypeEnum.TRAIN.equals(carrierMode) || LocTypeEnum.TRUCK
					.equals(carrierMode))) {
				throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_WEBSERVICE_INVALID_CARRIER_MODE, null, mode);
			}
			// The carrier id is read only for VESSEL, so an id given on a TRAIN or TRUCK carrier
			// is ignored.
			if (LocTypeEnum.VESSEL.equals(carrierMode)) {
				// id is attribute name required for the VESSEL mode
				carrierId = carrierEl.getAttributeValue(CARRIER_ID_ATTRIBUTE_NAME, carrierEl.getNamespace());
				if (StringUtils.isEmpty(carrierId)) {
					throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_WEBSERVICE_INVALID_MISSING_VESSEL_ID, null);
				}
			}
			// direction is attribute with one of IB, OB
			String direction = carrierEl.getAttributeValue(DIRECTION_ATTRIBUTE_NAME, carrierEl.getNamespace());

			CarrierDirectionEnum carrierDirection = CarrierDirectionEnum.getEnum(direction);
			// Direction is required whenever a carrier element is present.
			if (carrierDirection == null) {
				throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_WEBSERVICE_INVALID_CARRIER_DIRECTION, null, direction);
			}
			identityBean.setCarrierMode(carrierMode);
			identityBean.setCarrierDirection(carrierDirection);
			identityBean.setCarrierId(carrierId);
		}
		Equipment equipment = Equipment.findEquipment(equipmentFullId);
		if (equipment == null) {
			// In lookup-only mode, unknown equipment is an error; otherwise a container is found
			// or created in the thread's data source.
			if (!inCreateEquipmentIfNotFound) {
				throw BizViolation.create(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST, null, equipmentFullId);
			}
			equipment = Container.findOrCreateContainer(equipmentFullId, "UNKN", ContextHelper.getThreadDataSource());
		}
		identityBean.setEquipment(equipment);
		return identityBean;
	}

	/**
	 * Returns the first advised unit preadvised to the thread facility. If none qualifies, it
	 * returns the last unit iterated, or null when the list is empty, so callers must still check
	 * the unit's visit.
	 */
	private static Unit findAdvisedUnitFromUnitIdentityElement(Element inUnitIdentityElement) throws BizViolation {
		Unit unit = null;
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Complex complex = ContextHelper.getThreadComplex();
		Facility facility = ContextHelper.getThreadFacility();
		UnitIdentityBean idBean = parseUnitIdentityElement(inUnitIdentityElement, Boolean.FALSE);
		Equipment equipment = idBean.getEquipment();
		Collection units = unitFinder.findAdvisedUnitsUsingEq(complex, equipment);
		for (Object u : units) {
			unit = (Unit) u;
			if (unit.isUnitPreadvised(facility))
				break;
		}
		return unit;
	}

	/**
	 * Holds the parsed identity: the raw equipment id, the resolved equipment, and the carrier
	 * mode, direction and id. The three carrier fields stay null when no carrier element was
	 * given, and the id also stays null for non-VESSEL modes.
	 */
	public static class UnitIdentityBean {
		private String _equipmentIdFull;
		private Equipment _equipment;
		private CarrierDirectionEnum _carrierDirection;
		private LocTypeEnum _carrierMode;
		private String _carrierId;

		public UnitIdentityBean(String inEquipmentIdFull) {
			_equipmentIdFull = inEquipmentIdFull;
		}

		public String getEquipmentIdFull() {
			return _equipmentIdFull;
		}

		public Equipment getEquipment() {
			return _equipment;
		}

		public void setEquipment(Equipment inEquipment) {
			_equipment = inEquipment;
		}

		public CarrierDirectionEnum getCarrierDirection() {
			return _carrierDirection;
		}

		public void setCarrierDirection(CarrierDirectionEnum inCarrierDirection) {
			_carrierDirection = inCarrierDirection;
		}

		public LocTypeEnum getCarrierMode() {
			return _carrierMode;
		}

		public void setCarrierMode(LocTypeEnum inCarrierMode) {
			_carrierMode = inCarrierMode;
		}

		public String getCarrierId() {
			return _carrierId;
		}

		public void setCarrierId(String inCarrierId) {
			_carrierId = inCarrierId;
		}
	}

}
