/*
 * Reads an import-delivery-order SNX element and creates or updates the matching
 * ImportDeliveryOrder. parseElement looks the order up by line and number and creates it when
 * absent. It then copies dates, carrier visit, carrier operator, document fields, units and flex
 * fields onto the order. parseCarrier and parseUnits resolve the referenced carrier visits and
 * equipment types, throwing a BizViolation when a required reference cannot be found. Units are
 * assigned through the InventoryCargoManager bean, and in replace mode units no longer listed are
 * detached from the order.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCargoManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class SnxImportDeliveryOrderImporter extends AbstractSnxInventoryEntityImporter implements SnxImportDeliveryOrderBase {

    /**
     * Both number and line-id are required, so a missing one fails before any order is looked up
     * or created.
     */
    @Override
    public void parseElement(Element inElement) throws BizViolation {

        recordIdentifier(inElement, "number");

        String idoNumber = getRequiredAttributeStringValue(inElement, "number");

        LineOperator lineOp = (LineOperator) getRequiredAttributeValue(inElement, "line-id", LineOperator.class);


        // An order is keyed by line operator plus number, so the same number under another line is
        // a different order; when an order is found, setIdoLine writes back the same line it was
        // found by.
        ImportDeliveryOrder ido = ImportDeliveryOrder.findByLineAndId(lineOp, idoNumber);
        boolean isCreating = (ido == null);
        if (isCreating) {
            ido = ImportDeliveryOrder.create(lineOp, idoNumber);
        } else {
            ido.setIdoLine(lineOp);
        }

        setOptionalDateProperty(inElement, "issue-date", ido, InventoryField.IDO_ISSUE_DATE);
        setOptionalDateProperty(inElement, "expiry-date", ido, InventoryField.IDO_EXPIRY_DATE);

        Element carrierElement = inElement.getChild("carrier", inElement.getNamespace());

        if (carrierElement != null) {
            parseCarrier(carrierElement, ido);
        }

        // The carrier operator is looked up only in the haulier role; an id that resolves to
        // nothing stops the import with a violation, while a missing attribute leaves the current
        // operator unchanged.
        String trkcId = getOptionalAttributeString(inElement, "carrier-operator", null);

        if (trkcId != null) {
            ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(trkcId, null, BizRoleEnum.HAULIER);
            if (bzu == null) {
                throw genericViolation("Could not find a Carrier with id <" + trkcId + ">");
            }
            ido.setIdoObCarrierOperator(bzu);
        }

        setOptionalStringProperty(inElement, "return-to-location", ido, InventoryField.IDO_RETURN_TO_LOCATION);

        setOptionalBooleanProperty(inElement, "is-doc-provided", ido, InventoryField.IDO_IS_DOC_PROVIDED);

        setOptionalDateProperty(inElement, "provided-date", ido, InventoryField.IDO_DOC_PROVIDED_DATE);

        setOptionalStringProperty(inElement, "provided-by", ido, InventoryField.IDO_DOC_PROVIDED_BY);

        // A missing units element leaves the order's existing unit links untouched; only a present
        // element in replace mode detaches units.
        Element unitsElements = inElement.getChild("units", inElement.getNamespace());
        if (unitsElements != null) {
            parseUnits(unitsElements, ido);
        }

        // Apply the custom dynamic flex fields before the fixed flex fields.
        parseCustomDynamicFlexFields(ido, inElement);

        // These run after the dynamic flex fields, so a fixed flex attribute present in the
        // element is applied last.
        setOptionalProperty(inElement, "ido-flex-string-1", ido, InventoryField.IDO_FLEX_STRING01);
        setOptionalProperty(inElement, "ido-flex-string-2", ido, InventoryField.IDO_FLEX_STRING02);
        setOptionalProperty(inElement, "ido-flex-string-3", ido, InventoryField.IDO_FLEX_STRING03);
        setOptionalProperty(inElement, "ido-flex-string-4", ido, InventoryField.IDO_FLEX_STRING04);
        setOptionalProperty(inElement, "ido-flex-string-5", ido, InventoryField.IDO_FLEX_STRING05);
        setOptionalProperty(inElement, "ido-flex-string-6", ido, InventoryField.IDO_FLEX_STRING06);
        setOptionalProperty(inElement, "ido-flex-string-7", ido, InventoryField.IDO_FLEX_STRING07);
        setOptionalProperty(inElement, "ido-flex-string-8", ido, InventoryField.IDO_FLEX_STRING08);
        setOptionalProperty(inElement, "ido-flex-string-9", ido, InventoryField.IDO_FLEX_STRING09);
        setOptionalProperty(inElement, "ido-flex-string-10", ido, InventoryField.IDO_FLEX_STRING10);

        setOptionalProperty(inElement, "ido-flex-date-1", ido, InventoryField.IDO_FLEX_DATE01);
        setOptionalProperty(inElement, "ido-flex-date-2", ido, InventoryField.IDO_FLEX_DATE02);
    }
    
    
    /**
     * Without an id attribute the carrier element is ignored; the mode defaults to VESSEL, and the
     * visit is resolved within the current thread's facility, throwing a violation when none
     * matches.
     */
    private void parseCarrier(Element inCarrierElement, ImportDeliveryOrder inIdo) throws BizViolation {
        String cvId = getOptionalAttributeString(inCarrierElement, "id", null);
        
        if (cvId != null) {
            CarrierModeEnum mode = (CarrierModeEnum) getOptionalAttributeValue(inCarrierElement, "mode", CarrierModeEnum.class, CarrierModeEnum.VESSEL);
            CarrierVisit cv = CarrierVisit.resolveCv(ContextHelper.getThreadFacility(), mode, cvId);
            if(cv == null) {
                throw genericViolation("could not find vessel visit with ID: " + cvId);
            }
            inIdo.setIdoIbCv(cv);
        }
    }

    private void parseUnits(Element inUnitsElement, ImportDeliveryOrder inIdo) throws BizViolation {


        // Collects every unit named in this element, so replace mode can tell which existing links
        // to drop.
        Set<Unit> referencedIdoUnits = new HashSet<Unit>();

        // Ensures a non-null set for replace to iterate over.
        if (inIdo.getIdoUnits() == null) {
            inIdo.setIdoUnits(new HashSet<Unit>());
        }

        List<Element> unitsList = inUnitsElement.getChildren("unit", inUnitsElement.getNamespace());
        for (Element e : unitsList) {
            String unitId = getRequiredAttributeStringValue(e, "id");
            String trkcId = getOptionalAttributeString(e, "trucking-company-id",null);
            // The trucking company id is optional; the resolved unit only supplies a gkey, and a
            // null result passes a null trucking company gkey to the assignment.
            ScopedBizUnit trkc = ScopedBizUnit.resolveScopedBizUnit(trkcId, null, BizRoleEnum.HAULIER);

            Date expiryDate = (Date) getOptionalAttributeValue(e, "expiry-date", Date.class, null);

            String eqTypeId =null;

            // Equipment already known by this id may omit equip-type-id and falls back to its own
            // type when the given id does not resolve; unknown equipment must name a type that
            // exists.
            Equipment eq = Equipment.findEquipment(unitId);

            EquipType eqType=null;
            if (eq == null){
                 eqTypeId = getRequiredAttributeStringValue(e, "equip-type-id");
                 eqType = EquipType.findEquipType(eqTypeId);
                if (eqType == null) {
                  throw genericViolation("Could not find a EquipType with id <" + eqTypeId + ">");
                }
            }else  {
                eqTypeId = getOptionalAttributeString(e, "equip-type-id", null);       
                eqType = EquipType.findEquipType(eqTypeId);
                if (eqType == null){
                  eqType = eq.getEqEquipType();
                }
            }

            Serializable trkcGkey = null;
            if (trkc != null) {
                trkcGkey = trkc.getBzuGkey();
            }
            InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
            // Assignment is delegated to the cargo manager with the order's gkey, trucking company
            // gkey, type gkey and optional expiry date, and the returned unit is recorded as
            // referenced.
            Unit unit = inventoryCargoMgr.importDeliveryOrderAssign(unitId, inIdo.getIdoGkey(), trkcGkey, eqType.getEqtypGkey(), expiryDate);


            referencedIdoUnits.add(unit);

        }
        // Example: the order holds units A, B and C and a replace-mode element lists A and C, so B
        // has its import delivery order cleared.
        if (updateModeIsReplace(inUnitsElement)) {
            replace(inIdo.getIdoUnits(), referencedIdoUnits);
        }


    }

    private void replace(Set<Unit> inIdoUnits, Collection<Unit> inReferencedUnits) {
        for (Unit u : inIdoUnits) {
            if (!inReferencedUnits.contains(u)) {
                u.updateImportDeliveryOrder(null);
            }
        }
    }

    /**
     * Looks the bean up on every call, which is once per listed unit, and turns a missing bean
     * into a BizFailure.
     */
    private InventoryCargoManager getInventoryCargoManager() {
        InventoryCargoManager icm = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
        if (icm == null) {
            throw BizFailure.create("Internal Error: failed to get Inventory cargo manager ");
        }
        return icm;
    }

}
