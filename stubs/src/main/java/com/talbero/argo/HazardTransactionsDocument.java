package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI hazard transactions document, an XmlBeans object (of no schema type) carrying its transactions, which the EDI posters read. */
public class HazardTransactionsDocument extends XmlComplexContentImpl {
    private HazardTransactionsDocument.HazardTransactions _hazardTransactions;

    public HazardTransactionsDocument() {
        // Built on the anyType, so schemaType() names no document type; values sit in plain Java
        // fields rather than the XmlBeans store, so xmlText() shows none of them, unlike a
        // generated XmlBeans document.
        super(XmlObject.type);
    }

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

        public HazardTransactionDocument.HazardTransaction addNewHazardTransaction() {
            HazardTransactionDocument.HazardTransaction item = new HazardTransactionDocument.HazardTransaction();
            _hazardTransactionList.add(item);
            return item;
        }
    }
}
