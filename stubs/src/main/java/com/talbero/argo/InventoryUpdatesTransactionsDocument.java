package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI inventory updates transactions document, an XmlBeans object (of no schema type) carrying its transactions, which the EDI posters read. */
public class InventoryUpdatesTransactionsDocument extends XmlComplexContentImpl {
    private InventoryUpdatesTransactionsDocument.InventoryUpdatesTransactions _inventoryUpdatesTransactions;

    public InventoryUpdatesTransactionsDocument() {
        // Built on the anyType, so schemaType() names no document type; values sit in plain Java
        // fields rather than the XmlBeans store, so xmlText() shows none of them, unlike a
        // generated XmlBeans document.
        super(XmlObject.type);
    }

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

        public InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction addNewInventoryUpdatesTransaction() {
            InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction item = new InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction();
            _inventoryUpdatesTransactionList.add(item);
            return item;
        }
    }
}
