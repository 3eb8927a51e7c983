/*
 * Reuses the kilogram recap sums and divides the last element of each row by 1000, so a total of
 * 12500 kg shows as 12.5 tonnes.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RecapContext;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.List;

/**
 * Shows sum of gross weight value in tonnes of UFV units based on query filters
 *
 */
public class RecapShowUnitGrossWeightTonneCommand extends RecapShowUnitGrossWeightKgCommand {

	@Override
	public List<Object[]> generateValues(DomainQuery inDomainQuery, RecapContext inRecapcontext) {
		List<Object[]> values = super.generateValues(inDomainQuery, inRecapcontext);
		// A null or empty result is returned unchanged.
		if(values == null || values.isEmpty()) {
			return values;
		}
		for(Object[] entry : values) {
			// Rows are changed in place, and the unboxing cast needs the sum to be a Double.
			entry[entry.length -1] = (double)entry[entry.length -1] / 1000;
		}
		return values;
	}

	@Override
	public String getShortLabel() {
		return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.RECAP_SHOW_GROSS_WEIGHT_TONNES_LABEL);
	}

	@Override
	public String getAbbreviation() {
		return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.RECAP_GROSS_WEIGHT_TONNES_ABBREVIATION);
	}

}
