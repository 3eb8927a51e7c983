/*
 * The transactions live in a plain field and list beside the XmlBeans base, not in its XML store.
 * Its Factory uses a plain constructor rather than an XmlBeans type loader.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI stowplan transactions document, an XmlBeans object (of no schema type) the EDI posters read and fill. */
public class StowplanTransactionsDocument extends XmlComplexContentImpl {
    private StowplanTransactionsDocument.StowplanTransactions _stowplanTransactions;

    public StowplanTransactionsDocument() {
        super(XmlObject.type);
    }

    public StowplanTransactionsDocument.StowplanTransactions getStowplanTransactions() {
        return _stowplanTransactions;
    }

    public void setStowplanTransactions(StowplanTransactionsDocument.StowplanTransactions inStowplanTransactions) {
        _stowplanTransactions = inStowplanTransactions;
    }

    public StowplanTransactionsDocument.StowplanTransactions addNewStowplanTransactions() {
        _stowplanTransactions = new StowplanTransactionsDocument.StowplanTransactions();
        return _stowplanTransactions;
    }

    public static final class Factory {
        private Factory() {
        }

        public static StowplanTransactionsDocument newInstance() {
            return new StowplanTransactionsDocument();
        }
    }

    public static class StowplanTransactions {
        private List<StowplanTransactionDocument.StowplanTransaction> _stowplanTransactionList = new ArrayList<StowplanTransactionDocument.StowplanTransaction>();

        public StowplanTransactionDocument.StowplanTransaction[] getStowplanTransactionArray() {
            return _stowplanTransactionList.toArray(new StowplanTransactionDocument.StowplanTransaction[_stowplanTransactionList.size()]);
        }

        public StowplanTransactionDocument.StowplanTransaction getStowplanTransactionArray(int inIndex) {
            return _stowplanTransactionList.get(inIndex);
        }

        public int sizeOfStowplanTransactionArray() {
            return _stowplanTransactionList.size();
        }

        public StowplanTransactionDocument.StowplanTransaction addNewStowplanTransaction() {
            StowplanTransactionDocument.StowplanTransaction item = new StowplanTransactionDocument.StowplanTransaction();
            _stowplanTransactionList.add(item);
            return item;
        }
    }
}
