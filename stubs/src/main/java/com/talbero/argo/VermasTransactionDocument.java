/*
 * Each VermasTransaction keeps its parts in plain fields, not in an XML store. Values set here
 * appear in no XML, unlike XmlBeans-generated types.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI vermas transaction document, an XmlBeans-like data class the EDI posters read and fill. */
public class VermasTransactionDocument {
    public static class VermasTransaction {
        private EdiCommodity _ediCommodity;
        private EdiContainer _ediContainer;
        private EdiFlexFields _ediFlexFields;
        private EdiReference _ediReference;
        private EdiVesselVisit _ediVesselVisit;
        private EdiFacility _facility;
        private String _msgFunction;

        public EdiCommodity getEdiCommodity() {
            return _ediCommodity;
        }

        public void setEdiCommodity(EdiCommodity inEdiCommodity) {
            _ediCommodity = inEdiCommodity;
        }

        public EdiContainer getEdiContainer() {
            return _ediContainer;
        }

        public void setEdiContainer(EdiContainer inEdiContainer) {
            _ediContainer = inEdiContainer;
        }

        public EdiFlexFields getEdiFlexFields() {
            return _ediFlexFields;
        }

        public void setEdiFlexFields(EdiFlexFields inEdiFlexFields) {
            _ediFlexFields = inEdiFlexFields;
        }

        public EdiReference getEdiReference() {
            return _ediReference;
        }

        public void setEdiReference(EdiReference inEdiReference) {
            _ediReference = inEdiReference;
        }

        public EdiVesselVisit getEdiVesselVisit() {
            return _ediVesselVisit;
        }

        public void setEdiVesselVisit(EdiVesselVisit inEdiVesselVisit) {
            _ediVesselVisit = inEdiVesselVisit;
        }

        public EdiFacility getFacility() {
            return _facility;
        }

        public void setFacility(EdiFacility inFacility) {
            _facility = inFacility;
        }

        public String getMsgFunction() {
            return _msgFunction;
        }

        public void setMsgFunction(String inMsgFunction) {
            _msgFunction = inMsgFunction;
        }
    }
}
