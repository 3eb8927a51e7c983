/*
 * Keeps the transactions in a Java list inside a plain nested class. The document's own XmlBeans
 * store stays empty, unlike generated XmlBeans documents, which read and write that store.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI dischlist transactions document, an XmlBeans object (of no schema type) carrying its transactions, which the EDI posters read. */
public class DischlistTransactionsDocument extends XmlComplexContentImpl {
    private DischlistTransactionsDocument.DischlistTransactions _dischlistTransactions;

    public DischlistTransactionsDocument() {
        super(XmlObject.type);
    }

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

        public DischlistTransactionDocument.DischlistTransaction addNewDischlistTransaction() {
            DischlistTransactionDocument.DischlistTransaction item = new DischlistTransactionDocument.DischlistTransaction();
            _dischlistTransactionList.add(item);
            return item;
        }
    }
}
