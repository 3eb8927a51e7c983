/*
 * Displays an invoice receipt by opening the FORM_SHOW_INVOICE_RECEIPT variform with the values
 * handed to the constructor. It returns whatever that form command returns.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.ValueObject;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ShowInvoiceReceiptViewCommand extends AbstractBaseCommand {

    public static final String           BEAN_ID              = "showInvoiceReceiptViewCommand";

    /**
     * Stays null when the constructor receives anything other than a ValueObject, and the form
     * then gets null as its vaoFromTableModel attribute.
     */
    private ValueObject                  _invoiceValues;

    /**
     * Constructor
     *
     * @param inInvoiceValues
     *            Should be a ValueObject containing the invoice receipt
     *            information.
     */
    public ShowInvoiceReceiptViewCommand(Object inInvoiceValues) {
        if (inInvoiceValues instanceof ValueObject) {
            _invoiceValues = (ValueObject) inInvoiceValues;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object execute(@Nullable Map<String, Object> inArguments) {
        VariformUiCommand showInvoiceReceipt = new VariformUiCommand("FORM_SHOW_INVOICE_RECEIPT");
        showInvoiceReceipt.setAttribute("vaoFromTableModel", _invoiceValues);

        // The caller's arguments pass through unchanged to the form command.
        return showInvoiceReceipt.execute(inArguments);
    }

}
