/*
 * Builds a screen for recording a prepay guarantee against selected invoice items: a form of
 * guarantee and payer fields, a table of the items, and Calculate, OK and Close buttons. The
 * constructor only stores the rows and payee key. Components are built on the first call to
 * getComponent or another getter that calls initIfNeeded. The table model derives what each cell
 * shows from the row values and writes default start and end days back into STORAGE and REEFER
 * rows. The guarantee amount widget shows the sum of the table's total-charged column, worked out
 * once when the widgets are built.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.model.IMetafieldTableModel;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFocusListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.MutableValueHolderTableModel;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.TextFieldFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.reference.ReferenceField;
import com.talbero.reference.api.ReferenceQueryUtils;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCScrollPane;
import com.ulcjava.base.application.event.FocusEvent;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * ULC View for prepay guarantee page.
 */
public class RecordPrepayGuaranteeView extends AbstractPanel
{
	//Initializing component and other fields.
	public RecordPrepayGuaranteeView(List inSelectedInvItemList, Long inPayeeGkey)
	{
		// prepareTableRowList changes the caller's value objects in place, so the list passed in
		// sees its start and end days cleared and its primary keys set.
		_tableRowList = prepareTableRowList(inSelectedInvItemList);
		_payeeGkey = inPayeeGkey;
		_widgets = new LinkedHashMap<MetafieldId, IFormWidget>();
	}

   /**
    * The first call builds the whole view. Because dispose sets _component back to null, a call
    * after dispose builds every component again.
    */
   public ULCComponent getComponent()
    {
	    initIfNeeded();
	    return _component;
    }

	private void initIfNeeded()
	{
		if (_component == null)
		{
			initComponents();
		}
	}

	/**
	 * Lists the form fields in the order their widgets are created.
	 */
	public MetafieldIdList getFormFields()
	{
		// Insertion into the LinkedHashMap follows this order, so validate visits widgets in this
		// order. The layout strategy places widgets by id, so their position on screen is set
		// there instead.
		MetafieldIdList formFields = new MetafieldIdList();
		formFields.add(ArgoExtractField.GNTE_N4_USER_ID);
		formFields.add(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER);
		formFields.add(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
		formFields.add(ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);
		formFields.add(ArgoExtractField.GNTE_NOTES);
		formFields.add(ArgoExtractField.GNTE_PAYMENT_TYPE);
		formFields.add(ArgoExtractField.GNTE_PAYMENT_NBR);
		formFields.add(ArgoExtractField.GNTE_PAYMENT_DATE);
		formFields.add(ArgoExtractField.GNTE_CHECK_ROUTING_NBR);
		formFields.add(ArgoExtractField.GNTE_BANK_NAME);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_USER_ID);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_STATE);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_CONTACT_NAME);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_MAIL_CODE);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_ADDRESS1);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_COUNTRY);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_ADDRESS2);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_TELEPHONE);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_ADDRESS3);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_FAX);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_CITY);
		formFields.add(ArgoExtractField.GNTE_EXTERNAL_EMAIL_ADDRESS);

		return formFields;
	}

	public MetafieldIdList getTableFields()
	{
		// The table model maps a column index to its field by position in this list, so reordering
		// it moves columns and changes which cells are editable. _gnteCustomerId is a compound id
		// whose cell value comes from the payee rather than from the row.
		MetafieldIdList tableFields = new MetafieldIdList();
		tableFields.add(ArgoExtractField.GNTE_GUARANTEE_ID);
		tableFields.add(ArgoExtractField.GNTE_GUARANTEE_TYPE);
	   tableFields.add(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID);
      tableFields.add(_gnteCustomerId);
      tableFields.add(InventoryBizMetafield.EVENT_PERFORMED_FROM);
      tableFields.add(InventoryBizMetafield.EVENT_PERFORMED_TO);
      tableFields.add(InventoryBizMetafield.TARIFF_ID);
		tableFields.add(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
		tableFields.add(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
		tableFields.add(InventoryBizMetafield.QUANTITY_BILLED);
		tableFields.add(InventoryBizMetafield.RATE_BILLED);
		tableFields.add(InventoryBizMetafield.TOTAL_CHARGED);

		return tableFields;
	}

   public MetafieldIdList getGuaranteeTableFields()
   {
    	// Unlike getTableFields, this column set carries guarantee quantity and amount, the
    	// extract key, the unit id and the applied-to event id, and it has no charge, tariff or
    	// billing columns.
    	MetafieldIdList guaranteeFields = new MetafieldIdList();
      guaranteeFields.add(ArgoExtractField.GNTE_GUARANTEE_ID);
		guaranteeFields.add(ArgoExtractField.GNTE_GUARANTEE_TYPE);
		guaranteeFields.add(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
		guaranteeFields.add(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
		guaranteeFields.add(ArgoExtractField.GNTE_QUANTITY);
		guaranteeFields.add(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
      guaranteeFields.add(InventoryBizMetafield.EXTRACT_GKEY);
      guaranteeFields.add(InventoryField.UNIT_ID);
      guaranteeFields.add(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);

      return guaranteeFields;
   }

	private void initComponents()
	{
		//Create Container
		_component = new ULCBorderLayoutPane();

		// Both lists are stored before the table model is built, because the model's anonymous
		// methods read _tableFields.
		_formFields = getFormFields();
		_tableFields = getTableFields();

		//Initializing table with added fields.
		_table = new ULCMetafieldTable();
		_table.setShowVerticalLines(false);
		_table.setShowHorizontalLines(true);
		_table.setAutoCreateColumnsFromModel(true);
		_table.setSelectionMode(0);
		_table.setAutoResizeMode(1);
		_table.setName(InventoryPropertyKeys.LABEL_PREPAY_GUARANTEE.toString());
		// The model wraps _tableRowList itself rather than a copy, so values written into a row
		// here also appear in getTableValues and calculateGuaranteeAmount.
		MutableValueHolderTableModel tableModel = new MutableValueHolderTableModel(_tableRowList, _tableFields, "Unit", null)
		{
			@Override
			public boolean isCellEditable(final int inRowIndex, final int inColumnIndex)
			{
				// Only the start-day and end-day columns of STORAGE or REEFER rows can be edited;
				// every other cell is read-only.
				MetafieldId id = _tableFields.get(inColumnIndex);
				ValueHolder values =  _tableRowList.get(inRowIndex);

				return (isEventTypeStorageOrReefer(values) && (ArgoExtractField.GNTE_GUARANTEE_START_DAY.equals(id) || ArgoExtractField.GNTE_GUARANTEE_END_DAY.equals(id)));
			}

			@Nullable
			public Object formatDate(final Object inDateObject)
			{
				// Null or an empty string gives null. Any other value must be a String, or the
				// cast throws ClassCastException.
				if ((inDateObject != null) && (!"".equals(inDateObject)))
				{
					Object date = inDateObject;

					try
					{
						// The shared SimpleDateFormat is cloned because that class is not
						// thread-safe. Input in yyyy-MM-dd'T'HH:mm:ss form comes back as its
						// yyyy-MM-dd part.
						Date d = ((SimpleDateFormat)XML_DATE_TIME_SIMPLE_DATE_FORMAT.clone()).parse((String)date);
						Calendar cal = Calendar.getInstance(UlcRequestContextFactory.currentUlcRequestContext().getUserContext().getTimeZone());
		             cal.setTime(d);
						date = cal.getTime();
					}
					catch (ParseException e)
					{
						// Unparseable text is returned as a marked string instead of throwing, so
						// one bad date does not break rendering of the table.
						return "UNPARSEABLE DATE: " + inDateObject;
					}

					return ((SimpleDateFormat)XML_DATE_SIMPLE_DATE_FORMAT.clone()).format(date);
				}

				return null;
			}

			@Override
	      public Object getValueAt(final int inRowIndex, final int inColumnIndex)
			{
				// The raw row value is taken first. Each branch below then replaces it only for
				// its own column.
				ValueHolder values =  _tableRowList.get(inRowIndex);

				MetafieldId id = _tableFields.get(inColumnIndex);
				Object value = values.getFieldValue(id);

				if (InventoryBizMetafield.EVENT_PERFORMED_FROM.equals(id) || InventoryBizMetafield.EVENT_PERFORMED_TO.equals(id))
				{
					value = formatDate(value);
				}
				else if (InventoryBizMetafield.QUANTITY_BILLED.equals(id) || InventoryBizMetafield.RATE_BILLED.equals(id) || InventoryBizMetafield.TOTAL_CHARGED.equals(id))
				{
					// A numeric string is parsed and reformatted to two decimals, so "12.5" shows
					// as "12.50". A non-numeric string throws NumberFormatException, while null
					// and empty pass through unchanged.
					if(value != null && !"".equals(value))
					{
						value = Double.parseDouble((String)value);
						value = ((DecimalFormat)MONEY.clone()).format(value);
					}
				}
				else if(ArgoExtractField.GNTE_GUARANTEE_TYPE.equals(id))
				{
					// The stored guarantee type is ignored, and every row shows the pre-pay key.
					value = GuaranteeTypeEnum.PRE_PAY.getKey();
				}
				else if(_gnteCustomerId.equals(id))
				{
					// The payee's BZU_ID is looked up again on each call, and every row shows the
					// same customer.
					String payeeId = (String)ViewHelper.getEntityFieldValue("ScopedBizUnit", _payeeGkey, ArgoRefField.BZU_ID);
					value = payeeId;
				}

				// In this block, value still holds the raw stored start or end day, because the
				// branches above do not touch those columns.
				if (isEventTypeStorageOrReefer(values))
				{
					if (ArgoExtractField.GNTE_GUARANTEE_START_DAY.equals(id))
					{
						// A stored value is kept, including an empty string, because only null
						// counts as missing. Edited days therefore survive later repaints.
						if (values.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY) != null)
						{
							return value;
						}

						// When no start day is stored yet, the event-from date is formatted and
						// written into the row. Reading the cell therefore also sets the default,
						// and later reads return the stored copy.
						if (values.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM) != null && !"".equals(values.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM)))
						{
							Object date = formatDate(values.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM));

							((ValueObject)values).setFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY, date);
							value = date;
						}
					}
					else if (ArgoExtractField.GNTE_GUARANTEE_END_DAY.equals(id))
					{
						if (values.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY) != null)
						{
							return value;
						}

						// The end day is filled the same way, from the event-to date.
						if (values.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO) != null && !"".equals(values.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO)))
						{
							Object date = formatDate(values.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO));

							((ValueObject)values).setFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY, date);
							value = date;
						}
					}
				}

				return value;
			}
		};

		_table.setMetafieldTableModel(tableModel);

		// Gaining or losing focus on the table both disable the OK button. Nothing in this class
		// enables it again. The null checks matter because this listener is attached before
		// _okButton is created.
		_table.addFocusListener(new AbstractCarinaFocusListener()
		{
			protected void safeFocusGained(final FocusEvent inEvent)
			{
				if(_okButton != null)
				{
					_okButton.setEnabled(false);
				}
			}

			protected void safeFocusLost(final FocusEvent inEvent)
			{
				if(_okButton != null)
				{
					_okButton.setEnabled(false);
				}
			}

		});

		//Creating FormWidgets.
		for (MetafieldId formField : _formFields)
		{
			_widgets.put(formField, createWidgetForField(formField));
		}

		//Adding FormValueListener to country. State dropdown will be refreshed when country is changed.
		if (_guaranteeCountryWidget != null)
		{
			// A change of country replaces the state widget's value list with the states of the
			// new country, shown as name (code). The visitor acts only when the state widget is a
			// list widget.
			_guaranteeCountryWidget.addFormValueListener(new AbstractCarinaFormValueListener()
			{
				protected void safeValueChanged(FormValueEvent inEvent)
				{
					_guaranteeStateWidget.accept(new AbstractFormWidgetVisitor()
					{
						@Override
						public void visit(AbstractLovFormWidget inFormWidget)
						{
							String country = (String)_guaranteeCountryWidget.getValue();
							DomainQuery domainQuery = ReferenceQueryUtils.statesForCountry(country,
									new MetafieldId[]{ReferenceField.STATE_NAME, ReferenceField.STATE_CODE});
							IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(domainQuery);
							lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
							inFormWidget.setLovKey(lovKey);
						}

					});
				}
			});
		}

		// The buttons must exist before createButtonPane runs. The Calculate button uses the apply
		// label and icon, and its text is then replaced.
		_okButton = ViewHelper.createOkButton();
		_calculateButton = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_APPLY, FrameworkIcons.APPLY_16x16_NORMAL);
		_calculateButton.setText("Calculate");
		_closeButton = ViewHelper.createCloseButton();

		//Constructing the entries in the page.
		_component.add(createEntryPane(), ULCBorderLayoutPane.NORTH);
		_component.add(createTablePane(), ULCBorderLayoutPane.CENTER);
		_component.add(createButtonPane(), ULCBorderLayoutPane.SOUTH);
	}

   /**
    * Each element must be a ValueObject, or the cast throws ClassCastException. Clearing the start
    * and end days to null makes the table model fill them from the event dates on first display.
    */
   private List<ValueHolder> prepareTableRowList(List inSelectedInvItemList)
   {
	   List<ValueHolder> list = new ArrayList<ValueHolder>();
      for(Object valueObject : inSelectedInvItemList)
      {
		   ValueObject vao = (ValueObject)valueObject;
		   vao.setFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY, null);
		   vao.setFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY, null);
		   // The row's gkey field value becomes its entity primary key.
		   vao.setEntityPrimaryKey((Serializable)vao.getFieldValue(PRIMARY_KEY_ID));
		   list.add(vao);
      }
	   return list;
   }

	private boolean isEventTypeStorageOrReefer(ValueHolder inValues)
	{
		boolean retValue = false;
		// The comparison is exact and case-sensitive, and a null event type gives false.
		if ("STORAGE".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID))
				|| "REEFER".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID)))
		{
			retValue = true;
		}
		return retValue;
	}

	public void disableWidgets()
	{
		// _formFields is set only in initComponents, so this needs the components built first.
		for (MetafieldId formField : _formFields)
		{
			IFormWidget widget = _widgets.get(formField);
			widget.setEnabled(false);
		}
	}

	/**
	 * Creates the widget for a form field; presets user and customer, makes the amount view-only
	 * and keeps the external country and state widgets.
	 * @param inMetafieldId - MetafieldId
	 * @return - IFormWidget
	 */
	@Nullable
	protected IFormWidget createWidgetForField(final MetafieldId inMetafieldId)
	{
		// The user id and customer widgets are filled in and disabled. The amount field swaps its
		// default widget for a view-only one, and the country and state widgets are remembered for
		// the refresh listener.
		IFormWidget widget = ViewHelper.createDefaultWidget(inMetafieldId);
		if (widget != null)
		{
			UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
			if (ArgoExtractField.GNTE_N4_USER_ID.equals(inMetafieldId))
			{
				widget.setValue(ulcRequestContext.getUserContext().getUserId());
				widget.setEnabled(false);
			}
			else if(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER.equals(inMetafieldId))
			{
				widget.setValue(_payeeGkey);
				widget.setEnabled(false);
			}
			else if(ArgoExtractField.GNTE_GUARANTEE_AMOUNT.equals(inMetafieldId))
			{
				if(widget instanceof TextFieldFormWidget)
				{
					// The text widget is used only to derive a view-only usage, and the widget
					// built from that usage is the one returned and put in the map.
					FieldUsage overridenUsage = configureAmountField((TextFieldFormWidget)widget);
					IFormWidget labelFormWidget = ViewHelper.createDefaultWidget(overridenUsage);
					if (labelFormWidget != null)
					{
						// The sum is computed once, here, from the table's current rows. This
						// method does not update it later.
						labelFormWidget.setValue(((DecimalFormat)MONEY.clone()).format(calculateGuaranteeAmount()));
						_guaranteeAmtWidget = labelFormWidget;
						//Setting view-only to TRUE as we dont want user to manually update Guarantee amount
						return _guaranteeAmtWidget;
					}
				}
			}
			else if (ArgoExtractField.GNTE_EXTERNAL_COUNTRY.equals(inMetafieldId))
			{
				_guaranteeCountryWidget = widget;
			}
			else if (ArgoExtractField.GNTE_EXTERNAL_STATE.equals(inMetafieldId))
			{
				_guaranteeStateWidget = widget;
			}
		}
		return widget;
	}

	private FieldUsage configureAmountField(final TextFieldFormWidget inWidget)
	{
		// The wrapper overrides only getDisplayMode, forcing VIEW_ONLY. Everything else comes from
		// the field's own usage.
		FieldUsage usage = inWidget.getFieldUsage();
		OverriddenFieldUsage overridenUsage = new OverriddenFieldUsage(usage) {
			@Override
			public DisplayMode getDisplayMode()
			{
				return DisplayMode.VIEW_ONLY;
			}
		};
		return overridenUsage;

	}

	/**
	 * Constructs the panel where table is embedded.
	 * @return
	 */
	private ULCComponent createTablePane()
	{
		ULCScrollPane scrollPane = new ULCScrollPane(_table);
		// The table gets a fixed preferred size inside a scroll pane. A 40-pixel filler sits in
		// the first box row, and the table takes the expanding second row.
		scrollPane.setPreferredSize(new Dimension(900, 140));

		ULCBoxPane tablePane = new ULCBoxPane(2, 1);
		tablePane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(0, 40));
		tablePane.add(ULCBoxPane.BOX_EXPAND_EXPAND, scrollPane);

		return ViewHelper.createTitledBorderPane(tablePane, InventoryPropertyKeys.LABEL_INVOICE_ITEMS);
	}

	/**
	 * Constructs the panel with form fields.
	 * @return
	 */
	private ULCComponent createEntryPane()
	{
		ILayoutStrategy layout = createLayout();
		// The whole widget map is handed over, and the strategy picks widgets by field id.
		ULCComponent dataEntryComponent = layout.layout(_widgets);

		ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
		pane.add(dataEntryComponent, ULCBorderLayoutPane.CENTER);

		return ViewHelper.createTitledBorderPane(pane, InventoryPropertyKeys.LABEL_PREPAY_GUARANTEE);
	}

	protected ILayoutStrategy createLayout()
	{
		return new RecordPrepayGuaranteeLayoutStrategy();
	}

	/**
	 * Each cell is read through getValueAt, which already formats totals, so "12.5" and "7.25"
	 * come back as "12.50" and "7.25" and sum to 19.75. No rows give 0.0. Every row needs a
	 * numeric total, since null or empty text makes parseDouble throw.
	 */
	public Double calculateGuaranteeAmount()
	{
		Double totalAmount = 0D;
		// _table must already carry its model, so this works only once initComponents has set it,
		// as it has by the time the amount widget is built.
		AbstractMetafieldTableModel model = (AbstractMetafieldTableModel)_table.getModel();
		int columnIndex = model.getColumnIndex(InventoryBizMetafield.TOTAL_CHARGED);
		for(int i = 0; i < _tableRowList.size(); i++)
		{
			totalAmount = totalAmount + Double.parseDouble((String)model.getValueAt(i, columnIndex));
		}
		return totalAmount;
	}

	private static class RecordPrepayGuaranteeLayoutStrategy extends NullSafeLayoutStrategy
	{
		/**
		 * Top fields each span both columns, and the customer reference comes before the amount
		 * here, unlike in getFormFields. External contact fields pair left and right in a titled
		 * bottom section.
		 */
		protected ULCComponent safeLayout(Map inOrderedFormWidgets)
		{
			TwoColumnMultipleFieldLayoutPanel topPanel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_N4_USER_ID);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_NOTES);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_PAYMENT_TYPE);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_PAYMENT_NBR);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_PAYMENT_DATE);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_CHECK_ROUTING_NBR);
			topPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_BANK_NAME);

			TwoColumnMultipleFieldLayoutPanel bottomPanel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
			bottomPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_USER_ID);
			bottomPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_CONTACT_NAME);
			bottomPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_ADDRESS1);
			bottomPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_ADDRESS2);
			bottomPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_ADDRESS3);
			bottomPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_CITY);
			bottomPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_COUNTRY);
			bottomPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_STATE);
			bottomPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_MAIL_CODE);
			bottomPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_TELEPHONE);
			bottomPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_FAX);
			bottomPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_EMAIL_ADDRESS);

			bottomPanel.setTitle(InventoryPropertyKeys.GUARANTEE_EXTERNAL_DETAILS_TITLE);

			TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
			panel.setTopPanel(topPanel);
			panel.setBottomPanel(bottomPanel);

			return panel.getComponent();
		}
	}

	/**
	 * Creates pane at the south, where Buttons for Calculate,Ok & Close are placed.
	 * @return - ULCBorderLayoutPane
	 */
	private ULCBorderLayoutPane createButtonPane()
	{
		ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();

		ButtonView buttonView = new ButtonView(5);
		// Calculate, OK and Close are bound to the apply, execute and clear actions. The filler in
		// the centre pushes the buttons to the right edge.
		buttonView.addButton(FrameworkUserActions.APPLY, _calculateButton);
		buttonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
		buttonView.addButton(FrameworkUserActions.CLEAR, _closeButton);

		buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
		buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
		return buttonPane;
	}

	public ULCCarinaButton getCalculateButton()
	{
		// Each getter builds the view first, so callers can fetch buttons or the table before
		// getComponent.
		initIfNeeded();
		return _calculateButton;
	}

	public ULCCarinaButton getOkButton()
	{
		initIfNeeded();
		return _okButton;
	}

	public ULCCarinaButton getCloseButton()
	{
		initIfNeeded();
		return _closeButton;
	}

	public Map<MetafieldId, IFormWidget> getWidgets()
	{
		initIfNeeded();
		return _widgets;
	}

	public ULCMetafieldTable getTable()
	{
		initIfNeeded();
		return _table;
	}

	public IFormWidget getFormWidget(MetafieldId inMetafieldId)
	{
		// _widgets is created in the constructor and never set to null, so this lookup runs
		// without building the view. Before the view is built the map is empty and the result is
		// null.
		if (_widgets == null)
		{
			initIfNeeded();
		}

		return _widgets.get(inMetafieldId);
	}

	/**
	 * Iterate thru all the rows in the table and get value for all columns in it.
	 * @return - ValueHolder[]
	 */
	public ValueHolder[] getTableValues()
	{
		// There is one entry per row of _tableRowList. Because getValueAt writes default days into
		// STORAGE and REEFER rows, the days shown on screen should already be present in the row
		// values.
		initIfNeeded();

		IMetafieldTableModel model = (IMetafieldTableModel)_table.getModel();

		ValueHolder[] values = new ValueHolder[_tableRowList.size()];
		for (int i = 0; i < _tableRowList.size(); i++)
		{
			values[i] = model.getCompleteValues(i);
		}

		return values;
	}

	public IFormWidget getGuaranteeAmountWidget()
	{
		initIfNeeded();
		return _guaranteeAmtWidget;
	}

	public void validate() throws BizViolation
	{
		// Every widget is checked even after a failure. Violations are chained so that all of them
		// are thrown together after the loop. Before the view is built the map is empty and
		// nothing is thrown.
		BizViolation biz = null;
		if (_widgets != null)
		{
			Collection<IFormWidget> formWidgets = _widgets.values();

			for (IFormWidget widget : formWidgets)
			{
				try
				{
					widget.validate();
				}
				catch (BizViolation inBizViolation)
				{
					biz = inBizViolation.appendToChain(biz);
				}
			}

			if (biz != null)
			{
				throw biz;
			}
		}
	}

	@Override
	public void dispose()
	{
		// Widgets are disposed after the parent cleanup, and the map keeps the disposed instances.
		// A later rebuild overwrites them key by key.
		super.dispose();

		Collection<IFormWidget> iFormWidgetCollection = _widgets.values();

		for (IFormWidget widget : iFormWidgetCollection)
		{
			widget.dispose();
		}

		_calculateButton = null;
		_table = null;
		_okButton = null;
		_closeButton = null;
		_component = null;
	}

	/**
	 * Names the row field whose value prepareTableRowList copies into each row's entity primary
	 * key.
	 */
	public static final MetafieldId PRIMARY_KEY_ID = MetafieldIdFactory.valueOf("gkey");

	/**
	 * A LinkedHashMap keeps widgets in form-field order for validation and layout.
	 */
	private Map<MetafieldId, IFormWidget> _widgets;

	private MetafieldIdList _formFields;

	/**
	 * Index i of this list is column i of the table model.
	 */
	private MetafieldIdList _tableFields;

	//Calculate BUTTON
	private ULCCarinaButton _calculateButton;

	//TABLE
	private ULCMetafieldTable _table;

	//OK BUTTON
	private ULCCarinaButton _okButton;

	//CLOSE BUTTON
	private ULCCarinaButton _closeButton;

	//MAIN CONDAINER
	private ULCBorderLayoutPane _component;

	/**
	 * The view-only amount widget, the same instance stored in _widgets under the amount field.
	 */
	private IFormWidget _guaranteeAmtWidget;

	/**
	 * Remembered during widget creation so that a change of country can refresh the states list.
	 */
	private IFormWidget _guaranteeCountryWidget;

	private IFormWidget _guaranteeStateWidget;

   /**
    * Shared with the table model, which writes default start and end days into these rows as it
    * reads them.
    */
   private List<ValueHolder> _tableRowList;

	private Long _payeeGkey;

    /**
     * Pairs the guarantee customer field with BZU_ID, so the table shows the payee's id under this
     * column.
     */
    private MetafieldId _gnteCustomerId = MetafieldIdFactory.getCompoundMetafieldId(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER, ArgoRefField.BZU_ID);

	/**
	 * Always two decimals and at least one integer digit, so 0.5 becomes "0.50". The shared
	 * instance is cloned before each use.
	 */
	private static final DecimalFormat MONEY = new DecimalFormat("#0.00");

	/**
	 * The shared parser and printer behind formatDate, cloned before each use because
	 * SimpleDateFormat is not thread-safe.
	 */
	private static final SimpleDateFormat XML_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat XML_DATE_TIME_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Captured once, when the class loads, and shared by all instances. formatDate reads the time
	 * zone from the current request context instead.
	 */
	private static UlcRequestContext _ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
}
