package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI release transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class ReleaseTransactionsDocument {
    private ReleaseTransactionsDocument.ReleaseTransactions _releaseTransactions;

    public ReleaseTransactionsDocument.ReleaseTransactions getReleaseTransactions() {
        return _releaseTransactions;
    }

    public void setReleaseTransactions(ReleaseTransactionsDocument.ReleaseTransactions inReleaseTransactions) {
        _releaseTransactions = inReleaseTransactions;
    }

    public static class ReleaseTransactions {
        private List<ReleaseTransactionDocument.ReleaseTransaction> _releaseTransactionList = new ArrayList<ReleaseTransactionDocument.ReleaseTransaction>();

        public ReleaseTransactionDocument.ReleaseTransaction[] getReleaseTransactionArray() {
            return _releaseTransactionList.toArray(new ReleaseTransactionDocument.ReleaseTransaction[_releaseTransactionList.size()]);
        }

        public ReleaseTransactionDocument.ReleaseTransaction getReleaseTransactionArray(int inIndex) {
            return _releaseTransactionList.get(inIndex);
        }

        public int sizeOfReleaseTransactionArray() {
            return _releaseTransactionList.size();
        }
    }
}
