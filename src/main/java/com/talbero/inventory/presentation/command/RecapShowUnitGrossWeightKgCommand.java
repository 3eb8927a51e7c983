/*
 * Builds a recap column that totals unit gross weight in kilograms for the units the recap's
 * domain query matches. The summing is done by the recap biz facade's getRecapSumCounts on the
 * weight field reached from the visit's unit. convertValue parses cell strings back into Doubles,
 * and the label, abbreviation and color methods describe the column. The tonne variant extends
 * this class and rescales the rows this method returns.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.IRecapBizFacade;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractRecapCustomCellActionCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RecapContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Shows sum of gross weight value of UFV units based on query filters
 *
 */
public class RecapShowUnitGrossWeightKgCommand extends AbstractRecapCustomCellActionCommand {


	@Override
	public Number convertValue(String inValue) {
		// A null cell value maps to null rather than failing the parse.
		if (inValue == null) {
			return null;
		}
		try {
			return Double.parseDouble(inValue);
		} catch (NumberFormatException ex) {
			// An unparsable value is logged and becomes null, so a bad cell does not fail the
			// whole recap.
			LOGGER.error("Error converting weight total recap data value. The value " + inValue + " could not be converted to a double.");
			return null;
		}
	}

	@Override
	public List<Object[]> generateValues(DomainQuery inDomainQuery, RecapContext inRecapcontext) {
		// Compound path from the visit to its unit's goods-and-container weight in kilograms,
		// which the facade sums per row.
		MetafieldId gwt = MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_UNIT, InvField.UNIT_GOODS_AND_CTR_WT_KG);
		// The response only collects messages from the facade call; nothing here reads it
		// afterwards.
		MessageCollector mc = new BizResponse();
		IRecapBizFacade recapeBizFacade = (IRecapBizFacade) PortalApplicationContext.getBean("recapBizFacade");
		// The caller's query is passed as is; no predicate is added to it.
		return recapeBizFacade.getRecapSumCounts(
				PresentationContextUtils.getRequestContext().getUserContext(), mc, inDomainQuery, inRecapcontext, gwt);
	}

	@Override
	public String getShortLabel() {
		// The label reuses the weight field's own long label, while the abbreviation comes from a
		// translation key.
		return FrameworkPresentationUtils.getFieldLongLabel(InvField.UNIT_GOODS_AND_CTR_WT_KG);
	}

	@Override
	public String getTextColor() {
		return "blue";
	}

	@Override
	public String getAbbreviation() {
		return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.RECAP_GROSS_WEIGHT_KG_ABBREVIATION);
	}


	private static final Logger LOGGER = Logger.getLogger(RecapShowUnitGrossWeightKgCommand.class);
}
