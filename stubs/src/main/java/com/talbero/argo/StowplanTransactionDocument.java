/*
 * Every part is a plain field or list with no XML store. This differs from XmlBeans-generated
 * types, whose accessors read and write the document's XML.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI stowplan transaction document, an XmlBeans-like data class the EDI posters read and fill. */
public class StowplanTransactionDocument {
    private StowplanTransactionDocument.StowplanTransaction _stowplanTransaction;

    public StowplanTransactionDocument.StowplanTransaction getStowplanTransaction() {
        return _stowplanTransaction;
    }

    public void setStowplanTransaction(StowplanTransactionDocument.StowplanTransaction inStowplanTransaction) {
        _stowplanTransaction = inStowplanTransaction;
    }

    public static final class Factory {
        private Factory() {
        }

        public static StowplanTransactionDocument newInstance() {
            return new StowplanTransactionDocument();
        }
    }

    public static class StowplanTransaction {
        private EdiFacility _dischargeFacility;
        private EdiBooking _ediBooking;
        private EdiCommodity _ediCommodity;
        private EdiContainer _ediContainer;
        private EdiFlexFields _ediFlexFields;
        private ReeferRqmnts _ediReeferRqmnts;
        private EdiVesselVisit _ediVesselVisit;
        private Interchange _interchange;
        private String _msgAssociationAssignedCode;
        private String _msgFunction;
        private String _msgReferenceNbr;
        private String _stowageCellPosition;
        private List<EdiReference> _ediReferenceList = new ArrayList<EdiReference>();
        private List<EdiAttachedEquipment> _ediAttachedEquipmentList = new ArrayList<EdiAttachedEquipment>();
        private List<EdiHazard> _ediHazardList = new ArrayList<EdiHazard>();

        public EdiFacility getDischargeFacility() {
            return _dischargeFacility;
        }

        public void setDischargeFacility(EdiFacility inDischargeFacility) {
            _dischargeFacility = inDischargeFacility;
        }

        public EdiFacility addNewDischargeFacility() {
            _dischargeFacility = new EdiFacility();
            return _dischargeFacility;
        }

        public EdiBooking getEdiBooking() {
            return _ediBooking;
        }

        public void setEdiBooking(EdiBooking inEdiBooking) {
            _ediBooking = inEdiBooking;
        }

        public EdiBooking addNewEdiBooking() {
            _ediBooking = new EdiBooking();
            return _ediBooking;
        }

        public EdiCommodity getEdiCommodity() {
            return _ediCommodity;
        }

        public void setEdiCommodity(EdiCommodity inEdiCommodity) {
            _ediCommodity = inEdiCommodity;
        }

        public EdiCommodity addNewEdiCommodity() {
            _ediCommodity = new EdiCommodity();
            return _ediCommodity;
        }

        public EdiContainer getEdiContainer() {
            return _ediContainer;
        }

        public void setEdiContainer(EdiContainer inEdiContainer) {
            _ediContainer = inEdiContainer;
        }

        public EdiContainer addNewEdiContainer() {
            _ediContainer = new EdiContainer();
            return _ediContainer;
        }

        public EdiFlexFields getEdiFlexFields() {
            return _ediFlexFields;
        }

        public void setEdiFlexFields(EdiFlexFields inEdiFlexFields) {
            _ediFlexFields = inEdiFlexFields;
        }

        public ReeferRqmnts getEdiReeferRqmnts() {
            return _ediReeferRqmnts;
        }

        public void setEdiReeferRqmnts(ReeferRqmnts inEdiReeferRqmnts) {
            _ediReeferRqmnts = inEdiReeferRqmnts;
        }

        public EdiVesselVisit getEdiVesselVisit() {
            return _ediVesselVisit;
        }

        public void setEdiVesselVisit(EdiVesselVisit inEdiVesselVisit) {
            _ediVesselVisit = inEdiVesselVisit;
        }

        public EdiVesselVisit addNewEdiVesselVisit() {
            _ediVesselVisit = new EdiVesselVisit();
            return _ediVesselVisit;
        }

        public Interchange getInterchange() {
            return _interchange;
        }

        public void setInterchange(Interchange inInterchange) {
            _interchange = inInterchange;
        }

        public Interchange addNewInterchange() {
            _interchange = new Interchange();
            return _interchange;
        }

        public String getMsgAssociationAssignedCode() {
            return _msgAssociationAssignedCode;
        }

        public void setMsgAssociationAssignedCode(String inMsgAssociationAssignedCode) {
            _msgAssociationAssignedCode = inMsgAssociationAssignedCode;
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

        public String getStowageCellPosition() {
            return _stowageCellPosition;
        }

        public void setStowageCellPosition(String inStowageCellPosition) {
            _stowageCellPosition = inStowageCellPosition;
        }

        public List<EdiReference> getEdiReferenceList() {
            return _ediReferenceList;
        }

        public EdiReference addNewEdiReference() {
            EdiReference item = new EdiReference();
            _ediReferenceList.add(item);
            return item;
        }

        public EdiAttachedEquipment[] getEdiAttachedEquipmentArray() {
            return _ediAttachedEquipmentList.toArray(new EdiAttachedEquipment[_ediAttachedEquipmentList.size()]);
        }

        public EdiAttachedEquipment getEdiAttachedEquipmentArray(int inIndex) {
            return _ediAttachedEquipmentList.get(inIndex);
        }

        public int sizeOfEdiAttachedEquipmentArray() {
            return _ediAttachedEquipmentList.size();
        }

        public EdiAttachedEquipment addNewEdiAttachedEquipment() {
            EdiAttachedEquipment item = new EdiAttachedEquipment();
            _ediAttachedEquipmentList.add(item);
            return item;
        }

        /**
         * Stores the given object itself at the index. XmlBeans-generated setXArray(i, v) instead
         * copies v's content into the element already there, so later changes to v show up here
         * but would not in XmlBeans.
         */
        public void setEdiAttachedEquipmentArray(int inIndex, EdiAttachedEquipment inValue) {
            _ediAttachedEquipmentList.set(inIndex, inValue);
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

        /**
         * Keeps the reference passed in, where an XmlBeans-generated setter copies the value's
         * content into the existing element.
         */
        public void setEdiHazardArray(int inIndex, EdiHazard inValue) {
            _ediHazardList.set(inIndex, inValue);
        }

        public EdiReference[] getEdiReferenceArray() {
            return _ediReferenceList.toArray(new EdiReference[_ediReferenceList.size()]);
        }

        public EdiReference getEdiReferenceArray(int inIndex) {
            return _ediReferenceList.get(inIndex);
        }

        public int sizeOfEdiReferenceArray() {
            return _ediReferenceList.size();
        }

        /**
         * Same as the other indexed setters here: the passed object is stored, not copied into the
         * element at the index.
         */
        public void setEdiReferenceArray(int inIndex, EdiReference inValue) {
            _ediReferenceList.set(inIndex, inValue);
        }
    }
}
