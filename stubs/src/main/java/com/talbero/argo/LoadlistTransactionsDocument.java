package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI loadlist transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class LoadlistTransactionsDocument {
    private LoadlistTransactionsDocument.LoadlistTransactions _loadlistTransactions;

    public LoadlistTransactionsDocument.LoadlistTransactions getLoadlistTransactions() {
        return _loadlistTransactions;
    }

    public void setLoadlistTransactions(LoadlistTransactionsDocument.LoadlistTransactions inLoadlistTransactions) {
        _loadlistTransactions = inLoadlistTransactions;
    }

    public static class LoadlistTransactions {
        private List<LoadlistTransactionDocument.LoadlistTransaction> _loadlistTransactionList = new ArrayList<LoadlistTransactionDocument.LoadlistTransaction>();

        public LoadlistTransactionDocument.LoadlistTransaction[] getLoadlistTransactionArray() {
            return _loadlistTransactionList.toArray(new LoadlistTransactionDocument.LoadlistTransaction[_loadlistTransactionList.size()]);
        }

        public LoadlistTransactionDocument.LoadlistTransaction getLoadlistTransactionArray(int inIndex) {
            return _loadlistTransactionList.get(inIndex);
        }

        public int sizeOfLoadlistTransactionArray() {
            return _loadlistTransactionList.size();
        }
    }
}
