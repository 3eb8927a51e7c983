/*
 * Posts a verified gross mass (VGM) read from EDI onto a unit. postEdiCtrVerifiedGrossMass
 * converts the EDI weight to kilograms with the inherited convertWeightToKg and validates it. It
 * then writes the weight by one of three routes: through the posting context with a callback for
 * EDI postings, through the context with the weight source set to EDI for special updates, or
 * straight onto the unit otherwise. Violations raised while writing are added to the posting
 * context instead of being thrown.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitUtils;

import java.util.Date;

import org.apache.log4j.Logger;

public interface IVerifiedGrossMassHelper extends IWeightConverterHelper {

    /**
     * Common api for posting edi vgm weight value to unit/posting context
     * @param inEdiPostingContext
     * @param inUnit
     * @param inVerifiedGrossMass
     * @param inIsFromEdi
     * @param inIsSpecialUpdate
     * @throws BizViolation
     */
    default void postEdiCtrVerifiedGrossMass(final EdiPostingContext inEdiPostingContext, final Unit inUnit, EdiVerifiedGrossMass inVerifiedGrossMass,
                                             boolean inIsFromEdi, final boolean inIsSpecialUpdate) throws BizViolation {
        // The weight, entity, unit and verified-date strings all come from the EDI record; the
        // weight may be null, in which case nothing is converted or validated.
        Double vgmWt = ArgoEdiUtils.getEDIVGMWeight(inVerifiedGrossMass);
        final String vgmEntity = inVerifiedGrossMass.getVgmEntity();
        String vgmWtUnit = inVerifiedGrossMass.getVerifiedGrossWtUnit();
        String vgmVerified = inVerifiedGrossMass.getVgmVerifiedDate();

        // A missing weight unit is treated as kilograms.
        if (ArgoEdiUtils.isEmpty(vgmWtUnit)) {
            vgmWtUnit = "kg";
        }
        Double vgmGrossWt = null;
        String configValue = null;
        if (vgmWt != null) {
            vgmGrossWt = convertWeightToKg(inEdiPostingContext, String.valueOf(vgmWt), vgmWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
            if (inEdiPostingContext != null) {
                // The validation setting depends on the data source: load lists read
                // LDL_VALIDATE_WEIGHT and discharge lists read DISCH_VALIDATE_WEIGHT. Any other
                // source, or a null context, leaves configValue null.
                if (DataSourceEnum.EDI_LDLT.equals(inEdiPostingContext.getDataSourceEnum())) {
                    configValue = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.LDL_VALIDATE_WEIGHT);
                } else if (DataSourceEnum.EDI_DCLT.equals(inEdiPostingContext.getDataSourceEnum())) {
                    configValue = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.DISCH_VALIDATE_WEIGHT);
                }
            }
            // A non-empty setting selects the configured gross-or-VGM check; otherwise the
            // unit-level VGM check runs, told whether the update comes from a human user.
            if (inEdiPostingContext != null && ArgoEdiUtils.isNotEmpty(configValue)) {
                UnitUtils.validateGrossOrVgmWeight(inEdiPostingContext, configValue, inUnit, vgmGrossWt);
            } else {
                UnitUtils.validateUnitVgmWeight(inUnit, vgmGrossWt, ContextHelper.isUpdateFromHumanUser());
            }
        }
        // vgmGrossWt is reassigned above, so it is not effectively final; the callbacks below
        // capture this final copy instead.
        final Double vgmGrossWeight = vgmGrossWt;
        // This branch and the special-update branch call into inEdiPostingContext, so they need a
        // non-null context.
        if (inIsFromEdi) {
            if (vgmGrossWeight != null) {
                // The callback changes the unit only when the converted weight differs from the
                // stored one. It then stamps the verified date from the EDI text or, when that is
                // absent, the current time.
                inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, vgmGrossWeight, true, () -> {
                    Double existingVgmWeight = inUnit.getUnitGoodsAndCtrWtKgVerfiedGross();
                    if (!vgmGrossWeight.equals(existingVgmWeight)) {
                        try {
                            inUnit.updateVerifiedGrossMassWtKg(vgmGrossWeight);
                        } catch (BizViolation inBizViolation) {
                            inEdiPostingContext.addViolation(inBizViolation);
                            // Returning here leaves the verified date untouched when the weight
                            // update fails.
                            return;
                        }
                        if (vgmVerified != null) {
                            Date vgmVerifiedDate = ArgoEdiUtils.convertStringToDate(vgmVerified);
                            inUnit.updateVgmVerifiedDate(vgmVerifiedDate);
                        } else {
                            inUnit.updateVgmVerifiedDate(ArgoUtils.timeNow());
                        }
                    }
                });
            }

            // The VGM entity is posted even when no weight was given.
            inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_VGM_ENTITY, vgmEntity);
        } else if (inIsSpecialUpdate) {
            inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, vgmGrossWeight, true, new ICallBack() {
                @Override
                public void execute() {
                    Double existingVgmWeight = inUnit.getUnitGoodsAndCtrWtKgVerfiedGross();
                    if (vgmGrossWeight != null) {
                        if (!vgmGrossWeight.equals(existingVgmWeight)) {
                            try {
                                inUnit.updateVerifiedGrossMassWtKg(vgmGrossWeight);
                                inUnit.updateVgmVerifiedDate(ArgoUtils.timeNow());
                            } catch (BizViolation inBizViolation) {
                                inEdiPostingContext.addViolation(inBizViolation);
                            }
                        }
                    }
                }
            });

            inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_VGM_ENTITY, vgmEntity);
            inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GROSS_WEIGHT_SOURCE, GrossWeightSourceEnum.EDI);
        } else {
            try {
                inUnit.updateVerifiedGrossMassWtKg(vgmGrossWeight);
                inUnit.updateVerifiedEntity(vgmEntity);
            } catch (BizViolation bv) {
                inEdiPostingContext.addViolation(bv);
            }
        }
    }

    /**
     * Hides the LOGGER inherited from IWeightConverterHelper for code written in this interface.
     */
    public static final Logger LOGGER = Logger.getLogger(IVerifiedGrossMassHelper.class);

}
