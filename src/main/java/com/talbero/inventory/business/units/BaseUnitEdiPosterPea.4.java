package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.Temperature;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EdiMessageAttributeEnum;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.UnitField;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.StringUtils;

public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {

  protected void postReeferRequirementDetails(final EdiPostingContext inEdiPostingContext,
                                              final Unit inUnit,
                                              Temperature inTemperature,
                                              final com.talbero.argo.ReeferRqmnts inEdiReeferRqmnts, List inEdiEntityAttributes) {
    // ensureGoods is called before the early-return check, so a unit may get goods even when
    // nothing is posted.
    final GoodsBase goods = inUnit.ensureGoods();
    final ReeferRqmnts oldReeferRqmnts = goods.getGdsReeferRqmnts();

    // A new unit with no incoming requirements, no temperature and no stored requirements has
    // nothing to post or trace.
    if (inUnit.isNewlyCreatedUnit() &&
        inEdiReeferRqmnts == null &&
        inTemperature == null && oldReeferRqmnts == null) {
      return;
    }

    // When the message lists UNIT_REEFER among its attributes, values missing from the message
    // clear the stored ones instead of leaving them unchanged.
    boolean isToNullifyUnitReefer = inEdiEntityAttributes != null && inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_REEFER.getKey());
    final ReeferRqmnts reeferRqmnts;
    // All edits go to this separate object; the goods only receive it inside the updateField
    // callback below.
    if (oldReeferRqmnts == null) {
      reeferRqmnts = new ReeferRqmnts();
    } else {
      reeferRqmnts = oldReeferRqmnts.makeCopy();
    }

    resolveReeferRqmnts(inEdiPostingContext, inEdiReeferRqmnts, reeferRqmnts, isToNullifyUnitReefer);

    Double minTemp = null;
    Double maxTemp = null;
    Double rqdTemp = null;


    boolean isUpdateAllowed = Boolean.TRUE;


    // An empty container that arrives with a temperature gets a warning only if a min, max or
    // required value is actually filled in. Whether the temperature is applied depends on the
    // per-message-class setting.
    FreightKindEnum  ctrStatus = inUnit.getUnitFreightKind();
    if(FreightKindEnum.MTY.equals(ctrStatus) && inTemperature != null)
    {
      if(isTemperatureExist(inTemperature))
      {
        BizViolation  bv = BizWarning.create(InventoryPropertyKeys.TEMPERATURE_FOR_EMPTY_CONTAINER,null,inUnit.getUnitId());
        inEdiPostingContext.addWarning(bv);
      }
      isUpdateAllowed = isTemperatureAllowedForEmpty(inEdiPostingContext);
    }

    if (inTemperature != null && isUpdateAllowed) {

      // Accepts a decimal comma, so "-18,5" is rewritten to "-18.5". The rewritten string is
      // stored back into the incoming Temperature. The parse only validates. On failure a
      // violation is recorded but posting continues, and tempValue keeps the original text for the
      // message.
      if (inTemperature.getPreferredTemperature() != null && !inTemperature.getPreferredTemperature().trim().isEmpty()) {
        String tempValue = inTemperature.getPreferredTemperature();
        try {
          inTemperature.setPreferredTemperature(inTemperature.getPreferredTemperature().replaceAll(",", "."));
          Double.parseDouble(inTemperature.getPreferredTemperature());

        } catch (NumberFormatException e) {
          BizViolation bv = BizViolation.create(
                  InventoryPropertyKeys.STOWPLAN_UNIT_TEMPERATURE_FORMAT_IS_WRONG, null, tempValue, inUnit.getUnitId());
          inEdiPostingContext.addViolation(bv);
        }
      }

      // The three conversions are independent. An unknown unit records a violation and leaves only
      // that value null.
      try {
        minTemp = convertTempToCel(inTemperature.getMinTemperature(),
                inTemperature.getMinTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MIN_C);

      } catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
        BizViolation bv = BizViolation.create(
                InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
                inTemperature.getMinTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MIN_C, uue);
        inEdiPostingContext.addViolation(bv);
      }

      try {
        maxTemp = convertTempToCel(inTemperature.getMaxTemperature(),
                inTemperature.getMaxTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MAX_C);

      } catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
        BizViolation bv = BizViolation.create(
                InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
                inTemperature.getMaxTemperatureUnit(),
                InventoryField.RFREQ_TEMP_LIMIT_MAX_C, uue);
        inEdiPostingContext.addViolation(bv);
      }

      try {
        rqdTemp = convertTempToCel(inTemperature.getPreferredTemperature(),
                inTemperature.getPreferredTemperatureUnit(),
                InventoryField.RFREQ_TEMP_REQUIRED_C);

      } catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
        BizViolation bv = BizViolation.create(
                InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
                inTemperature.getPreferredTemperatureUnit(),
                InventoryField.RFREQ_TEMP_REQUIRED_C, uue);
        inEdiPostingContext.addViolation(bv);
      }
    }

    // A null result keeps the stored limit unless the nullify flag is set. That includes an absent
    // value, a failed conversion, or a temperature blocked for an empty container.
    if (minTemp != null) {
      reeferRqmnts.setRfreqTempLimitMinC(minTemp);
    } else if (isToNullifyUnitReefer) {
      reeferRqmnts.setRfreqTempLimitMinC(null);
    }
    if (maxTemp != null) {
      reeferRqmnts.setRfreqTempLimitMaxC(maxTemp);
    } else if (isToNullifyUnitReefer) {
      reeferRqmnts.setRfreqTempLimitMaxC(null);
    }
    if (rqdTemp != null) {
      reeferRqmnts.setRfreqTempRequiredC(rqdTemp);
    } else if (isToNullifyUnitReefer) {
      reeferRqmnts.setRfreqTempRequiredC(rqdTemp);
    }

    // When rejection is enabled, a message without a required temperature cannot drop one the unit
    // already had. The return skips the whole update, including vent, CO2, O2, humidity and
    // power-on time resolved above.
    boolean rejectNoTempForLiveReefer = rejectNoTempForLiveReefer(inEdiPostingContext);

    Double oldTemp = oldReeferRqmnts == null ? null : oldReeferRqmnts.getRfreqTempRequiredC();

    if (rejectNoTempForLiveReefer && rqdTemp == null && oldTemp != null) {
      BizViolation bv = BizViolation.create(InventoryPropertyKeys.EDI__NO_TEMP_FOR_LIVE_REEFER, null, inUnit.getUnitId(), oldTemp);
      inEdiPostingContext.addViolation(bv);
      return;
    }

    // The unit requires power exactly when the resulting requirements carry a required
    // temperature.
    inEdiPostingContext.updateField(goods, InventoryField.GDS_REEFER_RQMNTS, reeferRqmnts, true, new ICallBack() {
      @Override
      public void execute() {
        goods.setGdsReeferRqmnts(reeferRqmnts);

        inUnit.setUnitRequiresPower(reeferRqmnts.getRfreqTempRequiredC() != null);
      }
    });

    // The change is read back from the unit after the update. It is traced only when requirements
    // existed before, so a first-time setting is not traced.
    if (inUnit.getUnitGoods() != null) {
      ReeferRqmnts newReeferRqmnts = inUnit.getUnitGoods().getGdsReeferRqmnts();
      if (oldReeferRqmnts != null) {
        if (newReeferRqmnts == null) {
          inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_TEMP_REQUIRED_C, oldReeferRqmnts.getRfreqTempRequiredC(), null);
        } else {
          inEdiPostingContext.registerTracedFieldChange(UnitField.UNIT_TEMP_REQUIRED_C, oldReeferRqmnts.getRfreqTempRequiredC(),
                  newReeferRqmnts.getRfreqTempRequiredC());
        }
      }
    }
  }

  /**
   * Passes null attributes, so missing values never clear stored ones.
   */
  protected void postReeferRequirements(EdiPostingContext inEdiPostingContext, Unit inUnit, com.talbero.argo.ReeferRqmnts inReeferRqmnts) {
    postReeferRequirements(inEdiPostingContext, inUnit, inReeferRqmnts, null);
  }


  /**
   * Posts the non-temperature reefer settings only. The required temperature, and so the power
   * flag, comes from whatever is already stored.
   */
  protected void postReeferRequirements(final EdiPostingContext inEdiPostingContext,
                                        final Unit inUnit,
                                        final com.talbero.argo.ReeferRqmnts inEdiReeferRqmnts, List inEdiEntityAttributes) {
    // With no incoming requirements nothing changes, even if the nullify flag would have applied.
    if (inEdiReeferRqmnts == null) {
      return;
    }

    boolean isToNullifyUnitReefer = inEdiEntityAttributes != null && inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_REEFER.getKey());

    final GoodsBase goods = inUnit.ensureGoods();
    ReeferRqmnts oldReeferRqmnts = goods.getGdsReeferRqmnts();
    final ReeferRqmnts reeferRqmnts;
    if (oldReeferRqmnts == null) {
      reeferRqmnts = new ReeferRqmnts();
    } else {
      reeferRqmnts = oldReeferRqmnts.makeCopy();
    }

    resolveReeferRqmnts(inEdiPostingContext, inEdiReeferRqmnts, reeferRqmnts, isToNullifyUnitReefer);

    inEdiPostingContext.updateField(goods, InventoryField.GDS_REEFER_RQMNTS, reeferRqmnts, true, new ICallBack() {
      @Override
      public void execute() {
        goods.setGdsReeferRqmnts(reeferRqmnts);

        inUnit.setUnitRequiresPower(reeferRqmnts.getRfreqTempRequiredC() != null);
      }
    });
  }

  /**
   * @param inEdiPostingContext - posting context
   * @param inEdiReeferRqmnts   - incoming Argo:ReeferRqmnts object
   * @param inReeferRqmnts      - Framework base ReeferRqmnts object
   * @param inIsToNullifyUnitReefer -flag to specify whether values missing in the message are to be nullified
   */
  protected void resolveReeferRqmnts(EdiPostingContext inEdiPostingContext,
                                     com.talbero.argo.ReeferRqmnts inEdiReeferRqmnts,
                                     ReeferRqmnts inReeferRqmnts, boolean inIsToNullifyUnitReefer) {
    // Each setting follows the same rule. Empty with the nullify flag clears it. Otherwise a value
    // that parses replaces it, and an empty or unparseable value leaves the prior one.
    if (inEdiReeferRqmnts != null) {
      //Vent settings
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfVentRequired()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqVentUnit(null);
        inReeferRqmnts.setRfreqVentRequired(null);
      } else {
        VentUnitEnum ventSettingEnum = VentUnitEnum.getEnum(inEdiReeferRqmnts.getRfVentRequiredUnit());
        // The unit is stored only together with a vent value, so a unit without a value changes
        // nothing.
        if (ventSettingEnum == null) {        // Default to percentage if no vent unit is sent
          ventSettingEnum = VentUnitEnum.PERCENTAGE;
        }
        String ventRequired = ArgoEdiUtils.ediRfrVentSettingCode2Value(inEdiReeferRqmnts.getRfVentRequired());
        Double ventPct = isEmpty(ventRequired) ? null : new Double(ventRequired);
        if (ventPct != null) {
          inReeferRqmnts.setRfreqVentUnit(ventSettingEnum);
          inReeferRqmnts.setRfreqVentRequired(ventPct);
        }
      }
      // CO2 requirement
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfCo2Required()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqCO2Pct(null);
      } else {
        setReeferCo2(inReeferRqmnts, inEdiReeferRqmnts.getRfCo2Required());
      }

      // O2 requirement
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfO2Required()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqO2Pct(null);
      } else {
        setReeferO2(inReeferRqmnts, inEdiReeferRqmnts.getRfO2Required());
      }

      // Humidity requirement
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfHumidityRequired()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqHumidityPct(null);
      } else {
        setReeferHumidity(inReeferRqmnts, inEdiReeferRqmnts.getRfHumidityRequired());
      }

      // Latest Power on time
      if (StringUtils.isEmpty(inEdiReeferRqmnts.getRfLatestOnPowerTime()) && inIsToNullifyUnitReefer) {
        inReeferRqmnts.setRfreqLatestOnPowerTime(null);
      } else {
        setReeferLatestPowerOnTime(inEdiPostingContext, inReeferRqmnts, inEdiReeferRqmnts.getRfLatestOnPowerTime());
      }
    } else if (inIsToNullifyUnitReefer) {
      inReeferRqmnts.setRfreqVentUnit(null);
      inReeferRqmnts.setRfreqVentRequired(null);
      inReeferRqmnts.setRfreqCO2Pct(null);
      inReeferRqmnts.setRfreqO2Pct(null);
      inReeferRqmnts.setRfreqHumidityPct(null);
      inReeferRqmnts.setRfreqLatestOnPowerTime(null);
    }
  }

  /**
   * Specifically to check whether commodity has any reefer related details
   */

  private boolean isCommodityhasReeferDetails(EdiCommodity inEdiCommodity) {
    boolean hasReeferDetails = false;
    if (inEdiCommodity != null) {
      if (inEdiCommodity.getCommodityVentSettings() != null || inEdiCommodity.getCo2Required() != null
              || inEdiCommodity.getO2Required() != null
              || inEdiCommodity.getHumidityRequired() != null && inEdiCommodity.getCommodityTemperature() != null) {
        hasReeferDetails = Boolean.TRUE;
      }
    }
    return hasReeferDetails;
  }

  /**
   * The date is converted into the posting context's time zone. Any parse or conversion exception
   * records a field violation and keeps the prior time. A null converted date also keeps it.
   */
  private void setReeferLatestPowerOnTime(EdiPostingContext inPostingContext,
                                          ReeferRqmnts inReeferRqmnts,
                                          String inLatestPowerOnTime) {
    try {
      if (isNotEmpty(inLatestPowerOnTime)) {
        Date date = DateUtil.dateStringToDate(inLatestPowerOnTime);
        Date convertedDate = ArgoUtils.convertDateToLocalDateTime(date, inPostingContext.getTimeZone());
        if (convertedDate != null) {
          inReeferRqmnts.setRfreqLatestOnPowerTime(convertedDate);
        }
      }
    } catch (Exception inEx) {
      registerFieldViolation(inPostingContext, UnitField.GDS_RFREQ_LATEST_ON_POWER_TIME, inLatestPowerOnTime);
    }
  }

  /**
   * A null from safeGetDouble keeps the existing CO2 value. The O2 and humidity setters below
   * follow the same rule.
   */
  private void setReeferCo2(ReeferRqmnts inReeferRqmnts, String inCo2) {
    Double co2rq = safeGetDouble(inCo2, UnitField.GDS_RFREQ_CO2_PCT);
    if (co2rq != null) {
      inReeferRqmnts.setRfreqCO2Pct(co2rq);
    }
  }

  private void setReeferO2(ReeferRqmnts inReeferRqmnts, String inO2) {
    Double o2rq = safeGetDouble(inO2, UnitField.GDS_RFREQ_O2_PCT);
    if (o2rq != null) {
      inReeferRqmnts.setRfreqO2Pct(o2rq);
    }
  }

  private void setReeferHumidity(ReeferRqmnts inReeferRqmnts, String inHumidity) {
    Double humidity = safeGetDouble(inHumidity, UnitField.GDS_RFREQ_HUMIDITY_PCT);
    if (humidity != null) {
      inReeferRqmnts.setRfreqHumidityPct(humidity);
    }
  }

  /**
   * Only checks for filled-in strings; a value that does not parse still counts as present.
   */
  private boolean isTemperatureExist(Temperature inTemperature)
  {
    boolean isTempExist = Boolean.FALSE;

    if (isNotEmpty(inTemperature.getPreferredTemperature()) || isNotEmpty(inTemperature.getMinTemperature()) ||
            isNotEmpty(inTemperature.getMaxTemperature())) {
      isTempExist = Boolean.TRUE;

    }
    return isTempExist;
  }

  /**
   * Only stowplan, booking and preadvise have a setting. Every other message class passes null to
   * getBooleanConfigValue.
   */
  private boolean isTemperatureAllowedForEmpty(EdiPostingContext inEdiPostingContext)
  {
    EdiMessageClassEnum msgClassEnum = inEdiPostingContext.getEdiMessageClass();
    String allowConfig = null;

    if (EdiMessageClassEnum.STOWPLAN.equals(msgClassEnum))
    {
      allowConfig = inEdiPostingContext.getConfigValue(ArgoConfig.SP_EQUIP_TEMP_FOR_EMPTY);

    }
    else if (EdiMessageClassEnum.BOOKING.equals(msgClassEnum))
    {
      allowConfig = inEdiPostingContext.getConfigValue(ArgoConfig.BKG_EQUIP_TEMP_FOR_EMPTY);

    }

    else if (EdiMessageClassEnum.PREADVISE.equals(msgClassEnum))
    {
      allowConfig = inEdiPostingContext.getConfigValue(ArgoConfig.PRE_EQUIP_TEMP_FOR_EMPTY);

    }
    return getBooleanConfigValue(allowConfig);

  }

  /**
   * Six message classes have their own setting. Any other class passes null to
   * getBooleanConfigValue.
   */
  private boolean rejectNoTempForLiveReefer(EdiPostingContext inEdiPostingContext) {

    EdiMessageClassEnum msgClassEnum = inEdiPostingContext.getEdiMessageClass();
    String setting = null;

    if (EdiMessageClassEnum.STOWPLAN.equals(msgClassEnum))
    {
     setting = inEdiPostingContext.getConfigValue(ArgoConfig.SP_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.BOOKING.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.BKG_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.PREADVISE.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.PRE_REJECT_NO_TEMP_FOR_LIVE_REEFER);

    }
    else if (EdiMessageClassEnum.MANIFEST.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.MFT_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.LOADLIST.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.LDL_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }
    else if (EdiMessageClassEnum.DISCHLIST.equals(msgClassEnum))
    {
      setting = inEdiPostingContext.getConfigValue(ArgoConfig.DISCH_REJECT_NO_TEMP_FOR_LIVE_REEFER);
    }

    return getBooleanConfigValue(setting);

  }

  /**
   * Copies the container's flag as sent, independent of any reefer temperature.
   */
  protected void postRequiresPower(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiContainer inEdiContainer) {
    inEdiPostingContext.updateField(inUnit,
            InventoryField.UNIT_REQUIRES_POWER,
            inEdiContainer.getContainerRequiresPower());
  }

  /**
   * Posts with no entity attributes.
   */
  protected void postHazards(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiHazard[] inEdiHazards) throws BizViolation {
    postHazards(inEdiPostingContext, inUnit, inEdiHazards, null);
  }

  /**
   * @param inEdiEntityAttributes as specified in Requirements being posted
   */
  protected void postHazards(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiHazard[] inEdiHazards, List inEdiEntityAttributes) throws BizViolation {
    // Passes null for the final argument.
    postHazards(inEdiPostingContext, inUnit, inEdiHazards, inEdiEntityAttributes, null);
  }

}
