package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI loadlist transaction document, its transaction an XmlBeans object (of no schema type) the EDI posters read and fill. */
public class LoadlistTransactionDocument {
    public static class LoadlistTransaction extends XmlComplexContentImpl {
        private String _category;
        private EdiAgent _containerAgent1;
        private EdiAgent _containerAgent2;
        private String _containerHandlingInstructions;
        private String _containerId;
        private EdiOperator _containerOperator;
        private EdiOwner _containerOwner;
        private EdiOperator _containerPreviousOperator;
        private String _containerType;
        private EdiCommodity _ediCommodity;
        private EdiFlexFields _ediFlexFields;
        private EdiVesselVisit _ediInboundVesselVisit;
        private EdiVesselVisit _ediOutboundVesselVisit;
        private EdiTrainVisit _ediTrainVisit;
        private EdiTruck _ediTruck;
        private TruckingCompany _ediTruckingCompany;
        private EdiRouting _exportRouting;
        private String _freightKind;
        private EdiWeight _grossWeight;
        private EdiFacility _loadFacility;
        private String _msgFunction;
        private Dimension _oogDimensions;
        private String _orderNbr;
        private String _sealNbr1;
        private String _sealNbr2;
        private String _sealNbr3;
        private String _sealNbr4;
        private Temperature _temperature;
        private EdiVerifiedGrossMass _verifiedGrossMass;
        private List<SpecialStowInstruction> _containerSpecialStowInstructionsList = new ArrayList<SpecialStowInstruction>();
        /**
         * Nothing in this stub adds to this list, so sizeOfEdiHazardArray gives 0 and
         * getEdiHazardArray(i) throws IndexOutOfBoundsException for every i.
         */
        private List<EdiHazard> _ediHazardList = new ArrayList<EdiHazard>();

        public LoadlistTransaction() {
            // Built on the anyType, so schemaType() names no transaction type; values sit in plain
            // Java fields rather than the XmlBeans store, so xmlText() shows none of them, unlike
            // a generated XmlBeans type.
            super(XmlObject.type);
        }

        public String getCategory() {
            return _category;
        }

        public void setCategory(String inCategory) {
            _category = inCategory;
        }

        public EdiAgent getContainerAgent1() {
            return _containerAgent1;
        }

        /**
         * Each setter in this stub keeps the very object it is given, so later changes to that
         * object show here; a generated XmlBeans setter copies the value in instead.
         */
        public void setContainerAgent1(EdiAgent inContainerAgent1) {
            _containerAgent1 = inContainerAgent1;
        }

        public EdiAgent getContainerAgent2() {
            return _containerAgent2;
        }

        public void setContainerAgent2(EdiAgent inContainerAgent2) {
            _containerAgent2 = inContainerAgent2;
        }

        public String getContainerHandlingInstructions() {
            return _containerHandlingInstructions;
        }

        public void setContainerHandlingInstructions(String inContainerHandlingInstructions) {
            _containerHandlingInstructions = inContainerHandlingInstructions;
        }

        public String getContainerId() {
            return _containerId;
        }

        public void setContainerId(String inContainerId) {
            _containerId = inContainerId;
        }

        public EdiOperator getContainerOperator() {
            return _containerOperator;
        }

        public void setContainerOperator(EdiOperator inContainerOperator) {
            _containerOperator = inContainerOperator;
        }

        public EdiOwner getContainerOwner() {
            return _containerOwner;
        }

        public void setContainerOwner(EdiOwner inContainerOwner) {
            _containerOwner = inContainerOwner;
        }

        public EdiOperator getContainerPreviousOperator() {
            return _containerPreviousOperator;
        }

        public void setContainerPreviousOperator(EdiOperator inContainerPreviousOperator) {
            _containerPreviousOperator = inContainerPreviousOperator;
        }

        public String getContainerType() {
            return _containerType;
        }

        public void setContainerType(String inContainerType) {
            _containerType = inContainerType;
        }

        public EdiCommodity getEdiCommodity() {
            return _ediCommodity;
        }

        public void setEdiCommodity(EdiCommodity inEdiCommodity) {
            _ediCommodity = inEdiCommodity;
        }

        public EdiFlexFields getEdiFlexFields() {
            return _ediFlexFields;
        }

        public void setEdiFlexFields(EdiFlexFields inEdiFlexFields) {
            _ediFlexFields = inEdiFlexFields;
        }

        public EdiVesselVisit getEdiInboundVesselVisit() {
            return _ediInboundVesselVisit;
        }

        public void setEdiInboundVesselVisit(EdiVesselVisit inEdiInboundVesselVisit) {
            _ediInboundVesselVisit = inEdiInboundVesselVisit;
        }

        public EdiVesselVisit getEdiOutboundVesselVisit() {
            return _ediOutboundVesselVisit;
        }

        public void setEdiOutboundVesselVisit(EdiVesselVisit inEdiOutboundVesselVisit) {
            _ediOutboundVesselVisit = inEdiOutboundVesselVisit;
        }

        public EdiTrainVisit getEdiTrainVisit() {
            return _ediTrainVisit;
        }

        public void setEdiTrainVisit(EdiTrainVisit inEdiTrainVisit) {
            _ediTrainVisit = inEdiTrainVisit;
        }

        public EdiTruck getEdiTruck() {
            return _ediTruck;
        }

        public void setEdiTruck(EdiTruck inEdiTruck) {
            _ediTruck = inEdiTruck;
        }

        public TruckingCompany getEdiTruckingCompany() {
            return _ediTruckingCompany;
        }

        public void setEdiTruckingCompany(TruckingCompany inEdiTruckingCompany) {
            _ediTruckingCompany = inEdiTruckingCompany;
        }

        public EdiRouting getExportRouting() {
            return _exportRouting;
        }

        public void setExportRouting(EdiRouting inExportRouting) {
            _exportRouting = inExportRouting;
        }

        public String getFreightKind() {
            return _freightKind;
        }

        public void setFreightKind(String inFreightKind) {
            _freightKind = inFreightKind;
        }

        public EdiWeight getGrossWeight() {
            return _grossWeight;
        }

        public void setGrossWeight(EdiWeight inGrossWeight) {
            _grossWeight = inGrossWeight;
        }

        public EdiFacility getLoadFacility() {
            return _loadFacility;
        }

        public void setLoadFacility(EdiFacility inLoadFacility) {
            _loadFacility = inLoadFacility;
        }

        public String getMsgFunction() {
            return _msgFunction;
        }

        public void setMsgFunction(String inMsgFunction) {
            _msgFunction = inMsgFunction;
        }

        public Dimension getOogDimensions() {
            return _oogDimensions;
        }

        public void setOogDimensions(Dimension inOogDimensions) {
            _oogDimensions = inOogDimensions;
        }

        public String getOrderNbr() {
            return _orderNbr;
        }

        public void setOrderNbr(String inOrderNbr) {
            _orderNbr = inOrderNbr;
        }

        public String getSealNbr1() {
            return _sealNbr1;
        }

        public void setSealNbr1(String inSealNbr1) {
            _sealNbr1 = inSealNbr1;
        }

        public String getSealNbr2() {
            return _sealNbr2;
        }

        public void setSealNbr2(String inSealNbr2) {
            _sealNbr2 = inSealNbr2;
        }

        public String getSealNbr3() {
            return _sealNbr3;
        }

        public void setSealNbr3(String inSealNbr3) {
            _sealNbr3 = inSealNbr3;
        }

        public String getSealNbr4() {
            return _sealNbr4;
        }

        public void setSealNbr4(String inSealNbr4) {
            _sealNbr4 = inSealNbr4;
        }

        public Temperature getTemperature() {
            return _temperature;
        }

        public void setTemperature(Temperature inTemperature) {
            _temperature = inTemperature;
        }

        public EdiVerifiedGrossMass getVerifiedGrossMass() {
            return _verifiedGrossMass;
        }

        public void setVerifiedGrossMass(EdiVerifiedGrossMass inVerifiedGrossMass) {
            _verifiedGrossMass = inVerifiedGrossMass;
        }

        public List<SpecialStowInstruction> getContainerSpecialStowInstructionsList() {
            return _containerSpecialStowInstructionsList;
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
    }
}
