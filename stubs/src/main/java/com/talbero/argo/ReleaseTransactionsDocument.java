/*
 * The transactions are kept in a plain field and list beside the XmlBeans base, not in its XML
 * store, so they are absent from any XML the base produces.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI release transactions document, an XmlBeans object (of no schema type) carrying its transactions, which the EDI posters read. */
public class ReleaseTransactionsDocument extends XmlComplexContentImpl {
    private ReleaseTransactionsDocument.ReleaseTransactions _releaseTransactions;

    public ReleaseTransactionsDocument() {
        super(XmlObject.type);
    }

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

        public ReleaseTransactionDocument.ReleaseTransaction addNewReleaseTransaction() {
            ReleaseTransactionDocument.ReleaseTransaction item = new ReleaseTransactionDocument.ReleaseTransaction();
            _releaseTransactionList.add(item);
            return item;
        }
    }
}
