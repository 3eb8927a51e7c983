package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI dischlist transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class DischlistTransactionsDocument {
    private DischlistTransactionsDocument.DischlistTransactions _dischlistTransactions;

    public DischlistTransactionsDocument.DischlistTransactions getDischlistTransactions() {
        return _dischlistTransactions;
    }

    public void setDischlistTransactions(DischlistTransactionsDocument.DischlistTransactions inDischlistTransactions) {
        _dischlistTransactions = inDischlistTransactions;
    }

    public static class DischlistTransactions {
        private List<DischlistTransactionDocument.DischlistTransaction> _dischlistTransactionList = new ArrayList<DischlistTransactionDocument.DischlistTransaction>();

        public DischlistTransactionDocument.DischlistTransaction[] getDischlistTransactionArray() {
            return _dischlistTransactionList.toArray(new DischlistTransactionDocument.DischlistTransaction[_dischlistTransactionList.size()]);
        }

        public DischlistTransactionDocument.DischlistTransaction getDischlistTransactionArray(int inIndex) {
            return _dischlistTransactionList.get(inIndex);
        }

        public int sizeOfDischlistTransactionArray() {
            return _dischlistTransactionList.size();
        }
    }
}
