package com.talbero.inventory.presentation.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.IRecapBizFacade;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractRecapCustomCellActionCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RecapContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Custom Command to calculate the FEU measure for the unit recap.
 */
public class RecapShowFEUCountCommand extends AbstractRecapCustomCellActionCommand {
	/**
	 * Returns null for a null input, and also for text that does not parse as a double, which is
	 * logged.
	 */
	public Number convertValue(String inValue) {
		if (inValue == null) {
			return null;
		}
		try {
			Number totalFEUs = Double.parseDouble(inValue);
			return totalFEUs;
		} catch (NumberFormatException ex) {
			LOGGER.error("Error converting FEU count recap data value. The value " + inValue + " could not be converted to a double.");
			return null;
		}
	}

	public List<Object[]> generateValues(DomainQuery inDomainQuery, RecapContext inRecapcontext) {

		List<Object[]> data = new ArrayList<Object[]>();
		// Only 20 and 40 foot lengths are counted below, so units of any other length add nothing.
		final MetafieldId basicLength = MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_UNIT, InventoryField.UNIT_PRIMARY_EQ_BASIC_LENGTH);

		// Shared by both count queries, and its messages are never read here.
		final MessageCollector mc = new BizResponse();
		final IRecapBizFacade recapeBizFacade = (IRecapBizFacade) PortalApplicationContext.getBean("recapBizFacade");

		//Obtain the number of 20 foot units
		DomainQuery dq = (DomainQuery) inDomainQuery.createEnhanceableClone();
		// Both early returns give an empty list, because rows are added only after both queries
		// have run.
		if (dq == null) {
			return data;
		}
		dq.addDqPredicate(PredicateFactory.eq(basicLength, EquipBasicLengthEnum.BASIC20));
		List<Object[]> twenties = recapeBizFacade.getRecapCounts(PresentationContextUtils.getRequestContext().getUserContext(), mc, dq, inRecapcontext);

		//Obtain the number of 40 foot units
		dq = (DomainQuery) inDomainQuery.createEnhanceableClone();
		if (dq == null) {
			return data;
		}
		dq.addDqPredicate(PredicateFactory.eq(basicLength, EquipBasicLengthEnum.BASIC40));
		List<Object[]> fourties = recapeBizFacade.getRecapCounts(PresentationContextUtils.getRequestContext().getUserContext(), mc, dq, inRecapcontext);

		// i equals each twenty row's position in data, since every twenty row is added in order.
		int i = 0;
		Map<String, Integer> indexes = new HashMap<String, Integer>();

		// Generate a key using all the columns in the 20 foot counts and put it into a HashMap for easy access by the fourties in the next step.
		// Halve the number of 20s because two 20s make one FEU.
		for (Object[] row : twenties) {
			String key = generateKeyForRow(row);
			indexes.put(key, i);
			// The last column holds the count as a Long. It is replaced in place by half its
			// value, e.g. 5 twenties become 2.5.
			Long count = (Long) row[row.length - 1];
			row[row.length - 1] = count.doubleValue() / 2;
			data.add(row);
			i++;
		}

		// Each 40 counts as one FEU.
		// Put them into the data list as well. If the 40 foot record is found in the HashMap, add the FEUs to the existing record in the data list.
		for (Object[] row : fourties) {
			long feus = (Long) row[row.length - 1];
			String key = generateKeyForRow(row);
			Integer index = indexes.get(key);
			// A forty row with no matching twenty row keeps its count as a long, so data can mix
			// Long and Double counts.
			if (index == null) {
				row[row.length - 1] = feus;
				data.add(row);
			} else {
				Object[] row20 = data.get(index);
				// The cast holds because the first loop stored a Double here. For example, 5
				// twenties plus 3 forties on the same key give 2.5 + 3 = 5.5 FEUs.
				row20[row20.length - 1] = (Double) row20[row20.length - 1] + feus;
			}
		}
		return data;
	}

	public String getShortLabel() {
		return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.RECAP_FEU_COUNT);
	}

	public String getTextColor() {
		return "rgb(0, 204, 51)";
	}

	private static final Logger LOGGER = Logger.getLogger(RecapShowFEUCountCommand.class);
}
