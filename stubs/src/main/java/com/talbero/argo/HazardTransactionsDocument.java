package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI hazard transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class HazardTransactionsDocument {
    private HazardTransactionsDocument.HazardTransactions _hazardTransactions;

    public HazardTransactionsDocument.HazardTransactions getHazardTransactions() {
        return _hazardTransactions;
    }

    public void setHazardTransactions(HazardTransactionsDocument.HazardTransactions inHazardTransactions) {
        _hazardTransactions = inHazardTransactions;
    }

    public static class HazardTransactions {
        private List<HazardTransactionDocument.HazardTransaction> _hazardTransactionList = new ArrayList<HazardTransactionDocument.HazardTransaction>();

        public HazardTransactionDocument.HazardTransaction[] getHazardTransactionArray() {
            return _hazardTransactionList.toArray(new HazardTransactionDocument.HazardTransaction[_hazardTransactionList.size()]);
        }

        public HazardTransactionDocument.HazardTransaction getHazardTransactionArray(int inIndex) {
            return _hazardTransactionList.get(inIndex);
        }

        public int sizeOfHazardTransactionArray() {
            return _hazardTransactionList.size();
        }
    }
}
