/*
 * Shows invoice items supplied through the request context and publishes the user's selection back
 * to it for other components. createCustomModel must run before any selection event, because it
 * captures the full item list and seeds the unselected list from it. On each selection change, the
 * selected items go to one request attribute and the remaining items go to another. When nothing
 * is selected, all items go to the selected attribute. Tab activation clears the selected
 * attribute and the table selection.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UnitInvoiceSharedUiTableManager extends DefaultSharedUiTableManager {

  /**
   * Holds the list read from the request attribute "invoiceItemValueObject". It is kept by
   * reference, and the model hands out a read-only view of it.
   */
  private List<ValueHolder> _totalInvoiceItems;
  private List<ValueHolder> _selectedInvoiceItems;
  /**
   * Rebuilt on every selection change as the full list minus the current selection.
   */
  private List<ValueHolder> _unSelectedInvoiceItems;

  @Override
  public void onSelectionChanged(List<Serializable> inSerializableList) {
    super.onSelectionChanged(inSerializableList);
    // Clearing and refilling keeps the same list instance, so the object already stored under the
    // unselected attribute shows the new state as well.
    _unSelectedInvoiceItems.clear();
    _unSelectedInvoiceItems.addAll(_totalInvoiceItems);
    if (inSerializableList != null && !inSerializableList.isEmpty()) {
      _selectedInvoiceItems = getCurrentSelection();
      getRequestContext().setAttribute("invoiceItemSelectedVaoFromTableModel", _selectedInvoiceItems);
      _unSelectedInvoiceItems.removeAll(_selectedInvoiceItems);
    } else {
      // With a null or empty selection, every item counts as selected while the unselected list
      // stays full. For example, with 3 items and 1 selected, the selected attribute holds that 1
      // and the unselected attribute holds the other 2.
      getRequestContext().setAttribute("invoiceItemSelectedVaoFromTableModel", _totalInvoiceItems);
    }
    getRequestContext().setAttribute("invoiceItemUnSelectedVaoFromTableModel", _unSelectedInvoiceItems);
  }

  @Override
  public void onTabActivation(CarinaUIEvent inCarinaUIEvent) {
    super.onTabActivation(inCarinaUIEvent);
    getRequestContext().setAttribute("invoiceItemSelectedVaoFromTableModel", null);
    //Clear the table selection.
    setCurrentSelection(null);
  }

  @Nullable
  public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
    _totalInvoiceItems = (List) getRequestContext().getAttribute("invoiceItemValueObject");
    if (_totalInvoiceItems != null && !_totalInvoiceItems.isEmpty()) {
      _unSelectedInvoiceItems = new ArrayList<ValueHolder>(_totalInvoiceItems);
      return Collections.unmodifiableList(_totalInvoiceItems);
    }
    // An absent or empty request attribute gives an empty table.
    return Collections.emptyList();
  }
}
