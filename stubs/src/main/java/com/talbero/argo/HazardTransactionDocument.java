package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI hazard transaction document, an XmlBeans-like data class the EDI posters read and fill. */
public class HazardTransactionDocument {
    public static class HazardTransaction {
        private EdiBillOfLading _ediBillOfLading;
        private EdiContainer _ediContainer;
        private EdiCarrierVisit _ediInboundVisit;
        private EdiCarrierVisit _ediOutboundVisit;
        private String _vesselCallFacility;
        private List<EdiHazard> _ediHazardList = new ArrayList<EdiHazard>();

        public EdiBillOfLading getEdiBillOfLading() {
            return _ediBillOfLading;
        }

        /**
         * Each setter in this stub keeps the very object it is given, so later changes to that
         * object show here; a generated XmlBeans setter copies the value in instead.
         */
        public void setEdiBillOfLading(EdiBillOfLading inEdiBillOfLading) {
            _ediBillOfLading = inEdiBillOfLading;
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

        public String getVesselCallFacility() {
            return _vesselCallFacility;
        }

        public void setVesselCallFacility(String inVesselCallFacility) {
            _vesselCallFacility = inVesselCallFacility;
        }

        public EdiHazard[] getEdiHazardArray() {
            return _ediHazardList.toArray(new EdiHazard[_ediHazardList.size()]);
        }

        public EdiHazard getEdiHazardArray(int inIndex) {
            return _ediHazardList.get(inIndex);
        }

        public int sizeOfEdiHazardArray() {
            return _ediHazardList.size();
        }

        public EdiHazard addNewEdiHazard() {
            EdiHazard item = new EdiHazard();
            _ediHazardList.add(item);
            return item;
        }
    }
}
