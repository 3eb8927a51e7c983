package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI inventory updates transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class InventoryUpdatesTransactionsDocument {
    private InventoryUpdatesTransactionsDocument.InventoryUpdatesTransactions _inventoryUpdatesTransactions;

    public InventoryUpdatesTransactionsDocument.InventoryUpdatesTransactions getInventoryUpdatesTransactions() {
        return _inventoryUpdatesTransactions;
    }

    public void setInventoryUpdatesTransactions(InventoryUpdatesTransactionsDocument.InventoryUpdatesTransactions inInventoryUpdatesTransactions) {
        _inventoryUpdatesTransactions = inInventoryUpdatesTransactions;
    }

    public static class InventoryUpdatesTransactions {
        private List<InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction> _inventoryUpdatesTransactionList = new ArrayList<InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction>();

        public InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction[] getInventoryUpdatesTransactionArray() {
            return _inventoryUpdatesTransactionList.toArray(new InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction[_inventoryUpdatesTransactionList.size()]);
        }

        public InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction getInventoryUpdatesTransactionArray(int inIndex) {
            return _inventoryUpdatesTransactionList.get(inIndex);
        }

        public int sizeOfInventoryUpdatesTransactionArray() {
            return _inventoryUpdatesTransactionList.size();
        }
    }
}
