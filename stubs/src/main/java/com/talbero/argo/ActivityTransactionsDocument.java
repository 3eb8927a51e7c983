package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI activity transactions document, an XmlBeans-like data class the EDI posters read and fill. */
public class ActivityTransactionsDocument {
    private ActivityTransactionsDocument.ActivityTransactions _activityTransactions;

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
    }
}
