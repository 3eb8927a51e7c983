/*
 * Computes a TEU recap column by running two recap count queries over clones of the incoming
 * domain query, one limited to units whose primary equipment basic length is BASIC20 and one to
 * BASIC40, then merging the rows so each forty-foot unit adds two. Rows returned by the facade
 * carry their count in the last element, and rows from both queries that share a key from
 * generateKeyForRow are merged into one. convertValue turns a cell string back into a Double for
 * display.
 */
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
 * Shows TEU count of UFV units based on query filters (20ft units count once, 40ft units twice)
 *
 */
public class RecapShowTEUCountCommand extends AbstractRecapCustomCellActionCommand {


	@Override
	public Number convertValue(String inValue) {
		// A null cell value maps to null instead of failing the parse.
		if (inValue == null) {
			return null;
		}
		try {
			return Double.parseDouble(inValue);
		} catch (NumberFormatException ex) {
			// An unparsable value is logged and becomes null, so one bad cell does not abort the
			// recap.
			LOGGER.error("Error converting TEU count recap data value. The value " + inValue + " could not be converted to a double.");
			return null;
		}
	}

	@Override
	public List<Object[]> generateValues(DomainQuery inDomainQuery, RecapContext inRecapcontext) {
		List<Object[]> data = new ArrayList<>();
		// Path from the visit's unit to its primary equipment basic length; both queries filter on
		// it with a different length value.
		MetafieldId basicLength = MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_UNIT, InventoryField.UNIT_PRIMARY_EQ_BASIC_LENGTH);
		MessageCollector mc = new BizResponse();
		IRecapBizFacade recapeBizFacade = (IRecapBizFacade) PortalApplicationContext.getBean("recapBizFacade");
		// Cloning keeps the length predicate off the caller's query; if either clone is null the
		// method returns whatever data holds so far, which is still empty.
		DomainQuery dq = (DomainQuery) inDomainQuery.createEnhanceableClone();
		if(dq == null){
			return data;
		}
		dq.addDqPredicate(PredicateFactory.eq(basicLength, EquipBasicLengthEnum.BASIC20));
		// Twenty-foot rows go into data unchanged, so each such unit counts as one TEU.
		List<Object[]> twenties = recapeBizFacade.getRecapCounts(
				PresentationContextUtils.getRequestContext().getUserContext(), mc, dq, inRecapcontext);
		DomainQuery dq2 = (DomainQuery) inDomainQuery.createEnhanceableClone();
		if(dq2 == null){
			return data;
		}
		dq2.addDqPredicate(PredicateFactory.eq(basicLength, EquipBasicLengthEnum.BASIC40));
		List<Object[]> fourties = recapeBizFacade.getRecapCounts(
				PresentationContextUtils.getRequestContext().getUserContext(), mc, dq2, inRecapcontext);
		// i records each twenty-foot row's position in data under its key; if two such rows share
		// a key, only the later one can receive forty-foot counts.
		int i = 0;
		Map<String, Integer> indexes = new HashMap<>();
		for (Object[] row : twenties) {
			String key = generateKeyForRow(row);
			indexes.put(key, i);
			data.add(row);
			i++;
		}
		for (Object[] row : fourties) {
			// The count in the last element is cast to long and doubled, e.g. 3 forty-foot units
			// give 6 TEUs.
			long teus = (long) row[row.length - 1] * 2;
			String key = generateKeyForRow(row);
			Integer index = indexes.get(key);
			// With no twenty-foot row for this key, the forty-foot row itself is overwritten with
			// its doubled count and appended.
			if (index == null) {
				row[row.length - 1] = teus;
				data.add(row);
			} else {
				Object[] originalRow = data.get(index);
				// With a matching key the doubled count is added in place, e.g. 5 twenties plus 3
				// forties give 5 + 6 = 11.
				originalRow[originalRow.length - 1] = (long) originalRow[originalRow.length - 1] + teus;
			}
		}
		return data;
	}

	@Override
	public String getShortLabel() {
		return FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.RECAP_TEU_COUNT);
	}

	@Override
	public String getTextColor() {
		return "green";
	}

	private static final Logger LOGGER = Logger.getLogger(RecapShowTEUCountCommand.class);
}
