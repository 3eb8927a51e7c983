/*
 * Holds one transaction's date, time and type strings and its container and inbound and outbound
 * visits in plain fields; each getter returns what its setter last stored, null until set.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI activity transaction document, an XmlBeans-like data class the EDI posters read and fill. */
public class ActivityTransactionDocument {
    public static class ActivityTransaction {
        private String _activityDate;
        private String _activityTime;
        private String _activityType;
        private EdiContainer _ediContainer;
        private EdiCarrierVisit _ediInboundVisit;
        private EdiCarrierVisit _ediOutboundVisit;

        public String getActivityDate() {
            return _activityDate;
        }

        public void setActivityDate(String inActivityDate) {
            _activityDate = inActivityDate;
        }

        public String getActivityTime() {
            return _activityTime;
        }

        public void setActivityTime(String inActivityTime) {
            _activityTime = inActivityTime;
        }

        public String getActivityType() {
            return _activityType;
        }

        public void setActivityType(String inActivityType) {
            _activityType = inActivityType;
        }

        public EdiContainer getEdiContainer() {
            return _ediContainer;
        }

        public void setEdiContainer(EdiContainer inEdiContainer) {
            _ediContainer = inEdiContainer;
        }

        public EdiCarrierVisit getEdiInboundVisit() {
            return _ediInboundVisit;
        }

        public void setEdiInboundVisit(EdiCarrierVisit inEdiInboundVisit) {
            _ediInboundVisit = inEdiInboundVisit;
        }

        public EdiCarrierVisit getEdiOutboundVisit() {
            return _ediOutboundVisit;
        }

        public void setEdiOutboundVisit(EdiCarrierVisit inEdiOutboundVisit) {
            _ediOutboundVisit = inEdiOutboundVisit;
        }
    }
}
