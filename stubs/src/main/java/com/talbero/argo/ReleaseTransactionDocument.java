package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI release transaction document, an XmlBeans-like data class the EDI posters read and fill. */
public class ReleaseTransactionDocument {
    public static class ReleaseTransaction {
        private Port _bondedDestination;
        private String _description;
        private String _ediBondedDestination;
        private String _ediCode;
        private EdiFlexFields _ediFlexFields;
        private EdiImportDeliveryOrder _ediImportDeliveryOrder;
        private ShippingLine _ediShippingLine;
        private EdiStorageGuarantee _ediStorageGuarantee;
        private TruckingCompany _ediTruckingCompany;
        private EdiVesselVisit _ediVesselVisit;
        private String _examStatus;
        private String _freightKind;
        private String _iSOcode;
        private String _inbondStatus;
        private String _isoCode;
        private String _msgFunction;
        private String _msgReleaseNbr;
        private String _msgTypeId;
        private String _msgVersion;
        private String _pinNbr;
        private String _releaseReferenceId;
        private String _vesselCallFacility;
        /**
         * Nothing in this stub adds to this list, so sizeOfEdiAdditionalEdiCodesArray gives 0 and
         * the indexed getter throws IndexOutOfBoundsException for every index.
         */
        private List<EdiCode> _ediAdditionalEdiCodesList = new ArrayList<EdiCode>();
        private List<EdiReleaseIdentifier> _ediReleaseIdentifierList = new ArrayList<EdiReleaseIdentifier>();

        public Port getBondedDestination() {
            return _bondedDestination;
        }

        /**
         * Each setter in this stub keeps the very object it is given, so later changes to that
         * object show here; a generated XmlBeans setter copies the value in instead.
         */
        public void setBondedDestination(Port inBondedDestination) {
            _bondedDestination = inBondedDestination;
        }

        public String getDescription() {
            return _description;
        }

        public void setDescription(String inDescription) {
            _description = inDescription;
        }

        public String getEdiBondedDestination() {
            return _ediBondedDestination;
        }

        public void setEdiBondedDestination(String inEdiBondedDestination) {
            _ediBondedDestination = inEdiBondedDestination;
        }

        public String getEdiCode() {
            return _ediCode;
        }

        public void setEdiCode(String inEdiCode) {
            _ediCode = inEdiCode;
        }

        public EdiFlexFields getEdiFlexFields() {
            return _ediFlexFields;
        }

        public void setEdiFlexFields(EdiFlexFields inEdiFlexFields) {
            _ediFlexFields = inEdiFlexFields;
        }

        public EdiImportDeliveryOrder getEdiImportDeliveryOrder() {
            return _ediImportDeliveryOrder;
        }

        public void setEdiImportDeliveryOrder(EdiImportDeliveryOrder inEdiImportDeliveryOrder) {
            _ediImportDeliveryOrder = inEdiImportDeliveryOrder;
        }

        public ShippingLine getEdiShippingLine() {
            return _ediShippingLine;
        }

        public void setEdiShippingLine(ShippingLine inEdiShippingLine) {
            _ediShippingLine = inEdiShippingLine;
        }

        public EdiStorageGuarantee getEdiStorageGuarantee() {
            return _ediStorageGuarantee;
        }

        public void setEdiStorageGuarantee(EdiStorageGuarantee inEdiStorageGuarantee) {
            _ediStorageGuarantee = inEdiStorageGuarantee;
        }

        public TruckingCompany getEdiTruckingCompany() {
            return _ediTruckingCompany;
        }

        public void setEdiTruckingCompany(TruckingCompany inEdiTruckingCompany) {
            _ediTruckingCompany = inEdiTruckingCompany;
        }

        public EdiVesselVisit getEdiVesselVisit() {
            return _ediVesselVisit;
        }

        public void setEdiVesselVisit(EdiVesselVisit inEdiVesselVisit) {
            _ediVesselVisit = inEdiVesselVisit;
        }

        public String getExamStatus() {
            return _examStatus;
        }

        public void setExamStatus(String inExamStatus) {
            _examStatus = inExamStatus;
        }

        public String getFreightKind() {
            return _freightKind;
        }

        public void setFreightKind(String inFreightKind) {
            _freightKind = inFreightKind;
        }

        public String getISOcode() {
            return _iSOcode;
        }

        public void setISOcode(String inISOcode) {
            _iSOcode = inISOcode;
        }

        public String getInbondStatus() {
            return _inbondStatus;
        }

        public void setInbondStatus(String inInbondStatus) {
            _inbondStatus = inInbondStatus;
        }

        public String getIsoCode() {
            return _isoCode;
        }

        public void setIsoCode(String inIsoCode) {
            _isoCode = inIsoCode;
        }

        public String getMsgFunction() {
            return _msgFunction;
        }

        public void setMsgFunction(String inMsgFunction) {
            _msgFunction = inMsgFunction;
        }

        public String getMsgReleaseNbr() {
            return _msgReleaseNbr;
        }

        public void setMsgReleaseNbr(String inMsgReleaseNbr) {
            _msgReleaseNbr = inMsgReleaseNbr;
        }

        public String getMsgTypeId() {
            return _msgTypeId;
        }

        public void setMsgTypeId(String inMsgTypeId) {
            _msgTypeId = inMsgTypeId;
        }

        public String getMsgVersion() {
            return _msgVersion;
        }

        public void setMsgVersion(String inMsgVersion) {
            _msgVersion = inMsgVersion;
        }

        public String getPinNbr() {
            return _pinNbr;
        }

        public void setPinNbr(String inPinNbr) {
            _pinNbr = inPinNbr;
        }

        public String getReleaseReferenceId() {
            return _releaseReferenceId;
        }

        public void setReleaseReferenceId(String inReleaseReferenceId) {
            _releaseReferenceId = inReleaseReferenceId;
        }

        public String getVesselCallFacility() {
            return _vesselCallFacility;
        }

        public void setVesselCallFacility(String inVesselCallFacility) {
            _vesselCallFacility = inVesselCallFacility;
        }

        public EdiCode[] getEdiAdditionalEdiCodesArray() {
            return _ediAdditionalEdiCodesList.toArray(new EdiCode[_ediAdditionalEdiCodesList.size()]);
        }

        public EdiCode getEdiAdditionalEdiCodesArray(int inIndex) {
            return _ediAdditionalEdiCodesList.get(inIndex);
        }

        public int sizeOfEdiAdditionalEdiCodesArray() {
            return _ediAdditionalEdiCodesList.size();
        }

        public EdiReleaseIdentifier[] getEdiReleaseIdentifierArray() {
            return _ediReleaseIdentifierList.toArray(new EdiReleaseIdentifier[_ediReleaseIdentifierList.size()]);
        }

        public EdiReleaseIdentifier getEdiReleaseIdentifierArray(int inIndex) {
            return _ediReleaseIdentifierList.get(inIndex);
        }

        public int sizeOfEdiReleaseIdentifierArray() {
            return _ediReleaseIdentifierList.size();
        }

        public EdiReleaseIdentifier addNewEdiReleaseIdentifier() {
            EdiReleaseIdentifier item = new EdiReleaseIdentifier();
            _ediReleaseIdentifierList.add(item);
            return item;
        }
    }
}
