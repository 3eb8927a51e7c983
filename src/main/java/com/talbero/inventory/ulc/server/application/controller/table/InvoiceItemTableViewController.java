/*
 * Shows invoice item rows that the caller hands in as a list of ValueHolder objects instead of
 * rows loaded by a query. setValues keeps the list and installs a table model that reads each cell
 * from it, and fetchTableData wraps the same list as a query result. Event dates are cut to the
 * day, and billed quantity, rate and total are printed with two decimals.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class InvoiceItemTableViewController extends AbstractCustomQueryResultChildTableViewController {

	/**
	 * Rows, one ValueHolder each; null until setValues is called, and fetchTableData then wraps
	 * null.
	 */
	private List _values;

	public InvoiceItemTableViewController(String inTableVariformId) {
		super(inTableVariformId, null, "Unit");
	}

	/**
	 * Makes no server call: it answers with the rows already given to setValues.
	 */
	protected BizResponse fetchTableData() {
		BizResponse bizResponse = new BizResponse();
		QueryResultImpl queryImpl = getFakeQueryResult();
		bizResponse.setQueryResult(queryImpl);
		return bizResponse;
	}

	private QueryResultImpl getFakeQueryResult() {
		return new QueryResultImpl(_values);
	}

	/**
	 * Each column index maps to the same index in the table definition's viewable fields, so a
	 * cell is the row's value for that field.
	 */
	public void setValues(final java.util.List inValues) {
		_values = inValues;
		ITableDefinition tableDefinition = getTableDefinition();
		final MetafieldIdList inViewableFields = tableDefinition.getViewableFields(getRequestContext());
		QueryResultTableModel tableModel = new QueryResultTableModel(getFakeQueryResult(), inViewableFields, null, getTableDefinition()) {
			@Nullable
			public Object getValueAt(int inRowIndex, int inColumnIndex) {
				ValueHolder values = (ValueHolder) inValues.get(inRowIndex);
				MetafieldId id = inViewableFields.get(inColumnIndex);
				Object value = values.getFieldValue(id);
				// Event dates arrive as strings in yyyy-MM-dd'T'HH:mm:ss and are shown as
				// yyyy-MM-dd only, the day in the user's time zone. A string that fails to parse is
				// shown with a prefix rather than throwing.
				if (InventoryBizMetafield.EVENT_PERFORMED_FROM.equals(id) || InventoryBizMetafield.EVENT_PERFORMED_TO.equals(id)) {
					if (value != null && !"".equals(value)) {
						Date date;
						try {
							// Both shared formats are cloned before each use so the static
							// instances are never changed, for example by setTimeZone below.
							date = ((SimpleDateFormat) XML_DATE_TIME_SIMPLE_DATE_FORMAT.clone()).parse((String) value);
							Calendar cal = Calendar.getInstance(_ulcRequestContext.getUserContext().getTimeZone());
							cal.setTime(date);
							value = cal.getTime();
						} catch (ParseException e) {
							// A cell that fails to parse shows this text instead of throwing while
							// the table paints.
							return "UNPARSEABLE DATE: " + value;
						}
						SimpleDateFormat dateFormat = (SimpleDateFormat) XML_DATE_SIMPLE_DATE_FORMAT.clone();
						dateFormat.setTimeZone(_ulcRequestContext.getUserContext().getTimeZone());
						return dateFormat.format(value);
					}
				} else if (InventoryBizMetafield.QUANTITY_BILLED.equals(id) || InventoryBizMetafield.RATE_BILLED.equals(id) || InventoryBizMetafield.TOTAL_CHARGED.equals(id)) {
					if (value != null && !"".equals(value)) {
						// The string is parsed and reformatted, e.g. "12.5" becomes 12.5 and then
						// "12.50", and "0.5" becomes "0.50" since "#0.00" keeps one leading digit.
						value = Double.parseDouble((String) value);
						return ((DecimalFormat) MONEY.clone()).format(value);
					}
				}
				return value;
			}
		};
		// Swapping in the new model shows the rows at once; the view is then enabled.
		getTableView().getTable().setModel(tableModel);
		getTableView().setEnabled(true);
	}

	private static final DecimalFormat MONEY = new DecimalFormat("#0.00");
	private static final SimpleDateFormat XML_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat XML_DATE_TIME_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Captured when the controller is built, and its user's time zone is used for every date cell
	 * afterwards.
	 */
	UlcRequestContext _ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
}
