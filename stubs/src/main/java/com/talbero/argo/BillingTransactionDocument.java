package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI billing transaction document, an XmlBeans-like data class the EDI posters read and fill. */
public class BillingTransactionDocument {
    public static class BillingTransaction {
        private List<EdiInvoice> _invoiceList = new ArrayList<EdiInvoice>();
        private List<EdiPayment> _paymentList = new ArrayList<EdiPayment>();

        public List<EdiInvoice> getInvoiceList() {
            return _invoiceList;
        }

        public List<EdiPayment> getPaymentList() {
            return _paymentList;
        }
    }
}
