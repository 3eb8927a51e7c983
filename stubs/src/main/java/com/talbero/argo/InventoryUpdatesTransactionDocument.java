package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI inventory updates transaction document, an XmlBeans-like data class the EDI posters read and fill. */
public class InventoryUpdatesTransactionDocument {
    public static class InventoryUpdatesTransaction {
        private EdiContainer _ediContainer;
        private EdiCarrierVisit _ediInboundVisit;
        private EdiCarrierVisit _ediOutboundVisit;
        private String _msgFunction;
        private String _msgReferenceNbr;
        private EdiFacility _vesselCallFacility;
        private List<EdiHazard> _ediHazardList = new ArrayList<EdiHazard>();

        public EdiContainer getEdiContainer() {
            return _ediContainer;
        }

        /**
         * Each setter in this stub keeps the very object it is given, so later changes to that
         * object show here; a generated XmlBeans setter copies the value in instead.
         */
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

        public String getMsgFunction() {
            return _msgFunction;
        }

        public void setMsgFunction(String inMsgFunction) {
            _msgFunction = inMsgFunction;
        }

        public String getMsgReferenceNbr() {
            return _msgReferenceNbr;
        }

        public void setMsgReferenceNbr(String inMsgReferenceNbr) {
            _msgReferenceNbr = inMsgReferenceNbr;
        }

        public EdiFacility getVesselCallFacility() {
            return _vesselCallFacility;
        }

        public void setVesselCallFacility(EdiFacility inVesselCallFacility) {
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
