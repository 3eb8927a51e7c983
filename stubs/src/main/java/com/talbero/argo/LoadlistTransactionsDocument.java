package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI loadlist transactions document, an XmlBeans object (of no schema type) carrying its transactions, which the EDI posters read. */
public class LoadlistTransactionsDocument extends XmlComplexContentImpl {
    private LoadlistTransactionsDocument.LoadlistTransactions _loadlistTransactions;

    public LoadlistTransactionsDocument() {
        // Built on the anyType, so schemaType() names no document type; values sit in plain Java
        // fields rather than the XmlBeans store, so xmlText() shows none of them, unlike a
        // generated XmlBeans document.
        super(XmlObject.type);
    }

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

        public LoadlistTransactionDocument.LoadlistTransaction addNewLoadlistTransaction() {
            LoadlistTransactionDocument.LoadlistTransaction item = new LoadlistTransactionDocument.LoadlistTransaction();
            _loadlistTransactionList.add(item);
            return item;
        }
    }
}
