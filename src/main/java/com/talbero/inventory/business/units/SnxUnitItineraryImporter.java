/*
 * Applies an SNX itinerary to an existing Unit, found in the thread's complex by matching the
 * element's ilm-ref against the unit's flex string 01. Freight kind, category, line and weight are
 * read first, and at least one PRIMARY equipment entry is required. The unit fields are then set
 * and every non-primary equipment entry is attached. For each leg, the facility and carrier visit
 * are resolved, and the unit is advised to that facility if it has no live visit there. The
 * declared inbound carrier visit is reset to the complex's generic visit and replaced by the
 * carrier visit of the first leg that creates a facility visit. The str2 helpers match exact
 * strings and throw a violation for anything else, including null.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxUnitItineraryImporter extends AbstractSnxEntityImporter {

	/**
	 * Applies the itinerary in inRootElement to the Unit found by its ilm-ref:
	 * unit properties, attached equipment and one facility visit per leg.
	 *
	 * @param inRootElement
	 * @throws BizViolation
	 */
	public void parseElement(Element inRootElement) throws BizViolation {

		Namespace ns = inRootElement.getNamespace();

		String ilmRef = inRootElement.getAttributeValue("ilm-ref", ns);
		final TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector msgCollector = parms.getMessageCollector();
		// The INFO message is appended before any attribute is checked, so it is recorded even for
		// a document that fails below.
		msgCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO, ilmRef,
									new Object[]{ilmRef, inRootElement.getName()});

		Complex complex = ContextHelper.getThreadComplex();

		// str2FreightKind and str2Category throw on a missing attribute because null matches no
		// case, so these attributes are effectively required, while line and weight are optional.
		FreightKindEnum freightKind = str2FreightKind(inRootElement.getAttributeValue("freight-kind", ns));
		UnitCategoryEnum category = str2Category(inRootElement.getAttributeValue("category", ns));
		String lineOpStr = inRootElement.getAttributeValue("line", ns);
		Double wtKg = XmlUtil.getAttributeDoubleValue(inRootElement, "weight-kg", ns);

		Equipment primaryEq = null;
		List eqList = inRootElement.getChildren("equipment", ns);
		Iterator eqIterator = eqList.iterator();
		// Every equipment element's role is validated here, so a bad role on any entry aborts the
		// import before the Unit is touched. With several PRIMARY entries, each is found or
		// created.
		while (eqIterator.hasNext()) {
			Element eqElement = (Element) eqIterator.next();
			EqUnitRoleEnum role = str2Role(eqElement.getAttributeValue("role", ns));
			if (EqUnitRoleEnum.PRIMARY.equals(role)) {
				primaryEq = findOrCreateEq(eqElement);
			}
		}
		// A missing PRIMARY entry is rejected before the unit lookup and before any unit field is
		// set.
		if (primaryEq == null) {
			throw genericViolation("no primary equipment");
		}

		LineOperator lineOp = null;
		// Without a line attribute, null is passed to setUnitLineOperator below.
		if (lineOpStr != null) {
			lineOp = LineOperator.findOrCreateLineOperator(lineOpStr);
		}
		CarrierVisit genericCv = CarrierVisit.getGenericCarrierVisit(complex);

		// A missing unit is reported as a BizFailure, unlike the BizViolations thrown for bad
		// input elsewhere.
		Unit unit = findUnitByIlmRef(complex,ilmRef);
		if(unit == null)
			throw BizFailure.create("could not find Unit with reference: " + ilmRef);


		// Resetting to the generic visit lets the check at the end of the leg loop recognise that
		// no leg has yet supplied an inbound visit.
		unit.setUnitDeclaredIbCv(genericCv);
		unit.setUnitCategory(category);
		unit.setUnitFreightKind(freightKind);
		unit.setUnitLineOperator(lineOp);
		unit.setUnitGoodsAndCtrWtKg(wtKg);
		// The second pass attaches only non-primary entries, calling findOrCreateEq again for each
		// of them.
		Iterator nonPrimaryEqIterator = eqList.iterator();

		while (nonPrimaryEqIterator.hasNext()) {
			Element eqElement = (Element) nonPrimaryEqIterator.next();
			EqUnitRoleEnum role = str2Role(eqElement.getAttributeValue("role", ns));
			if (!EqUnitRoleEnum.PRIMARY.equals(role)) {
				Equipment eq = findOrCreateEq(eqElement);
				unit.attachEquipment(eq, role, false);
			}
		}

		// Legs are processed in document order. For example, with legs FCY1 by vessel V1 and then
		// FCY2 by truck T1, and no live visits, the declared inbound becomes V1's visit and the T1
		// leg leaves it unchanged. A vessel leg with no carrier resolves to the generic vessel
		// visit, which differs from the generic carrier visit and so also replaces it.
		List legs = inRootElement.getChildren("leg", ns);
		Iterator legIterator = legs.iterator();
		while (legIterator.hasNext()) {
			Element legElement = (Element) legIterator.next();
			String modeStr = legElement.getAttributeValue("mode", ns);
			String carrierStr = legElement.getAttributeValue("carrier", ns);
			// The eta is interpreted in the resolver's time zone and becomes the time-in of a
			// newly advised facility visit.
			Date eta = XmlUtil.getAttributeDateValue(legElement, "eta", ns, ArgoPropertyResolverProvider.getTimeZone());
			String fcyId = legElement.getAttributeValue("facility", ns);

			// Facilities are looked up only within the thread's complex. A bad facility id throws
			// after the unit fields and earlier legs have already been applied to the Unit.
			Facility toFacility = Facility.findFacility(fcyId, complex);
			if (toFacility == null) {
				throw genericViolation("unrecognized facility " + fcyId);
			}

			// The carrier is resolved even when the leg is skipped below, so an unsupported mode
			// still throws, and a named visit may be created.
			CarrierVisit cv = resolveCv(toFacility, modeStr, carrierStr);

			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(toFacility);

			// When the unit already has a live visit at this facility, the leg changes nothing,
			// and its eta is ignored.
			if(ufv == null){
				LocPosition pos = LocPosition.createLocPosition(cv, null, null);

				// The leg's carrier visit is only encoded in the position, while the generic
				// carrier visit is passed as the third argument.
				ufv = unit.adviseToFacility(toFacility, pos, CarrierVisit.getGenericCarrierVisit(complex));
				ufv.setUfvTimeIn(eta);

				if(unit.getUnitDeclaredIbCv().equals(genericCv))
				{
					unit.setUnitDeclaredIbCv(cv);
				}
			}
		}
	}

	/**
	 * CARRIER MODE	            CARRIER ID	RETURN VALUE
	 * -----------------------------------------------------------------------
	 *   VESSEL					[null]		generic vessel visit
	 *   VESSEL					[not-null]	find/create named vessel visit
	 *    TRUCK                   [null]      generic truck visit
	 *    TRUCK                   [not-null]  find/create named active truck visit
	 *    TRAIN                   [null]      generic train visit
	 *    TRAIN                   [not-null]  find/create named train visit
	 *   UNKNOWN                  [any]       generic carrier visit
	 *   other modes              [any]       NOT SUPPORTED
	 *
	 *
	 * @param inFacility
	 * @param inMode
	 * @param inCvId
	 * @return
	 * @throws BizViolation
	 */
	private CarrierVisit resolveCv(Facility inFacility, String inMode, String inCvId) throws BizViolation {
		CarrierModeEnum mode = CarrierModeEnum.getEnum(inMode);
		if (CarrierModeEnum.VESSEL.equals(mode)) {
			if (inCvId == null) {
				// Generic visits are looked up per complex, while named visits are found or
				// created in the leg's own facility.
				return CarrierVisit.getGenericVesselVisit(inFacility.getFcyComplex());
			} else {
				return CarrierVisit.findOrCreateVesselVisit(inFacility, inCvId);
			}
		} else if (CarrierModeEnum.TRUCK.equals(mode)) {
			if (inCvId == null) {
				return CarrierVisit.getGenericTruckVisit(inFacility.getFcyComplex());
			} else {
				return CarrierVisit.findOrCreateActiveTruckVisit(inFacility, inCvId);
			}
		} else if (CarrierModeEnum.TRAIN.equals(mode)) {
			if (inCvId == null) {
				return CarrierVisit.getGenericTrainVisit(inFacility.getFcyComplex());
			} else {
				return CarrierVisit.findOrCreateTrainVisit(inFacility, inCvId);
			}
		} else if (CarrierModeEnum.UNKNOWN.equals(mode)) {
			//UNKNOWN translates to <other>.
			return CarrierVisit.getGenericCarrierVisit(inFacility.getFcyComplex());
		} else {
			throw genericViolation("carrier mode not supported: " + inMode);
		}
	}


	/**
	 * Containers and chassis are created with the SNX data source when absent, using the type
	 * attribute. Accessories must already exist, and their type attribute is ignored.
	 */
	private Equipment findOrCreateEq(Element inEqElement) throws BizViolation {
		Namespace ns = inEqElement.getNamespace();
		String id = inEqElement.getAttributeValue("eqid", ns);
		String eqClass = inEqElement.getAttributeValue("class", ns);
		String typeId = inEqElement.getAttributeValue("type", ns);
		Equipment eq;
		if ("CTR".equals(eqClass)) {
			eq = Container.findOrCreateContainer(id, typeId, DataSourceEnum.SNX);
		} else if ("CHS".equals(eqClass)) {
			eq = Chassis.findOrCreateChassis(id, typeId, DataSourceEnum.SNX);
		} else if ("ACC".equals(eqClass)) {
			eq = Accessory.findAccessory(id);
			if (eq == null) {
				throw genericViolation("unknown accessory: " + id);
			}
		} else {
			throw genericViolation("unknown equipment class: " + eqClass);
		}
		return eq;
	}

	/**
	 * The match is case-sensitive, so "fcl" or a null attribute falls through to the violation.
	 */
	private FreightKindEnum str2FreightKind(String inStr) throws BizViolation {
		if ("FCL".equals(inStr)) {
			return FreightKindEnum.FCL;
		} else if ("MTY".equals(inStr)) {
			return FreightKindEnum.MTY;
		} else if ("LCL".equals(inStr)) {
			return FreightKindEnum.LCL;
		} else if ("BBK".equals(inStr)) {
			return FreightKindEnum.BBK;
		} else {
			throw genericViolation("invalid freight kind: " + inStr);
		}
	}

	private EqUnitRoleEnum str2Role(String inStr) throws BizViolation {
		if ("PRIMARY".equals(inStr)) {
			return EqUnitRoleEnum.PRIMARY;
		} else if ("CARRIAGE".equals(inStr)) {
			return EqUnitRoleEnum.CARRIAGE;
		} else if ("PAYLOAD".equals(inStr)) {
			return EqUnitRoleEnum.PAYLOAD;
		} else if ("ACCESSORY".equals(inStr)) {
			return EqUnitRoleEnum.ACCESSORY;
		} else if ("ACCESSORY_ON_CHS".equals(inStr)) {
			return EqUnitRoleEnum.ACCESSORY_ON_CHS;
		} else {
			throw genericViolation("invalid role : " + inStr);
		}
	}

	private UnitCategoryEnum str2Category(String inStr) throws BizViolation {
		if ("DOMESTIC".equals(inStr)) {
			return UnitCategoryEnum.DOMESTIC;
		} else if ("EXPORT".equals(inStr)) {
			return UnitCategoryEnum.EXPORT;
		} else if ("IMPORT".equals(inStr)) {
			return UnitCategoryEnum.IMPORT;
		} else if ("STORAGE".equals(inStr)) {
			return UnitCategoryEnum.STORAGE;
		} else if ("THROUGH".equals(inStr)) {
			return UnitCategoryEnum.THROUGH;
		} else if ("TRANSSHIP".equals(inStr)) {
			return UnitCategoryEnum.TRANSSHIP;
		} else {
			throw genericViolation("invalid category" + inStr);
		}
	}

	/**
	 * The unit is matched by complex gkey and flex string 01. The caller treats a null result as
	 * not found.
	 */
	private Unit findUnitByIlmRef(Complex inComplex, String inIlmRef)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX,inComplex.getCpxGkey() ))
			.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FLEX_STRING01,inIlmRef ));

		return (Unit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);

	}

}
