package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI vermas transactions document, an XmlBeans object (of no schema type) carrying its transactions, which the EDI posters read. */
public class VermasTransactionsDocument extends XmlComplexContentImpl {
    private VermasTransactionsDocument.VermasTransactions _vermasTransactions;

    public VermasTransactionsDocument() {
        super(XmlObject.type);
    }

    public VermasTransactionsDocument.VermasTransactions getVermasTransactions() {
        return _vermasTransactions;
    }

    public void setVermasTransactions(VermasTransactionsDocument.VermasTransactions inVermasTransactions) {
        _vermasTransactions = inVermasTransactions;
    }

    public static class VermasTransactions {
        private List<VermasTransactionDocument.VermasTransaction> _vermasTransactionList = new ArrayList<VermasTransactionDocument.VermasTransaction>();

        public List<VermasTransactionDocument.VermasTransaction> getVermasTransactionList() {
            return _vermasTransactionList;
        }
    }
}
