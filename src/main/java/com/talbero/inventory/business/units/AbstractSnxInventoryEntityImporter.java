package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.business.snx.ISnxPositionParser;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.SnxHazardItemPlacardParser;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Abstract base with no state of its own beyond constants; every helper works only on its
 * arguments, thread context and looked-up beans, so subclasses may call them in any order that
 * suits their element layout, except where a helper reads a value another one writes (for example
 * the bill of lading lookup reads the unit's line operator and declared inbound visit).
 */
public abstract class AbstractSnxInventoryEntityImporter extends AbstractSnxEntityImporter implements SnxMoveHistoryBase {
	private static final Logger LOGGER = Logger.getLogger(AbstractSnxInventoryEntityImporter.class.getName());

	/**
	 * Qualifier values that extractCarriers matches exactly, case-sensitive; any other qualifier
	 * leaves the carrier out of the returned bean.
	 */
	private static final String CARRIER_ACTUAL = "ACTUAL";
	private static final String CARRIER_DECLARED = "DECLARED";

	/**
	 * Direction values matched exactly by extractCarriers; a carrier with another direction is
	 * still resolved and lock-checked but not stored.
	 */
	private static final String DIR_INBOUND = "IB";
	private static final String DIR_OUTBOUND = "OB";

	// Values come from enum EqUnitRoleEnum in 'inventory' package
	private static final String EQ_ROLE_PRIMARY = "PRIMARY";
	private static final String EQ_ROLE_CARRIAGE = "CARRIAGE";
	private static final String EQ_ROLE_PAYLOAD = "PAYLOAD";
	private static final String EQ_ROLE_ACCESSORY = "ACCESSORY";
	private static final String EQ_ROLE_ACCESSORY_ON_CHS = "ACCESSORY_ON_CHS";

	/**
	 * Builds one Hazards entity from the "hazard" children and returns null when there are none,
	 * so callers can tell "no hazards" from an empty set. Each child becomes one HazardItem keyed
	 * by its imdg class, UN number and number type (UN when haz-nbr-type is absent), then gets its
	 * optional attributes and any placard block.
	 */
	@Nullable
	protected Hazards extractHazards(Element inHazardsElement) throws BizViolation {

		final Namespace ns = inHazardsElement.getNamespace();
		final List<Element> eHazardsList = inHazardsElement.getChildren("hazard", ns);
		if (eHazardsList.isEmpty()) {
			return null;
		}

		final Hazards hazards = Hazards.createHazardsEntity();

		// Stays 0 when the metafield dictionary has no entry for the package type field; the
		// dictionary size is read once for the whole loop.
		int pkgTypeDbSize = 0;
		final Metafield pkgTypeField = Roastery.getMetafieldDictionary().findMetafield(InventoryField.HZRDI_PACKAGE_TYPE);
		if(pkgTypeField != null) {
			pkgTypeDbSize = pkgTypeField.getDbSize();
		}

		for (final Element eHazard : eHazardsList) {
			final String imdg = eHazard.getAttributeValue("imdg", ns);
			final String un = eHazard.getAttributeValue("un", ns);
			// The default is the key of the UN constant, so an element without haz-nbr-type gets
			// HazardsNumberTypeEnum.UN from getEnum below.
			final String hazNbrType = eHazard.getAttributeValue("haz-nbr-type", ns, HazardsNumberTypeEnum.UN.getKey());
			HazardsNumberTypeEnum hazNumberType = HazardsNumberTypeEnum.getEnum(hazNbrType);
			final HazardItem item = hazards.addHazardItem(imdg, un,hazNumberType);
			this.setOptionalBooleanProperty(eHazard, "ltd-qty-flag", item, InventoryField.HZRDI_LTD_QTY);
			String packagetype = eHazard.getAttributeValue("package-type", ns);
			if(packagetype != null){
				// Values longer than the column are cut and a warning logged rather than rejected;
				// with a size of 10, a 14-character package type keeps its first 10 characters.
				if(packagetype.length() > pkgTypeDbSize){
					packagetype = packagetype.substring(0,pkgTypeDbSize);
					LOGGER.warn("extractHazards: package type value exceded the maximum length " + pkgTypeDbSize + " for this field " + packagetype);
				}
			}
			// Runs whether or not the attribute was present, so an element without package-type
			// writes null to the item's package type.
			item.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, packagetype);
			this.setOptionalStringProperty(eHazard, "inhalation-zone", item, InventoryField.HZRDI_INHALATION_ZONE);
			this.setOptionalStringProperty(eHazard, "explosive-class", item, InventoryField.HZRDI_EXPLOSIVE_CLASS);
			this.setOptionalStringProperty(eHazard, "page-number", item, InventoryField.HZRDI_PAGE_NUMBER);
			this.setOptionalDoubleProperty(eHazard, "flash-point", item, InventoryField.HZRDI_FLASH_POINT);
			this.setOptionalStringProperty(eHazard, "tech-name", item, InventoryField.HZRDI_TECH_NAME);
			// haz-nbr-type was already used to create the item; this sets the same value through
			// the generic property path as well.
			this.setOptionalProperty(eHazard, "haz-nbr-type", item, InventoryField.HZRDI_NBR_TYPE);
			this.setOptionalStringProperty(eHazard, "proper-name", item, InventoryField.HZRDI_PROPER_NAME);
			this.setOptionalStringProperty(eHazard, "ems-nbr", item, InventoryField.HZRDI_E_M_S_NUMBER);
			this.setOptionalStringProperty(eHazard, "mfag", item, InventoryField.HZRDI_M_F_A_G);
			this.setOptionalProperty(eHazard, "packing-group", item, InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.class);
			this.setOptionalStringProperty(eHazard, "haz-id-upper", item, InventoryField.HZRDI_HAZ_ID_UPPER);
			this.setOptionalStringProperty(eHazard, "substance-lower", item, InventoryField.HZRDI_SUBSTANCE_LOWER);
			this.setOptionalDoubleProperty(eHazard, "weight-kg", item, InventoryField.HZRDI_WEIGHT);
			this.setOptionalStringProperty(eHazard, "planner-ref", item, InventoryField.HZRDI_PLANNER_REF);
			this.setOptionalLongProperty(eHazard, "quantity", item, InventoryField.HZRDI_QUANTITY);
			this.setOptionalStringProperty(eHazard, "move-method", item, InventoryField.HZRDI_MOVE_METHOD);
			this.setOptionalProperty(eHazard, "secondary-imo-1", item, InventoryField.HZRDI_SECONDARY_I_M_O1, ImdgClass.class);
			this.setOptionalProperty(eHazard, "secondary-imo-2", item, InventoryField.HZRDI_SECONDARY_I_M_O2, ImdgClass.class);
			this.setOptionalStringProperty(eHazard, "deck-restrictions", item, InventoryField.HZRDI_DECK_RESTRICTIONS);
			this.setOptionalBooleanProperty(eHazard, "marine-pollutants", item, InventoryField.HZRDI_MARINE_POLLUTANTS);
			this.setOptionalStringProperty(eHazard, "dc-lg-ref", item, InventoryField.HZRDI_DC_LG_REF);
			this.setOptionalStringProperty(eHazard, "emergency-telephone", item, InventoryField.HZRDI_EMERGENCY_TELEPHONE);
			this.setOptionalStringProperty(eHazard, "ems-response-guide-nbr", item, InventoryField.HZRDI_E_R_G_NUMBER);
			this.setOptionalStringProperty(eHazard, "notes", item, InventoryField.HZRDI_NOTES);

			// Placards are parsed only after the item exists because the parser attaches them to
			// that item; a fresh parser is made for each hazard.
			final Element hazPlacardsElement = getOptionalChildElement(eHazard, "hazard-item-placards");
			if(hazPlacardsElement != null){
				SnxHazardItemPlacardParser snxHzrdipParser = new SnxHazardItemPlacardParser();
				snxHzrdipParser.parseHazardItemPlacardElement(hazPlacardsElement,item);
			}
		}

		return hazards;
	}


	/**
	 * Sets an optional reference to a ScopedBizUnit looked up by id within the given business
	 * role, for example HAULIER for the designated trucker. An id that does not match a unit of
	 * that role throws a bad-reference violation instead of leaving the field unset.
	 */
	protected void setScopedBizUnitProperty(final Element inElement, final String inAttributeName,
											final Entity inEntity, final MetafieldId inProperty, final BizRoleEnum inBizRoleEnum) throws BizViolation {
		final IPropertyResolver scopedBizResolver = new IPropertyResolver() {

			@Override
            public Object resolve(final String inPropertyName, final String inPropertyValue) throws BizViolation {
				final ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnitProxy(inPropertyValue, inBizRoleEnum);
				if (scopedBizUnit == null) {
					throw badReference(inPropertyName, inPropertyValue);
				}
				return scopedBizUnit;
			}

		};
		setOptionalProperty(inElement, inAttributeName, inEntity, inProperty, scopedBizResolver);
	}

	/**
	 * Returns null when the id attribute is absent or empty, so setShipper and setConsignee leave
	 * the goods unchanged in that case; otherwise the shipper is found or created by id, with the
	 * name attribute (possibly null) supplied for creation.
	 */
	@Nullable
	protected Shipper findOrCreateShipperConsignee(final Element inElement, final String inShipperConsigneeIdAttribute,
												   final String inShipperConsigneeNameAttribute) {
		Shipper shipper = null;
		final String id = inElement.getAttributeValue(inShipperConsigneeIdAttribute, inElement.getNamespace());
		if (StringUtils.isNotEmpty(id)) {
			final String name = inElement.getAttributeValue(inShipperConsigneeNameAttribute, inElement.getNamespace());
			shipper = Shipper.findOrCreateShipperProxy(id, name);
		}
		return shipper;
	}

	/**
	 * Resolves each "carrier" child to a CarrierVisit and files it in a CarriersBean by qualifier
	 * (ACTUAL or DECLARED) and direction (IB or OB). When two carriers share a qualifier and
	 * direction the later one wins. Slots with no matching carrier stay null.
	 */
	protected CarriersBean extractCarriers(final Element inRoutingElement, final Facility inFacility) throws BizViolation {
		// routing information
		CarriersBean cb = new CarriersBean();

		final Namespace ns = inRoutingElement.getNamespace();
		final List<Element> cvList = inRoutingElement.getChildren("carrier", ns);
		for (final Element cvElement : cvList) {
			String carrierId = cvElement.getAttributeValue("id", ns);
			String dir = cvElement.getAttributeValue("direction", ns);
			String mode = cvElement.getAttributeValue("mode", ns);
			String qual = cvElement.getAttributeValue("qualifier", ns);
			String fcyId = cvElement.getAttributeValue("facility", ns);
			// The facility attribute is optional; an absent, empty or unknown facility id falls
			// back to the caller's facility.
			Facility fcy = inFacility;

			if(!StringUtils.isEmpty(fcyId)){
				fcy = Facility.findFacility(fcyId);
			}
			if(fcy == null){
				fcy = inFacility;
			}

			final CarrierModeEnum modeEnum = CarrierModeEnum.getEnum(mode);
			// An unknown mode string fails the whole import, even for a carrier that would not be
			// stored in the bean.
			if (null == modeEnum) {
				throw genericViolation("carrier mode not supported: " + mode);
			}
			CarrierVisit cv = CarrierVisit.resolveCv(fcy, modeEnum, carrierId);
			// Every resolved visit goes through the lock check, including ones with an
			// unrecognised qualifier or direction that are then dropped.
			cv.validateCvLocked();

			if (CARRIER_ACTUAL.equals(qual)) {
				if (DIR_INBOUND.equals(dir)) {
					cb.setCvActualIb(cv);
				} else if (DIR_OUTBOUND.equals(dir)) {
					cb.setCvActualOb(cv);
				}
			} else if (CARRIER_DECLARED.equals(qual)) {
				if (DIR_INBOUND.equals(dir)) {
					cb.setCvDeclaredIb(cv);
				} else if (DIR_OUTBOUND.equals(dir)) {
					cb.setCvDeclaredOb(cv);
				}
			}
		}
		return cb;
	}

	/**
	 * Applies routing ports, goods origin and destination, PIN number, return location, designated
	 * trucker, group and carrier service, but only when stopRoutingUpdate says the unit's routing
	 * may be updated; otherwise nothing from the element is applied.
	 */
	protected void applyRoutingElement(Element inRoutingElement, Unit inUnit)
		throws BizViolation {
		if(!inUnit.stopRoutingUpdate(inUnit.getUnitGkey())){
			setOptionalProperty(inRoutingElement, "pol", inUnit, UnitField.UNIT_RTG_POL, RoutingPoint.class);
			setOptionalProperty(inRoutingElement, "opl", inUnit, UnitField.UNIT_RTG_OPL, RoutingPoint.class);
			setOptionalProperty(inRoutingElement, "pod-1", inUnit, UnitField.UNIT_RTG_POD1, RoutingPoint.class);
			setOptionalProperty(inRoutingElement, "pod-2", inUnit, UnitField.UNIT_RTG_POD2, RoutingPoint.class);

			// Origin and destination live on the unit's goods, not on the unit itself.
			setOptionalStringProperty(inRoutingElement, "origin", inUnit.getUnitGoods(), InventoryField.GDS_ORIGIN);
			setOptionalStringProperty(inRoutingElement, "destination", inUnit.getUnitGoods(), InventoryField.GDS_DESTINATION);

			String pinNum = getOptionalAttributeString(inRoutingElement, "pin-number", null);
			// The PIN number goes through the unitManager bean instead of a plain field set, and
			// only when the attribute is present.
			if (pinNum != null) {
				UnitManager manager = (UnitManager) Roastery.getBean("unitManager");
				manager.updatePinNbr(inUnit, pinNum);
			}

			setOptionalStringProperty(inRoutingElement, "return-to-location", inUnit, UnitField.UNIT_RTG_RETURN_TO_LOCATION);
			setScopedBizUnitProperty(inRoutingElement, "designated-trucker", inUnit, UnitField.UNIT_RTG_TRUCKING_COMPANY,
					BizRoleEnum.HAULIER);

			// Group and carrier service are set on the Routing object after the unit-level routing
			// fields have been applied.
			final Routing routing = inUnit.getUnitRouting();
			setRoutingGroup(inRoutingElement, routing);
			setRoutingCarrierService(inRoutingElement, routing);
		}
	}

	/**
	 * Writes the carrier service unconditionally, so an absent carrier-service attribute sets the
	 * routing's service to null.
	 */
	private void setRoutingCarrierService(Element inElement, Routing inRouting) throws BizViolation{
		CarrierService carrierService = (CarrierService) getOptionalAttributeValue(inElement, "carrier-service", CarrierService.class, null);
		inRouting.setRtgCarrierService(carrierService);
	}

	/**
	 * Unlike the carrier service, an absent group leaves the routing's current group in place.
	 */
	private void setRoutingGroup(Element inElement, Routing inRouting) throws BizViolation{
		Group group = (Group) getOptionalAttributeValue(inElement,"group", Group.class,null);
		if(group !=  null){
			inRouting.setRtgGroup(group);
		}
	}

	/**
	 * Three cases: attribute absent leaves the dray status alone, empty value clears it, any other
	 * value must map to a DrayStatusEnum and is applied through updateDrayStatus.
	 */
	protected void setDrayStatus(Element inElement, Unit inUnit) throws BizViolation {
		final Attribute attribute = inElement.getAttribute("dray-status", inElement.getNamespace());
		if (attribute != null) {
			if (StringUtils.isEmpty(attribute.getValue())) {
				inUnit.updateDrayStatus(null);
			} else {
				final DrayStatusEnum drayStatusEnum = (DrayStatusEnum)
						getOptionalAttributeValue(inElement, "dray-status", DrayStatusEnum.class, null);
				inUnit.updateDrayStatus(drayStatusEnum);
			}
		}
	}

	/**
	 * Category is required for a new unit and optional for an update; the update path
	 * (applyEtcElement) always passes false.
	 */
	protected void setCategory(Element inUnitElement, Unit inUnit, final boolean inCreatingNewUnit) throws BizViolation {
		// category is a required attribute for creates (but not updates)
		if (inCreatingNewUnit) {
			setRequiredProperty(inUnitElement, "category", inUnit, InventoryField.UNIT_CATEGORY);
		} else {
			setOptionalProperty(inUnitElement, "category", inUnit, InventoryField.UNIT_CATEGORY);
		}
	}

	/**
	 * Reads the required "unit-identity" child, records its "id" as the identifier of the item
	 * being imported, and hands the element to SnxUnitFinder for the lookup.
	 */
	protected Unit findUnitFromUnitIdentityElement(final Element inElement) throws BizViolation {
		Element unitIdentityElement = inElement.getChild("unit-identity", inElement.getNamespace());
		if (unitIdentityElement == null) {
			throw requiredAttributeNotFound("unit-identity");
		}
		recordIdentifier(unitIdentityElement, "id");
		return SnxUnitFinder.findUnitFromUnitIdentityElement(unitIdentityElement, false);
	}

	/**
	 * All five out-of-gauge dimensions are passed in one call; each missing attribute arrives as
	 * null.
	 */
	protected void applyOogElement(Unit inUnit, Element inOogElement) throws BizViolation {
		inUnit.updateOog(extractOog(inOogElement, "back-cm"), extractOog(inOogElement, "front-cm"),
				extractOog(inOogElement, "left-cm"), extractOog(inOogElement, "right-cm"), extractOog(inOogElement,
				"top-cm"));
	}

	/**
	 * Returns null when the attribute is absent; a non-numeric value makes the inherited helper
	 * throw.
	 */
	protected Long extractOog(Element inOogElement, String inOogTag) throws BizViolation {
		return (Long) getOptionalAttributeValue(inOogElement, inOogTag, Long.class, null);
	}

	/**
	 * Imports reefer recordings for a reefer unit, each recording in its own transaction so one
	 * bad recording does not undo the others. Non-reefer units are rejected before anything is
	 * read.
	 */
	protected void parseReeferRecordElement(Element inRferRecHsts, final Unit inUnit) throws BizViolation {

		if(!inUnit.isReefer()) {
			throw BizViolation.create(ArgoPropertyKeys.NON_REEFER_RECORDING, null, inUnit.getUnitId());
		}

		final Set<ReeferRecord> rfrRecordSet = new HashSet<ReeferRecord>();
		final List<Element> rfrRecHistoryList = inRferRecHsts.getChildren("reefer-recording-history", inRferRecHsts.getNamespace());

		// An element with no recordings and an existing record set empties that set and ends here,
		// whatever the update mode.
		if(rfrRecHistoryList.isEmpty() && inUnit.getUnitReeferRecordSet() != null){
			inUnit.getUnitReeferRecordSet().clear();
			return;
		}

		if (inUnit.getUnitReeferRecordSet() == null) {
			inUnit.setUnitReeferRecordSet(new HashSet<ReeferRecord>());
		}

		// Expects TransactionParms to be bound to the thread. They are unbound so each
		// PersistenceTemplate below can bind its own, and their user context and message collector
		// are reused for every recording.
		TransactionParms savedTranParms = (TransactionParms)TransactionSynchronizationManager.getResource(TransactionParms.class);
		UserContext userContext = savedTranParms.getUserContext();
		TransactionParms.unbind();

		for (final Element rfrRecHistoryElement : rfrRecHistoryList) {
			// Messages gathered inside each per-recording transaction, including the violations
			// that setReeferRecordAttributes appends, are copied to the outer collector.
			MessageCollectorUtils.appendMessages(savedTranParms.getMessageCollector(), new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
				@Override
                protected void doInTransaction() {
					setReeferRecordAttributes(rfrRecHistoryElement, inUnit, rfrRecordSet);
				}
			}));
		}

		// Rebinds the outer parms before anything else in the caller's transaction runs.
		savedTranParms.bind();

		// In replace mode, records on the unit that were not imported from this element are
		// dropped; with two existing records and one new valid recording, only the new one
		// remains.
		if (updateModeIsReplace(inRferRecHsts)) {
			// Keep only the reefer records imported from this element
			inUnit.getUnitReeferRecordSet().retainAll(rfrRecordSet);
		}
	}

	/**
	 * A BizViolation on any attribute stops this record before it is added to the set, and takes it back from the unit.
	 * The violation goes to the currently bound message collector, so one bad recording does not
	 * stop the others from being imported.
	 */
	private void setReeferRecordAttributes(final Element inElement, final Unit inUnit, final Set inSet) {
		// createReeferRecord ties the record to the unit, which is why a failed record has to be
		// removed from the unit's set in the catch block.
		final ReeferRecord reeferRecord = ReeferRecord.createReeferRecord(inUnit);

		try {
			// time-of-recording is the only required attribute; its absence or a bad date lands in
			// the catch block.
			setRequiredDateProperty(inElement, "time-of-recording", reeferRecord, InventoryField.RFREC_TIME);
			setOptionalDoubleProperty(inElement, "return-temp-c", reeferRecord, InventoryField.RFREC_RETURN_TMP);
			setOptionalDoubleProperty(inElement, "vent-setting", reeferRecord, InventoryField.RFREC_VENT_SETTING);
			setOptionalProperty(inElement, "vent-unit", reeferRecord, InventoryField.RFREC_VENT_UNIT);
			setOptionalDoubleProperty(inElement, "humidity-pct", reeferRecord, InventoryField.RFREC_HMDTY);
			setOptionalDoubleProperty(inElement, "o2-pct", reeferRecord, InventoryField.RFREC_O2);
			setOptionalDoubleProperty(inElement, "co2-pct", reeferRecord, InventoryField.RFREC_C_O2);
			setOptionalStringProperty(inElement, "rec-fault-code", reeferRecord, InventoryField.RFREC_FAULT_CODE);
			setOptionalDoubleProperty(inElement, "max_mtr_tmp", reeferRecord, InventoryField.RFREC_MAX_MONITORED_TMP);
			setOptionalDoubleProperty(inElement, "min_mtr_tmp", reeferRecord, InventoryField.RFREC_MIN_MONITORED_TMP);
			setOptionalDoubleProperty(inElement, "defrost-temp", reeferRecord, InventoryField.RFREC_DEFROST_TMP);
			setOptionalDoubleProperty(inElement, "tmp-set-pt", reeferRecord, InventoryField.RFREC_SET_POINT_TMP);
			setOptionalDoubleProperty(inElement, "supply-tmp", reeferRecord, InventoryField.RFREC_SUPPLY_TMP);
			setOptionalDoubleProperty(inElement, "sensor1-tmp", reeferRecord, InventoryField.RFREC_SENSOR1_TMP);
			setOptionalDoubleProperty(inElement, "sensor2-tmp", reeferRecord, InventoryField.RFREC_SENSOR2_TMP);
			setOptionalDoubleProperty(inElement, "sensor3-tmp", reeferRecord, InventoryField.RFREC_SENSOR3_TMP);
			setOptionalDoubleProperty(inElement, "sensor4-tmp", reeferRecord, InventoryField.RFREC_SENSOR4_TMP);
			setOptionalDoubleProperty(inElement, "fuel-lvl", reeferRecord, InventoryField.RFREC_FUEL_LEVEL);
			setOptionalDoubleProperty(inElement, "reefer-hours", reeferRecord, InventoryField.RFREC_REEFER_HOURS);
			setOptionalStringProperty(inElement, "remark", reeferRecord, InventoryField.RFREC_REMARK);
			setOptionalBooleanProperty(inElement, "malfunc", reeferRecord, InventoryField.RFREC_HAS_MALFUNCTION);
			setOptionalBooleanProperty(inElement, "drains", reeferRecord, InventoryField.RFREC_ARE_DRAINS_OPEN);
			setOptionalBooleanProperty(inElement, "is-bulb-on", reeferRecord, InventoryField.RFREC_IS_BULB_ON);
			setOptionalStringProperty(inElement, "fan", reeferRecord, InventoryField.RFREC_FAN_SETTING);
			setOptionalBooleanProperty(inElement, "is-alarm-on", reeferRecord, InventoryField.RFREC_IS_ALARM_ON);
			
			// This add comes after every property is set, so a record that failed never counts as
			// imported.
			inSet.add(reeferRecord);
			HibernateApi.getInstance().save(reeferRecord);

		} catch (BizViolation inBizViolation) {
			// the record that createReeferRecord attached and saved is taken back
			inUnit.getUnitReeferRecordSet().remove(reeferRecord);
			HibernateApi.getInstance().delete(reeferRecord);
			TransactionParms.getBoundParms().getMessageCollector().appendMessage(inBizViolation);
		}
	}

	/**
	 * Applies reefer requirements from the element to the unit's goods and power state. Whether
	 * power is required starts from the unit's current flag and can only be raised to true here,
	 * never lowered.
	 */
	protected void applyReeferElement(Unit inUnit,
									  Element inEReefer) throws BizViolation {
		// an unset requires-power flag counts as false
		Boolean requiresPower = ((inUnit.getUnitRequiresPower()==null) ? Boolean.FALSE : inUnit.getUnitRequiresPower());
		// ensureGdsReeferRqmnts gives a requirements object to write display unit and vent unit
		// into, creating one if the goods have none.
		ReeferRqmnts rfrReqs = inUnit.getUnitGoods().ensureGdsReeferRqmnts();
		
		Attribute aTempReqd = inEReefer.getAttribute("temp-reqd-c", inEReefer.getNamespace());
		if (aTempReqd != null) {
			// Example: temp-reqd-c="-18" sets the required temperature and marks the unit as
			// needing power; an empty temp-reqd-c still marks it when the requirements already
			// hold a required temperature.
			setOptionalDoubleProperty(inEReefer, "temp-reqd-c", inUnit, UnitField.UNIT_GDS_RFREQ_TEMP_REQUIRED_C);
			//if reefer temp is present and not null, then unit must require power
			if ((aTempReqd.getValue() != null && !aTempReqd.getValue().isEmpty())
			|| rfrReqs.getRfreqTempRequiredC() != null) {
				requiresPower = Boolean.TRUE;
			}
		}
		// Written even when no temperature attribute is present, turning an unset flag into FALSE.
		inUnit.setUnitRequiresPower(requiresPower);

		Attribute aTempPrefUnit = inEReefer.getAttribute("temp-display-unit", inEReefer.getNamespace());
		// Only "F" or "C" are accepted; an empty value resets the display to Celsius and any other
		// text fails with invalidValue.
		if (aTempPrefUnit != null) {
			String tempPrefUnit = aTempPrefUnit.getValue();
			Boolean showFahrenheit = Boolean.FALSE;
			if (StringUtils.isNotEmpty(tempPrefUnit)) {
				if ("F".equals(tempPrefUnit)) {
					showFahrenheit = Boolean.TRUE;
				} else if ("C".equals(tempPrefUnit)) {
					showFahrenheit = Boolean.FALSE;
				} else {
					throw invalidValue("temp-display-unit", tempPrefUnit);
				}
			}
			rfrReqs.setRfreqTempShowFahrenheit(showFahrenheit);
		}

		setOptionalDoubleProperty(inEReefer, "temp-min-c", inUnit, UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C);
		setOptionalDoubleProperty(inEReefer, "temp-max-c", inUnit, UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C);
		setOptionalDoubleProperty(inEReefer, "co2-pct", inUnit, UnitField.UNIT_GDS_RFREQ_CO2_PCT);
		setOptionalDoubleProperty(inEReefer, "o2-pct", inUnit, UnitField.UNIT_GDS_RFREQ_O2_PCT);
		setOptionalDoubleProperty(inEReefer, "humidity-pct", inUnit, UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
		setOptionalDateProperty(inEReefer, "time-monitor-1", inUnit, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR1);
		setOptionalDateProperty(inEReefer, "time-monitor-2", inUnit, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR2);
		setOptionalDateProperty(inEReefer, "time-monitor-3", inUnit, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR3);
		setOptionalDateProperty(inEReefer, "time-monitor-4", inUnit, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR4);
		setOptionalDateProperty(inEReefer, "time-latest-on-power", inUnit, UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
		setOptionalDoubleProperty(inEReefer, "vent-required-value", inUnit, UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
		setOptionalBooleanProperty(inEReefer, "extended-time-monitors", inUnit, UnitField.UNIT_GDS_RFREQ_EXTENDED_TIME_MONITORS);
		setOptionalDateProperty(inEReefer, "time-requested-off-power", inUnit, UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
		setOptionalDateProperty(inEReefer, "time-requested", inUnit, UnitField.UNIT_POWER_RQST_TIME);
		setOptionalProperty(inEReefer, "unplug-warn-min", inUnit, UnitField.UNIT_GDS_RFREQ_MINUTES_BEFORE_UNPLUG_WARNING);
        
        // is-power counts as false when absent, while wanted-is-power falls back to the unit's
        // current wanted-power flag so a missing attribute does not switch it off.
        Boolean isPower = (Boolean) getOptionalAttributeValue(inEReefer, "is-power", Boolean.class, Boolean.FALSE);
		Boolean isWantPower = Boolean.FALSE;
		Attribute aWantPower = inEReefer.getAttribute("wanted-is-power", inEReefer.getNamespace());
		if (aWantPower != null) {
			isWantPower = (Boolean) getOptionalAttributeValue(inEReefer, "wanted-is-power", Boolean.class, Boolean.FALSE);
		}
		else {
			isWantPower = inUnit.getUnitWantPowered();
		}
        // Power status and the power attributes are applied only for units that require power; for
        // other units is-power and wanted-is-power are read but ignored.
        if (requiresPower) {
			// The last argument is true unless the user's configuration suppresses internal unit
			// events.
			inUnit.updateOnPowerStatus(isPower,isWantPower, !suppressInternalEventsSetting());
			setPowerAttributes(inUnit,inEReefer);
        }

		setAlarmAttribute(inUnit,inEReefer);
        
        
		// A vent value needs a vent unit: a present vent-required-value with an absent or empty
		// vent-required-unit, or one that VentUnitEnum does not know, fails the import.
		if (inEReefer.getAttribute("vent-required-value", inEReefer.getNamespace()) != null) {
			String ventUnitStr = inEReefer.getAttributeValue("vent-required-unit", inEReefer.getNamespace());
			if (StringUtils.isEmpty(ventUnitStr)) {
				throw requiredAttributeNotFound("vent-required-unit");
			}
			VentUnitEnum ventUnit = VentUnitEnum.getEnum(ventUnitStr);
			if (ventUnit == null) {
				throw invalidValue("vent-required-unit", ventUnitStr);
			}
			rfrReqs.setRfreqVentUnit(ventUnit);
		}
	}

	protected void setAlarmAttribute(final Unit inUnit,final Element inEReefer) throws  BizViolation{
		setOptionalBooleanProperty(inEReefer, "is-alarm-on", inUnit, UnitField.UNIT_IS_ALARM_ON);
	}

	protected void setPowerAttributes(final Unit inUnit,final Element inEReefer) throws  BizViolation{
		setOptionalBooleanProperty(inEReefer, "is-power", inUnit, UnitField.UNIT_IS_POWERED);
		setOptionalBooleanProperty(inEReefer, "wanted-is-power", inUnit, UnitField.UNIT_WANT_POWERED);		
	}

	protected void applySealsElement(Unit inUnit, Element inSealsElement) throws BizViolation {
		setOptionalStringProperty(inSealsElement, "seal-1", inUnit, UnitField.UNIT_SEAL_NBR1);
        setOptionalStringProperty(inSealsElement, "seal-2", inUnit, UnitField.UNIT_SEAL_NBR2);
        setOptionalStringProperty(inSealsElement, "seal-3", inUnit, UnitField.UNIT_SEAL_NBR3);
        setOptionalStringProperty(inSealsElement, "seal-4", inUnit, UnitField.UNIT_SEAL_NBR4);
	}

	/**
	 * Calls attachDamages(null) on the equipment before adding each "damage" child as a new damage
	 * item through applyOneDamageElement.
	 */
	protected void applyDamagesElement(UnitEquipment inUe, Element inDamagesElement) throws BizViolation {
		inUe.attachDamages(null);

		final List<Element> eDamagesList = inDamagesElement.getChildren("damage",inDamagesElement.getNamespace());
		Iterator<Element> dmgitr = eDamagesList.iterator();
		while(dmgitr.hasNext()) {
			Element eDamage = dmgitr.next();
			applyOneDamageElement(inUe,eDamage);
		}
	}

	/**
	 * Builds one damage item: damage type and component are found or created for the equipment's
	 * class using the raw string as both id and description, and severity is converted from its
	 * string form.
	 */
	private void applyOneDamageElement(final UnitEquipment inUe, final Element inEDamage) throws BizViolation {
		final Namespace ns = inEDamage.getNamespace();
		// Unprefixed attributes have no namespace, even where the element has one.
		String component = inEDamage.getAttribute("component") != null ? inEDamage.getAttributeValue("component") : inEDamage.getAttributeValue("component",ns);
		String severity = inEDamage.getAttribute("severity") != null ? inEDamage.getAttributeValue("severity") : inEDamage.getAttributeValue("severity",ns);
		String type = inEDamage.getAttribute("type") != null ? inEDamage.getAttributeValue("type") : inEDamage.getAttributeValue("type",ns);
		Date reportedDate = (Date) getOptionalAttributeValue(inEDamage,"reported-date",Date.class,null);
		Date repairedDate = (Date) getOptionalAttributeValue(inEDamage, "repaired-date", Date.class, null);
		EquipClassEnum equipClass = inUe.getUeEquipment().getEqClass();
		EquipDamageType eqdmgtyp = EquipDamageType.findOrCreateEquipDamageType(type, type, equipClass);
		EqComponent eqcmp = EqComponent.findOrCreateEqComponent(component, component, equipClass);
		// convert severity string to the enum
		EqDamageSeverityEnum eqdmgSeverity = EqDamageSeverityEnum.getEnum(severity);
		UnitEquipDamageItem dmgItem = inUe.addDamageItem(eqdmgtyp, eqcmp, eqdmgSeverity, reportedDate, repairedDate);
		setOptionalStringProperty(inEDamage, "location", dmgItem, InventoryField.DMGITEM_LOCATION);
		setOptionalDoubleProperty(inEDamage, "length-cm", dmgItem, InventoryField.DMGITEM_LENGTH);
		setOptionalDoubleProperty(inEDamage, "depth-cm", dmgItem, InventoryField.DMGITEM_DEPTH);
		setOptionalDoubleProperty(inEDamage, "width-cm", dmgItem, InventoryField.DMGITEM_WIDTH);
		setOptionalLongProperty(inEDamage, "quantity", dmgItem, InventoryField.DMGITEM_QUANTITY);
		setOptionalStringProperty(inEDamage, "notes", dmgItem, InventoryField.DMGITEM_DESCRIPTION);
	}

	/**
	 * The fifteen unit flex string fields map one to one onto unit-flex-1 to unit-flex-15.
	 */
	protected void applyUnitFlexElement(Unit inUnit, Element inUnitFlexElement) throws BizViolation {

		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-1", UnitField.UNIT_FLEX_STRING01);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-2", UnitField.UNIT_FLEX_STRING02);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-3", UnitField.UNIT_FLEX_STRING03);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-4", UnitField.UNIT_FLEX_STRING04);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-5", UnitField.UNIT_FLEX_STRING05);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-6", UnitField.UNIT_FLEX_STRING06);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-7", UnitField.UNIT_FLEX_STRING07);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-8", UnitField.UNIT_FLEX_STRING08);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-9", UnitField.UNIT_FLEX_STRING09);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-10", UnitField.UNIT_FLEX_STRING10);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-11", UnitField.UNIT_FLEX_STRING11);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-12", UnitField.UNIT_FLEX_STRING12);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-13", UnitField.UNIT_FLEX_STRING13);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-14", UnitField.UNIT_FLEX_STRING14);
		applyFlexString(inUnit, inUnitFlexElement, "unit-flex-15", UnitField.UNIT_FLEX_STRING15);
	}

	/**
	 * Ten flex strings and eight flex dates on the facility visit; dates go through applyFlexDate
	 * so they are read in the facility's time zone.
	 */
	protected void applyUfvFlexElement(UnitFacilityVisit inUfv, Element inUfvFlexElement) throws BizViolation {

		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-1", UnitField.UFV_FLEX_STRING01);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-2", UnitField.UFV_FLEX_STRING02);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-3", UnitField.UFV_FLEX_STRING03);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-4", UnitField.UFV_FLEX_STRING04);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-5", UnitField.UFV_FLEX_STRING05);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-6", UnitField.UFV_FLEX_STRING06);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-7", UnitField.UFV_FLEX_STRING07);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-8", UnitField.UFV_FLEX_STRING08);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-9", UnitField.UFV_FLEX_STRING09);
		applyFlexString(inUfv, inUfvFlexElement, "ufv-flex-10", UnitField.UFV_FLEX_STRING10);

		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-1", UnitField.UFV_FLEX_DATE01);
		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-2", UnitField.UFV_FLEX_DATE02);
		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-3", UnitField.UFV_FLEX_DATE03);
		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-4", UnitField.UFV_FLEX_DATE04);
		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-5", UnitField.UFV_FLEX_DATE05);
		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-6", UnitField.UFV_FLEX_DATE06);
		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-7", UnitField.UFV_FLEX_DATE07);
		applyFlexDate(inUfv, inUfvFlexElement, "ufv-flex-date-8", UnitField.UFV_FLEX_DATE08);
	}

	private void applyFlexString(Entity inEntity, Element inElement, final String inFlexAttributeName, final MetafieldId inFieldId) throws BizViolation {

		setOptionalProperty(inElement, inFlexAttributeName, inEntity, inFieldId);
	}

	/**
	 * Absent attribute leaves the field untouched, an empty one writes null, and any other value
	 * is read as a date in the thread facility's time zone, or the complex's when no facility is
	 * set.
	 */
	private void applyFlexDate(Entity inEntity, Element inElement, final String inFlexAttributeName, final MetafieldId inFieldId) {

		final Attribute attribute = inElement.getAttribute(inFlexAttributeName, inElement.getNamespace());
		if (attribute != null) {
			final String dateString = attribute.getValue();

			final Date date;
			if (org.apache.axis.utils.StringUtils.isEmpty(dateString)) {
				date = null;

			} else {

				final Facility facility = ContextHelper.getThreadFacility();
				final TimeZone timeZone;
				if (facility != null) {
					timeZone = facility.getTimeZone();

				} else {
					timeZone = ContextHelper.getThreadComplex().getTimeZone();
				}
				date = XmlUtil.toDate(dateString, timeZone);
			}
			
			inEntity.setFieldValue(inFieldId, date);
		}
	}

	/**
	 * Records one MoveEvent per "move" child and returns the latest move time seen. Example: a
	 * visit whose last move was at 10:00 and moves stamped 09:00 and 11:00 returns 11:00; moves
	 * without a timestamp never change the result, and with no later moves the visit's own time
	 * comes back.
	 */
	@Nullable
	protected Date applyMoveHistoryElement(final UnitFacilityVisit inUfv, final Element inMoveHistoryElement) throws BizViolation {
		// Cleared before any move is recorded, so the move events recorded below are not under the
		// suppression setting.
		ContextHelper.setThreadSnxSupressInternalUnitEvents(false);
		
		final Namespace ns = inMoveHistoryElement.getNamespace();
		final ISnxPositionParser positionParser = (ISnxPositionParser)Roastery.getBean("snxPositionParser");
		final Yard yard = ContextHelper.getThreadDefaultYard();
		Date timeOfLastMove = inUfv.getUfvTimeOfLastMove();
		final List<Element> moves = inMoveHistoryElement.getChildren("move", ns);
		final Unit unit = inUfv.getUfvUnit();
		for (final Element moveElement : moves) {
			// from
			Element positionElement = moveElement.getChild("from-position", ns);
			if (positionElement == null) {
				throw requiredElementNotFound("from-position");
			}
			// Both positions are parsed against the thread's default yard, the visit's actual
			// inbound and outbound carriers and the unit's basic length, so the same slot string
			// can resolve differently per unit.
			LocPosition fromPosition = positionParser.parsePositionElement(positionElement, yard, inUfv.getUfvActualIbCv(),inUfv.getUfvObCv(), unit.getBasicLength());
			// to
			positionElement = moveElement.getChild("to-position", ns);
			if (positionElement == null) {
				throw requiredElementNotFound("to-position");
			}
			LocPosition toPosition = positionParser.parsePositionElement(positionElement, yard, inUfv.getUfvActualIbCv(), inUfv.getUfvObCv(),unit.getBasicLength());
			// info
			Date eventTime = (Date) getOptionalAttributeValue(moveElement, "timestamp", Date.class, null);
			WiMoveKindEnum moveKind = (WiMoveKindEnum) getRequiredAttributeValue(moveElement, "move-kind", WiMoveKindEnum.class);
			final Element moveDetailsElement = moveElement.getChild("move-details", ns);
			MoveInfoBean moveInfo;
			
			// Without move-details a default move info is built from only the move kind and the
			// timestamp.
			if (moveDetailsElement != null) {
				moveInfo = parseMoveDetailsElement(yard, moveDetailsElement, eventTime, moveKind);
			} else {
				moveInfo = MoveInfoBean.createDefaultMoveInfoBean(moveKind, eventTime);
			}
			// inbound moves take the carrier from the source position, outbound moves from the destination
			CarrierVisit carrierVisit;
			if (WiMoveKindEnum.VeslDisch.equals(moveKind) || WiMoveKindEnum.RailDisch.equals(moveKind)
					|| WiMoveKindEnum.Receival.equals(moveKind)) {
				carrierVisit = fromPosition.resolveInboundCarrierVisit();
			} else if (WiMoveKindEnum.VeslLoad.equals(moveKind) || WiMoveKindEnum.RailLoad.equals(moveKind)
					|| WiMoveKindEnum.Delivery.equals(moveKind)) {
				carrierVisit = toPosition.resolveOutboundCarrierVisit();
			} else {
				// Yard shifts and any other kinds record the move with no carrier visit.
				carrierVisit = null;
			}
			MoveEvent moveEvent = MoveEvent.recordMoveEvent(inUfv, fromPosition, toPosition, carrierVisit, moveInfo, MoveEvent.moveKind2EventEnum(moveKind));
			if (eventTime != null && (timeOfLastMove == null || eventTime.after(timeOfLastMove))) {
				timeOfLastMove = eventTime;
			}
			// Guarantees nested in the move are imported against the event just recorded, since a
			// billable event's key links the guarantee to it.
			parseGuaranteeElement(moveElement, moveEvent, inUfv);
		}
		return timeOfLastMove;
	}

	/**
	 * Records one event for the entity, with the field changes passed in. An optional "event"
	 * child can replace the default type by id and supply a note, time and user; user and time are
	 * also pushed onto the thread context before recording.
	 */
	protected void postEvent(final Serviceable inEntity, final Element inRootElement, FieldChanges inFieldChanges,
							 IEventType inDefaultEventType) throws BizViolation {

		IEventType eventType = inDefaultEventType;
		String eventNote = null;
		Date eventTime = null;
		String eventUserId = null;
		final Element eventElement = inRootElement.getChild("event", inRootElement.getNamespace());
		if (eventElement != null) {
			String eventId = (String) getOptionalAttributeValue(eventElement, "id", String.class, null);
			// When an id is given, its lookup result replaces the default even if it is null, so
			// an unknown event id means no event is recorded.
			eventType = eventId == null ? inDefaultEventType : EventType.findEventType(eventId);
			eventNote = getOptionalAttributeString(eventElement, "note", eventNote);
			eventTime = (Date) getOptionalAttributeValue(eventElement, "time-event-applied", Date.class, eventTime);
			eventUserId = getOptionalAttributeString(eventElement, "user-id", eventUserId);

			// Set user and date for posting event
			if (eventUserId != null) {
				ContextHelper.setThreadExternalUser(eventUserId);
			}
			if (eventTime != null) {
				ContextHelper.setThreadExternalEventTime(eventTime);
			}
		}
		if (eventType == null) {
			// no event type resolved: nothing is recorded
			return;
		}


		final ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		srvcMgr.recordEvent(eventType, eventNote, null, null, inEntity, inFieldChanges, eventTime);
	}

	/**
	 * Case-sensitive match of the five role strings; anything else, including null, throws
	 * invalidValue for "role".
	 */
	protected EqUnitRoleEnum str2Role(final String inStr) throws BizViolation {
		if (EQ_ROLE_PRIMARY.equals(inStr)) {
			return EqUnitRoleEnum.PRIMARY;
		} else if (EQ_ROLE_CARRIAGE.equals(inStr)) {
			return EqUnitRoleEnum.CARRIAGE;
		} else if (EQ_ROLE_PAYLOAD.equals(inStr)) {
			return EqUnitRoleEnum.PAYLOAD;
		} else if (EQ_ROLE_ACCESSORY.equals(inStr)) {
			return EqUnitRoleEnum.ACCESSORY;
		} else if (EQ_ROLE_ACCESSORY_ON_CHS.equals(inStr)) {
			return EqUnitRoleEnum.ACCESSORY_ON_CHS;
		} else {
			throw invalidValue("role", inStr);
		}
	}

	/**
	 * Handles four weights the same way: absent leaves the value alone, present but empty or
	 * non-numeric fails with invalidValue. Only weight-kg is checked against the unit by
	 * validateUnitGrossWeight before being stored; the advised, gate-measured and yard-measured
	 * weights are stored as given.
	 */
	protected void setUnitWeight(final Element inUnitElement, final Unit inUnit) throws BizViolation {
		Attribute attribute = inUnitElement.getAttribute("weight-kg", inUnitElement.getNamespace());
		if (attribute != null) {
			String value = attribute.getValue();
			if (StringUtils.isEmpty(value)) {
				throw invalidValue("weight-kg", value);
			}
			try {
				// Example: weight-kg="abc" raises NumberFormatException, reported as an invalid
				// weight-kg value; a BizViolation from the gross-weight check is not caught and
				// propagates.
				Double wtKg = Double.valueOf(value);
				UnitUtils.validateUnitGrossWeight(inUnit, wtKg);
				inUnit.setUnitGoodsAndCtrWtKg(wtKg);
			} catch (NumberFormatException e) {
				throw invalidValue("weight-kg", value);
			}
		}

		attribute = inUnitElement.getAttribute("weight-kg-advised", inUnitElement.getNamespace());
		if (attribute != null) {
			String value = attribute.getValue();
			if (StringUtils.isEmpty(value)) {
				throw invalidValue("weight-kg-advised", value);
			}
			try {
				Double wtKg = Double.valueOf(value);
				inUnit.setUnitGoodsAndCtrWtKgAdvised(wtKg);
			} catch (NumberFormatException e) {
				throw invalidValue("weight-kg-advised", value);
			}
		}

		attribute = inUnitElement.getAttribute("weight-kg-gate-measured", inUnitElement.getNamespace());
		if (attribute != null) {
			String value = attribute.getValue();
			if (StringUtils.isEmpty(value)) {
				throw invalidValue("weight-kg-gate-measured", value);
			}
			try {
				Double wtKg = Double.valueOf(value);
				inUnit.setUnitGoodsAndCtrWtKgGateMeasured(wtKg);
			} catch (NumberFormatException e) {
				throw invalidValue("weight-kg-gate-measured", value);
			}
		}

		attribute = inUnitElement.getAttribute("weight-kg-yard-measured", inUnitElement.getNamespace());
		if (attribute != null) {
			String value = attribute.getValue();
			if (StringUtils.isEmpty(value)) {
				throw invalidValue("weight-kg-yard-measured", value);
			}
			try {
				Double wtKg = Double.valueOf(value);
				inUnit.setUnitGoodsAndCtrWtKgYardMeasured(wtKg);
			} catch (NumberFormatException e) {
				throw invalidValue("weight-kg-yard-measured", value);
			}
		}
	}

	/**
	 * Same absent, empty and non-numeric rules as setUnitWeight, with the value checked by
	 * validateUnitVgmWeight before being stored as the verified gross weight.
	 */
	protected void setVGMWeight(final Element inUnitElement, final Unit inUnit) throws BizViolation {
		Attribute attribute = inUnitElement.getAttribute("verified-gross-weight", inUnitElement.getNamespace());
		if (attribute != null) {
			String value = attribute.getValue();
			if (StringUtils.isEmpty(value)) {
				throw invalidValue("verified-gross-weight", value);
			}
			try {
				Double vgmGrossWt = Double.valueOf(value);
				UnitUtils.validateUnitVgmWeight(inUnit, vgmGrossWt);
				inUnit.setUnitGoodsAndCtrWtKgVerfiedGross(vgmGrossWt);
			} catch (NumberFormatException e) {
				throw invalidValue("verified-gross-weight", value);
			}
		}
	}

	protected void setDeckRequirement(Element inElement, Unit inUnit) throws BizViolation {
		setOptionalProperty(inElement, "deck-requirement", inUnit, InventoryField.UNIT_DECK_RQMNT);
	}

	/**
	 * Absent commodity-id leaves the goods alone and an empty one clears the commodity. Otherwise
	 * the commodity is found or created by id, with commodity-name (possibly null) passed for both
	 * of the other arguments.
	 */
	protected void setCommodity(final Element inElement, final GoodsBase inGoods) {
		Attribute aCommodityId = inElement.getAttribute("commodity-id", inElement.getNamespace());
		if (aCommodityId != null) {
			String commodityId = aCommodityId.getValue();
			if (StringUtils.isEmpty(commodityId)) {
				inGoods.setCommodity(null);
			} else {
				Attribute aCommodityName = inElement.getAttribute("commodity-name", inElement.getNamespace());
				String commodityName = aCommodityName != null ? aCommodityName.getValue() : null;

				final Commodity commodity = Commodity.findOrCreateCommodityProxy(commodityId, commodityName, commodityName);
				inGoods.setGdsCommodity(commodity);
			}
		}
	}

	protected void setShipper(final Element inElement, final String inShipperConsigneeIdAttribute,
							  final String inShipperConsigneeNameAttribute, final Goods inGoods) {

		final Shipper bzu = findOrCreateShipperConsignee(inElement, inShipperConsigneeIdAttribute, inShipperConsigneeNameAttribute);
		if (bzu != null) {
			inGoods.updateShipper(bzu);
		}
	}

	protected void setConsignee(final Element inElement, final String inShipperConsigneeIdAttribute,
								final String inShipperConsigneeNameAttribute, final Goods inGoods) {

		final Shipper bzu = findOrCreateShipperConsignee(inElement, inShipperConsigneeIdAttribute, inShipperConsigneeNameAttribute);
		if (bzu != null) {
			inGoods.updateConsignee(bzu);
		}
	}

	/**
	 * Absent exam-status leaves the unit alone, an empty value clears the exam through
	 * updateExam(null), and any other value must be an ExamEnum.
	 */
	protected void setExamStatus(final Element inElement, final Unit inUnit) throws BizViolation {

		Attribute aExamStatus = inElement.getAttribute("exam-status", inElement.getNamespace());
		if (aExamStatus != null) {
			if (StringUtils.isEmpty(aExamStatus.getValue())) {
				inUnit.updateExam(null);
			} else {
				final ExamEnum examEnum = (ExamEnum) getOptionalAttributeValue(inElement, "exam-status", ExamEnum.class, null);
				inUnit.updateExam(examEnum);
			}
		}
	}

	/**
	 * Update-only attributes: category is optional here, and maintenance status and equipment
	 * condition go on the unit's primary equipment rather than on the unit.
	 */
	protected void applyEtcElement(Unit inUnit, final Element inElement) throws BizViolation {
		setCategory(inElement, inUnit, false);
		setDrayStatus(inElement, inUnit);
		setOptionalProperty(inElement, "line", inUnit, UnitField.UNIT_LINE_OPERATOR, LineOperator.class);
		setOptionalBooleanProperty(inElement, "requires-power", inUnit, UnitField.UNIT_REQUIRES_POWER);
		setOptionalProperty(inElement, "mnr-status", inUnit.getUnitPrimaryUe(), UnitField.UE_MNR_STATUS);
		setOptionalProperty(inElement, "equip-condition", inUnit.getUnitPrimaryUe(), UnitField.UE_CONDITION_I_D);
	}

	/**
	 * Applies the unit-level attributes first, then the rail cone status that belongs to the
	 * visit.
	 */
	protected void applyEtcElement(final UnitFacilityVisit inUfv, final Element inElement) throws BizViolation {
		applyEtcElement(inUfv.getUfvUnit(), inElement);
		setOptionalProperty(inElement, "rail-cones-status", inUfv, InventoryField.UFV_RAIL_CONE_STATUS, RailConeStatusEnum.class);
	}

	/**
	 * Unit-level handling attributes are applied once, while the visit-level ones go to every
	 * visit of the unit still before the S50_ECOUT transit state; visits at or past that state are
	 * left unchanged.
	 */
	protected void applyHandlingElement(Unit inUnit, final Element inElement) throws BizViolation {
		setDeckRequirement(inElement, inUnit);
		setOptionalProperty(inElement, "special-stow", inUnit, InventoryField.UNIT_SPECIAL_STOW, SpecialStow.class);
		setOptionalStringProperty(inElement, "remark", inUnit, InventoryField.UNIT_REMARK);

		Set set = inUnit.getUnitUfvSet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			UnitFacilityVisit ufv = (UnitFacilityVisit) iterator.next();
			if (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S50_ECOUT)) {
				setOptionalDateProperty(inElement, "last-free-day", ufv, InventoryField.UFV_LAST_FREE_DAY);
				setOptionalProperty(inElement, "restow", ufv, InventoryField.UFV_RESTOW_TYPE);
				setOptionalDateProperty(inElement, "time-dlv-appmnt", ufv, InventoryField.UFV_DLV_TIME_APPNTMNT);
				// Defaults to FALSE and is written each time, so an element without
				// direct-ib-to-ob resets the flag on every open visit.
				Boolean isDirectIbToOb = (Boolean) getOptionalAttributeValue(inElement, "direct-ib-to-ob", Boolean.class, Boolean.FALSE);
				ufv.setFieldValue(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE, isDirectIbToOb);
			}
		}
	}

	/**
	 * Each of the three special-stow slots is set only when its child element exists; a missing
	 * child leaves that slot's current stow untouched.
	 */
	protected void parseSpecialStowsElement(final Entity inUnit,
											final Element inSpecialStowsElement) throws BizViolation {
		final Element specialStow1Element = getOptionalChildElement(inSpecialStowsElement, "special-stow-1");
		final Element specialStow2Element = getOptionalChildElement(inSpecialStowsElement, "special-stow-2");
		final Element specialStow3Element = getOptionalChildElement(inSpecialStowsElement, "special-stow-3");

		if(specialStow1Element != null ){
			setOptionalProperty(specialStow1Element, "id", inUnit, InventoryField.UNIT_SPECIAL_STOW, SpecialStow.class);
		}
		if(specialStow2Element != null){
			setOptionalProperty(specialStow2Element, "id", inUnit, InventoryField.UNIT_SPECIAL_STOW2, SpecialStow.class);
		}
		if(specialStow3Element != null){
			setOptionalProperty(specialStow3Element, "id", inUnit, InventoryField.UNIT_SPECIAL_STOW3, SpecialStow.class);
		}
	}

	/**
	 * Applies contents: freight kind, weights, bill of lading, commodity, shipper, consignee,
	 * exam, inbond, agents and VGM. The bill of lading number is set on the goods before
	 * attachUnitToBl runs, and the BL lookup uses the unit's line operator and declared inbound
	 * visit as they stand at that point.
	 */
	protected void applyContentsElement(Unit inUnit, final Element inElement) throws BizViolation {
		final GoodsBase goods = inUnit.ensureGoods();
		setOptionalProperty(inElement, "freight-kind", inUnit, InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.class);
		setUnitWeight(inElement, inUnit);
		setOptionalStringProperty(inElement, "bl-nbr", goods, InventoryField.GDS_BL_NBR);

		attachUnitToBl(inElement, inUnit);
		setCommodity(inElement, goods);
		setShipper(inElement, "shipper-id", "shipper-name", inUnit.ensureGoods());
		setConsignee(inElement, "consignee-id", "consignee-name", inUnit.ensureGoods());
		setExamStatus(inElement, inUnit);
		setOptionalProperty(inElement, "inbond-status", inUnit, UnitField.UNIT_INBOND);
		updateUnitAgents(inElement, inUnit);
		setVgmProperties(inElement, inUnit);
	}

	/**
	 * Links the unit to an existing bill of lading found by number, line operator and declared
	 * inbound visit; when none matches nothing is created and no error is raised.
	 */
	private void attachUnitToBl(final Element inElement, final Unit inUnit) throws BizViolation {
		final Namespace ns = inElement.getNamespace();
		String blNumber = inElement.getAttributeValue("bl-nbr", ns);
		if (blNumber != null) {
			final InventoryCargoManager cargoManager = ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
			final IBillOfLading bl = cargoManager.findBillOfLading(blNumber, inUnit.getUnitLineOperator(), inUnit.getUnitDeclaredIbCv());
			if (bl != null) {
				cargoManager.findOrCreateBlGoodsBl(inUnit, bl);
			}
		}
	}

	/**
	 * VGM data comes from an optional "verified-gross-mass" child, not from attributes of the
	 * contents element.
	 */
	private void setVgmProperties(Element inUnitElement, Unit inUnit) throws BizViolation {
		final Element element = getOptionalChildElement(inUnitElement, "verified-gross-mass");
		if (element != null) {
			applyVGMElement(inUnit, element);
		}
	}

	/**
	 * The verified date is stored as a string field, taken as it appears in the element.
	 */
	protected void applyVGMElement(Unit inUnit, Element inElement) throws BizViolation {
		setVGMWeight(inElement, inUnit);
		setOptionalStringProperty(inElement, "verified-entity", inUnit, UnitField.UNIT_VGM_ENTITY);
		setOptionalStringProperty(inElement, "verified-date", inUnit, UnitField.UNIT_VGM_VERIFIED_DATE);
	}

	/**
	 * Each agent is set only when its attribute is present; an absent attribute keeps the unit's
	 * current agent.
	 */
	protected void updateUnitAgents(final Element inUnitElement, final Unit inUnit) throws BizViolation {

		Agent agent = resolveAgentById(inUnitElement, "agent1");
		if (agent != null) {
			inUnit.setUnitAgent1(agent);
		}
		agent = resolveAgentById(inUnitElement, "agent2");
		if (agent != null) {
			inUnit.setUnitAgent2(agent);
		}
	}

	/**
	 * Returns null for an absent attribute; a present id that matches no agent throws a
	 * bad-reference violation.
	 */
	@Nullable
	private Agent resolveAgentById(final Element inUnitElement, final String inAgentId) throws BizViolation {

		Agent agent = null;
		String agentId = inUnitElement.getAttributeValue(inAgentId, inUnitElement.getNamespace());
		if (agentId != null) {
			agent = Agent.findAgentById(agentId);
			if (agent == null) {
				throw badReference(inAgentId, agentId);
			}
		}
		return agent;
	}

	protected MoveInfoBean parseMoveDetailsElement(Yard inYard, final Element inMoveDetailsElement,
												   final Date inEventTime, final WiMoveKindEnum inMoveKind) throws BizViolation {

		// The move info is built around the yard's key.
		MoveInfoBean moveInfo = new MoveInfoBean(inYard.getYrdGkey());
		moveInfo.setMoveKind(inMoveKind);
		moveInfo.setDistToStart((Long) getOptionalAttributeValue(inMoveDetailsElement, "meters-to-start", Long.class, null));
		moveInfo.setDistOfCarry((Long) getOptionalAttributeValue(inMoveDetailsElement, "meters-of-carry", Long.class, null));
		Che cheFetch = (Che) getOptionalAttributeValue(inMoveDetailsElement, "che-fetch", Che.class, null);
		Che cheCarry = (Che) getOptionalAttributeValue(inMoveDetailsElement, "che-carry", Che.class, null);
		Che chePut = (Che) getOptionalAttributeValue(inMoveDetailsElement, "che-put", Che.class, null);
		// Only the CHE id of each found machine is stored in the move info.
		if (cheFetch != null) {
			moveInfo.setCheIndexFetch(cheFetch.getCheId());
		}
		if (cheCarry != null) {
			moveInfo.setCheIndexCarry(cheCarry.getCheId());
		}
		if (chePut != null) {
			moveInfo.setCheIndexPut(chePut.getCheId());
		}
		moveInfo.setRehandleCount((Long) getOptionalAttributeValue(inMoveDetailsElement, "rehandle-count", Long.class, null));
		moveInfo.setTimeCarryComplete((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-carry-complete", Date.class, null));
		moveInfo.setTimeDispatch((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-dispatch", Date.class, null));
		moveInfo.setTimeFetch((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-fetch", Date.class, null));
		moveInfo.setTimeDischarge((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-discharge", Date.class, null));
		moveInfo.setTimeCarryCheFetchReady((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-carry-che-fetch-ready", Date.class, null));
		moveInfo.setTimeCarryChePutReady((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-carry-che-put-ready", Date.class, null));
		moveInfo.setTimeCarryCheDispatch((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-carry-che-dispatch", Date.class, null));
		moveInfo.setTimePut((Date) getOptionalAttributeValue(inMoveDetailsElement, "time-put", Date.class, null));
		moveInfo.setTwinFetch((Boolean) getOptionalAttributeValue(inMoveDetailsElement, "was-twin-fetch", Boolean.class, null));
		moveInfo.setTwinCarry((Boolean) getOptionalAttributeValue(inMoveDetailsElement, "was-twin-carry", Boolean.class, null));
		moveInfo.setTwinPut((Boolean) getOptionalAttributeValue(inMoveDetailsElement, "was-twin-put", Boolean.class, null));
		moveInfo.setRestowAccount((String) getOptionalAttributeValue(inMoveDetailsElement, "restow-account", String.class, null));
		moveInfo.setServiceOrder((String) getOptionalAttributeValue(inMoveDetailsElement, "service-order", String.class, null));
		moveInfo.setRestowReason((String) getOptionalAttributeValue(inMoveDetailsElement, "restow-reason", String.class, null));
		moveInfo.setCarryLoginName((String) getOptionalAttributeValue(inMoveDetailsElement, "che-carry-login-name", String.class, null));
		moveInfo.setFetchLoginName((String) getOptionalAttributeValue(inMoveDetailsElement, "che-fetch-login-name", String.class, null));
		moveInfo.setPutLoginName((String) getOptionalAttributeValue(inMoveDetailsElement, "che-put-login-name", String.class, null));
		// if no time put exists, then just set its to the time of the event
		if (moveInfo.getTimePut() == null) {
			moveInfo.setTimePut(inEventTime);
		}
		// discharge moves without a discharge time take the time of the event
		if ((WiMoveKindEnum.VeslDisch.equals(inMoveKind) || WiMoveKindEnum.RailDisch.equals(inMoveKind)) &&
				(moveInfo.getTimeDischarge() == null)) {
			moveInfo.setTimeDischarge(inEventTime);
		}
		return moveInfo;
	}

	/**
	 * Imports up to three guarantee blocks under the parent element. A "guarantee" block is
	 * imported only when it has attributes and the event is billable, and it is tied to that
	 * event's key; storage and power guarantee blocks are imported with no event key.
	 */
	protected void parseGuaranteeElement(final Element inGrnteParentElement, final Event inEvent,
										 final UnitFacilityVisit inUfv) throws BizViolation {
		final SnxUnitGuaranteeImporter importer = (SnxUnitGuaranteeImporter) Roastery.getBean("snxUnitGuaranteeImporter");

		final Element gnteElement = getOptionalChildElement(inGrnteParentElement, "guarantee");
		if (gnteElement != null && !gnteElement.getAttributes().isEmpty() && inEvent.isEventTypeBillable()) {
			final Long eventGkey = (Long) inEvent.getEventGKey();
			importer.parseElement(gnteElement, inUfv, eventGkey);
		}

		// Import storage guarantees
		final Element storageGantesElement = getOptionalChildElement(inGrnteParentElement, "storage-guarantees");
		if (storageGantesElement != null) {
			importer.parseElement(storageGantesElement, inUfv, null);
		}

		// Import power guarantees
		final Element powerGntesElement = getOptionalChildElement(inGrnteParentElement, "power-guarantees");
		if (powerGntesElement != null) {
			importer.parseElement(powerGntesElement, inUfv, null);
		}
	}

	/**
	 * Holder that extractCarriers fills with the actual and declared inbound and outbound carrier
	 * visits; any slot with no matching carrier stays null, so callers must check each one.
	 */
	protected static class CarriersBean {
		private CarrierVisit _cvActualIb;
		private CarrierVisit _cvActualOb;
		private CarrierVisit _cvDeclaredIb;
		private CarrierVisit _cvDeclaredOb;
		public CarrierVisit getCvActualIb() {
			return _cvActualIb;
		}
		public void setCvActualIb(CarrierVisit inCvActualIb) {
			this._cvActualIb = inCvActualIb;
		}
		public CarrierVisit getCvActualOb() {
			return _cvActualOb;
		}
		public void setCvActualOb(CarrierVisit inCvActualOb) {
			this._cvActualOb = inCvActualOb;
		}
		public CarrierVisit getCvDeclaredIb() {
			return _cvDeclaredIb;
		}
		public void setCvDeclaredIb(CarrierVisit inCvDeclaredIb) {
			this._cvDeclaredIb = inCvDeclaredIb;
		}
		public CarrierVisit getCvDeclaredOb() {
			return _cvDeclaredOb;
		}
		public void setCvDeclaredOb(CarrierVisit inCvDeclaredOb) {
			this._cvDeclaredOb = inCvDeclaredOb;
		}
	}
	
	/**
	 * Reads the SUPPRESS_INTERNAL_UNIT_EVENTS setting for the thread's user context;
	 * applyReeferElement passes its negation when updating power status.
	 */
	protected final boolean suppressInternalEventsSetting(){
		// get the user's setting
			return InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS.isOn(ContextHelper.getThreadUserContext());
	}

}
