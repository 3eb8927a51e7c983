/*
 * Holds the details of one piece of equipment as a serializable bean for the inventory web
 * service. It covers identity, position, seals, line and parties, inbound and outbound carriers,
 * ports, commodity, weights, reefer settings, out-of-gauge sizes, hazard data, orders, and several
 * nested detail objects. Values are set through the no-argument constructor plus setters, or all
 * at once through the positional constructor. equals and hashCode walk every field. Each is
 * synchronized and keeps a per-instance marker (__equalsCalc, __hashCodeCalc) that ends a repeated
 * call on the same object while a comparison or hash is still running, so a nested object that
 * leads back here does not recurse forever.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 *
 * The details related to an equipment
 *
 */
public class EquipmentDetailsWsType implements java.io.Serializable {

	/**
	 *
	 * Equipment Id
	 *
	 */

	private java.lang.String eqId;
	/**
	 * Returns the stored reference as is. It is null until a setter or the full constructor
	 * assigns it, and equals reads the other object's value through this getter rather than its
	 * field.
	 */
	public java.lang.String getEqId() {
		return eqId;
	}

	/**
	 * Stores any value, including null or an empty string, without trimming or checks.
	 * String.equals is case-sensitive, so an id set as "abc123" and one set as "ABC123" make two
	 * objects unequal.
	 */
	public void setEqId(java.lang.String eqId) {
		this.eqId = eqId;
	}

	/**
	 *
	 * Equipment's iso code
	 *
	 */

	private java.lang.String eqTypeId;
	/**
	 * The type code is kept as plain text. No lookup or format check happens here, and equals
	 * compares it character by character.
	 */
	public java.lang.String getEqTypeId() {
		return eqTypeId;
	}

	/**
	 * Replaces the type code outright. Because equals and hashCode both read this field, changing
	 * it on an object already stored as a key in a hash-based collection leaves that object filed
	 * under its old hash.
	 */
	public void setEqTypeId(java.lang.String eqTypeId) {
		this.eqTypeId = eqTypeId;
	}

	/**
	 *
	 * Category of the equipment to determine, Import, Export, Transhipment, storage, THRU, etc.
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.TCategory categoryId;
	/**
	 * Returns the category object held here, or null. equals compares it through TCategory's own
	 * equals, and hashCode adds TCategory's hashCode.
	 */
	public com.talbero.inventory.webservice.types.v1_0.TCategory getCategoryId() {
		return categoryId;
	}

	/**
	 * Accepts null, which equals treats as matching only another null category.
	 */
	public void setCategoryId(com.talbero.inventory.webservice.types.v1_0.TCategory categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 *
	 * Freight kind of the equipment to determine whether the unit is FULL, EMPTY, BUNDLE, etc
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.TFreightKind freightKindId;
	/**
	 * Same pattern as the category: the stored TFreightKind reference, or null when unset.
	 */
	public com.talbero.inventory.webservice.types.v1_0.TFreightKind getFreightKindId() {
		return freightKindId;
	}

	/**
	 * Replaces the freight kind. Nothing here updates other fields to match it; a FULL or EMPTY
	 * value does not change, for example, grossWeightKg.
	 */
	public void setFreightKindId(com.talbero.inventory.webservice.types.v1_0.TFreightKind freightKindId) {
		this.freightKindId = freightKindId;
	}

	/**
	 *
	 * Position where the unit is located. Whether it is on a vessel, train or a yard
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.TLocType positionType;
	/**
	 * Returns the location type. The class keeps no link between this and positionId, so either
	 * can be set without the other.
	 */
	public com.talbero.inventory.webservice.types.v1_0.TLocType getPositionType() {
		return positionType;
	}

	/**
	 * Stores the location type reference given, null included.
	 */
	public void setPositionType(com.talbero.inventory.webservice.types.v1_0.TLocType positionType) {
		this.positionType = positionType;
	}

	/**
	 *
	 * Id of the position where the equipment is, containing bay at gate, Train Operator for trains and vessel for
	 * vessel.
	 *
	 */

	private java.lang.String positionId;
	/**
	 * The position id is free text. Its meaning depends on positionType, but this class never
	 * checks that the two fit together.
	 */
	public java.lang.String getPositionId() {
		return positionId;
	}

	/**
	 * Stores the position id unchanged; an empty string and null are different values for equals.
	 */
	public void setPositionId(java.lang.String positionId) {
		this.positionId = positionId;
	}

	/**
	 *
	 * Positions restricted to a group. Chassis can be like 10-0-0-1 for a Top level chassis on a GroupOfChassis..
	 *
	 */

	private java.lang.String positionSlot;
	/**
	 * The slot string is never split or parsed here. A value such as "10-0-0-1" is stored,
	 * compared and hashed as one whole string.
	 */
	public java.lang.String getPositionSlot() {
		return positionSlot;
	}

	/**
	 * Stores the slot text exactly as given, separators included.
	 */
	public void setPositionSlot(java.lang.String positionSlot) {
		this.positionSlot = positionSlot;
	}

	/**
	 *
	 * seal number 1-4
	 *
	 */

	private java.lang.String sealNbr1;
	/**
	 * Each seal slot is compared only with the same slot on the other object. A seal held in slot
	 * 1 on one object and slot 2 on another makes them unequal.
	 */
	public java.lang.String getSealNbr1() {
		return sealNbr1;
	}

	/**
	 * Setting a seal here does not shift or clear the other three slots. A caller that wants seals
	 * packed from slot 1 upward must arrange that itself.
	 */
	public void setSealNbr1(java.lang.String sealNbr1) {
		this.sealNbr1 = sealNbr1;
	}

	/**
	 *
	 * seal number 1-4
	 *
	 */

	private java.lang.String sealNbr2;
	/**
	 * Second seal slot, read by equals and hashCode in the same way as the first.
	 */
	public java.lang.String getSealNbr2() {
		return sealNbr2;
	}

	/**
	 * Stores the second seal as given, null meaning no seal in that slot.
	 */
	public void setSealNbr2(java.lang.String sealNbr2) {
		this.sealNbr2 = sealNbr2;
	}

	/**
	 *
	 * seal number 1-4
	 *
	 */

	private java.lang.String sealNbr3;
	/**
	 * Third seal slot, compared independently of the others.
	 */
	public java.lang.String getSealNbr3() {
		return sealNbr3;
	}

	/**
	 * Stores the third seal unchanged.
	 */
	public void setSealNbr3(java.lang.String sealNbr3) {
		this.sealNbr3 = sealNbr3;
	}

	/**
	 *
	 * seal number 1-4
	 *
	 */

	private java.lang.String sealNbr4;
	/**
	 * Fourth and last seal slot. There is no fifth, so more seals have nowhere to go in this type.
	 */
	public java.lang.String getSealNbr4() {
		return sealNbr4;
	}

	/**
	 * Stores the fourth seal unchanged.
	 */
	public void setSealNbr4(java.lang.String sealNbr4) {
		this.sealNbr4 = sealNbr4;
	}

	/**
	 *
	 * Id of the line operator
	 *
	 */

	private java.lang.String lineId;
	/**
	 * Returns the line operator id, or null when it was never set.
	 */
	public java.lang.String getLineId() {
		return lineId;
	}

	/**
	 * Stores the line id. lineDescription is kept separately and is not derived from it.
	 */
	public void setLineId(java.lang.String lineId) {
		this.lineId = lineId;
	}

	/**
	 *
	 * Line Description, if different than the name
	 *
	 */

	private java.lang.String lineDescription;
	/**
	 * Returns the description text, which may be null even when lineId is set.
	 */
	public java.lang.String getLineDescription() {
		return lineDescription;
	}

	public void setLineDescription(java.lang.String lineDescription) {
		this.lineDescription = lineDescription;
	}

	/**
	 *
	 * In case of imports and full Empties, it is the importer
	 *
	 */

	private java.lang.String shipperName;
	/**
	 * Returns the stored name. The code does not check which party it is against categoryId.
	 */
	public java.lang.String getShipperName() {
		return shipperName;
	}

	/**
	 * Stores the shipper name text unchanged.
	 */
	public void setShipperName(java.lang.String shipperName) {
		this.shipperName = shipperName;
	}

	/**
	 *
	 * In the case of an export
	 *
	 */

	private java.lang.String consigneeName;
	/**
	 * Returns the consignee name or null.
	 */
	public java.lang.String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(java.lang.String consigneeName) {
		this.consigneeName = consigneeName;
	}

	/**
	 *
	 * Customs draft status that allows to pay fees before release, like "Quick" or "Deferred". Or, nothing
	 * if it is not deferred
	 *
	 */

	private java.lang.String drayStatus;
	/**
	 * Free text for the dray status. Null and "" are different for equals, so a caller sending ""
	 * where another sends null gets unequal objects.
	 */
	public java.lang.String getDrayStatus() {
		return drayStatus;
	}

	/**
	 * Stores the status string without mapping it to any fixed set of values.
	 */
	public void setDrayStatus(java.lang.String drayStatus) {
		this.drayStatus = drayStatus;
	}

	/**
	 *
	 * inbound carrier type, whether it is vessel, rail or truck
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.TTransportMode inboundCarrierType;
	/**
	 * Returns the inbound transport mode reference, compared through TTransportMode's equals.
	 */
	public com.talbero.inventory.webservice.types.v1_0.TTransportMode getInboundCarrierType() {
		return inboundCarrierType;
	}

	/**
	 * Stores the inbound mode. It is independent of outboundCarrierType, so the two may differ or
	 * match.
	 */
	public void setInboundCarrierType(com.talbero.inventory.webservice.types.v1_0.TTransportMode inboundCarrierType) {
		this.inboundCarrierType = inboundCarrierType;
	}

	/**
	 *
	 * Id of the inbound carrier operator
	 *
	 */

	private java.lang.String inboundCarrierOperatorScac;
	/**
	 * Returns the inbound operator SCAC text as stored. No length or case check is done.
	 */
	public java.lang.String getInboundCarrierOperatorScac() {
		return inboundCarrierOperatorScac;
	}

	/**
	 * Stores the inbound operator code unchanged.
	 */
	public void setInboundCarrierOperatorScac(java.lang.String inboundCarrierOperatorScac) {
		this.inboundCarrierOperatorScac = inboundCarrierOperatorScac;
	}

	/**
	 *
	 * The inbound carrier of the file, like VesselA or OctoberTrain.
	 *
	 */

	private java.lang.String inboundCarrierVisitId;
	/**
	 * Returns the inbound visit id, kept apart from inboundCarrierId and inboundCarrierName.
	 */
	public java.lang.String getInboundCarrierVisitId() {
		return inboundCarrierVisitId;
	}

	public void setInboundCarrierVisitId(java.lang.String inboundCarrierVisitId) {
		this.inboundCarrierVisitId = inboundCarrierVisitId;
	}

	/**
	 *
	 * Inbound carrier id, a vessel code for a vessel ot train Id of the operator.
	 *
	 */

	private java.lang.String inboundCarrierId;
	/**
	 * Returns the inbound carrier id, or null.
	 */
	public java.lang.String getInboundCarrierId() {
		return inboundCarrierId;
	}

	public void setInboundCarrierId(java.lang.String inboundCarrierId) {
		this.inboundCarrierId = inboundCarrierId;
	}

	/**
	 *
	 * Inbound carrier name, like SYMPHONY or SM-123
	 *
	 */

	private java.lang.String inboundCarrierName;
	/**
	 * Returns the display name of the inbound carrier.
	 */
	public java.lang.String getInboundCarrierName() {
		return inboundCarrierName;
	}

	public void setInboundCarrierName(java.lang.String inboundCarrierName) {
		this.inboundCarrierName = inboundCarrierName;
	}

	/**
	 *
	 * Inbound Voyage
	 *
	 */

	private java.lang.String inboundCarrierVoyage;
	/**
	 * Returns the inbound voyage as text.
	 */
	public java.lang.String getInboundCarrierVoyage() {
		return inboundCarrierVoyage;
	}

	public void setInboundCarrierVoyage(java.lang.String inboundCarrierVoyage) {
		this.inboundCarrierVoyage = inboundCarrierVoyage;
	}

	/**
	 *
	 * Inbound call, like 1 or 2 or 0 or 3
	 *
	 */

	private java.lang.String inboundCarrierCall;
	/**
	 * The call number is a String, not a number. "01" and "1" are therefore unequal and hash
	 * differently.
	 */
	public java.lang.String getInboundCarrierCall() {
		return inboundCarrierCall;
	}

	/**
	 * Stores the call text as given; nothing converts it to a number or pads it.
	 */
	public void setInboundCarrierCall(java.lang.String inboundCarrierCall) {
		this.inboundCarrierCall = inboundCarrierCall;
	}

	/**
	 *
	 * Id of the outbound carrier operator
	 *
	 */

	private java.lang.String outboundCarrierOperatorScac;
	/**
	 * Returns the outbound operator SCAC; it follows the inbound fields one for one.
	 */
	public java.lang.String getOutboundCarrierOperatorScac() {
		return outboundCarrierOperatorScac;
	}

	public void setOutboundCarrierOperatorScac(java.lang.String outboundCarrierOperatorScac) {
		this.outboundCarrierOperatorScac = outboundCarrierOperatorScac;
	}

	/**
	 *
	 * Outbound carrier type, whether it is vessel, rail or truck
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.TTransportMode outboundCarrierType;
	/**
	 * Returns the outbound transport mode, or null.
	 */
	public com.talbero.inventory.webservice.types.v1_0.TTransportMode getOutboundCarrierType() {
		return outboundCarrierType;
	}

	public void setOutboundCarrierType(com.talbero.inventory.webservice.types.v1_0.TTransportMode outboundCarrierType) {
		this.outboundCarrierType = outboundCarrierType;
	}

	/**
	 *
	 * The outbound carrier of the file, like VesselA or OctoberTrain.
	 *
	 */

	private java.lang.String outboundCarrierVisitId;
	/**
	 * Returns the outbound visit id text.
	 */
	public java.lang.String getOutboundCarrierVisitId() {
		return outboundCarrierVisitId;
	}

	public void setOutboundCarrierVisitId(java.lang.String outboundCarrierVisitId) {
		this.outboundCarrierVisitId = outboundCarrierVisitId;
	}

	/**
	 *
	 * Outbound carrier operator ID, a vessel code for a vessel, Id of the operator for a train
	 *
	 */

	private java.lang.String outboundCarrierId;
	/**
	 * Returns the outbound carrier id.
	 */
	public java.lang.String getOutboundCarrierId() {
		return outboundCarrierId;
	}

	public void setOutboundCarrierId(java.lang.String outboundCarrierId) {
		this.outboundCarrierId = outboundCarrierId;
	}

	/**
	 *
	 * Outbound carrier name, like SYMPHONY or SM-123
	 *
	 */

	private java.lang.String outboundCarrierName;
	/**
	 * Returns the outbound carrier name.
	 */
	public java.lang.String getOutboundCarrierName() {
		return outboundCarrierName;
	}

	public void setOutboundCarrierName(java.lang.String outboundCarrierName) {
		this.outboundCarrierName = outboundCarrierName;
	}

	/**
	 *
	 * Outbound Voyage
	 *
	 */

	private java.lang.String outboundCarrierVoyage;
	/**
	 * Returns the outbound voyage text.
	 */
	public java.lang.String getOutboundCarrierVoyage() {
		return outboundCarrierVoyage;
	}

	public void setOutboundCarrierVoyage(java.lang.String outboundCarrierVoyage) {
		this.outboundCarrierVoyage = outboundCarrierVoyage;
	}

	/**
	 *
	 * Outbound call, like 1 or 2 or 0 or 3
	 *
	 */

	private java.lang.String outboundCarrierCall;
	/**
	 * Like the inbound call, this is compared as text, so leading zeros matter.
	 */
	public java.lang.String getOutboundCarrierCall() {
		return outboundCarrierCall;
	}

	public void setOutboundCarrierCall(java.lang.String outboundCarrierCall) {
		this.outboundCarrierCall = outboundCarrierCall;
	}

	/**
	 *
	 * United Nation LoCode in which the equipment has been loaded, like SGSIN or USLAX...
	 *
	 */

	private java.lang.String loadPortUnLocCode;
	/**
	 * Returns the load port code as stored. No UN/LOCODE format or length check is made, so
	 * lowercase "sgsin" is kept and differs from "SGSIN".
	 */
	public java.lang.String getLoadPortUnLocCode() {
		return loadPortUnLocCode;
	}

	public void setLoadPortUnLocCode(java.lang.String loadPortUnLocCode) {
		this.loadPortUnLocCode = loadPortUnLocCode;
	}

	/**
	 *
	 * UnLoCode of a first Discharge Port location. May be blank if there is no discharge port
	 *
	 */

	private java.lang.String dischargePort1UnLocCode;
	/**
	 * First discharge port; may be null independently of the second.
	 */
	public java.lang.String getDischargePort1UnLocCode() {
		return dischargePort1UnLocCode;
	}

	public void setDischargePort1UnLocCode(java.lang.String dischargePort1UnLocCode) {
		this.dischargePort1UnLocCode = dischargePort1UnLocCode;
	}

	/**
	 *
	 * UnLoCode of a second Discharge Port location
	 *
	 */

	private java.lang.String dischargePort2UnLocCode;
	/**
	 * Second discharge port; nothing requires the first to be set before this one.
	 */
	public java.lang.String getDischargePort2UnLocCode() {
		return dischargePort2UnLocCode;
	}

	public void setDischargePort2UnLocCode(java.lang.String dischargePort2UnLocCode) {
		this.dischargePort2UnLocCode = dischargePort2UnLocCode;
	}

	/**
	 *
	 * UnLoCode of an Origin location, if there is one.
	 *
	 */

	private java.lang.String originName;
	/**
	 * Returns the origin text. Its name says name while its comment says code; the code just
	 * stores a String either way.
	 */
	public java.lang.String getOriginName() {
		return originName;
	}

	public void setOriginName(java.lang.String originName) {
		this.originName = originName;
	}

	/**
	 *
	 * UnLoCode or name of a Destination location, if there is one.
	 *
	 */

	private java.lang.String destinationName;
	/**
	 * Returns the destination text, distinct from goodsDestination.
	 */
	public java.lang.String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(java.lang.String destinationName) {
		this.destinationName = destinationName;
	}

	/**
	 *
	 * Commodity id.
	 *
	 */

	private java.lang.String commodityId;
	/**
	 * Returns the commodity id.
	 */
	public java.lang.String getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(java.lang.String commodityId) {
		this.commodityId = commodityId;
	}

	/**
	 *
	 * Commodity name.
	 *
	 */

	private java.lang.String commodityName;
	/**
	 * Returns the commodity name, which is not looked up from commodityId.
	 */
	public java.lang.String getCommodityName() {
		return commodityName;
	}

	public void setCommodityName(java.lang.String commodityName) {
		this.commodityName = commodityName;
	}

	/**
	 *
	 * The weight of the unit in kilograms
	 *
	 */

	private java.lang.Long grossWeightKg;
	/**
	 * Gross weight is a Long, so null means not given. Long.equals only matches another Long of
	 * the same value, so 5000L equals 5000L.
	 */
	public java.lang.Long getGrossWeightKg() {
		return grossWeightKg;
	}

	/**
	 * The parameter is a Long, so a plain int argument such as setGrossWeightKg(5000) does not
	 * compile. Pass 5000L, or a long that Java autoboxes.
	 */
	public void setGrossWeightKg(java.lang.Long grossWeightKg) {
		this.grossWeightKg = grossWeightKg;
	}

	/**
	 *
	 * The temperature of the unit, if the unit is reefer type. Values such as e.g 4.00
	 *
	 */

	private java.lang.Double tempRequiredC;
	/**
	 * Double.equals compares bit patterns. So 4.0 and 4.00 match, but 0.0 and -0.0 are unequal,
	 * and NaN equals NaN here.
	 */
	public java.lang.Double getTempRequiredC() {
		return tempRequiredC;
	}

	/**
	 * Stores the temperature as given; no range check for reefer limits is made.
	 */
	public void setTempRequiredC(java.lang.Double tempRequiredC) {
		this.tempRequiredC = tempRequiredC;
	}

	/**
	 *
	 * Tare Weight of the Equipment in Kilograms e.g 1234.00
	 *
	 */

	private java.lang.Double tareWeightKg;
	/**
	 * Tare weight is a Double while gross weight is a Long. A caller working out a net weight must
	 * convert one of them, for example 28000L minus 2200.0.
	 */
	public java.lang.Double getTareWeightKg() {
		return tareWeightKg;
	}

	/**
	 * Stores the tare weight unchanged; negative values are accepted.
	 */
	public void setTareWeightKg(java.lang.Double tareWeightKg) {
		this.tareWeightKg = tareWeightKg;
	}

	/**
	 *
	 * The vent required for a reefer type ventilation in CBM/Hr such as 10.00
	 *
	 */

	private java.lang.Double ventRequired;
	/**
	 * The amount is kept apart from its unit in ventRequiredUnit. Nothing here ties them, so a
	 * reader must check both before using the value.
	 */
	public java.lang.Double getVentRequired() {
		return ventRequired;
	}

	/**
	 * Setting the amount does not change ventRequiredUnit or ventRequiredPercent.
	 */
	public void setVentRequired(java.lang.Double ventRequired) {
		this.ventRequired = ventRequired;
	}

	/**
	 *
	 * Ventilation Unit field can be PERCENT or CBMPH
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.TVentUnit ventRequiredUnit;
	/**
	 * Returns the vent unit reference; null leaves the meaning of ventRequired open.
	 */
	public com.talbero.inventory.webservice.types.v1_0.TVentUnit getVentRequiredUnit() {
		return ventRequiredUnit;
	}

	/**
	 * Stores the unit only; ventRequired is not rescaled.
	 */
	public void setVentRequiredUnit(com.talbero.inventory.webservice.types.v1_0.TVentUnit ventRequiredUnit) {
		this.ventRequiredUnit = ventRequiredUnit;
	}

	/**
	 *
	 * Percentage of vent - 10.00 for 10% or 100.00 for 100%
	 *
	 */

	private java.lang.Double ventRequiredPercent;
	/**
	 * A separate field from ventRequired. The code keeps no rule linking the two, even when the
	 * unit is a percentage.
	 */
	public java.lang.Double getVentRequiredPercent() {
		return ventRequiredPercent;
	}

	/**
	 * Stores the percentage with no bound, so values above 100.00 or below 0 are kept.
	 */
	public void setVentRequiredPercent(java.lang.Double ventRequiredPercent) {
		this.ventRequiredPercent = ventRequiredPercent;
	}

	/**
	 *
	 * Humidity required in percent such as 10 or 100.00
	 *
	 */

	private java.lang.Double humidityPercent;
	/**
	 * Returns the humidity percentage, or null.
	 */
	public java.lang.Double getHumidityPercent() {
		return humidityPercent;
	}

	/**
	 * Stores humidity as given; no range check.
	 */
	public void setHumidityPercent(java.lang.Double humidityPercent) {
		this.humidityPercent = humidityPercent;
	}

	/**
	 *
	 * A flag to determine whether the unit is OOG or not. OOG is an equipment that does not fit within the regular
	 * boundaries of a 20 or 40 foot container
	 *
	 */

	private java.lang.Boolean oogFlag;
	/**
	 * A three-state Boolean: null, TRUE or FALSE. Using it as if (getOogFlag()) unboxes it and
	 * throws NullPointerException when the flag is null.
	 */
	public java.lang.Boolean getOogFlag() {
		return oogFlag;
	}

	/**
	 * Setting the flag does not set or clear the five size fields. They can hold values while the
	 * flag is false.
	 */
	public void setOogFlag(java.lang.Boolean oogFlag) {
		this.oogFlag = oogFlag;
	}

	/**
	 *
	 * If OOG is true, this field contains the left over width in cm
	 *
	 */

	private java.lang.Long oogLeftCm;
	/**
	 * Returns the left measure in centimetres as a Long, or null.
	 */
	public java.lang.Long getOogLeftCm() {
		return oogLeftCm;
	}

	/**
	 * Stores the left measure; negative numbers are accepted.
	 */
	public void setOogLeftCm(java.lang.Long oogLeftCm) {
		this.oogLeftCm = oogLeftCm;
	}

	/**
	 * Right measure in centimetres, handled like oogLeftCm: a nullable Long compared with
	 * Long.equals and added to the hash.
	 */
	private java.lang.Long oogRightCm;
	/**
	 * Returns the right measure, or null.
	 */
	public java.lang.Long getOogRightCm() {
		return oogRightCm;
	}

	/**
	 * Stores the right measure unchanged.
	 */
	public void setOogRightCm(java.lang.Long oogRightCm) {
		this.oogRightCm = oogRightCm;
	}

	/**
	 * Back measure in centimetres, a nullable Long stored and compared like the other size fields.
	 */
	private java.lang.Long oogBackCm;
	/**
	 * Returns the back measure.
	 */
	public java.lang.Long getOogBackCm() {
		return oogBackCm;
	}

	/**
	 * Stores the back measure unchanged.
	 */
	public void setOogBackCm(java.lang.Long oogBackCm) {
		this.oogBackCm = oogBackCm;
	}

	/**
	 * Front measure in centimetres, a nullable Long like the other size fields.
	 */
	private java.lang.Long oogFrontCm;
	/**
	 * Returns the front measure.
	 */
	public java.lang.Long getOogFrontCm() {
		return oogFrontCm;
	}

	/**
	 * Stores the front measure unchanged.
	 */
	public void setOogFrontCm(java.lang.Long oogFrontCm) {
		this.oogFrontCm = oogFrontCm;
	}

	/**
	 * Top measure in centimetres, a nullable Long like the other size fields.
	 */
	private java.lang.Long oogTopCm;
	/**
	 * Returns the top measure.
	 */
	public java.lang.Long getOogTopCm() {
		return oogTopCm;
	}

	/**
	 * Stores the top measure unchanged.
	 */
	public void setOogTopCm(java.lang.Long oogTopCm) {
		this.oogTopCm = oogTopCm;
	}

	/**
	 *
	 * The Hazardous flag
	 *
	 */

	private java.lang.Boolean hazFlag;
	/**
	 * Three-state like oogFlag; unboxing a null value throws.
	 */
	public java.lang.Boolean getHazFlag() {
		return hazFlag;
	}

	/**
	 * Setting the flag does not touch hazClass1; each is kept on its own.
	 */
	public void setHazFlag(java.lang.Boolean hazFlag) {
		this.hazFlag = hazFlag;
	}

	/**
	 *
	 * Hazard class code, like 6.1 or 7 or 1.4
	 *
	 */

	private java.lang.String hazClass1;
	/**
	 * Kept as text, so "6.1" is not turned into a number, and "7" and "7.0" are unequal.
	 */
	public java.lang.String getHazClass1() {
		return hazClass1;
	}

	/**
	 * Stores the class code unchanged. Only one class slot exists.
	 */
	public void setHazClass1(java.lang.String hazClass1) {
		this.hazClass1 = hazClass1;
	}

	/**
	 *
	 * Id of the inbound order, or number of the booking such as BSB1234567
	 *
	 */

	private java.lang.String inboundOrderNbr;
	/**
	 * Returns the inbound order or booking number as text.
	 */
	public java.lang.String getInboundOrderNbr() {
		return inboundOrderNbr;
	}

	/**
	 * Stores the inbound order number unchanged.
	 */
	public void setInboundOrderNbr(java.lang.String inboundOrderNbr) {
		this.inboundOrderNbr = inboundOrderNbr;
	}

	/**
	 *
	 * Id of the outbound order, or number of the booking such as BSB1234567
	 *
	 */

	private java.lang.String outboundOrderNbr;
	/**
	 * Returns the outbound order or booking number as text.
	 */
	public java.lang.String getOutboundOrderNbr() {
		return outboundOrderNbr;
	}

	/**
	 * Stores the outbound order number unchanged.
	 */
	public void setOutboundOrderNbr(java.lang.String outboundOrderNbr) {
		this.outboundOrderNbr = outboundOrderNbr;
	}

	/**
	 *
	 * The gate history, like when it got in and left, tester, repairer, etc
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.EventHistoryWsType eventHistory;
	/**
	 * Hands back the same EventHistoryWsType object held here. Changes made through it show in
	 * this object and in later equals and hashCode results.
	 */
	public com.talbero.inventory.webservice.types.v1_0.EventHistoryWsType getEventHistory() {
		return eventHistory;
	}

	/**
	 * Keeps the caller's reference, not a copy. Later changes the caller makes to that object are
	 * seen here.
	 */
	public void setEventHistory(com.talbero.inventory.webservice.types.v1_0.EventHistoryWsType eventHistory) {
		this.eventHistory = eventHistory;
	}

	/**
	 *
	 * Releases, holds and permissions associated to this equipment
	 *
	 */

	private com.talbero.inventory.webservice.types.v1_0.HoldsOrPermissionsWsType holdsOrPermissions;
	/**
	 * Returns the shared holds object, with the same aliasing as eventHistory.
	 */
	public com.talbero.inventory.webservice.types.v1_0.HoldsOrPermissionsWsType getHoldsOrPermissions() {
		return holdsOrPermissions;
	}

	/**
	 * Stores the reference given, null included.
	 */
	public void setHoldsOrPermissions(com.talbero.inventory.webservice.types.v1_0.HoldsOrPermissionsWsType holdsOrPermissions) {
		this.holdsOrPermissions = holdsOrPermissions;
	}

	/**
	 *
	 * Whether the storage is paid for or not
	 *
	 */

	private java.lang.Boolean storagePaid;
	/**
	 * Three-state Boolean; null is distinct from FALSE in equals and adds nothing to the hash.
	 */
	public java.lang.Boolean getStoragePaid() {
		return storagePaid;
	}

	/**
	 * Stores the paid flag as given.
	 */
	public void setStoragePaid(java.lang.Boolean storagePaid) {
		this.storagePaid = storagePaid;
	}

	/**
	 *
	 * The Id of a trucking company chosen
	 *
	 */

	private java.lang.String truckingCompanyId;
	/**
	 * Returns the trucking company id, or null.
	 */
	public java.lang.String getTruckingCompanyId() {
		return truckingCompanyId;
	}

	/**
	 * Stores the id unchanged; no check against bondedTruckingCompanyId.
	 */
	public void setTruckingCompanyId(java.lang.String truckingCompanyId) {
		this.truckingCompanyId = truckingCompanyId;
	}

	/**
	 *
	 * The final destination of the goods, like 101 Main St Anytown, US
	 *
	 */

	private java.lang.String goodsDestination;
	/**
	 * Free-form address text, separate from destinationName.
	 */
	public java.lang.String getGoodsDestination() {
		return goodsDestination;
	}

	/**
	 * Stores the destination text unchanged.
	 */
	public void setGoodsDestination(java.lang.String goodsDestination) {
		this.goodsDestination = goodsDestination;
	}

	/**
	 *
	 * Location the equipment is to be returned to
	 *
	 */

	private java.lang.String returnToLocation;
	/**
	 * Returns the return location text, or null.
	 */
	public java.lang.String getReturnToLocation() {
		return returnToLocation;
	}

	/**
	 * Stores the return location unchanged.
	 */
	public void setReturnToLocation(java.lang.String returnToLocation) {
		this.returnToLocation = returnToLocation;
	}

	/**
	 *
	 * Pin number if there is one
	 *
	 */

	private java.lang.String pinNbr;
	/**
	 * Returns the pin text, or null when there is none.
	 */
	public java.lang.String getPinNbr() {
		return pinNbr;
	}

	/**
	 * Stores the pin unchanged, with no format check.
	 */
	public void setPinNbr(java.lang.String pinNbr) {
		this.pinNbr = pinNbr;
	}

	/**
	 *
	 * Id of a bonded trucking company if it is needed on export
	 *
	 */

	private java.lang.String bondedTruckingCompanyId;
	/**
	 * Returns the bonded trucking company id.
	 */
	public java.lang.String getBondedTruckingCompanyId() {
		return bondedTruckingCompanyId;
	}

	/**
	 * Stores the id whether or not categoryId marks an export.
	 */
	public void setBondedTruckingCompanyId(java.lang.String bondedTruckingCompanyId) {
		this.bondedTruckingCompanyId = bondedTruckingCompanyId;
	}

	/**
	 *
	 * The details related to an equipment's storage
	 *
	 */

	private StorageDetailsWsType storageDetails;
	/**
	 * Returns the shared nested storage object; its own equals and hashCode decide how it
	 * compares.
	 */
	public StorageDetailsWsType getStorageDetails() {
		return storageDetails;
	}

	/**
	 * Keeps the caller's reference, not a copy.
	 */
	public void setStorageDetails(StorageDetailsWsType storageDetails) {
		this.storageDetails = storageDetails;
	}

	/**
	 *
	 * The details related to an equipment's power
	 *
	 */

	private PowerDetailsWsType powerDetails;
	/**
	 * Returns the shared power details object.
	 */
	public PowerDetailsWsType getPowerDetails() {
		return powerDetails;
	}

	/**
	 * Stores the power details reference unchanged.
	 */
	public void setPowerDetails(PowerDetailsWsType powerDetails) {
		this.powerDetails = powerDetails;
	}

	/**
	 *
	 * The Bill of Lading information associated to the equipment
	 *
	 */

	private BillsOfLadingWsType billsOfLading;
	/**
	 * Returns the shared bills-of-lading object.
	 */
	public BillsOfLadingWsType getBillsOfLading() {
		return billsOfLading;
	}

	/**
	 * Stores the bills-of-lading reference unchanged.
	 */
	public void setBillsOfLading(BillsOfLadingWsType billsOfLading) {
		this.billsOfLading = billsOfLading;
	}

	/**
	 *
	 * The details related to an equipment's guarantees
	 *
	 */

	private GuaranteesWsType guarantees;
	/**
	 * Returns the shared guarantees object.
	 */
	public GuaranteesWsType getGuarantees() {
		return guarantees;
	}

	/**
	 * Stores the guarantees reference unchanged.
	 */
	public void setGuarantees(GuaranteesWsType guarantees) {
		this.guarantees = guarantees;
	}

	/**
	 *
	 * The details related to an equipment's line storages
	 *
	 */

	private LineStorageDetailsWsType lineStorageDetails;
	/**
	 * Returns the shared line storage object.
	 */
	public LineStorageDetailsWsType getLineStorageDetails() {
		return lineStorageDetails;
	}

	/**
	 * Stores the line storage reference unchanged.
	 */
	public void setLineStorageDetails(LineStorageDetailsWsType lineStorageDetails) {
		this.lineStorageDetails = lineStorageDetails;
	}

	/**
	 * Leaves every field null, so every getter returns null until its setter is called. This is
	 * the only way to build the bean without naming every value.
	 */
	public EquipmentDetailsWsType() {
	}

	/**
	 * Takes one argument per field in declaration order. Many neighbouring parameters are Strings,
	 * so two swapped arguments compile and are stored in the wrong fields. Named setters avoid
	 * that when only a few values are known.
	 */
	public EquipmentDetailsWsType(java.lang.String eqId,
			java.lang.String eqTypeId,
			com.talbero.inventory.webservice.types.v1_0.TCategory categoryId,
			com.talbero.inventory.webservice.types.v1_0.TFreightKind freightKindId,
			com.talbero.inventory.webservice.types.v1_0.TLocType positionType,
			java.lang.String positionId,
			java.lang.String positionSlot,
			java.lang.String sealNbr1,
			java.lang.String sealNbr2,
			java.lang.String sealNbr3,
			java.lang.String sealNbr4,
			java.lang.String lineId,
			java.lang.String lineDescription,
			java.lang.String shipperName,
			java.lang.String consigneeName,
			java.lang.String drayStatus,
			com.talbero.inventory.webservice.types.v1_0.TTransportMode inboundCarrierType,
			java.lang.String inboundCarrierOperatorScac,
			java.lang.String inboundCarrierVisitId,
			java.lang.String inboundCarrierId,
			java.lang.String inboundCarrierName,
			java.lang.String inboundCarrierVoyage,
			java.lang.String inboundCarrierCall,
			java.lang.String outboundCarrierOperatorScac,
			com.talbero.inventory.webservice.types.v1_0.TTransportMode outboundCarrierType,
			java.lang.String outboundCarrierVisitId,
			java.lang.String outboundCarrierId,
			java.lang.String outboundCarrierName,
			java.lang.String outboundCarrierVoyage,
			java.lang.String outboundCarrierCall,
			java.lang.String loadPortUnLocCode,
			java.lang.String dischargePort1UnLocCode,
			java.lang.String dischargePort2UnLocCode,
			java.lang.String originName,
			java.lang.String destinationName,
			java.lang.String commodityId,
			java.lang.String commodityName,
			java.lang.Long grossWeightKg,
			java.lang.Double tempRequiredC,
			java.lang.Double tareWeightKg,
			java.lang.Double ventRequired,
			com.talbero.inventory.webservice.types.v1_0.TVentUnit ventRequiredUnit,
			java.lang.Double ventRequiredPercent,
			java.lang.Double humidityPercent,
			java.lang.Boolean oogFlag,
			java.lang.Long oogLeftCm,
			java.lang.Long oogRightCm,
			java.lang.Long oogBackCm,
			java.lang.Long oogFrontCm,
			java.lang.Long oogTopCm,
			java.lang.Boolean hazFlag,
			java.lang.String hazClass1,
			java.lang.String inboundOrderNbr,
			java.lang.String outboundOrderNbr,
			com.talbero.inventory.webservice.types.v1_0.EventHistoryWsType eventHistory,
			com.talbero.inventory.webservice.types.v1_0.HoldsOrPermissionsWsType holdsOrPermissions,
			java.lang.Boolean storagePaid,
			java.lang.String truckingCompanyId,
			java.lang.String goodsDestination,
			java.lang.String returnToLocation,
			java.lang.String pinNbr,
			java.lang.String bondedTruckingCompanyId,
			StorageDetailsWsType storageDetails,
			PowerDetailsWsType powerDetails,
			BillsOfLadingWsType billsOfLading,
			GuaranteesWsType guarantees,
			LineStorageDetailsWsType lineStorageDetails) {
		// Each argument is stored directly with no validation or copying. Any of them may be null,
		// and nested objects stay shared with the caller.
		this.eqId = eqId;
		this.eqTypeId = eqTypeId;
		this.categoryId = categoryId;
		this.freightKindId = freightKindId;
		this.positionType = positionType;
		this.positionId = positionId;
		this.positionSlot = positionSlot;
		this.sealNbr1 = sealNbr1;
		this.sealNbr2 = sealNbr2;
		this.sealNbr3 = sealNbr3;
		this.sealNbr4 = sealNbr4;
		this.lineId = lineId;
		this.lineDescription = lineDescription;
		this.shipperName = shipperName;
		this.consigneeName = consigneeName;
		this.drayStatus = drayStatus;
		this.inboundCarrierType = inboundCarrierType;
		this.inboundCarrierOperatorScac = inboundCarrierOperatorScac;
		this.inboundCarrierVisitId = inboundCarrierVisitId;
		this.inboundCarrierId = inboundCarrierId;
		this.inboundCarrierName = inboundCarrierName;
		this.inboundCarrierVoyage = inboundCarrierVoyage;
		this.inboundCarrierCall = inboundCarrierCall;
		// The outbound group takes the SCAC before the type, the reverse of the inbound group.
		// Keep this order when calling, or the types will not match and the call will not compile.
		this.outboundCarrierOperatorScac = outboundCarrierOperatorScac;
		this.outboundCarrierType = outboundCarrierType;
		this.outboundCarrierVisitId = outboundCarrierVisitId;
		this.outboundCarrierId = outboundCarrierId;
		this.outboundCarrierName = outboundCarrierName;
		this.outboundCarrierVoyage = outboundCarrierVoyage;
		this.outboundCarrierCall = outboundCarrierCall;
		this.loadPortUnLocCode = loadPortUnLocCode;
		this.dischargePort1UnLocCode = dischargePort1UnLocCode;
		this.dischargePort2UnLocCode = dischargePort2UnLocCode;
		this.originName = originName;
		this.destinationName = destinationName;
		this.commodityId = commodityId;
		this.commodityName = commodityName;
		this.grossWeightKg = grossWeightKg;
		this.tempRequiredC = tempRequiredC;
		this.tareWeightKg = tareWeightKg;
		this.ventRequired = ventRequired;
		this.ventRequiredUnit = ventRequiredUnit;
		this.ventRequiredPercent = ventRequiredPercent;
		this.humidityPercent = humidityPercent;
		this.oogFlag = oogFlag;
		this.oogLeftCm = oogLeftCm;
		this.oogRightCm = oogRightCm;
		this.oogBackCm = oogBackCm;
		this.oogFrontCm = oogFrontCm;
		this.oogTopCm = oogTopCm;
		this.hazFlag = hazFlag;
		this.hazClass1 = hazClass1;
		this.inboundOrderNbr = inboundOrderNbr;
		this.outboundOrderNbr = outboundOrderNbr;
		this.eventHistory = eventHistory;
		this.holdsOrPermissions = holdsOrPermissions;
		this.storagePaid = storagePaid;
		this.truckingCompanyId = truckingCompanyId;
		this.goodsDestination = goodsDestination;
		this.returnToLocation = returnToLocation;
		this.pinNbr = pinNbr;
		this.bondedTruckingCompanyId = bondedTruckingCompanyId;
		this.storageDetails = storageDetails;
		this.powerDetails = powerDetails;
		this.billsOfLading = billsOfLading;
		this.guarantees = guarantees;
		this.lineStorageDetails = lineStorageDetails;
	}

	/**
	 * Holds the object currently being compared while equals runs, and is null otherwise. A nested
	 * equals that comes back to this instance uses it to stop instead of recursing.
	 */
	private java.lang.Object __equalsCalc = null;

	/**
	 * Synchronized on this instance only. A second thread calling equals or hashCode on the same
	 * object waits, while the other object is read through its own unsynchronized getters.
	 */
	public synchronized boolean equals(java.lang.Object obj) {

		// instanceof is false for null, so a null argument returns false here. Subclass instances
		// pass this test.
		if (!(obj instanceof EquipmentDetailsWsType)) return false;

		EquipmentDetailsWsType other = (EquipmentDetailsWsType) obj;

		if (obj == null) return false;
		// Comparing an object with itself returns true before any field is read.
		if (this == obj) return true;
		// Reached only by a call on the same thread while this instance is already comparing,
		// since the lock is reentrant. It answers true if the same object comes back and false for
		// any other.
		if (__equalsCalc != null) return (__equalsCalc == obj);
		// Marks the comparison as running before nested equals calls, so a cycle back to this pair
		// ends at the check above.
		__equalsCalc = obj;

		// For each field, two nulls match, and a non-null value must equal the other object's
		// value. A null on one side only fails. The && chain stops at the first mismatch, so later
		// nested equals calls are skipped once one field differs.
		boolean _equals = ((this.eqId == null && other.getEqId() == null) || (this.eqId != null && this.eqId.equals(other.getEqId()))) &&
						  ((this.eqTypeId == null && other.getEqTypeId() == null) || (this.eqTypeId != null && this.eqTypeId.equals(other.getEqTypeId()))) &&
						  ((this.categoryId == null && other.getCategoryId() == null) || (this.categoryId != null && this.categoryId.equals(other.getCategoryId()))) &&
						  ((this.freightKindId == null && other.getFreightKindId() == null) || (this.freightKindId != null && this.freightKindId.equals(other.getFreightKindId()))) &&
						  ((this.positionType == null && other.getPositionType() == null) || (this.positionType != null && this.positionType.equals(other.getPositionType()))) &&
						  ((this.positionId == null && other.getPositionId() == null) || (this.positionId != null && this.positionId.equals(other.getPositionId()))) &&
						  ((this.positionSlot == null && other.getPositionSlot() == null) || (this.positionSlot != null && this.positionSlot.equals(other.getPositionSlot()))) &&
						  ((this.sealNbr1 == null && other.getSealNbr1() == null) || (this.sealNbr1 != null && this.sealNbr1.equals(other.getSealNbr1()))) &&
						  ((this.sealNbr2 == null && other.getSealNbr2() == null) || (this.sealNbr2 != null && this.sealNbr2.equals(other.getSealNbr2()))) &&
						  ((this.sealNbr3 == null && other.getSealNbr3() == null) || (this.sealNbr3 != null && this.sealNbr3.equals(other.getSealNbr3()))) &&
						  ((this.sealNbr4 == null && other.getSealNbr4() == null) || (this.sealNbr4 != null && this.sealNbr4.equals(other.getSealNbr4()))) &&
						  ((this.lineId == null && other.getLineId() == null) || (this.lineId != null && this.lineId.equals(other.getLineId()))) &&
						  ((this.lineDescription == null && other.getLineDescription() == null) || (this.lineDescription != null && this.lineDescription.equals(other.getLineDescription()))) &&
						  ((this.shipperName == null && other.getShipperName() == null) || (this.shipperName != null && this.shipperName.equals(other.getShipperName()))) &&
						  ((this.consigneeName == null && other.getConsigneeName() == null) || (this.consigneeName != null && this.consigneeName.equals(other.getConsigneeName()))) &&
						  ((this.drayStatus == null && other.getDrayStatus() == null) || (this.drayStatus != null && this.drayStatus.equals(other.getDrayStatus()))) &&
						  ((this.inboundCarrierType == null && other.getInboundCarrierType() == null) || (this.inboundCarrierType != null && this.inboundCarrierType.equals(other.getInboundCarrierType()))) &&
						  ((this.inboundCarrierOperatorScac == null && other.getInboundCarrierOperatorScac() == null) || (this.inboundCarrierOperatorScac != null && this.inboundCarrierOperatorScac.equals(other.getInboundCarrierOperatorScac()))) &&
						  ((this.inboundCarrierVisitId == null && other.getInboundCarrierVisitId() == null) || (this.inboundCarrierVisitId != null && this.inboundCarrierVisitId.equals(other.getInboundCarrierVisitId()))) &&
						  ((this.inboundCarrierId == null && other.getInboundCarrierId() == null) || (this.inboundCarrierId != null && this.inboundCarrierId.equals(other.getInboundCarrierId()))) &&
						  ((this.inboundCarrierName == null && other.getInboundCarrierName() == null) || (this.inboundCarrierName != null && this.inboundCarrierName.equals(other.getInboundCarrierName()))) &&
						  ((this.inboundCarrierVoyage == null && other.getInboundCarrierVoyage() == null) || (this.inboundCarrierVoyage != null && this.inboundCarrierVoyage.equals(other.getInboundCarrierVoyage()))) &&
						  ((this.inboundCarrierCall == null && other.getInboundCarrierCall() == null) || (this.inboundCarrierCall != null && this.inboundCarrierCall.equals(other.getInboundCarrierCall()))) &&
						  ((this.outboundCarrierOperatorScac == null && other.getOutboundCarrierOperatorScac() == null) || (this.outboundCarrierOperatorScac != null && this.outboundCarrierOperatorScac.equals(other.getOutboundCarrierOperatorScac()))) &&
						  ((this.outboundCarrierType == null && other.getOutboundCarrierType() == null) || (this.outboundCarrierType != null && this.outboundCarrierType.equals(other.getOutboundCarrierType()))) &&
						  ((this.outboundCarrierVisitId == null && other.getOutboundCarrierVisitId() == null) || (this.outboundCarrierVisitId != null && this.outboundCarrierVisitId.equals(other.getOutboundCarrierVisitId()))) &&
						  ((this.outboundCarrierId == null && other.getOutboundCarrierId() == null) || (this.outboundCarrierId != null && this.outboundCarrierId.equals(other.getOutboundCarrierId()))) &&
						  ((this.outboundCarrierName == null && other.getOutboundCarrierName() == null) || (this.outboundCarrierName != null && this.outboundCarrierName.equals(other.getOutboundCarrierName()))) &&
						  ((this.outboundCarrierVoyage == null && other.getOutboundCarrierVoyage() == null) || (this.outboundCarrierVoyage != null && this.outboundCarrierVoyage.equals(other.getOutboundCarrierVoyage()))) &&
						  ((this.outboundCarrierCall == null && other.getOutboundCarrierCall() == null) || (this.outboundCarrierCall != null && this.outboundCarrierCall.equals(other.getOutboundCarrierCall()))) &&
						  ((this.loadPortUnLocCode == null && other.getLoadPortUnLocCode() == null) || (this.loadPortUnLocCode != null && this.loadPortUnLocCode.equals(other.getLoadPortUnLocCode()))) &&
						  ((this.dischargePort1UnLocCode == null && other.getDischargePort1UnLocCode() == null) || (this.dischargePort1UnLocCode != null && this.dischargePort1UnLocCode.equals(other.getDischargePort1UnLocCode()))) &&
						  ((this.dischargePort2UnLocCode == null && other.getDischargePort2UnLocCode() == null) || (this.dischargePort2UnLocCode != null && this.dischargePort2UnLocCode.equals(other.getDischargePort2UnLocCode()))) &&
						  ((this.originName == null && other.getOriginName() == null) || (this.originName != null && this.originName.equals(other.getOriginName()))) &&
						  ((this.destinationName == null && other.getDestinationName() == null) || (this.destinationName != null && this.destinationName.equals(other.getDestinationName()))) &&
						  ((this.commodityId == null && other.getCommodityId() == null) || (this.commodityId != null && this.commodityId.equals(other.getCommodityId()))) &&
						  ((this.commodityName == null && other.getCommodityName() == null) || (this.commodityName != null && this.commodityName.equals(other.getCommodityName()))) &&
						  ((this.grossWeightKg == null && other.getGrossWeightKg() == null) || (this.grossWeightKg != null && this.grossWeightKg.equals(other.getGrossWeightKg()))) &&
						  ((this.tempRequiredC == null && other.getTempRequiredC() == null) || (this.tempRequiredC != null && this.tempRequiredC.equals(other.getTempRequiredC()))) &&
						  ((this.tareWeightKg == null && other.getTareWeightKg() == null) || (this.tareWeightKg != null && this.tareWeightKg.equals(other.getTareWeightKg()))) &&
						  ((this.ventRequired == null && other.getVentRequired() == null) || (this.ventRequired != null && this.ventRequired.equals(other.getVentRequired()))) &&
						  ((this.ventRequiredUnit == null && other.getVentRequiredUnit() == null) || (this.ventRequiredUnit != null && this.ventRequiredUnit.equals(other.getVentRequiredUnit()))) &&
						  ((this.ventRequiredPercent == null && other.getVentRequiredPercent() == null) || (this.ventRequiredPercent != null && this.ventRequiredPercent.equals(other.getVentRequiredPercent()))) &&
						  ((this.humidityPercent == null && other.getHumidityPercent() == null) || (this.humidityPercent != null && this.humidityPercent.equals(other.getHumidityPercent()))) &&
						  ((this.oogFlag == null && other.getOogFlag() == null) || (this.oogFlag != null && this.oogFlag.equals(other.getOogFlag()))) &&
						  ((this.oogLeftCm == null && other.getOogLeftCm() == null) || (this.oogLeftCm != null && this.oogLeftCm.equals(other.getOogLeftCm()))) &&
						  ((this.oogRightCm == null && other.getOogRightCm() == null) || (this.oogRightCm != null && this.oogRightCm.equals(other.getOogRightCm()))) &&
						  ((this.oogBackCm == null && other.getOogBackCm() == null) || (this.oogBackCm != null && this.oogBackCm.equals(other.getOogBackCm()))) &&
						  ((this.oogFrontCm == null && other.getOogFrontCm() == null) || (this.oogFrontCm != null && this.oogFrontCm.equals(other.getOogFrontCm()))) &&
						  ((this.oogTopCm == null && other.getOogTopCm() == null) || (this.oogTopCm != null && this.oogTopCm.equals(other.getOogTopCm()))) &&
						  ((this.hazFlag == null && other.getHazFlag() == null) || (this.hazFlag != null && this.hazFlag.equals(other.getHazFlag()))) &&
						  ((this.hazClass1 == null && other.getHazClass1() == null) || (this.hazClass1 != null && this.hazClass1.equals(other.getHazClass1()))) &&
						  ((this.inboundOrderNbr == null && other.getInboundOrderNbr() == null) || (this.inboundOrderNbr != null && this.inboundOrderNbr.equals(other.getInboundOrderNbr()))) &&
						  ((this.outboundOrderNbr == null && other.getOutboundOrderNbr() == null) || (this.outboundOrderNbr != null && this.outboundOrderNbr.equals(other.getOutboundOrderNbr()))) &&
						  ((this.eventHistory == null && other.getEventHistory() == null) || (this.eventHistory != null && this.eventHistory.equals(other.getEventHistory()))) &&
						  ((this.holdsOrPermissions == null && other.getHoldsOrPermissions() == null) || (this.holdsOrPermissions != null && this.holdsOrPermissions.equals(other.getHoldsOrPermissions()))) &&
						  ((this.storagePaid == null && other.getStoragePaid() == null) || (this.storagePaid != null && this.storagePaid.equals(other.getStoragePaid()))) &&
						  ((this.truckingCompanyId == null && other.getTruckingCompanyId() == null) || (this.truckingCompanyId != null && this.truckingCompanyId.equals(other.getTruckingCompanyId()))) &&
						  ((this.goodsDestination == null && other.getGoodsDestination() == null) || (this.goodsDestination != null && this.goodsDestination.equals(other.getGoodsDestination()))) &&
						  ((this.returnToLocation == null && other.getReturnToLocation() == null) || (this.returnToLocation != null && this.returnToLocation.equals(other.getReturnToLocation()))) &&
						  ((this.pinNbr == null && other.getPinNbr() == null) || (this.pinNbr != null && this.pinNbr.equals(other.getPinNbr()))) &&
						  ((this.bondedTruckingCompanyId == null && other.getBondedTruckingCompanyId() == null) || (this.bondedTruckingCompanyId != null && this.bondedTruckingCompanyId.equals(other.getBondedTruckingCompanyId()))) &&
						  ((this.storageDetails == null && other.getStorageDetails() == null) || (this.storageDetails != null && this.storageDetails.equals(other.getStorageDetails()))) &&
						  ((this.powerDetails == null && other.getPowerDetails() == null) || (this.powerDetails != null && this.powerDetails.equals(other.getPowerDetails()))) &&
						  ((this.billsOfLading == null && other.getBillsOfLading() == null) || (this.billsOfLading != null && this.billsOfLading.equals(other.getBillsOfLading()))) &&
						  ((this.guarantees == null && other.getGuarantees() == null) || (this.guarantees != null && this.guarantees.equals(other.getGuarantees()))) &&
						  ((this.lineStorageDetails == null && other.getLineStorageDetails() == null) || (this.lineStorageDetails != null && this.lineStorageDetails.equals(other.getLineStorageDetails())));

		// Clears the marker so the next, separate call compares fields again instead of taking the
		// shortcut.
		__equalsCalc = null;
		// True only if every field matched under the null rule above.
		return _equals;
	}

    /**
     * Set while this instance is computing its hash. A nested hashCode that comes back here sees
     * it set.
     */
    private boolean __hashCodeCalc = false;

	/**
	 * Synchronized like equals, so a hash and a comparison on one instance do not run at the same
	 * time across threads.
	 */
	public synchronized int hashCode() {
		// A repeated call on the same object during its own hash adds 0. Example: if a nested
		// detail object hashes a reference back to this instance, that inner term contributes 0
		// and the loop ends.
		if (__hashCodeCalc) {
			return 0;
		}
		// Set before any nested hashCode runs, so the check above can catch a cycle.
		__hashCodeCalc = true;
		// Starts at 1 and adds each non-null field's hash. With only eqId set to "A",
		// String.hashCode gives 65, so the result is 66. Null fields add nothing, so an all-null
		// object hashes to 1.
		int _hashCode = 1;
		// Reads through getters, while equals reads its own fields directly. A subclass that
		// overrides a getter changes the hash but not the field side of equals.
		if (getEqId() != null) {
			_hashCode += getEqId().hashCode();
		}
		if (getEqTypeId() != null) {
			_hashCode += getEqTypeId().hashCode();
		}
		if (getCategoryId() != null) {
			_hashCode += getCategoryId().hashCode();
		}
		if (getFreightKindId() != null) {
			_hashCode += getFreightKindId().hashCode();
		}
		if (getPositionType() != null) {
			_hashCode += getPositionType().hashCode();
		}
		if (getPositionId() != null) {
			_hashCode += getPositionId().hashCode();
		}
		if (getPositionSlot() != null) {
			_hashCode += getPositionSlot().hashCode();
		}
		// Addition is order-free, so swapping the values in sealNbr1 and sealNbr2 gives the same
		// hash even though equals returns false. Equal sums alone do not mean equal objects.
		if (getSealNbr1() != null) {
			_hashCode += getSealNbr1().hashCode();
		}
		if (getSealNbr2() != null) {
			_hashCode += getSealNbr2().hashCode();
		}
		if (getSealNbr3() != null) {
			_hashCode += getSealNbr3().hashCode();
		}
		if (getSealNbr4() != null) {
			_hashCode += getSealNbr4().hashCode();
		}
		if (getLineId() != null) {
			_hashCode += getLineId().hashCode();
		}
		if (getLineDescription() != null) {
			_hashCode += getLineDescription().hashCode();
		}
		if (getShipperName() != null) {
			_hashCode += getShipperName().hashCode();
		}
		if (getConsigneeName() != null) {
			_hashCode += getConsigneeName().hashCode();
		}
		if (getDrayStatus() != null) {
			_hashCode += getDrayStatus().hashCode();
		}
		if (getInboundCarrierType() != null) {
			_hashCode += getInboundCarrierType().hashCode();
		}
		if (getInboundCarrierOperatorScac() != null) {
			_hashCode += getInboundCarrierOperatorScac().hashCode();
		}
		if (getInboundCarrierVisitId() != null) {
			_hashCode += getInboundCarrierVisitId().hashCode();
		}
		if (getInboundCarrierId() != null) {
			_hashCode += getInboundCarrierId().hashCode();
		}
		if (getInboundCarrierName() != null) {
			_hashCode += getInboundCarrierName().hashCode();
		}
		if (getInboundCarrierVoyage() != null) {
			_hashCode += getInboundCarrierVoyage().hashCode();
		}
		if (getInboundCarrierCall() != null) {
			_hashCode += getInboundCarrierCall().hashCode();
		}
		if (getOutboundCarrierOperatorScac() != null) {
			_hashCode += getOutboundCarrierOperatorScac().hashCode();
		}
		if (getOutboundCarrierType() != null) {
			_hashCode += getOutboundCarrierType().hashCode();
		}
		if (getOutboundCarrierVisitId() != null) {
			_hashCode += getOutboundCarrierVisitId().hashCode();
		}
		if (getOutboundCarrierId() != null) {
			_hashCode += getOutboundCarrierId().hashCode();
		}
		if (getOutboundCarrierName() != null) {
			_hashCode += getOutboundCarrierName().hashCode();
		}
		if (getOutboundCarrierVoyage() != null) {
			_hashCode += getOutboundCarrierVoyage().hashCode();
		}
		if (getOutboundCarrierCall() != null) {
			_hashCode += getOutboundCarrierCall().hashCode();
		}
		if (getLoadPortUnLocCode() != null) {
			_hashCode += getLoadPortUnLocCode().hashCode();
		}
		if (getDischargePort1UnLocCode() != null) {
			_hashCode += getDischargePort1UnLocCode().hashCode();
		}
		if (getDischargePort2UnLocCode() != null) {
			_hashCode += getDischargePort2UnLocCode().hashCode();
		}
		if (getOriginName() != null) {
			_hashCode += getOriginName().hashCode();
		}
		if (getDestinationName() != null) {
			_hashCode += getDestinationName().hashCode();
		}
		if (getCommodityId() != null) {
			_hashCode += getCommodityId().hashCode();
		}
		if (getCommodityName() != null) {
			_hashCode += getCommodityName().hashCode();
		}
		// Long.hashCode is (int)(value ^ (value >>> 32)). For 5000L the upper half is zero, so
		// this adds 5000.
		if (getGrossWeightKg() != null) {
			_hashCode += getGrossWeightKg().hashCode();
		}
		// Double.hashCode is derived from the value's bits. So 0.0 and -0.0 add different amounts,
		// matching how Double.equals tells them apart.
		if (getTempRequiredC() != null) {
			_hashCode += getTempRequiredC().hashCode();
		}
		if (getTareWeightKg() != null) {
			_hashCode += getTareWeightKg().hashCode();
		}
		if (getVentRequired() != null) {
			_hashCode += getVentRequired().hashCode();
		}
		if (getVentRequiredUnit() != null) {
			_hashCode += getVentRequiredUnit().hashCode();
		}
		if (getVentRequiredPercent() != null) {
			_hashCode += getVentRequiredPercent().hashCode();
		}
		if (getHumidityPercent() != null) {
			_hashCode += getHumidityPercent().hashCode();
		}
		// Boolean.TRUE adds 1231 and Boolean.FALSE adds 1237, while null adds nothing. So all
		// three states can change the sum.
		if (getOogFlag() != null) {
			_hashCode += getOogFlag().hashCode();
		}
		if (getOogLeftCm() != null) {
			_hashCode += getOogLeftCm().hashCode();
		}
		if (getOogRightCm() != null) {
			_hashCode += getOogRightCm().hashCode();
		}
		if (getOogBackCm() != null) {
			_hashCode += getOogBackCm().hashCode();
		}
		if (getOogFrontCm() != null) {
			_hashCode += getOogFrontCm().hashCode();
		}
		if (getOogTopCm() != null) {
			_hashCode += getOogTopCm().hashCode();
		}
		if (getHazFlag() != null) {
			_hashCode += getHazFlag().hashCode();
		}
		if (getHazClass1() != null) {
			_hashCode += getHazClass1().hashCode();
		}
		if (getInboundOrderNbr() != null) {
			_hashCode += getInboundOrderNbr().hashCode();
		}
		if (getOutboundOrderNbr() != null) {
			_hashCode += getOutboundOrderNbr().hashCode();
		}
		// Nested objects add whatever their own hashCode returns. Equal objects here get equal
		// hashes only as long as each nested type keeps its hashCode in step with its equals.
		if (getEventHistory() != null) {
			_hashCode += getEventHistory().hashCode();
		}
		if (getHoldsOrPermissions() != null) {
			_hashCode += getHoldsOrPermissions().hashCode();
		}
		if (getStoragePaid() != null) {
			_hashCode += getStoragePaid().hashCode();
		}
		if (getTruckingCompanyId() != null) {
			_hashCode += getTruckingCompanyId().hashCode();
		}
		if (getGoodsDestination() != null) {
			_hashCode += getGoodsDestination().hashCode();
		}
		if (getReturnToLocation() != null) {
			_hashCode += getReturnToLocation().hashCode();
		}
		if (getPinNbr() != null) {
			_hashCode += getPinNbr().hashCode();
		}
		if (getBondedTruckingCompanyId() != null) {
			_hashCode += getBondedTruckingCompanyId().hashCode();
		}
		if (getStorageDetails() != null) {
			_hashCode += getStorageDetails().hashCode();
		}
		if (getPowerDetails() != null) {
			_hashCode += getPowerDetails().hashCode();
		}
		if (getBillsOfLading() != null) {
			_hashCode += getBillsOfLading().hashCode();
		}
		if (getGuarantees() != null) {
			_hashCode += getGuarantees().hashCode();
		}
		if (getLineStorageDetails() != null) {
			_hashCode += getLineStorageDetails().hashCode();
		}
		// Clears the flag so later calls compute the full hash again rather than returning 0.
		__hashCodeCalc = false;
		// The int sum wraps silently on overflow, as Java int addition does. Large string hashes
		// can make the result negative, which is still a valid hash.
		return _hashCode;
	}

}
