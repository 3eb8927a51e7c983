/*
 * Converts a gross weight string from a posting to kilograms, validates it and stores it on the
 * unit. Validation uses a weight rule read from the posting context's config, chosen by the
 * context's data source, when such a value is set. Otherwise it falls back to plain unit gross
 * weight validation. The write path then depends on the two flags: EDI postings go through the
 * context's field update with a callback that also marks the source as EDI. Special updates
 * revalidate and mark the source as user, and all other updates set the weight on the unit
 * directly.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public interface IContainerGrossWeightHelper extends IWeightConverterHelper {
	
	static final Logger LOGGER = Logger.getLogger(IContainerGrossWeightHelper.class);

	default void postEdiCtrGrossWeight(final EdiPostingContext inEdiPostingContext, final Unit inUnit, final String inGrossWtStr, final String inGrossWtUnit, final boolean inIsFromEdi, final boolean inIsSpecialUpdate) throws BizViolation {

		// A blank weight string leaves the unit untouched and skips validation.
		if (StringUtils.isBlank(inGrossWtStr))
			return;
		
		final Double grossWt = convertWeightToKg(inEdiPostingContext, inGrossWtStr, inGrossWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
		final String configValue;
		String configVal = null;
		
		// Load-list data reads the load validation config, discharge data reads the discharge one,
		// and any other source reads the general EDI one. A null context reads none.
		if((inEdiPostingContext != null) && (DataSourceEnum.EDI_LDLT.equals(inEdiPostingContext.getDataSourceEnum()) )){
			configVal = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.LDL_VALIDATE_WEIGHT);
		} else if((inEdiPostingContext != null) && (DataSourceEnum.EDI_DCLT.equals(inEdiPostingContext.getDataSourceEnum()) )){
			configVal = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.DISCH_VALIDATE_WEIGHT);
		} else if (inEdiPostingContext != null) {
			configVal = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_VALIDATE_WEIGHT);
		}
		configValue = configVal;
		
		// Without a context or a config value, validation falls back to the unit check, passing
		// whether the update comes from a human user.
		if ((inEdiPostingContext != null) && ArgoEdiUtils.isNotEmpty(configValue)) {
			UnitUtils.validateGrossOrVgmWeight(inEdiPostingContext, configValue, inUnit, grossWt);
		} else {
			UnitUtils.validateUnitGrossWeight(inUnit, grossWt, ContextHelper.isUpdateFromHumanUser());
		}
		if (inIsFromEdi) {
			inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWt,true,
											new ICallBack(){
												@Override
												public void execute(){
													inUnit.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWt);
													inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GROSS_WEIGHT_SOURCE, GrossWeightSourceEnum.EDI);
												}
											});
		} else if(inIsSpecialUpdate) {
			// Revalidates as if from a human user. A violation is added to the context rather than
			// thrown, so the posting continues.
			try {
				UnitUtils.validateUnitGrossWeight(inUnit, grossWt, true);
				inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWt);
				inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_GROSS_WEIGHT_SOURCE, GrossWeightSourceEnum.USER);
			} catch(BizViolation bv) {
				inEdiPostingContext.addViolation(bv);
			}
		} else {
			// Violations from the unit's own update are also collected on the context rather than
			// thrown.
			try {
				inUnit.updateGoodsAndCtrWtKg(grossWt);
			} catch(BizViolation bv) {
				inEdiPostingContext.addViolation(bv);
			}
		}
	}
}
