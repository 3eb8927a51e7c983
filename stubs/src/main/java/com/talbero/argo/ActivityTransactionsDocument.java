/*
 * Holds the transactions wrapper in a plain field, null until set. The wrapper's list grows
 * through addNewActivityTransaction, which appends a new item and returns it, and the array getter
 * returns a fresh copy in insertion order.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI activity transactions document, an XmlBeans object (of no schema type) carrying its transactions, which the EDI posters read. */
public class ActivityTransactionsDocument extends XmlComplexContentImpl {
    private ActivityTransactionsDocument.ActivityTransactions _activityTransactions;

    public ActivityTransactionsDocument() {
        super(XmlObject.type);
    }

    public ActivityTransactionsDocument.ActivityTransactions getActivityTransactions() {
        return _activityTransactions;
    }

    public void setActivityTransactions(ActivityTransactionsDocument.ActivityTransactions inActivityTransactions) {
        _activityTransactions = inActivityTransactions;
    }

    public static class ActivityTransactions {
        private List<ActivityTransactionDocument.ActivityTransaction> _activityTransactionList = new ArrayList<ActivityTransactionDocument.ActivityTransaction>();

        public ActivityTransactionDocument.ActivityTransaction[] getActivityTransactionArray() {
            return _activityTransactionList.toArray(new ActivityTransactionDocument.ActivityTransaction[_activityTransactionList.size()]);
        }

        public ActivityTransactionDocument.ActivityTransaction getActivityTransactionArray(int inIndex) {
            return _activityTransactionList.get(inIndex);
        }

        public int sizeOfActivityTransactionArray() {
            return _activityTransactionList.size();
        }

        public ActivityTransactionDocument.ActivityTransaction addNewActivityTransaction() {
            ActivityTransactionDocument.ActivityTransaction item = new ActivityTransactionDocument.ActivityTransaction();
            _activityTransactionList.add(item);
            return item;
        }
    }
}
