/*
 * Holds a dischlist transaction's fields in plain Java fields, each with a getter and setter. The
 * XmlComplexContentImpl base is built on the XmlBeans any type, and its store stays empty.
 * XmlBeans calls such as xmlText or copy therefore do not see these values. Generated XmlBeans
 * classes differ, because their accessors read and write that store.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/** Stand-in for the host framework: the EDI dischlist transaction document, its transaction an XmlBeans object (of no schema type) the EDI posters read and fill. */
public class DischlistTransactionDocument {
    public static class DischlistTransaction extends XmlComplexContentImpl {
        private String _category;
        private EdiAgent _containerAgent1;
        private EdiAgent _containerAgent2;
        private String _containerId;
        private String _containerIntendedOutboundMode;
        private EdiOperator _containerOperator;
        private EdiOwner _containerOwner;
        private EdiOperator _containerPreviousOperator;
        private String _containerType;
        private EdiFacility _dischargeFacility;
        private EdiBillOfLading _ediBillOfLading;
        private EdiCommodity _ediCommodity;
        private EdiFlexFields _ediFlexFields;
        private EdiVesselVisit _ediInboundVesselVisit;
        private EdiVesselVisit _ediOutboundVesselVisit;
        private ReeferRqmnts _ediReeferRqmnts;
        private EdiTrainVisit _ediTrainVisit;
        private EdiTruck _ediTruck;
        private TruckingCompany _ediTruckingCompany;
        private String _freightKind;
        private EdiWeight _grossWeight;
        private EdiRouting _importRouting;
        private String _loadFacility;
        private String _msgFunction;
        private Dimension _oogDimensions;
        private EdiWeight _safeWeight;
        private String _sealNbr1;
        private String _sealNbr2;
        private String _sealNbr3;
        private String _sealNbr4;
        private String _stowageCellPosition;
        private EdiWeight _tareWeight;
        private Temperature _temperature;
        private EdiVerifiedGrossMass _verifiedGrossMass;
        private List<SpecialStowInstruction> _containerSpecialStowInstructionsList = new ArrayList<SpecialStowInstruction>();
        private List<EdiHazard> _ediHazardList = new ArrayList<EdiHazard>();

        public DischlistTransaction() {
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

        public void setContainerAgent1(EdiAgent inContainerAgent1) {
            _containerAgent1 = inContainerAgent1;
        }

        public EdiAgent getContainerAgent2() {
            return _containerAgent2;
        }

        public void setContainerAgent2(EdiAgent inContainerAgent2) {
            _containerAgent2 = inContainerAgent2;
        }

        public String getContainerId() {
            return _containerId;
        }

        public void setContainerId(String inContainerId) {
            _containerId = inContainerId;
        }

        public String getContainerIntendedOutboundMode() {
            return _containerIntendedOutboundMode;
        }

        public void setContainerIntendedOutboundMode(String inContainerIntendedOutboundMode) {
            _containerIntendedOutboundMode = inContainerIntendedOutboundMode;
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

        public EdiFacility getDischargeFacility() {
            return _dischargeFacility;
        }

        public void setDischargeFacility(EdiFacility inDischargeFacility) {
            _dischargeFacility = inDischargeFacility;
        }

        public EdiBillOfLading getEdiBillOfLading() {
            return _ediBillOfLading;
        }

        public void setEdiBillOfLading(EdiBillOfLading inEdiBillOfLading) {
            _ediBillOfLading = inEdiBillOfLading;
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

        public ReeferRqmnts getEdiReeferRqmnts() {
            return _ediReeferRqmnts;
        }

        public void setEdiReeferRqmnts(ReeferRqmnts inEdiReeferRqmnts) {
            _ediReeferRqmnts = inEdiReeferRqmnts;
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

        public EdiRouting getImportRouting() {
            return _importRouting;
        }

        public void setImportRouting(EdiRouting inImportRouting) {
            _importRouting = inImportRouting;
        }

        public String getLoadFacility() {
            return _loadFacility;
        }

        public void setLoadFacility(String inLoadFacility) {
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

        public EdiWeight getSafeWeight() {
            return _safeWeight;
        }

        public void setSafeWeight(EdiWeight inSafeWeight) {
            _safeWeight = inSafeWeight;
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

        public String getStowageCellPosition() {
            return _stowageCellPosition;
        }

        public void setStowageCellPosition(String inStowageCellPosition) {
            _stowageCellPosition = inStowageCellPosition;
        }

        public EdiWeight getTareWeight() {
            return _tareWeight;
        }

        public void setTareWeight(EdiWeight inTareWeight) {
            _tareWeight = inTareWeight;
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

        /**
         * Nothing in this stub adds to the hazard list, so the list stays empty. This method
         * returns an empty array, sizeOfEdiHazardArray returns 0, and the indexed getter throws
         * IndexOutOfBoundsException for every index. A generated XmlBeans class can fill the array
         * through addNewEdiHazard.
         */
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
