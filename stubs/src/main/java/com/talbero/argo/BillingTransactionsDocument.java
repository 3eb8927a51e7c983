package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlException;

/** Stand-in for the host framework: the EDI billing transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class BillingTransactionsDocument {
    private BillingTransactionsDocument.BillingTransactions _billingTransactions;

    public BillingTransactionsDocument.BillingTransactions getBillingTransactions() {
        return _billingTransactions;
    }

    public void setBillingTransactions(BillingTransactionsDocument.BillingTransactions inBillingTransactions) {
        _billingTransactions = inBillingTransactions;
    }

    public static final class Factory {
        private Factory() {
        }

        public static BillingTransactionsDocument newInstance() {
            return new BillingTransactionsDocument();
        }

        /** The stand-in host has no billing system and so no billing transactions schema: no text parses as such a document. */
        public static BillingTransactionsDocument parse(String inXml) throws XmlException {
            throw new XmlException("not a billing transactions document: " + inXml);
        }
    }

    public static class BillingTransactions {
        private List<BillingTransactionDocument.BillingTransaction> _billingTransactionList = new ArrayList<BillingTransactionDocument.BillingTransaction>();

        public List<BillingTransactionDocument.BillingTransaction> getBillingTransactionList() {
            return _billingTransactionList;
        }
    }
}
