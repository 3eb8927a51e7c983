/*
 * Answers equipment inquiries for the inventory web-service facade, by exact id, by id pattern or
 * by bill of lading, and records and proposes paid-through days; it also applies ICU property
 * updates, holds, permissions and events that arrive as XML. Every inquiry path ends in
 * getEquipmentInquiry, which copies a unit, its facility visit, event history, holds and
 * permissions, storage and power calculations, guarantees and bills of lading into the response
 * type, using getHoldsPermissionsWsType and the two date converters. ICU updates run in order:
 * validateAndPopulateProperties turns property elements into UpdatableICUProperty objects,
 * applyIcuProperties applies them to the visit, then calls recordIcuEvent. A per-thread
 * SimpleDateFormat does both the parsing of incoming dates and the formatting of outgoing ones,
 * and convertDateInStringFormat changes its time zone. Errors are either thrown as BizViolation or
 * written to the MessageCollector and update message the caller passes in.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.Guardian;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.IFlagType;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.ISnxEventParser;
import com.talbero.argo.business.api.IVeto;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.report.ReportManager;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WSEntityUpdateStatusEnum;
import com.talbero.argo.business.calendar.ArgoCalendarMatch;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.portal.reports.IReportableEntity;
import com.talbero.argo.portal.reports.IReportableField;
import com.talbero.argo.util.GenericWebServiceMessageUtils;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.argo.webservice.utils.LogicalEntityUpdateSubMessage;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.IBlGoodsBl;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.util.UnitWebServiceMessageUtils;
import com.talbero.inventory.webservice.IInventoryWsBizFacade;
import com.talbero.inventory.webservice.types.v1_0.BillsOfLadingDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.BillsOfLadingWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EventDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.EventHistoryWsType;
import com.talbero.inventory.webservice.types.v1_0.GuaranteeDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.GuaranteesWsType;
import com.talbero.inventory.webservice.types.v1_0.HoldsOrPermissionsDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.HoldsOrPermissionsWsType;
import com.talbero.inventory.webservice.types.v1_0.LineStorageDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.PeriodArrayWsType;
import com.talbero.inventory.webservice.types.v1_0.PeriodEntryWsType;
import com.talbero.inventory.webservice.types.v1_0.PowerDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.StorageDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.TCategory;
import com.talbero.inventory.webservice.types.v1_0.TFreightKind;
import com.talbero.inventory.webservice.types.v1_0.TLocType;
import com.talbero.inventory.webservice.types.v1_0.TTransportMode;
import com.talbero.inventory.webservice.types.v1_0.TVentUnit;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class WebServiceSupportPea extends BaseSessionPea implements IInventoryWsBizFacade {
	// Attribute names read from each property element in validateAndPopulateProperties. The tag
	// names a reportable Unit field and the value carries the new value as text.
	private static final String PROPERTY_TAG = "tag";
	private static final String PROPERTY_VALUE = "value";
	//Event
	private static final String EVENT_ID = "id";
	// Attribute names read from the ICU event element in recordIcuEvent, looked up in the
	// element's own namespace; time and user id are optional and are resolved through
	// getOptionalAttributeValue.
	private static final String EVENT_NOTE = "note";
	private static final String EVENT_TIME = "time-event-applied";
	private static final String EVENT_USER_ID = "user-id";

	private static final Logger LOGGER = Logger.getLogger(WebServiceSupportPea.class);

	// Charge-type keys given to UnitStorageManager.getStorageCalculationDto in
	// getEquipmentInquiry; LINE_STORAGE and POWER are also compared with inChargeFor in
	// proposePaidThruDay to pick which previous paid-through day to report.
	private static final String LINE_STORAGE = "LINE_STORAGE";
	private static final String STORAGE = "STORAGE";
	static final String POWER = "POWER";
	// Calendar period names that proposePaidThruDay reports as chargeable even when the period has
	// a type; a typed period with any other name is reported as not chargeable.
	static final String WAIVED_FIXED_PRICE = "WAIVED_FIXED_PRICE";
	static final String GUARANTEED = "GUARANTEED";
	static final String POWER_CHARGE_BY_HOUR = "POWER CHARGE BY HOUR";
	static final String POWER_CHARGE_DAY_24HOUR = "POWER CHARGE DAY_24HOUR";

	// SimpleDateFormat holds mutable state and is not thread-safe, so each thread gets its own
	// instance. The pattern gives text like year-month-day, a literal T, hours:minutes:seconds, a
	// space and a numeric offset such as +0100. Parsing needs that exact shape. The field is per
	// instance, not static, and convertDateInStringFormat sets the time zone on the thread's copy,
	// so later formatting on the same thread keeps that zone.
	private ThreadLocal<SimpleDateFormat> _simpleDateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
		}
	};

	/**
	 * Checks for '%' in the inEqId to fetch multiple equipment states
	 * matching the search criteria.
	 * 
	 * @see com.talbero.inventory.webservice.IInventoryWsBizFacade#equipmentInquiry(UserContext,
	 *      java.lang.String,
	 *      com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType)
	 */
	@Override
	@Nullable
	public MessageCollector equipmentInquiry(final UserContext inUserContext, final String inEqId, final EquipmentInquiryResponseWsType inOutResponse)
			throws BizViolation {
		Equipment eq = null;
		BizViolation bv = null;

		// A '%' makes the id a LIKE pattern over full equipment ids. Each match is looked up in
		// list mode, which returns null for equipment with no active unit or no active visit, so
		// the array keeps one slot per match and some slots can be null.
		if (inEqId.contains("%")) {
			List equipList = getEqCollection(inEqId);
			if (equipList.isEmpty()) {
				// Only a pattern that matches no equipment at all is rejected; the cause argument
				// is null, so no earlier violation is chained.
				throw BizViolation.create(InventoryPropertyKeys.EQ_CRITERIA_UNKNOWN, bv, inEqId);
			} else {
				EquipmentDetailsWsType[] wsEqDetailsArray = new EquipmentDetailsWsType[equipList.size()];
				for (int i = 0; i < equipList.size(); i++) {
					EquipmentDetailsWsType wsEqDetails = new EquipmentDetailsWsType();
					eq = (Equipment) equipList.get(i);
					wsEqDetails = getEquipmentInquiry(inUserContext, eq, Boolean.TRUE, wsEqDetails);
					wsEqDetailsArray[i] = wsEqDetails;
				}
				inOutResponse.setEquipmentDetails(wsEqDetailsArray);
			}

		} else {
			// Exact-id path: one lookup in non-list mode, which throws rather than returning null
			// when the equipment has no unit or visit to report.
			eq = Equipment.findEquipment(inEqId);
			if (eq == null) {
				throw BizViolation.create(InventoryPropertyKeys.EQ_ID_UNKOWN, bv, inEqId);
			} else {
				EquipmentDetailsWsType[] wsEqDetailsArray = new EquipmentDetailsWsType[1];
				EquipmentDetailsWsType wsEqDetails = new EquipmentDetailsWsType();
				wsEqDetails = getEquipmentInquiry(inUserContext, eq, Boolean.FALSE, wsEqDetails);
				wsEqDetailsArray[0] = wsEqDetails;
				inOutResponse.setEquipmentDetails(wsEqDetailsArray);
			}
		}

		// The response is filled in place through inOutResponse; the return value is the collector
		// of the bound TransactionParms, so messages registered anywhere in the transaction reach
		// the caller.
		TransactionParms parms = TransactionParms.getBoundParms();
		return parms.getMessageCollector();
	}

	// Fills inOutDetResponse from the active unit of inEq and one of its facility visits, then
	// returns the same object. In list mode a missing unit or active visit gives null. Otherwise
	// it throws UNIT_EQUIP_NOT_IN_USE, after first falling back to the most recent historical
	// visit. Sections with no data are left unset, not sent empty.
	private EquipmentDetailsWsType getEquipmentInquiry(final UserContext inUserContext, final Equipment inEq, Boolean inIsList,
													   final EquipmentDetailsWsType inOutDetResponse) throws BizViolation {
		// which unit and which active ufv?
		Unit unit;
		UnitFacilityVisit ufv = null;
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		// The active unit is searched within the thread's complex, so the same equipment can give
		// different results under different complex contexts.
		unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), inEq);

		BizViolation bv = null;
		if (!inIsList) {
			if (unit == null) {
				throw BizViolation.create(InventoryPropertyKeys.UNIT_EQUIP_NOT_IN_USE, bv, inEq);
			}
			// Only non-list mode falls back to history, so exact-id inquiries can report a unit
			// whose visit is no longer active, while pattern inquiries leave such units out.
			ufv = unit.getUnitActiveUfvNowActive();
			if (ufv == null) {
				// Fall back to the most recent historical visit.
				ufv = unit.findMostRecentHistoryUfv();
				if (ufv == null) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT_EQUIP_NOT_IN_USE, bv, inEq);
				}
			}
		} else {
			if (unit == null) {
				return null;
			} else {
				ufv = unit.getUnitActiveUfvNowActive();
				if (ufv == null) {
					return null;
				}
			}
		}
		// populate equipment data
		inOutDetResponse.setEqId(inEq.getEqIdFull());
		inOutDetResponse.setEqTypeId(inEq.getEqEquipType().getEqtypId());
		// category2Str maps the enum to the text TCategory parses; a null or unlisted category is
		// passed on as the string "???".
		inOutDetResponse.setCategoryId(TCategory.fromString(category2Str(unit.getUnitCategory())));
		inOutDetResponse.setFreightKindId(TFreightKind.fromString(unit.getUnitFreightKind().getKey()));

		// Position fields are copied only when the visit has a last known position; slot and
		// location type come from the same LocPosition.
		LocPosition position = ufv.getUfvLastKnownPosition();
		if (position != null) {
			inOutDetResponse.setPositionId(position.getPosLocId());
			inOutDetResponse.setPositionSlot(position.getPosSlot());
			inOutDetResponse.setPositionType(TLocType.fromString(position.getPosLocType().getKey()));
		}
		if (unit.getUnitLineOperator() != null) {
			inOutDetResponse.setLineId(unit.getUnitLineOperator().getBzuId());
			inOutDetResponse.setLineDescription(unit.getUnitLineOperator().getBzuName());
		}
		inOutDetResponse.setSealNbr1(unit.getUnitSealNbr1());
		inOutDetResponse.setSealNbr2(unit.getUnitSealNbr2());
		inOutDetResponse.setSealNbr3(unit.getUnitSealNbr3());
		inOutDetResponse.setSealNbr4(unit.getUnitSealNbr4());
		// The dray status description is translated through getMessage in the thread user's
		// locale, not sent as a key.
		if (unit.getUnitDrayStatus() != null && unit.getUnitDrayStatus().getDescriptionPropertyKey() != null) {
			inOutDetResponse.setDrayStatus(getMessage(unit.getUnitDrayStatus().getDescriptionPropertyKey()));
		}
		// Carrier data comes from the visit's actual inbound carrier visit; the operator's id and
		// name are set only when an operator exists.
		CarrierVisit cv = ufv.getUfvActualIbCv();
		if (cv != null) {
			inOutDetResponse.setInboundCarrierType(TTransportMode.fromString(cv.getCvCarrierMode().getKey()));
			inOutDetResponse.setInboundCarrierId(cv.getCarrierVehicleId());
			inOutDetResponse.setInboundCarrierVisitId(cv.getCvId());
			if (cv.getCarrierOperator() != null) {
				inOutDetResponse.setInboundCarrierOperatorScac(cv.getCarrierOperator().getBzuId());
				inOutDetResponse.setInboundCarrierName(cv.getCarrierOperator().getBzuName());
			}
			inOutDetResponse.setInboundCarrierVoyage(cv.getCarrierIbVoyNbrOrTrainId());
			inOutDetResponse.setInboundCarrierCall(cv.getCarrierIbVisitCallNbr());
		}

		// The same variable is reused for the actual outbound carrier visit; the inbound values
		// were already copied, so reassigning it loses nothing.
		cv = ufv.getUfvActualObCv();
		if (cv != null) {
			inOutDetResponse.setOutboundCarrierType(TTransportMode.fromString(cv.getCvCarrierMode().getKey()));
			inOutDetResponse.setOutboundCarrierId(cv.getCarrierVehicleId());
			inOutDetResponse.setOutboundCarrierVisitId(cv.getCvId());
			if (cv.getCarrierOperator() != null) {
				inOutDetResponse.setOutboundCarrierOperatorScac(cv.getCarrierOperator().getBzuId());
				inOutDetResponse.setOutboundCarrierName(cv.getCarrierOperator().getBzuName());
			}
			inOutDetResponse.setOutboundCarrierVoyage(cv.getCarrierObVoyNbrOrTrainId());
			inOutDetResponse.setOutboundCarrierCall(cv.getCarrierObVisitCallNbr());
		}
		// Each port code is set only when both the routing point and its UN location exist; a
		// point without a UN location leaves that code unset.
		Routing rtg = unit.getUnitRouting();
		if (rtg != null) {
			if (rtg.getRtgPOL() != null) {
				if (rtg.getRtgPOL().getPointUnLoc() != null) {
					inOutDetResponse.setLoadPortUnLocCode(rtg.getRtgPOL().getPointUnLoc().getUnlocId());
				}
			}
			if (rtg.getRtgPOD1() != null) {
				if (rtg.getRtgPOD1().getPointUnLoc() != null) {
					inOutDetResponse.setDischargePort1UnLocCode(rtg.getRtgPOD1().getPointUnLoc().getUnlocId());
				}
			}
			if (rtg.getRtgPOD2() != null) {
				if (rtg.getRtgPOD2().getPointUnLoc() != null) {
					inOutDetResponse.setDischargePort2UnLocCode(rtg.getRtgPOD2().getPointUnLoc().getUnlocId());
				}
			}
		}
		GoodsBase goods = unit.getUnitGoods();
		if (goods != null) {
			if (goods.getGdsCommodity() != null) {
				inOutDetResponse.setCommodityId(goods.getGdsCommodity().getCmdyId());
				inOutDetResponse.setCommodityName(goods.getGdsCommodity().getCmdyDescription());
			}
			inOutDetResponse.setOriginName(goods.getGdsOrigin());
			inOutDetResponse.setDestinationName(goods.getGdsDestination());
			inOutDetResponse.setConsigneeName(goods.getConsigneeAsString());
			inOutDetResponse.setShipperName(goods.getShipperAsString());

			// Finding a Hazards object sets the flag to TRUE and reports the worst hazard class;
			// with no hazards the flag stays unset, not FALSE.
			Hazards hazards = goods.getGdsHazards();
			if (hazards != null) {
				inOutDetResponse.setHazFlag(Boolean.TRUE);
				inOutDetResponse.setHazClass1(hazards.getWorstHazardClass());
			}
			// Reefer requirements are copied only when the goods carry them; the vent unit is sent
			// only when present, since TVentUnit is parsed from its key.
			ReeferRqmnts reefer = goods.getGdsReeferRqmnts();
			if (reefer != null) {

				inOutDetResponse.setTempRequiredC(reefer.getRfreqTempRequiredC());
				inOutDetResponse.setVentRequired(reefer.getRfreqVentRequired());
				if (reefer.getRfreqVentUnit() != null) {
					inOutDetResponse.setVentRequiredUnit(TVentUnit.fromString(reefer.getRfreqVentUnit().getKey()));
				}
				inOutDetResponse.setVentRequiredPercent(reefer.getRfreqVentRequired());
				inOutDetResponse.setHumidityPercent(reefer.getRfreqHumidityPct());
			}
		}
		inOutDetResponse.setTareWeightKg(inEq.getEqTareWeightKg());
		// The out-of-gauge flag and all five dimensions are set together, and only when the unit
		// reports itself out of gauge.
		if (unit.isOutOfGuage()) {
			inOutDetResponse.setOogFlag(Boolean.TRUE);
			inOutDetResponse.setOogFrontCm(unit.getUnitOogFrontCm());
			inOutDetResponse.setOogBackCm(unit.getUnitOogBackCm());
			inOutDetResponse.setOogLeftCm(unit.getUnitOogLeftCm());
			inOutDetResponse.setOogRightCm(unit.getUnitOogRightCm());
			inOutDetResponse.setOogTopCm(unit.getUnitOogTopCm());
		}
		// Order numbers come from the primary unit equipment's departure and arrival order items;
		// each order number is set only when its item exists.
		EqBaseOrderItem eqoItem = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
		if (eqoItem != null) {
			inOutDetResponse.setOutboundOrderNbr(eqoItem.getEqboiOrder().getEqboNbr());
		}
		eqoItem = unit.getUnitPrimaryUe().getUeArrivalOrderItem();
		if (eqoItem != null) {
			inOutDetResponse.setInboundOrderNbr(eqoItem.getEqboiOrder().getEqboNbr());
		}
		// Each Event from the services manager becomes one entry, in the order the list gives
		// them, with times formatted by convertDateInStringFormat. When the history is empty the
		// event-history element is left out.
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List eventDetList = srvcMgr.getEventHistory(unit);
		if (!eventDetList.isEmpty()) {
			EventHistoryWsType wsEventHistory = new EventHistoryWsType();
			EventDetailsWsType[] eventDetArray = new EventDetailsWsType[eventDetList.size()];
			for (int i = 0; i < eventDetList.size(); i++) {
				EventDetailsWsType wsEventDetails = new EventDetailsWsType();
				Event event = (Event) eventDetList.get(i);
				wsEventDetails.setEventTime(convertDateInStringFormat(event.getEventTime()));
				wsEventDetails.setEventTypeId(event.getEventTypeId());
				wsEventDetails.setEventTypeDescription(event.getEventTypeDescription());
				wsEventDetails.setEventTypeBillable(event.isEventTypeBillable());
				wsEventDetails.setEventAppliedBy(event.getEventPrincipal());
				wsEventDetails.setEventNote(event.getEventNote());
				if (event.getEventTypeAppliesTo() != null) {
					wsEventDetails.setEventTypeAppliesTo(event.getEventTypeAppliesTo().getName());
				}
				wsEventDetails.setEventQuantity(event.getEventQuantity());
				if (event.getEventQuantityUnit() != null) {
					wsEventDetails.setEventQuantityUnit(event.getEventQuantityUnit().getName());
				}
				wsEventDetails.setEventOperatorId(event.getEventOperatorId());
				wsEventDetails.setEventFacilityId(event.getEventFacilityId());
				wsEventDetails.setEventComplexId(event.getEventComplexId());
				wsEventDetails.setEventYardId(event.getEventYardId());
				wsEventDetails.setEventBillingExtractBatchId(event.getEvntBillingExtractBatchId());
				eventDetArray[i] = wsEventDetails;

			}
			wsEventHistory.setEventDetails(eventDetArray);
			inOutDetResponse.setEventHistory(wsEventHistory);
		}
		// Unit holds and permissions are attached only when getHoldsPermissionsWsType finds any
		// impediment; it returns null otherwise.
		HoldsOrPermissionsWsType holdsOrPermissionsWsType = getHoldsPermissionsWsType(unit);
		if (holdsOrPermissionsWsType != null) {
			inOutDetResponse.setHoldsOrPermissions(holdsOrPermissionsWsType);
		}
		UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
		// storagePaid is the negation of isStorageOwed for the STORAGE charge type, so it is TRUE
		// whenever nothing is owed.
		inOutDetResponse.setStoragePaid(!usm.isStorageOwed(ufv, STORAGE));
		// The calculation holder gives its values as strings; the date strings are in the user's
		// display format, and convertStringInDateStringFormat re-parses them and writes them in
		// the web-service pattern. A date that fails to parse becomes null. The details object is
		// always built but attached only when the holder is not null.
		ValueHolder strgeDetVh = usm.getStorageCalculationDto(ufv, STORAGE);
		StorageDetailsWsType storageDetails = new StorageDetailsWsType();
		if (strgeDetVh != null) {

			storageDetails.setCalculationStartTime(convertStringInDateStringFormat((String) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME),
					inUserContext));
			storageDetails.setFreeDaysAllowed((String) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE));
			storageDetails.setLastFreeDay(convertStringInDateStringFormat((String) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY),
					inUserContext));
			storageDetails.setCalculationEndTime(convertStringInDateStringFormat((String) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME),
					inUserContext));
			storageDetails.setStorageDaysTotal((String) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_DAYS_TOTAL));
			storageDetails.setGuaranteeThroughDay(convertStringInDateStringFormat((String) strgeDetVh.getFieldValue(InventoryField.UFV_GUARANTEE_THRU_DAY),
					inUserContext));
			storageDetails.setGuaranteeParty((String) strgeDetVh.getFieldValue(InventoryField.UFV_GUARANTEE_PARTY));
			storageDetails.setStoragePaidThroughDay(convertStringInDateStringFormat((String) strgeDetVh.getFieldValue(InventoryField.UFV_PAID_THRU_DAY),
					inUserContext));
			storageDetails.setStorageDaysPaid((String) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_DAYS_PAID));
			storageDetails.setStorageDaysOwed((String) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_DAYS_OWED));
			// A storage message key, when present, is translated into the special note.
			PropertyKey msgKey = (PropertyKey) strgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_MSG);
			if (msgKey != null) {
				storageDetails.setSpecialNote(getMessage(msgKey));
			}
			inOutDetResponse.setStorageDetails(storageDetails);
		}
		// Line storage follows the storage block. Start, end and free days come from the same
		// metafields, while the last free day, days, guarantee and paid-through fields come from
		// line-specific ones.
		ValueHolder lineStrgeDetVh = usm.getStorageCalculationDto(ufv, LINE_STORAGE);
		if (lineStrgeDetVh != null) {
			LineStorageDetailsWsType lineStorageDetails = new LineStorageDetailsWsType();
			lineStorageDetails.setCalculationStartTime(convertStringInDateStringFormat((String) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME),
					inUserContext));
			lineStorageDetails.setFreeDaysAllowed((String) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE));
			lineStorageDetails.setLastFreeDay(convertStringInDateStringFormat((String) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_CALCULATED_LINE_STORAGE_LAST_FREE_DAY),
					inUserContext));
			lineStorageDetails.setCalculationEndTime(convertStringInDateStringFormat((String) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME),
					inUserContext));
			lineStorageDetails.setLineStorageDaysTotal((String) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_TOTAL));
			lineStorageDetails.setLineStorageGuaranteeThroughDay(convertStringInDateStringFormat((String) lineStrgeDetVh.getFieldValue(InventoryField.UFV_LINE_GUARANTEE_THRU_DAY),
					inUserContext));
			lineStorageDetails.setLineStorageGuaranteeParty((String) lineStrgeDetVh.getFieldValue(InventoryField.UFV_LINE_GUARANTEE_PARTY));
			lineStorageDetails.setLineStoragePaidThroughDay(convertStringInDateStringFormat((String) lineStrgeDetVh.getFieldValue(InventoryField.UFV_LINE_PAID_THRU_DAY),
					inUserContext));
			lineStorageDetails.setLineStorageDaysPaid((String) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_PAID));
			lineStorageDetails.setLineStorageDaysOwed((String) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_DAYS_OWED));
			PropertyKey msgKey = (PropertyKey) lineStrgeDetVh.getFieldValue(InventoryBizMetafield.UFV_LINE_STORAGE_MSG);
			if (msgKey != null) {
				lineStorageDetails.setSpecialNote(getMessage(msgKey));
			}
			inOutDetResponse.setLineStorageDetails(lineStorageDetails);
		}

		// Power details are requested only for reefer units, with the POWER charge type; for other
		// units the power section stays unset.
		if(ufv.getUfvUnit().isReefer()) {
			ValueHolder powDetVh = usm.getStorageCalculationDto(ufv, POWER);
			if (powDetVh != null) {
				PowerDetailsWsType powerDetails = new PowerDetailsWsType();
				powerDetails.setCalculationStartTime(convertStringInDateStringFormat((String) powDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME),
						inUserContext));
				powerDetails.setFreeDaysAllowed((String) powDetVh.getFieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE));
				powerDetails.setLastFreeDay(convertStringInDateStringFormat((String) powDetVh.getFieldValue(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY),
						inUserContext));
				powerDetails.setCalculationEndTime(convertStringInDateStringFormat((String) powDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME),
						inUserContext));
				powerDetails.setPowerDaysTotal((String) powDetVh.getFieldValue(InventoryBizMetafield.UFV_POWER_DAYS_TOTAL));
				powerDetails.setPowerGuaranteeThroughDay(convertStringInDateStringFormat((String) powDetVh.getFieldValue(InventoryField.UFV_POWER_GUARANTEE_THRU_DAY),
						inUserContext));
				powerDetails.setPowerGuaranteeParty((String) powDetVh.getFieldValue(InventoryField.UFV_POWER_GUARANTEE_PARTY));
				powerDetails.setPowerPaidThroughDay(convertStringInDateStringFormat((String) powDetVh.getFieldValue(InventoryField.UFV_POWER_PAID_THRU_DAY),
						inUserContext));
				powerDetails.setPowerDaysPaid((String) powDetVh.getFieldValue(InventoryBizMetafield.UFV_POWER_DAYS_PAID));
				powerDetails.setPowerDaysOwed((String) powDetVh.getFieldValue(InventoryBizMetafield.UFV_POWER_DAYS_OWED));
				PropertyKey msgKey = (PropertyKey) powDetVh.getFieldValue(InventoryBizMetafield.UFV_STORAGE_MSG);
				if (msgKey != null) {
					powerDetails.setSpecialNote(getMessage(msgKey));
				}
				inOutDetResponse.setPowerDetails(powerDetails);
			}
		}
		// Routing is read again here for trucking, return-to location, pin and bonded trucking;
		// each value needs a non-null routing, and trucking ids also need a non-null company.
		Routing routing = unit.getUnitRouting();
		if (routing != null && routing.getRtgTruckingCompany() != null) {
			inOutDetResponse.setTruckingCompanyId(routing.getRtgTruckingCompany().getBzuId());
		}
		if (goods != null) {
			inOutDetResponse.setGoodsDestination(goods.getGdsDestination());
		}
		if (routing != null) {
			inOutDetResponse.setReturnToLocation(routing.getRtgReturnToLocation());
			inOutDetResponse.setPinNbr(routing.getRtgPinNbr());
		}
		if (routing != null && routing.getRtgBondTruckingCompany() != null) {
			inOutDetResponse.setBondedTruckingCompanyId(routing.getRtgBondTruckingCompany().getBzuId());
		}
		// Guarantees are fetched by the visit's key, so only guarantees on this visit appear.
		List<Guarantee> gnteList = GuaranteeManager.getGnteesForUFV(ufv.getUfvGkey()); // Get
		// all
		// guarantees
		// for
		// this UFV.
		if (gnteList != null && !gnteList.isEmpty()) {
			// The iterator and the index move together, so array slot i holds the i-th guarantee
			// in the list's own order.
			Iterator gnteListIter = gnteList.iterator();
			GuaranteesWsType gnteesWsType = new GuaranteesWsType();
			GuaranteeDetailsWsType[] gnteDetWsTypeArray = new GuaranteeDetailsWsType[gnteList.size()];
			for (int i = 0; i < gnteList.size(); i++) {
				GuaranteeDetailsWsType wsGnteDet = new GuaranteeDetailsWsType();
				Guarantee gnte = (Guarantee) gnteListIter.next();
				wsGnteDet.setGuaranteeId(gnte.getGnteGuaranteeId());
				if (gnte.getGnteGuaranteeType() != null) {
					// Guarantee enum values are sent as translated descriptions, and dates go
					// through convertDateInStringFormat, so a null date gives a null field.
					wsGnteDet.setGuaranteeType(getMessage(gnte.getGnteGuaranteeType().getDescriptionPropertyKey()));
				}
				if (gnte.getGnteOverrideValueType() != null) {
					wsGnteDet.setOverrideValueType(getMessage(gnte.getGnteOverrideValueType().getDescriptionPropertyKey()));
				}
				if (gnte.getGnteAppliedToClass() != null) {
					wsGnteDet.setAppliedToClass(getMessage(gnte.getGnteAppliedToClass().getDescriptionPropertyKey()));
				}
				wsGnteDet.setAppliedToEventId(gnte.getGnteAppliedToEventId());
				if (gnte.getGnteGuaranteeCustomer() != null) {
					wsGnteDet.setGuaranteeCustomer(gnte.getGnteGuaranteeCustomer().getBzuId());
				}
				wsGnteDet.setAppliedToPrimaryKey(gnte.getGnteAppliedToPrimaryKey());
				wsGnteDet.setAppliedToNaturalKey(gnte.getGnteAppliedToNaturalKey());
				wsGnteDet.setN4UserId(gnte.getGnteN4UserId());
				wsGnteDet.setGuaranteeStartDay(convertDateInStringFormat(gnte.getGnteGuaranteeStartDay()));
				wsGnteDet.setGuaranteeEndDay(convertDateInStringFormat(gnte.getGnteGuaranteeEndDay()));
				wsGnteDet.setQuantity(gnte.getGnteQuantity());
				wsGnteDet.setGuaranteeAmount(gnte.getGnteGuaranteeAmount());
				wsGnteDet.setVoidedOrExpiredDate(convertDateInStringFormat(gnte.getGnteVoidedOrExpiredDate()));
				wsGnteDet.setWaiverExpirationDate(convertDateInStringFormat(gnte.getGnteWaiverExpirationDate()));
				wsGnteDet.setNotes(gnte.getGnteNotes());
				if (gnte.getGntePaymentType() != null) {
					wsGnteDet.setPaymentType(getMessage(gnte.getGntePaymentType().getDescriptionPropertyKey()));
				}
				wsGnteDet.setAuthorizationNbr(gnte.getGnteAuthorizationNbr());
				wsGnteDet.setAuthorizationExpiration(convertDateInStringFormat(gnte.getGnteAuthorizationExpiration()));
				wsGnteDet.setTransactionReference(gnte.getGnteTransactionReference());
				wsGnteDet.setCustomerReferenceId(gnte.getGnteCustomerReferenceId());
				wsGnteDet.setExternalUserId(gnte.getGnteExternalUserId());
				wsGnteDet.setExternalContactName(gnte.getGnteExternalContactName());
				wsGnteDet.setExternalAddress1(gnte.getGnteExternalAddress1());
				wsGnteDet.setExternalAddress2(gnte.getGnteExternalAddress2());
				wsGnteDet.setExternalAddress3(gnte.getGnteExternalAddress3());
				wsGnteDet.setExternalCity(gnte.getGnteExternalCity());
				wsGnteDet.setExternalMailCode(gnte.getGnteExternalMailCode());
				if (gnte.getGnteExternalState() != null) {
					wsGnteDet.setExternalState(gnte.getGnteExternalState().getStateName());
				}
				if (gnte.getGnteExternalCountry() != null) {
					wsGnteDet.setExternalCountry(gnte.getGnteExternalCountry().getCntryName());
				}
				wsGnteDet.setExternalTelephone(gnte.getGnteExternalTelephone());
				wsGnteDet.setExternalFax(gnte.getGnteExternalFax());
				wsGnteDet.setExternalEmailAddress(gnte.getGnteExternalEmailAddress());
				gnteDetWsTypeArray[i] = wsGnteDet;
			}
			gnteesWsType.setGuaranteeDetails(gnteDetWsTypeArray);
			inOutDetResponse.setGuarantees(gnteesWsType);
		}
		InventoryCargoManager inventoryCargoMgr = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
		// Bills of lading come from the unit's BL-goods links, one entry for each link in
		// collection order.
		Collection allBLsCol = inventoryCargoMgr.getBlGoodsBls(unit);
		if (allBLsCol != null && !allBLsCol.isEmpty()) {
			Iterator allBLsIter = allBLsCol.iterator();
			BillsOfLadingWsType wsBillsLads = new BillsOfLadingWsType();
			BillsOfLadingDetailsWsType[] billsLadsArray = new BillsOfLadingDetailsWsType[allBLsCol.size()];
			for (int i = 0; i < allBLsCol.size(); i++) {
				BillsOfLadingDetailsWsType wsBillLadDet = new BillsOfLadingDetailsWsType();
				IBlGoodsBl blgdsbl = (IBlGoodsBl) allBLsIter.next();
				IBillOfLading bl = blgdsbl.getBillOfLading();
				wsBillLadDet.setBillOfLadingNbr(bl.getNbr());
				wsBillLadDet.setBillOfLadingOriginalBlNbr(bl.getOriginalBlNbr());
				wsBillLadDet.setBillOfLadingLineOperatorId(bl.getLineOperatorId());
				wsBillLadDet.setBillOfLadingCategory(bl.getCategory().getName());
				wsBillLadDet.setBillOfLadingCarrierVisitId(bl.getCarrierVisitId());
				wsBillLadDet.setBillOfLadingShipperName(bl.getShipperName());
				wsBillLadDet.setBillOfLadingConsigneeName(bl.getConsigneeName());
				wsBillLadDet.setBillOfLadingPolId(bl.getPolId());
				wsBillLadDet.setBillOfLadingPod1Id(bl.getPod1Id());
				wsBillLadDet.setBillOfLadingPod2Id(bl.getPod2Id());
				wsBillLadDet.setBillOfLadingOrigin(bl.getOrigin());
				wsBillLadDet.setBillOfLadingDestination(bl.getDestination());
				// To reuse getHoldsPermissionsWsType, each bill of lading is loaded as a
				// LogicalEntity through the BL domain class and its gkey, so holds on the bill are
				// reported beside the unit's own.
				LogicalEntity blEntity = (LogicalEntity) _hibernateApi.load(LogicalEntityEnum.BL.getDomainClass(), bl.getGkey());
				HoldsOrPermissionsWsType blHoldsOrPermissionsWsType = getHoldsPermissionsWsType(blEntity);
				if (blHoldsOrPermissionsWsType != null) {
					wsBillLadDet.setBillOfLadingHoldsOrPermissions(blHoldsOrPermissionsWsType);
				}
				billsLadsArray[i] = wsBillLadDet;
			}
			wsBillsLads.setBillsOfLadingDetails(billsLadsArray);
			inOutDetResponse.setBillsOfLading(wsBillsLads);
		}
		return inOutDetResponse;
	}

	// Turns the impediments of any logical entity into one detail per impediment, in list order.
	// It returns null when there are none, so callers can leave the element out.
	@Nullable
	private HoldsOrPermissionsWsType getHoldsPermissionsWsType(LogicalEntity inLogicalEntity) {
		HoldsOrPermissionsWsType wsHoldsPers = null;
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List holdsOrPersList = (List) srvcMgr.getImpedimentsForEntity(inLogicalEntity);
		if (!holdsOrPersList.isEmpty()) {
			wsHoldsPers = new HoldsOrPermissionsWsType();
			HoldsOrPermissionsDetailsWsType[] holdPersDetArray = new HoldsOrPermissionsDetailsWsType[holdsOrPersList.size()];
			for (int i = 0; i < holdsOrPersList.size(); i++) {
				HoldsOrPermissionsDetailsWsType wsHoldsOrPersDet = new HoldsOrPermissionsDetailsWsType();
				IImpediment impediment = (IImpediment) holdsOrPersList.get(i);
				IFlagType flagType = impediment.getFlagType();
				if (impediment.getStatus() != null) {
					wsHoldsOrPersDet.setImpedimentStatus(impediment.getStatus().getName());
				}
				// The apply date and the veto dates are formatted with the shared pattern; names
				// are taken from the status, purpose, role and class objects only when they exist.
				wsHoldsOrPersDet.setImpedimentDate(convertDateInStringFormat(impediment.getApplyDate()));
				wsHoldsOrPersDet.setFlagTypeId(flagType.getId());
				if (flagType.getPurpose() != null) {
					wsHoldsOrPersDet.setFlagTypePurpose(flagType.getPurpose().getName());
				}
				if (impediment.getRuleTypeRole() != null) {
					wsHoldsOrPersDet.setImpedimentRuleTypeRole(impediment.getRuleTypeRole().getName());
				}
				if (impediment.getAppliedToClass() != null) {
					wsHoldsOrPersDet.setImpedimentAppliedToClass(impediment.getAppliedToClass().getName());
				}
				wsHoldsOrPersDet.setImpedimentAppliedToId(impediment.getAppliedToPrimaryKey());
				if (impediment.getGuardianClass() != null) {
					wsHoldsOrPersDet.setImpedimentGuardianClass(impediment.getGuardianClass().getName());
				}
				if (impediment.getGuardianPrimaryKey() != null) {
					wsHoldsOrPersDet.setImpedimentGuardianId(impediment.getGuardianPrimaryKey());
				}
				wsHoldsOrPersDet.setImpedimentAppliedBy(impediment.getAppliedBy());
				wsHoldsOrPersDet.setImpedimentReferenceId(impediment.getReferenceId());
				wsHoldsOrPersDet.setFlagReferenceIdUnique(flagType.isFlagReferenceIdUnique());
				wsHoldsOrPersDet.setFlagReferenceIdRequired(flagType.isFlagReferenceIdRequired());
				wsHoldsOrPersDet.setFlagTypeDescription(flagType.getDescription());
				wsHoldsOrPersDet.setFlagNote(impediment.getNote());
				wsHoldsOrPersDet.setHpViewId(flagType.getHpvId());
				wsHoldsOrPersDet.setImpedimentAppliedToKey(impediment.getAppliedToNaturalKey());
				wsHoldsOrPersDet.setImpedimentGuardianKey(impediment.getGuardianNaturalKey());

				// Class and key of the affected entity are set only when the impediment has one;
				// the key is the primary key's toString.
				if (impediment.getAffectedEntity() != null) {
					wsHoldsOrPersDet.setImpedimentAffectedEntityClass(impediment.getAffectedEntity().getLogicalEntityType().getName());
				}
				if (impediment.getAffectedEntity() != null) {
					wsHoldsOrPersDet.setImpedimentAffectedEntityKey(impediment.getAffectedEntity().getPrimaryKey().toString());
				}
				// The detail type has one set of veto fields, so with several vetoes each
				// overwrites the last, and the one iterated last is what gets sent.
				Collection vetos = impediment.getVetoes();
				if (!vetos.isEmpty()) {
					Iterator vetosIter = vetos.iterator();
					while (vetosIter.hasNext()) {
						IVeto veto = (IVeto) vetosIter.next();
						wsHoldsOrPersDet.setVetoReferenceId(veto.getVetoedReferenceId());
						wsHoldsOrPersDet.setVetoNote(veto.getVetoedNote());
						wsHoldsOrPersDet.setVetoBy(veto.getVetoedBy());
						wsHoldsOrPersDet.setVetoDate(convertDateInStringFormat(veto.getDate()));
					}
				}
				holdPersDetArray[i] = wsHoldsOrPersDet;
			}
			wsHoldsPers.setHoldsOrPermissionsDetails(holdPersDetArray);
		}
		return wsHoldsPers;
	}

	/**
	 * @see com.talbero.inventory.webservice.IInventoryWsBizFacade#
	 *      updatePaidThruDay(java.lang.String, java.lang.String, java.lang.Long,
	 *      com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType)
	 */
	@Override
	@Nullable
	public MessageCollector updatePaidThruDay(final UserContext inUserContext, final String inEqId, final String inChargeFor, final String inPaidThruDay, final Long inExtractGkey,
			final UpdatePaidThruDayResponseWsType inOutResponse) throws BizViolation {
		// The paid-through day must match the shared pattern exactly. A parse failure is logged
		// and thrown as INVALID_DATA naming the field paidThruDay, before anything is changed.
		Date ptdIn = null;
		try {
			ptdIn = _simpleDateFormatThreadLocal.get().parse(inPaidThruDay);
		} catch (ParseException e) {
			LOGGER.error(e);
			throw BizViolation.create(ArgoPropertyKeys.INVALID_DATA, null, "paidThruDay", inPaidThruDay);
		}

		// With no extract gkey nothing is changed and only the collector is returned.
		if (inExtractGkey != null) {
			ChargeableUnitEvent ccv = ChargeableUnitEvent.hydrate(inExtractGkey);
			// The visit is found by equipment, paid-through day and extract gkey, and that lookup
			// throws when any of them cannot be resolved, so the branches below always have a
			// visit.
			UnitFacilityVisit ufv = resolveUfvByPtdExtractGkey(inEqId, ptdIn, inExtractGkey);
			// The charge key picks which paid-through day on the visit is set: STORAGE,
			// LINE_STORAGE or REEFER from ChargeableUnitEventTypeEnum. Any other key leaves the
			// visit as it is.
			if (ChargeableUnitEventTypeEnum.STORAGE.getKey().equals(inChargeFor)) {
				ufv.setUfvPaidThruDay(ptdIn);
			} else if (ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey().equals(inChargeFor)) {
				ufv.setUfvLinePaidThruDay(ptdIn);
			} else if (ChargeableUnitEventTypeEnum.REEFER.getKey().equals(inChargeFor)) {
				ufv.setUfvPowerPaidThruDay(ptdIn);
			}
			// The extract record also gets the new paid-through day, whatever the charge key is.
			if (ccv != null) {
				ccv.setBexuPaidThruDay(ptdIn);
			}
		}
		return TransactionParms.getBoundParms().getMessageCollector();
	}

	/**
	 * @see com.talbero.inventory.webservice.IInventoryWsBizFacade#
	 *      proposePaidThruDay(java.lang.String, java.lang.String, java.lang.Long,
	 *      com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType)
	 */
	@Override
	@Nullable
	public MessageCollector proposePaidThruDay(final UserContext inUserContext, final String inEqId, final String inChargeFor, final String inPaidThruDay, final String inProposedStartDate,
			final Long inExtractGkey, final ProposePaidThruDayResponseWsType inOutResponse) throws BizViolation {
		// The short form does not treat guarantees as chargeable; it passes false for that flag.
		return proposePaidThruDay(inUserContext, inEqId, inChargeFor, inPaidThruDay, inProposedStartDate, inExtractGkey, inOutResponse, false);
	}

	/**
	 * @see com.talbero.inventory.webservice.IInventoryWsBizFacade#
	 *      proposePaidThruDay(java.lang.String, java.lang.String, java.lang.Long,
	 *      com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType, boolean)
	 */
	@Nullable
	@Override
	public MessageCollector proposePaidThruDay(UserContext inUserContext, final String inEqId, final String inChargeFor, final String inPaidThruDay, final String inProposedStartDate, final Long inExtractGkey,
			final ProposePaidThruDayResponseWsType inOutResponse, boolean inIsGuaranteeChargeable) throws BizViolation {
		// Same strict parse as updatePaidThruDay; the proposed start date is optional and parsed
		// with the same pattern, and a failure names proposedStartDate.
		Date ptdIn = null;
		try {
			ptdIn = _simpleDateFormatThreadLocal.get().parse(inPaidThruDay);
		} catch (ParseException e) {
			LOGGER.error(e);
			throw BizViolation.create(ArgoPropertyKeys.INVALID_DATA, null, "paidThruDay", inPaidThruDay);
		}
		Date startDateIn = null;
		if (inProposedStartDate != null) {
			try {
				startDateIn = _simpleDateFormatThreadLocal.get().parse(inProposedStartDate);
			} catch (ParseException e) {
				LOGGER.error(e);
				throw BizViolation.create(ArgoPropertyKeys.INVALID_DATA, null, "proposedStartDate", inProposedStartDate);
			}
		}
		// Here the visit is always resolved through the extract gkey, so a null gkey ends in an
		// UNKOWN_CUE_EXTRACT_GKEY violation.
		UnitFacilityVisit ufv = resolveUfvByPtdExtractGkey(inEqId, ptdIn, inExtractGkey);
		// STORAGE is matched by the enum key, while power and line storage are matched by this
		// class's POWER and LINE_STORAGE strings. The previous paid-through day is set only when
		// the visit already has one.
		if (ChargeableUnitEventTypeEnum.STORAGE.getKey().equals(inChargeFor)) {
			if (ufv.getUfvPaidThruDay() != null) {
				inOutResponse.setPreviousPaidThruDay(convertDateInStringFormat(ufv.getUfvPaidThruDay()));
			}
		} else if (POWER.equals(inChargeFor)) {
			if (ufv.getUfvPowerPaidThruDay() != null) {
				inOutResponse.setPreviousPaidThruDay(convertDateInStringFormat(ufv.getUfvPowerPaidThruDay()));
			}
		} else if (LINE_STORAGE.equals(inChargeFor)) {
			if (ufv.getUfvLinePaidThruDay() != null) {
				inOutResponse.setPreviousPaidThruDay(convertDateInStringFormat(ufv.getUfvLinePaidThruDay()));
			}
		}


		UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
		// The storage manager computes days for the chosen charge; a null start date is passed as
		// null, leaving the start to the calculation.
		UnitStorageCalculation calculation = usm.getStorageDaysCalculation(ufv, ptdIn, startDateIn, inChargeFor, inIsGuaranteeChargeable);
		// The proposed paid-through day, the out time and the computed paid-through day all carry
		// the calculation end time; the first free day carries its start time.
		inOutResponse.setProposedPaidThruDay(convertDateInStringFormat(calculation.getCalculationEndTime()));

		long freedays = calculation.getFreeDaysAllowed();

		inOutResponse.setOutTime(convertDateInStringFormat(calculation.getCalculationEndTime()));
		inOutResponse.setLastFreeDay(convertDateInStringFormat(calculation.getLastFreeDay()));
		inOutResponse.setFirstFreeDay(convertDateInStringFormat(calculation.getCalculationStartTime()));
		inOutResponse.setFreeDays(freedays);
		inOutResponse.setComputedPaidThruDay(convertDateInStringFormat(calculation.getCalculationEndTime()));
		inOutResponse.setDaysPaid(new Long(calculation.getDaysPaid()));
		inOutResponse.setDaysOwed(new Long(calculation.getDaysOwed()));

		// Now dump out the calendar
		List entries = calculation.getCalendarMatches().getEntries();
		if (!entries.isEmpty()) {
			PeriodArrayWsType wsPeriods = new PeriodArrayWsType();
			PeriodEntryWsType[] entryArray = new PeriodEntryWsType[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				ArgoCalendarMatch appCalendarMatch = (ArgoCalendarMatch) entries.get(i);
				PeriodEntryWsType wsPeriod = new PeriodEntryWsType();
				wsPeriod.setDayCount(new Long(appCalendarMatch.getDuration()));
				wsPeriod.setStartDate(appCalendarMatch.getStartDate());
				wsPeriod.setEndDate(appCalendarMatch.getEndDate());
				wsPeriod.setName(appCalendarMatch.getName());
				if (appCalendarMatch.getType() == null) {
					wsPeriod.setChargeable(Boolean.TRUE);
				} else if (POWER_CHARGE_DAY_24HOUR.equals(appCalendarMatch.getName())) {
					wsPeriod.setChargeable(Boolean.TRUE);
				} else if (POWER_CHARGE_BY_HOUR.equals(appCalendarMatch.getName())) {
					wsPeriod.setChargeable(Boolean.TRUE);
				} else if (GUARANTEED.equals(appCalendarMatch.getName()) || WAIVED_FIXED_PRICE.equals(appCalendarMatch.getName())) {
					wsPeriod.setChargeable(Boolean.TRUE);
				} else {
					wsPeriod.setChargeable(Boolean.FALSE);
				}
				entryArray[i] = wsPeriod;
			}
			wsPeriods.setPeriodEntry(entryArray);
			inOutResponse.setPeriodArray(wsPeriods);
		}
		TransactionParms parms = TransactionParms.getBoundParms();

		return parms.getMessageCollector();
	}

	// Formats a Date with the thread's shared pattern; a null date gives null.
	@Nullable
	private String convertDateInStringFormat(Date inDate) {

		String datestring = null;
		if (inDate != null) {
			SimpleDateFormat sdf = _simpleDateFormatThreadLocal.get();

			// The resolver's time zone is set only when the thread has a complex. Without one the
			// instance keeps the zone it last had, which for a new thread is the JVM default.
			if (ContextHelper.getThreadComplex() != null) {
				TimeZone tz = ArgoPropertyResolverProvider.getTimeZone();
				sdf.setTimeZone(tz);
			}
			datestring = sdf.format(inDate);
		}
		return datestring;
	}

	// Re-formats a date string from the user's display format into the web-service pattern. A new
	// formatter is built on each call from the user's DATE_TIME_DISPLAY_FORMAT setting. A null
	// input gives null, and a parse failure is logged and gives null.
	@Nullable
	private String convertStringInDateStringFormat(final String inString, final UserContext inUserContext) {
		SimpleDateFormat displaySettingFormat = new SimpleDateFormat(FrameworkConfig.DATE_TIME_DISPLAY_FORMAT.getSetting(inUserContext));
		String datestring = null;
		if (inString != null) {
			try {
				datestring = convertDateInStringFormat(displaySettingFormat.parse(inString));
			} catch (ParseException e) {
				LOGGER.error(e);
			}
		}
		return datestring;
	}

	/**
	 * see IICUProperties#findHoldPermissionById(UserContext, MessageCollector, String)
	 */
	@Override
	public IFlagType findHoldPermissionById(UserContext inUserContext, MessageCollector inOutMessageCollector, String inHoldPermId) {

		// The hold or permission id is looked up as a flag type by the ServicesManager.
		ServicesManager servicesMngr = (ServicesManager) Roastery.getBean("servicesManager");
		return servicesMngr.getFlagTypeById(inHoldPermId);
	}

	/**
	 * see IICUProperties#recordFlagToLogicalEntity(UserContext, MessageCollector, EntityUpdateWebserviceMessage, java.io.Serializable, com.talbero.argo.business.atoms.LogicalEntityEnum, com.talbero.argo.business.api.IFlagType, com.talbero.argo.business.atoms.FlagActionEnum, String, String)
	 */
	@Override
	@Nullable
	public String recordFlagToLogicalEntity(UserContext inUserContext, MessageCollector inOutMessageCollector, EntityUpdateWebserviceMessage inOutMessage, Serializable inLogicalEntityGkey, LogicalEntityEnum inLogicalEntityType, IFlagType inFlagType, FlagActionEnum inAction, String inRefId, String inNote) {

		// The target entity is loaded by type and gkey, and a guardian referenced by the flag
		// decides between guarded and plain calls. It returns the target's readable key, or null
		// when it only warned or when a BizViolation was turned into a failed entity submessage.
		ServicesManager servicesMngr = (ServicesManager) Roastery.getBean("servicesManager");
		LogicalEntity target = (LogicalEntity) Roastery.getHibernateApi().load(inLogicalEntityType.getDomainClass(), inLogicalEntityGkey);
		Guardian guardian;
		String targetId = target.getHumanReadableKey();
		String flagId = inFlagType.getId();

		try {
			guardian = servicesMngr.findReferencedGuardian(flagId, target);
			// Adding a hold and cancelling a permission both apply the hold; releasing a hold and
			// granting a permission both apply the permission. An action outside these four
			// changes nothing and still returns the target key.
			if (FlagActionEnum.ADD_HOLD.equals(inAction) || FlagActionEnum.CANCEL_PERMISSION.equals(inAction)) {
				if (guardian == null)
					servicesMngr.applyHold(flagId, target, null, inRefId, inNote);
				else
					servicesMngr.applyGuardedHold(flagId, (Serviceable) target, guardian, inRefId, inNote);
			} else if (FlagActionEnum.RELEASE_HOLD.equals(inAction) || FlagActionEnum.GRANT_PERMISSION.equals(inAction)) {
				// Check if the hold exists
				if (!FlagActionEnum.RELEASE_HOLD.equals(inAction) || servicesMngr.isEntityFlaggedWith(flagId, target, null, null, null)) {
					// The flag check runs only for RELEASE_HOLD; GRANT_PERMISSION always goes on.
					// Releasing a flag that is not on the entity adds a document-level warning
					// instead.
					if (guardian == null) {
						servicesMngr.applyPermission(flagId, target, null, inRefId, inNote);
					} else {
						servicesMngr.applyGuardedPermission(flagId, (Serviceable) target, guardian, inRefId, inNote);
					}
				} else {
					GenericWebServiceMessageUtils.handleDocumentLevelWarnMessage(inOutMessageCollector, inOutMessage, InventoryPropertyKeys.ERROR_FLAG_DOES_NOT_EXIST, new Object[] { flagId,
							targetId });
					return null;
				}
			}
		} catch (BizViolation bv) {
			// The violation's key and parameters are reused in the failed submessage, which is
			// keyed by the target's readable key and logical entity type.
			PropertyKey key = bv.getMessageKey();
			Object[] params = bv.getParms();
			LogicalEntityUpdateSubMessage submessage = new LogicalEntityUpdateSubMessage(target.getHumanReadableKey());
			submessage.setLogicalEntityType(target.getLogicalEntityType());
			GenericWebServiceMessageUtils.handleEntityFailedMessage(inOutMessageCollector, inOutMessage, submessage, key, params);
			return null;
		}
		return targetId;
	}

	/**
	 * Invokes a update on the UFV. Records an event if desired @see
	 * com.talbero.inventory.business.units.IInventoryWsBizFacade#applyICUProperties(UserContext
	 *      , com.talbero.framework.util.message.MessageCollector,
	 *      java.util.Collection, IInventoryWsBizFacade, java.io.Serializable,
	 *      com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage,
	 *      org.jdom.Element)
	 */
	@Override
	public void applyIcuProperties(final UserContext inUserContext, final MessageCollector inOutMessageCollector, final Collection inVerifiedProps, final IInventoryWsBizFacade inInvWsFacade,
			final Serializable inUfvGkey, final EntityUpdateWebserviceMessage inOutUpdateMessage, final Element inEvent) {
		// success tracks the last property tried, and failed records whether any property failed.
		// Field changes are applied and the event recorded only when both show no failure. With an
		// empty property collection success stays false, so the finally block reports failure with
		// an empty field-id list.
		boolean success = false;
		UnitFacilityVisit ufv = null;
		Throwable t = null;
		String id = null;
		FieldChanges cumulativeFcs = new FieldChanges();
		try {
			// if we are able to find unit, then create a success message, if
			// not create a failed message
			ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, inUfvGkey);
			Iterator props = inVerifiedProps.iterator();
			id = ufv.getUfvUnit().getUnitId();
			boolean failed = false;
			while (props.hasNext()) {
				UpdatableICUProperty prop = (UpdatableICUProperty) props.next();
				// Each property carries either an update method or a FieldChange. The method is
				// preferred, and the FieldChange is used only when there is no method.
				Method updateMethod = prop.getUpdateMethod();
				Object propValue = prop.getPropValue();
				// record fcs for events
				final String propName = prop.getPropName();
				FieldChange fieldChange = prop.getFieldChanges();
				success = false;
				try {
					if (updateMethod != null) {
						// The update method is called on the visit with the single resolved value;
						// InvocationTargetException is unwrapped so the log shows the updater's
						// own exception.
						updateMethod.invoke(ufv, new Object[] { propValue });
					} else if (fieldChange != null) {
						// The FieldChange is rebuilt with the visit's current value as the prior
						// value, so the change set given to the event holds old and new values,
						// not just the new one.
						Object currentVal = ufv.getFieldValue(fieldChange.getMetafieldId());
						fieldChange = new FieldChange(fieldChange.getMetafieldId(), currentVal, fieldChange.getNewValue());
						cumulativeFcs.setFieldChange(fieldChange);
					}
					success = true;
				} catch (IllegalAccessException e) {
					t = e;
				} catch (IllegalArgumentException e) {
					t = e;
				} catch (InvocationTargetException e) {
					t = e.getTargetException();
				} finally {
					// Each failed property logs, adds a failed unit message naming the property
					// and adds a FAILED submessage. An exception not caught above still passes
					// through here, then ends the loop in the outer catch.
					if (!success) {
						failed = true;
						LOGGER.error("failed to apply update ", t);
						UnitWebServiceMessageUtils.handleUnitFailedMessage(inOutMessageCollector, inOutUpdateMessage, id, InventoryPropertyKeys.ERROR_UPDATING_UNIT, new Object[] { propName });
						UnitUpdateSubMessage subMessage = new UnitUpdateSubMessage(id);
						subMessage.setEntityUpdateStatus(WSEntityUpdateStatusEnum.FAILED);
						inOutUpdateMessage.addEntityUpdate(subMessage);
					}
				}
			}
			// if success write back cumulativeFcs
			success = success && !failed;
			if (success) {
				// success is cleared before applyFieldChanges so that an exception there leaves it
				// false and the finally block reports failure.
				success = false;
				ufv.applyFieldChanges(cumulativeFcs);
				success = true;
				// do SUCCESS handling
				recordIcuEvent(ufv, cumulativeFcs, inEvent, inOutUpdateMessage, inOutMessageCollector);
			}
		} catch(Exception exception) {
			LOGGER.error("failed to apply ICU update  ", exception);
			inOutMessageCollector.registerExceptions(exception);
		} finally {
			// The finally block always adds one overall status: SUCCESSFUL when changes were
			// applied, otherwise a failed unit message listing the accumulated field ids and a
			// FAILED submessage, added only when a message exists.
			if (success  && ufv != null && inOutUpdateMessage != null) {
				UnitUpdateSubMessage subMessage = new UnitUpdateSubMessage(id);
				subMessage.setEntityUpdateStatus(WSEntityUpdateStatusEnum.SUCCESSFUL);
				inOutUpdateMessage.addEntityUpdate(subMessage);
			} else {
				UnitWebServiceMessageUtils.handleUnitFailedMessage(inOutMessageCollector, inOutUpdateMessage, id, InventoryPropertyKeys.ERROR_UPDATING_UNIT,
						new Object[] { cumulativeFcs.getFieldIds().toString() });
				UnitUpdateSubMessage subMessage = new UnitUpdateSubMessage(id);
				subMessage.setEntityUpdateStatus(WSEntityUpdateStatusEnum.FAILED);
				if (inOutUpdateMessage != null) {
					inOutUpdateMessage.addEntityUpdate(subMessage);
				}
			}
		}
    }

	// Records the ICU event on the visit's unit with the field changes applied. When there is no
	// event element, the UNIT_PROPERTY_UPDATE id and description are used. An unknown event type,
	// or one with no applies-to entity, is logged and skipped. A type that applies to something
	// other than a unit is only logged, and the event is still recorded on the unit.
	private void recordIcuEvent(UnitFacilityVisit inUfv, FieldChanges inFieldChanges, Element inEvent, EntityUpdateWebserviceMessage inOutMessage,
								MessageCollector inOutMessageCollector) {
		String eventId = null;
		String eventNote = null;
		Date eventTime = null;
		String eventUserId = null;
		if (inEvent != null) {
			Attribute eventIdAttribute = inEvent.getAttribute(EVENT_ID, inEvent.getNamespace());
			eventId = eventIdAttribute != null ?eventIdAttribute.getValue() : null;
			// A missing id attribute adds a document-level warning; the null id then leads to the
			// error log at the end instead of recording.
			if (eventId == null) {
				GenericWebServiceMessageUtils.handleDocumentLevelWarnMessage(inOutMessageCollector, inOutMessage,
						InventoryPropertyKeys.ERROR_RECORDING_UNIT_EVENT, null);
			}
			Attribute eventNoteAttribute = inEvent.getAttribute(EVENT_NOTE, inEvent.getNamespace());
			eventNote = eventNoteAttribute != null ? eventNoteAttribute.getValue() : null;
			try {
				// A non-empty user id switches the thread's data source to SNX and sets the
				// external user before the event is recorded, so the event is attributed to that
				// user.
				eventUserId = (String) getOptionalAttributeValue(inEvent, EVENT_USER_ID, String.class, null);
				if (eventUserId != null && !eventUserId.isEmpty()) {
					ContextHelper.setThreadDataSource(DataSourceEnum.SNX);
					ContextHelper.setThreadExternalUser(eventUserId);
				}
				// The time is resolved to a Date by the property resolver; a resolving failure is
				// only logged, so the event is recorded with a null time.
				eventTime = (Date) getOptionalAttributeValue(inEvent, EVENT_TIME, Date.class, null);
			} catch (BizViolation inBizViolation) {
				LOGGER.error("recordIcuEvent: Could not read event time, please make sure a valid value is supplied in ICU XML", inBizViolation);
			}
		} else {
			eventId = EventEnum.UNIT_PROPERTY_UPDATE.getId();
			eventNote = EventEnum.UNIT_PROPERTY_UPDATE.getDescription();
		}
		if (inUfv == null) {
			LOGGER.error("recordIcuEvent: Required parameter UnitFacility visit is null, ignoring event recording");
			return;
		}
		if(eventId != null &&  !eventId.isEmpty()) {
			EventType eventType = EventType.findEventType(eventId);
			if( eventType == null) {
				LOGGER.error("recordIcuEvent: Unknown EventType in ICU, event recording is ignored : "+ eventId);
				return;
			}
			LogicalEntityEnum le = eventType.getEvnttypeAppliesTo();
			if (le == null) {
				LOGGER.error("recordIcuEvent: Could not determine target logical entity to record ICU event: "+ eventId);
				return;
			}
			if (!LogicalEntityEnum.UNIT.equals(le)) {
				LOGGER.error("recordIcuEvent: Specified event type is not a Unit event: "+ eventId);
			}
			Unit unit = inUfv.getUfvUnit();
			unit.recordUnitEvent(eventType, inFieldChanges, eventNote, eventTime);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("recordIcuEvent: Recording event for CONTAINER : "+ inUfv.getUfvUnit().getUnitGkey());
			}
		} else {
			LOGGER.error("recordIcuEvent: Required parameter event id is null, ignoring event recording for Ufv: "+ inUfv.getUfvGkey());
		}
	}

	/**
	 * com.talbero.inventory.business.units.IInventoryWsBizFacade#validateAndPopulateProperties(com.talbero.framework.portal.UserContext,
	 *      java.util.List,
	 *      com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage,
	 *      com.talbero.framework.util.message.MessageCollector)
	 */
	@Override
	public Collection validateAndPopulateProperties(final UserContext inUserContext, final List inPropertyElements, final EntityUpdateWebserviceMessage inOutMessage,
													final MessageCollector inOutMessageCollector) {
		// Turns property elements into UpdatableICUProperty objects in element order, with field
		// metadata from the Unit reportable entity. It returns null for a null or empty list, for
		// an element missing its tag or value (after a document rejection), for an update method
		// that cannot be found, or on any exception. Fields that cannot be updated and finder
		// problems register exceptions but do not stop the loop.
		try {
			if (inPropertyElements != null && !inPropertyElements.isEmpty()) {
				// --- IcuProperties processing, parse and validate
				Iterator iter = inPropertyElements.iterator();

				Collection propsCollection = new ArrayList();
				ReportManager rm = ((ReportManager) Roastery.getBean("bizReportManager"));
				IReportableEntity rp = (IReportableEntity) rm.getReportableEntity("Unit");
				MetafieldId reportableMfId = null;
				while (iter.hasNext()) {

					Element singlePropertyElement = (Element) iter.next();
					Attribute propertyTag = singlePropertyElement.getAttribute(PROPERTY_TAG, singlePropertyElement.getNamespace());
					// if tag is valid get the reportable field for this tag,
					// validate field update privileges (fld), validate
					// value,(v)
					// populate the property bean to create a collection
					if(propertyTag != null && propertyTag.getValue() != null && !propertyTag.getValue().isEmpty()) {
						String propName = propertyTag.getValue();
						Attribute propValue = singlePropertyElement.getAttribute(PROPERTY_VALUE, singlePropertyElement.getNamespace());
						if (propValue != null && propValue.getValue() != null) {
							String reportableFieldValue = propValue.getValue();
							String queryBaseEntityClass = null;
							Class qec = null;
							// The tag is translated to a metafield, which names both the
							// reportable field and the field later changed on the visit.
							reportableMfId = rp.translate(propName);
							IReportableField reportableField = rp.getReportableField(reportableMfId);
							queryBaseEntityClass = rp.getQueryBaseEntityName();
							// The query base entity name is turned into its class so that finder
							// and update methods can be looked up on it by reflection.
							qec = HiberCache.entityName2EntityClass(queryBaseEntityClass);
							if (reportableField.getCanUseForUpdating()) {
								// if a finder method is configured, resolve the
								// supplied value through it and ensure that the
								// supplied value is valid.
								String finderMethod = reportableField.getFinderMethod();
								Object modifiableField = reportableFieldValue;
								if (finderMethod != null && !finderMethod.isEmpty()) {
									// Finders are looked up with one String parameter and called
									// with a null receiver, so a finder must be a public static
									// method taking the raw value.
									Method finderMethodObject = findMethod(qec, finderMethod, null);
									if (finderMethodObject == null) {
										String msg = "finder method[" + finderMethod + "()] supplied in the xml doesn't exist in the entity class " + "\n"
												+ queryBaseEntityClass;
										LOGGER.warn(msg);
										inOutMessageCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_FINDER, null, msg));
									} else {
										try {
											// param is always a single string
											modifiableField = finderMethodObject.invoke(null, new Object[] { reportableFieldValue });
											String updateMethod = reportableField.getUpdateMethod();
											// A finder that returns null for a non-empty value
											// counts as invalid data only when no update method is
											// set; the property is still added, with a null value.
											if (updateMethod == null && ArgoUtils.isNotEmpty(reportableFieldValue) && modifiableField == null) {
												inOutMessageCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_DATA, null, propName, reportableFieldValue));
											}

										} catch (Exception e) {
											LOGGER.error("failed to locate the field using the supplied finder method, will try t FieldChanges to update ", e);
											inOutMessageCollector.registerExceptions(e);
										}
									}
								}
								String updateMethod = reportableField.getUpdateMethod();
								FieldChange fieldChange = null;
								Method updateMethodObject = null;
								if (updateMethod != null && !updateMethod.isEmpty()) {
									// if set param is always a single string
									updateMethodObject = findMethod(qec, updateMethod, reportableMfId);
									if (updateMethodObject == null) {
										String msg = "update method[" + updateMethod + "()] supplied in the xml doesn't exist in the entity class " + queryBaseEntityClass + "";
										LOGGER.warn(msg);
										inOutMessageCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_UPDATER, null, msg));
										return null;
									} else {
										if (LOGGER.isDebugEnabled())
											LOGGER.debug("located updater method : " + ((updateMethod == null) ? "null" : updateMethod));
									}
								} else {
									// use FieldChanges direct update field attribute in unit
									if (modifiableField != null && modifiableField.toString().isEmpty()) {
										modifiableField = null;
									} else {
										modifiableField = new InventoryPropertyResolverProvider().convert(reportableMfId, modifiableField);
									}
									fieldChange = new FieldChange(reportableMfId, modifiableField);
								}

								// Exactly one of updateMethodObject and fieldChange is non-null in
								// each property, which is what applyIcuProperties relies on.
								propsCollection.add(new UpdatableICUProperty(propName, modifiableField, updateMethodObject, fieldChange));
							} else {
								String msg = "field is not update-able, skipping update " + propName;
								LOGGER.error(msg);
								inOutMessageCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.NOT_EXTERNALLY_UPDATEABLE_FIELD, null, msg));
							}
						} else {
							LOGGER.warn("found null value forproperty value should be non-null");
							// A missing value attribute is reported with the attribute objects
							// themselves as parameters, and the whole document is rejected.
							BizViolation bv = BizViolation.create(InventoryPropertyKeys.INVALID_PROPERTY_VALUE, null, propValue, propertyTag);
							inOutMessageCollector.registerExceptions(bv);
							GenericWebServiceMessageUtils.handleDocumentRejectionMessage(inOutMessageCollector, inOutMessage,
									InventoryPropertyKeys.ERROR_UNIT_UPDATE_MESSAGE_IS_MISSING_PROPERTIES_TAG, null);
							return null;

						}
					} else {
						//--- if any of the property parsing fails, log, create rejected message and return
						LOGGER.warn("property name should be non-null, ignoring...");
						BizViolation bv = BizViolation.create(InventoryPropertyKeys.INVALID_PROPERTY, null, propertyTag);
						inOutMessageCollector.registerExceptions(bv);
						GenericWebServiceMessageUtils.handleDocumentRejectionMessage(inOutMessageCollector, inOutMessage,
								InventoryPropertyKeys.ERROR_UNIT_UPDATE_MESSAGE_IS_MISSING_PROPERTIES_TAG, null);
						return null;
					}
				} // while properties
				return propsCollection;
			} else {
				// -- mandatory properties check fails
				return null;
			}
		} catch(Exception inBizViolation) {
			// Any exception, whatever its type, is logged and registered, and null is returned, so
			// callers see the same result as a rejection.
			LOGGER.error("error invoking icu method validateAndPopulateProperties ", inBizViolation);
			inOutMessageCollector.registerExceptions(inBizViolation);
			return null;
		}
	}

	@Override
	@Nullable
	public Serializable findEquipmentLogicalEntity(UserContext inUserContext, MessageCollector inOutMessageCollector, String inEquipmentClassName, String inEquipId) {
		Equipment equipment;
		// Only the exact names Container, Chassis and Accessory are accepted; any other name adds
		// a warning and returns null, as does an id that is not found.
		if ("Container".equals(inEquipmentClassName)) {
			equipment = Container.findContainer(inEquipId);
		} else if ("Chassis".equals(inEquipmentClassName)) {
			equipment = Chassis.findChassis(inEquipId);
		} else if ("Accessory".equals(inEquipmentClassName)) {
			equipment = Accessory.findAccessory(inEquipId);
		} else {
			inOutMessageCollector.appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.ERROR_HPU_WEBSERVICE_LOGICAL_ENT_TYPE_NOT_SUPPORTED, null, new Object[] { inEquipmentClassName });
			return null;
		}
		if (equipment == null) {
			inOutMessageCollector.appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.ERROR_HPU_WEBSERVICE_LOGICAL_ENT_NOT_FOUND, null, new Object[] { inEquipmentClassName, inEquipId });
			return null;
		}
		// The equipment state for the thread's operator is found or created, so a known equipment
		// id always gives a state gkey.
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(equipment, ContextHelper.getThreadOperator());
		return eqs.getEqsGkey();
	}

	@Override
	public Serializable findUnitGkeyForUfv(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable inUfvGkey) {
		// Loads the visit by gkey and returns the gkey of the unit it belongs to.
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, inUfvGkey);
		Unit unit = ufv.getUfvUnit();
		return unit.getUnitGkey();
	}

	@Override
	@Nullable
	public IEvent parseEventElement(UserContext inUserContext, MessageCollector inOutMessageCollector, Element inEventElement) {
		// A null element gives null. A parse failure is registered on the collector and also gives
		// null.
		if (inEventElement == null) {
			return null;
		}
		IEvent event = null;
		ISnxEventParser eventParser = (ISnxEventParser) Roastery.getBean("snxEventImporter");
		try {
			event = eventParser.parseEventElement(inEventElement);
		} catch (BizViolation inBizViolation) {
			inOutMessageCollector.registerExceptions(inBizViolation);
		}
		return event;
	}

	@Override
	public void recordEvent(UserContext inUserContext, MessageCollector inOutMessageCollector, IEvent inEvent, LogicalEntityEnum inLogicalEntityType, Serializable inLogicalEntityGkey) {

		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// The target is loaded by type and gkey; only Serviceable entities get the event, and the
		// rest are logged and skipped.
		LogicalEntity target = (LogicalEntity) Roastery.getHibernateApi().load(inLogicalEntityType.getDomainClass(), inLogicalEntityGkey);
		if (Serviceable.class.isAssignableFrom(target.getClass())) {
			EventType eventType = EventType.findEventType(inEvent.getEventTypeId());
			try {
				// The event type is found by the parsed event's id and recorded with its note and
				// time and an empty change set.
				srvcMgr.recordEvent(eventType, inEvent.getEventNote(), null, null, (Serviceable) target, new FieldChanges(), inEvent.getEventTime());
			} catch (BizViolation inBizViolation) {
				inOutMessageCollector.registerExceptions(inBizViolation);
			}
		} else {
			LOGGER.error(inLogicalEntityType.getDomainClass().getName() + " is not a Serviceable entity");
		}
	}

	@Override
	@Nullable
	public Serializable findUfvGkeyFromUnitIdentityElement(UserContext inUserContext, MessageCollector inOutMessageCollector, Element inUnitIdentityElement,
			boolean inCreateUnitIfNotFound, EntityUpdateWebserviceMessage inOutMessage) {
		try {
			// The unit finder may create a unit when inCreateUnitIfNotFound is true. On a
			// violation the element's id attribute names the unit in the not-found message, and
			// null is returned.
			UnitFacilityVisit ufv = SnxUnitFinder.findUfvFromUnitIdentityElement(inUnitIdentityElement, inCreateUnitIfNotFound);
			return ufv.getUfvGkey();
		} catch (BizViolation bv) {
			inOutMessageCollector.registerExceptions(bv);
			String equipmentFullId = inUnitIdentityElement.getAttributeValue("id", inUnitIdentityElement.getNamespace());
			UnitWebServiceMessageUtils.handleUnitNotFoundMessage(inOutMessageCollector, inOutMessage, equipmentFullId, bv.getMessageKey(), bv.getParms());
		}
		return null;
	}

	/**
	 * @see com.talbero.inventory.webservice.IInventoryWsBizFacade#
	 *      equipmentInquiryByBillOfLading(String,
	 *      com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType)
	 */
	@Override
	@Nullable
	public MessageCollector equipmentInquiryByBillOfLading(final UserContext inUserContext, final String inBillId, final EquipmentInquiryByBillOfLadingResponseWsType inOutResponse)
			throws BizViolation {
		// With no matching bills of lading it throws. A single bill with no units also throws, but
		// when there are several bills, those without units leave a null slot instead. Equipment
		// with no unit or visit is skipped, leaving a null slot in its detail array.
		BizViolation bv = null;
		InventoryCargoManager inventoryCargoMgr = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
		List blCol = inventoryCargoMgr.findBillOfLadings(inBillId);
		if (blCol == null || blCol.isEmpty()) {
			throw BizViolation.create(InventoryPropertyKeys.BILL_ID_UNKNOWN, bv, inBillId);
		} else {
			if (blCol.size() == 1) {
				List unitCol = inventoryCargoMgr.findUnitsForBillOfLading(blCol.get(0));
				if (unitCol == null || unitCol.isEmpty()) {
					throw BizViolation.create(InventoryPropertyKeys.UNITS_DONOT_EXIST, bv, inBillId);
				} else {
					// No need to loop around the blCol again if unitCol returns
					// 1, so this below piece of code takes care of it.
					EquipmentInquiryByBillOfLadingWsType[] wsBillOfLadingsArray = new EquipmentInquiryByBillOfLadingWsType[1];
					EquipmentInquiryByBillOfLadingWsType wsBillOfLading = new EquipmentInquiryByBillOfLadingWsType();
					// A single unit is looked up in non-list mode straight away, so a unit with no
					// visit to report throws here instead of being skipped.
					if (unitCol.size() == 1) {
						EquipmentDetailsWsType[] wsEquipDetArray = new EquipmentDetailsWsType[1];
						Unit unit = (Unit) unitCol.get(0);
						Equipment eq = unit.getUnitPrimaryUe().getUeEquipment();
						EquipmentDetailsWsType wsEquipDet = new EquipmentDetailsWsType();
						wsEquipDetArray[0] = getEquipmentInquiry(inUserContext, eq, Boolean.FALSE, wsEquipDet);
						wsBillOfLading.setEquipmentDetails(wsEquipDetArray);
						wsBillOfLadingsArray[0] = wsBillOfLading;
						inOutResponse.setEquipmentInquiryByBillOfLading(wsBillOfLadingsArray);
					} else {
						// if unitCol.size()>1, loop around
						EquipmentDetailsWsType[] wsEquipDetArray = new EquipmentDetailsWsType[unitCol.size()];
						UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
						for (int i = 0; i < unitCol.size(); i++) {
							EquipmentDetailsWsType wsEquipDet = new EquipmentDetailsWsType();
							Unit unit = (Unit) unitCol.get(i);
							Equipment eq = unit.getUnitPrimaryUe().getUeEquipment();
							// The unit is found again as the equipment's active unit, and the
							// visit check repeats getEquipmentInquiry's own check, so units with
							// no visit are skipped instead of throwing.
							unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
							if (unit != null) {
								UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
								if (ufv == null) {
									// Fall back to the most recent historical visit.
									ufv = unit.findMostRecentHistoryUfv();
									if (ufv == null) {
										continue;
									}
								}
								wsEquipDetArray[i] = getEquipmentInquiry(inUserContext, eq, Boolean.FALSE, wsEquipDet);
							}
						}
						wsBillOfLading.setEquipmentDetails(wsEquipDetArray);
						wsBillOfLadingsArray[0] = wsBillOfLading;
						inOutResponse.setEquipmentInquiryByBillOfLading(wsBillOfLadingsArray);
					}
				}
			} else {
				// if blCol.size()>1, loop around
				EquipmentInquiryByBillOfLadingWsType[] wsBillOfLadingsArray = new EquipmentInquiryByBillOfLadingWsType[blCol.size()];
				// Each bill gets its own entry in the outer array, at the same index as in the
				// list of bills.
				for (int i = 0; i < blCol.size(); i++) {
					EquipmentInquiryByBillOfLadingWsType wsBillOfLading = new EquipmentInquiryByBillOfLadingWsType();
					List unitCol = inventoryCargoMgr.findUnitsForBillOfLading(blCol.get(i));
					if (unitCol != null && !unitCol.isEmpty()) {
						EquipmentDetailsWsType[] wsEquipDetArray = new EquipmentDetailsWsType[unitCol.size()];
						for (int j = 0; j < unitCol.size(); j++) {
							EquipmentDetailsWsType wsEquipDet = new EquipmentDetailsWsType();
							Unit unit = (Unit) unitCol.get(j);
							Equipment eq = unit.getUnitPrimaryUe().getUeEquipment();
							UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
							unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
							if (unit != null) {
								UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
								if (ufv == null) {
									// Fall back to the most recent historical visit.
									ufv = unit.findMostRecentHistoryUfv();
									if (ufv == null) {
										continue;
									}
								}

								wsEquipDetArray[j] = getEquipmentInquiry(inUserContext, eq, Boolean.FALSE, wsEquipDet);
							}
						}
						wsBillOfLading.setEquipmentDetails(wsEquipDetArray);
						wsBillOfLadingsArray[i] = wsBillOfLading;
					}
				}
				inOutResponse.setEquipmentInquiryByBillOfLading(wsBillOfLadingsArray);
			}
		}
		TransactionParms parms = TransactionParms.getBoundParms();
		return parms.getMessageCollector();
	}

	// Finds the visit at the thread's facility whose paid-through day matches, for the given
	// equipment id. It throws when the equipment is unknown or no such visit exists.
	private UnitFacilityVisit resolveUfvByPtd(final String inEqId, final Date inPaidThruDay) throws BizViolation {
		BizViolation bv = null;
		Equipment eq = Equipment.findEquipment(inEqId);
		if (eq == null) {
			throw BizViolation.create(InventoryPropertyKeys.EQ_ID_UNKOWN, bv, inEqId);
		}
		UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
		Facility fcy = ContextHelper.getThreadFacility();
		UnitFacilityVisit ufv = finder.findUfvByPaidThurDayForFacilty(fcy, eq, inPaidThruDay);
		if (ufv == null) {
			throw BizViolation.create(InventoryPropertyKeys.UFV__NOT_FOUND_FOR_FCY_AND_PTD, null, inEqId, fcy, inPaidThruDay);
		}
		return ufv;
	}

	// Finds the visit through the extract record as well as the equipment and date. A null or
	// missing extract gkey throws. Unknown equipment is allowed only when the extract's freight
	// kind is BBK, and then null equipment is passed to the finder. The thread facility falls back
	// to the extract's facility.
	private UnitFacilityVisit resolveUfvByPtdExtractGkey(final String inEqId, final Date inPaidThruDay, final Long inExtractGkey) throws BizViolation {
		BizViolation bv = null;
		ChargeableUnitEvent ccv = null;
		if (inExtractGkey != null) {
			ccv = (ChargeableUnitEvent) HibernateApi.getInstance().load(ChargeableUnitEvent.class, inExtractGkey);
		}
		if (ccv == null) {
			throw BizViolation.create(InventoryPropertyKeys.UNKOWN_CUE_EXTRACT_GKEY, bv, inExtractGkey, inEqId);
		}

		Equipment eq = Equipment.findEquipment(inEqId);
		if (eq == null) {
			if (!FreightKindEnum.BBK.getKey().equals(ccv.getBexuFreightKind())) {
				throw BizViolation.create(InventoryPropertyKeys.EQ_ID_UNKOWN, bv, inEqId);
			}
		}
		UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
		Facility fcy = ContextHelper.getThreadFacility();
		if (fcy == null) {
			fcy = ccv.getBexuFacility();
		}
		UnitFacilityVisit ufv = finder.findUfvByPaidThurDayByExtractGkeyForFacilty(fcy, eq, inPaidThruDay, inExtractGkey);
		if (ufv == null) {
			throw BizViolation.create(InventoryPropertyKeys.UFV__NOT_FOUND_FOR_FCY_AND_PTD, null, inEqId, fcy, inPaidThruDay);
		}
		return ufv;
	}

	/**
	 * Looks up a method by name. A fully qualified name selects the declaring class;
	 * otherwise, or if that class cannot be found, the query base entity class is used.
	 * The single parameter is a String, or the field class of inMfId when supplied.
	 */
	@Nullable
	private Method findMethod(final Class inQueryBaseEntityClass, final String inMethodStr, final MetafieldId inMfId) {
		if (inMethodStr == null) {
			LOGGER.warn("null is not a valid method name ignoring method lookup in class " + inQueryBaseEntityClass);
			return null;
		}
		Method methodObject = null;
		Class methodClass = inQueryBaseEntityClass;
		String methodName = inMethodStr;
		// A dot at index one or later splits class and method. For example, "a.b.Finder.findX"
		// gives class a.b.Finder and method findX. A leading dot or no dot keeps the whole string
		// as the method name on the query base class.
		int methodIndex = inMethodStr.lastIndexOf('.');
		if (methodIndex >= 1) {
			String className = inMethodStr.substring(0, methodIndex);
			try {
				// If the class cannot be loaded, the method name is left as the whole dotted
				// string, so the lookup below then finds nothing and null is returned.
				methodClass = Class.forName(className);
				methodName = inMethodStr.substring(methodIndex + 1);
			} catch (ClassNotFoundException e) {
				LOGGER.error("unable to locate method :" + inMethodStr, e);
				BizViolation.create(ArgoPropertyKeys.ERROR_FINDING_METHOD, null, inMethodStr);
			}
		}
		try {
			// The parameter type is String unless a metafield is given, in which case it is that
			// field's class; getMethod finds only public methods, inherited ones included.
			Class klass = String.class;
			if (inMfId != null) {
				klass = HiberCache.getFieldClass(inMfId.getFieldId());
			}
			methodObject = methodClass.getMethod(methodName, new Class[] { klass });
		} catch (NoSuchMethodException e) {
			LOGGER.error("failed to obtain method: " + inMethodStr);
			BizViolation.create(ArgoPropertyKeys.ERROR_FINDING_METHOD, null, inMethodStr);
		}
		return methodObject;
	}

	/**
	 * Reads an optional attribute and resolves its value to inValueClass;
	 * returns inNullValue when the attribute is absent.
	 */
	protected Object getOptionalAttributeValue(Element inElement, String inAttributeName, Class inValueClass, Object inNullValue) throws BizViolation {
		// The attribute is looked up in the element's own namespace, and the resolver for
		// inValueClass converts its text; a text it cannot convert comes back as a BizViolation.
		Attribute attribute = inElement.getAttribute(inAttributeName, inElement.getNamespace());
		if (attribute == null) {
			return inNullValue;
		}
		IPropertyResolver resolver = ArgoUtils.getPropertyResolver(inValueClass);
		return resolver.resolve(inAttributeName, attribute.getValue());
	}

	private List getEqCollection(String inCtrId) {
		// The id is matched with LIKE against full equipment ids, so a '%' in it is a wildcard.
		// For example, "XY%" matches every id that starts with XY.
		DomainQuery query = (DomainQuery) QueryUtils.createDomainQuery("Equipment");
		query.addDqPredicate(PredicateFactory.like(ArgoRefField.EQ_ID_FULL, inCtrId));
		return _hibernateApi.findEntitiesByDomainQuery(query);
	}

	@Nullable
	private String getMessage(@NotNull PropertyKey inPropertyKey) {
		// Translates the key in the locale of the thread's user context, so the same key can give
		// different text for different callers.
		IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
		MessageTranslator translator = translatorProvider.getMessageTranslator(ContextHelper.getThreadUserContext().getUserLocale());
		return translator.getMessage(inPropertyKey);
	}

	// Unlisted or null categories give "???", since only the six listed categories are matched.
	private String category2Str(Object inCategoryEnum) {
		if (UnitCategoryEnum.IMPORT.equals(inCategoryEnum))
			return "IMPORT";
		if (UnitCategoryEnum.EXPORT.equals(inCategoryEnum))
			return "EXPORT";
		if (UnitCategoryEnum.TRANSSHIP.equals(inCategoryEnum))
			return "TRANSSHIP";
		if (UnitCategoryEnum.THROUGH.equals(inCategoryEnum))
			return "THROUGH";
		if (UnitCategoryEnum.STORAGE.equals(inCategoryEnum))
			return "STORAGE";
		if (UnitCategoryEnum.DOMESTIC.equals(inCategoryEnum))
			return "DOMESTIC";
		return "???"; // e.g. null
	}


	// One validated ICU property, built by validateAndPopulateProperties and read by
	// applyIcuProperties; either the update method or the field change is set, never both.
	private static class UpdatableICUProperty {

		private String _propName;
		private Object _propValue;
		private Method _updateMethod;
		private FieldChange _fcs;

		protected UpdatableICUProperty(String inPropName, Object inPropValue, Method inUpdater, FieldChange inFcs) {
			_propName = inPropName;
			_propValue = inPropValue;
			_updateMethod = inUpdater;
			_fcs = inFcs;
		}

		protected String getPropName() {
			return _propName;
		}

		protected Object getPropValue() {
			return _propValue;
		}

		protected Method getUpdateMethod() {
			return _updateMethod;
		}

		/**
		 * Returns the single FieldChange, which is null whenever the property is applied through
		 * an update method.
		 */
		protected FieldChange getFieldChanges() {
			return _fcs;
		}
	}

}
