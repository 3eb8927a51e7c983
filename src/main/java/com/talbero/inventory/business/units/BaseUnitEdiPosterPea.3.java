package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.Damage;
import com.talbero.argo.Dimension;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.Temperature;
import com.talbero.argo.VentSettings;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.atoms.EdiMessageAttributeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import java.util.Calendar;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Abstract base for EDI posters that write out-of-gauge, damage, goods, commodity and reefer data
 * onto a unit through the EdiPostingContext. Conversion and lookup failures are added to the
 * context as violations or warnings instead of being thrown, so one bad value does not stop the
 * other fields from posting.
 */
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {

	private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);

	/**
	 * Posts out-of-gauges from the specified Dimensions to the unit
	 */
	protected void postOog(EdiPostingContext inEdiPostingContext, Unit inUnit, Dimension inOog) {
		// A null attribute list means a side missing from the message is never cleared; its
		// existing value is left as it is.
		postOog(inEdiPostingContext, inUnit, inOog, null);
	}

	protected void postOog(EdiPostingContext inEdiPostingContext, Unit inUnit, Dimension inOog, List inEdiEntityAttributes) {

				// A null Dimension sends a null value for every side, so each side goes through
				// the empty-value path in postOneOog.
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
	}

	private void postOneOog(EdiPostingContext inEdiPostingContext, Unit inUnit, String inOogValue, String inOogUnit, MetafieldId inField, List inEdiEntityAttributes) {
		Long oog = null;
		// An empty value clears the field only when the message lists the UNIT_OOG attribute;
		// otherwise the stored value is kept.
		if (isEmpty(inOogValue)) {
			if (inEdiEntityAttributes != null && inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_OOG.getKey())) {
				inEdiPostingContext.updateNullField(inUnit, inField, oog);
			}
		} else {
			try {
				// The value is converted to centimetres in the sender's unit and stored as a Long.
				oog = doubletoLong(convertTo(inOogValue, inOogUnit, LengthUnitEnum.getEnumList(), LengthUnitEnum.CENTIMETERS, inField));
			}
			catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, inOogUnit, inField, uue);
				inEdiPostingContext.addViolation(bv);
			}
			inEdiPostingContext.updateField(inUnit, inField, oog);
		}
	}

	protected void postDamage(EdiPostingContext inEdiPostingContext, final UnitEquipment inUnitEquipment, final Damage[] inDamage) {
		// A null or empty array returns before the DAMAGE property group is touched, so the
		// existing damage items are not changed.
		if (inDamage == null || inDamage.length == 0) {
			return;
		}
		inEdiPostingContext.updatePropertyGroup(inUnitEquipment, PropertyGroupEnum.DAMAGE, new ICallBack() {
			public void execute() {
				for (int i = 0; i < inDamage.length; i++) {
					Damage damage = inDamage[i];
		
					String dmgArea = damage.getDamageArea();
										
					Calendar dmgRepairDt = null;
					// Dates of any type other than Calendar are treated as absent.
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
					// The damage type is looked up only for a non-empty code. An empty code leaves
					// it null, and the item then falls through to the warning below.
					if (!isEmpty(dmgType)) {
						equipDamageType = EquipDamageType.findOrCreateEquipDamageType(dmgType, dmgArea, equipment.getEqClass());
					}
		
					EqDamageSeverityEnum dmgSeverityEnum = EqDamageSeverityEnum.getEnum(dmgSeverity);
		
					EqComponent eqComponent = EqComponent.findEqComponent(dmgArea, equipment.getEqClass());
					// add damage

					LOGGER.debug("attachDamage: attach damage to the unit");
					// All three parts must resolve before an item is added. Otherwise a warning
					// carries the raw type, area and severity strings, and the loop moves on to
					// the next item.
					if (equipDamageType != null && eqComponent != null && dmgSeverityEnum != null) {
						try {
							inUnitEquipment.addDamageItem(
									equipDamageType,
									eqComponent,
									dmgSeverityEnum,

									dmgReportDt == null ? null : dmgReportDt.getTime(),
									dmgRepairDt == null ? null : dmgRepairDt.getTime());

						} catch (BizViolation bv) {
							// A rejected item is recorded and the remaining items are still
							// processed.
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

	protected void postGoodsBase(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiCommodity inEdiCommodity) {

		if (inEdiCommodity == null) {
			return;
		}

		GoodsBase goods = inUnit.ensureGoods();
		// When this check blocks the commodity update, consignee, shipper, origin and destination
		// are still posted below.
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

	protected void postCommodity(EdiPostingContext inEdiPostingContext, final GoodsBase inGoods, final EdiCommodity inEdiCommodity) {
		// A null result leaves the goods' commodity unchanged, because the callback does nothing
		// without a commodity.
		final Commodity commodity = ArgoEdiUtils.validateCommodity(inEdiPostingContext, inEdiCommodity);

		inEdiPostingContext.updatePropertyGroup(inGoods, PropertyGroupEnum.COMMODITY, new ICallBack() {

			public void execute() {
				if (commodity != null) {
					// A whitespace-only value passes this check, and trimToNull then writes it as
					// null.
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

		// When property-group changes are ignored, the change is recorded as ignored: the current
		// commodity id against the incoming code.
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
		// With a null attribute list the unit-reefer flag is false, so values missing from the
		// message never clear stored ones.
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

		// A new unit with no temperature, no reefer details on the commodity and no existing
		// requirements gets no requirement record at all.
		if (inUnit.isNewlyCreatedUnit() && inTemperature == null && !isCommodityhasReeferDetails(inEdiCommodity) &&
				oldReeferRqmnts == null) {
			return;
		}

		boolean isToNullifyUnitReefer = (ediEntityAttributes != null && ediEntityAttributes.contains(
				EdiMessageAttributeEnum.UNIT_REEFER.getKey()));

		ReeferRqmnts reeferRqmnts;
		if (oldReeferRqmnts == null) {
			reeferRqmnts = new ReeferRqmnts();
		} else {
			// The requirements are edited on a copy, so oldReeferRqmnts keeps the prior values.
			// Those values are needed for the live-reefer check and the traced change at the end.
			reeferRqmnts = oldReeferRqmnts.makeCopy();
		}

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
				VentUnitEnum ventSettingEnum = VentUnitEnum.getEnum(ventUnitString);
				// An unknown or missing vent unit defaults to percentage.
				if (ventSettingEnum == null) {
					ventSettingEnum = VentUnitEnum.PERCENTAGE;
				}

				// Convert the EDI value to the bizunit value.
				String ventRequired = ArgoEdiUtils.ediRfrVentSettingCode2Value(ventValueString);

				Double ventPct = isEmpty(ventRequired) ? null : new Double(ventRequired);
				if (ventPct != null) {
					reeferRqmnts.setRfreqVentUnit(ventSettingEnum);
					reeferRqmnts.setRfreqVentRequired(ventPct);
				}
			}

		}else {
			// With no commodity, the unit-reefer flag clears the vent, gas, humidity and
			// power-time settings. Temperatures are handled separately below.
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
		// An empty container that carries temperatures gets a warning. Whether the temperatures
		// are applied depends on the context setting.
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
				String tempValue = inTemperature.getPreferredTemperature();
				try {
					// A decimal comma is normalised in place on inTemperature, so "-18,5" becomes
					// "-18.5" before the parse and the conversion. The parse only validates the
					// value; a failure adds a violation and processing continues.
					inTemperature.setPreferredTemperature(inTemperature.getPreferredTemperature().replaceAll(",", "."));
					Double.parseDouble(inTemperature.getPreferredTemperature());
				}
				catch (NumberFormatException e) {
					BizViolation bv =
							BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNIT_TEMPERATURE_FORMAT_IS_WRONG, null, tempValue, inUnit.getUnitId());
					inEdiPostingContext.addViolation(bv);
				}
			}

			try {
				// An unknown unit leaves that limit null, and a null limit is then cleared only
				// under the unit-reefer flag.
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

		if (inEdiCommodity != null) {

			// An empty value clears the setting only under the unit-reefer flag. Otherwise the
			// value, even an empty one, goes to the setter.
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

		final boolean rejectNoTempForLiveReefer = rejectNoTempForLiveReefer(inEdiPostingContext);
		Double oldTemp=oldReeferRqmnts==null?null:oldReeferRqmnts.getRfreqTempRequiredC();
		// rqdTemp is also null when no Temperature was sent or an empty container's update was
		// refused. If the unit had a required temperature and the context rejects its loss, the
		// method returns before any requirement change is written.
		if(rejectNoTempForLiveReefer && rqdTemp==null && oldTemp!=null){
			BizViolation bv=BizViolation.create(InventoryPropertyKeys.EDI__NO_TEMP_FOR_LIVE_REEFER,null,inUnit.getUnitId(),oldTemp);
			inEdiPostingContext.addViolation(bv);
			return;
		}

		inEdiPostingContext.updateField(goods, InventoryField.GDS_REEFER_RQMNTS, reeferRqmnts, true, new ICallBack() {
			public void execute() {
				goods.setGdsReeferRqmnts(reeferRqmnts);

				// The unit requires power exactly when a required temperature is set.
				inUnit.setUnitRequiresPower(reeferRqmnts.getRfreqTempRequiredC() != null);
			}
		});

		// A required-temperature change is traced only when requirements existed before. The new
		// value is read back from the goods after the update.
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

}
