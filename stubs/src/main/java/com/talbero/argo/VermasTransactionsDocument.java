package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI vermas transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class VermasTransactionsDocument {
    private VermasTransactionsDocument.VermasTransactions _vermasTransactions;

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
