package com.talbero.inventory.business;
import com.talbero.argo.EdiInvoice;
import com.talbero.argo.InvoiceCharge;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.units.LoadDischargeTransactionInfo;
import com.talbero.inventory.business.units.LoadDischargeUnitInfo;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

    private static final Logger LOGGER;

    @Override
    public void loadByInvFacade(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String[] vesselSlot = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_STOW_POS.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vvrGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
        Map posResponseFromXps = (Map) inRequest.getParameterValue(InventoryBizMetafield.HATCHCLERK_LOAD_POSITION_RESPONSE.getFieldId());
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(inRequest.getUserContext().getUserLocale());
        ValueObject resultVao = new ValueObject(null);
        List<UnitFacilityVisit> ufvList = new ArrayList<UnitFacilityVisit>();
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        int ctr = 0;
        // The result is set before any check, so an early return still sends back resultVao.
        // resultVao is also filled by the unit lookups below.
        inOutResponse.setResult(resultVao);
           Map<Serializable,FieldChanges> unitFlexFieldMap = (Map<Serializable,FieldChanges> )inRequest.getParameterValue(InventoryBizMetafield.HATCH_CLERK_UNIT_FLEX_FIELD_MAP.getFieldId());

        if (unitFlexFieldMap != null && !unitFlexFieldMap.isEmpty()) {
            for (Serializable unitGkey : unitFlexFieldMap.keySet()) {
                FieldChanges unitFieldChanges = unitFlexFieldMap.get(unitGkey);

                 // These request values are the same for every unit. They are passed through
                 // unchanged to each update.
                 Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
                 String rdtOperationForCustomCode = (String) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());
                // Each unit key is updated on its own, with its own field changes, wrapped as a
                // one-element array.
                updateHatchClerkData(new Serializable[]{unitGkey}, unitFieldChanges, null,rdtVariformDataForCustomCode,rdtOperationForCustomCode,resultVao);
            }
        }

        // The flex field updates above run before any load check. If they recorded an error in the
        // bound message collector, nothing is loaded, and the updates are not undone here.
        MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
        if(mc != null && mc.hasError()){
            return;
        }

        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vvrGkey);
        if (vvd == null) {
            throw BizFailure.create("Cannot load because vessel visit doesn't exist");

        }
        CarrierVisit cv = vvd.getOutboundCv();
        if (cv == null) {
            throw BizFailure.create("can't load to " + cv + " because there is no CV associated.");
        }

        for (String digit : digits) {
            if (digit != null) {
                BizViolation bv = null;
                UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                if (ufv == null) {
                    throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, digit);
                }
                boolean isShiftOnSameCarrier = false;

                // ctr advances only for non-null digits, so slots pair with the non-null digits in
                // order, and vesselSlot needs at least that many entries. For example, digits
                // {"A", null, "B"} reads vesselSlot[0] and vesselSlot[1].
                String currSlot = vesselSlot[ctr++];
                LocPosition newPos = LocPosition.createLocPosition(cv, currSlot, null);
                LocPosition currentPos = ufv.getUfvLastKnownPosition();
                // This is a shift only when both positions are carrier positions with the same
                // location id. Any other move goes by the carrier type below.
                if (currentPos.isCarrierPosition() && newPos.isCarrierPosition() && (currentPos.getPosLocId().equals(newPos.getPosLocId()))) {
                    isShiftOnSameCarrier = true;
                }

                LocTypeEnum carrierType = cv.getLocType();
                IEventType eventType;
                // The event depends on the outbound carrier's type: train or railcar ramps, vessel
                // loads, truck delivers. Any other type fails the whole request.
                if (isShiftOnSameCarrier) {
                    eventType = EventEnum.UNIT_SHIFT_ON_CARRIER;
                }
                else if (LocTypeEnum.TRAIN.equals(carrierType) || LocTypeEnum.RAILCAR.equals(carrierType)) {
                    eventType = EventEnum.UNIT_RAMP;
                }
                else if (LocTypeEnum.VESSEL.equals(carrierType)) {
                    eventType = EventEnum.UNIT_LOAD;
                } else if (LocTypeEnum.TRUCK.equals(carrierType)) {
                    eventType = EventEnum.UNIT_DELIVER;
                }
                else {
                    throw BizFailure.create("invalid location for load event for " + ufv + " : " + cv);
                }

                Unit unit = ufv.getUfvUnit();
                String unitId = unit.getHumanReadableKey();
                if (!unit.isActive()) {
                    // Violations are chained through bv so they are reported together. They are
                    // thrown only after the readiness check, so a registered overridable error can
                    // end the request first.
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
                }
                if (!ufv.equals(unit.getUnitActiveUfvNowActive())) {
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId,
                                             ufv.getUfvFacility().getFcyId());
                }

                // A shift on the same carrier skips the readiness check, since the unit is already
                // on that carrier.
                if (!isShiftOnSameCarrier) {
                    // UNIT_NOT_AT_QC is the only readiness result that can stop the load. It is
                    // registered as an overridable error and ends the request before loadUnit, so
                    // no unit in the lift is loaded unless all overridable errors are being
                    // ignored. Any other non-null key is only logged.
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(cv);
                    if (InventoryPropertyKeys.UNIT_NOT_AT_QC.equals(propKey)) {
                        String msg = MessageTranslatorUtils.getMessage(messageTranslator, InventoryPropertyKeys.UNIT_NOT_AT_QC, digit, cheShortName);
                        InventoryCargoUtils.registerOverridableError(msg);
                        if(!InventoryCargoUtils.ignoreAllOverrideableErrors()){
                            return;
                        }
                    }
                    else if (propKey != null) {
                        String msg = MessageTranslatorUtils.getMessage(messageTranslator, propKey, digit, cheShortName);
                        LOGGER.warn("isUfvReadyToLoadByHatchClerk returned " + msg);
                    }
                }

                if (bv != null) {
                    throw bv;
                }
                // Apron slots skip the services check on whether the event is allowed.
                if (!LocPosition.isApron(currSlot)) {
                bv = srvcMgr.verifyEventAllowed(eventType, unit);
                if (bv != null) {
                        throw bv;
                    }
                }
                MoveInfoBean info;
                info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());
                info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);

                // Units are collected first and handed to the manager in one call only after every
                // digit passes its checks. A failure on a later unit leaves the earlier ones
                // unloaded.
                ufvList.add(ufv);
            }
        }

        // The lift mode comes from the count of non-null digits. For example, {"A", null, "B"}
        // counts 2 and gives TWIN.
        LiftModeEnum liftModeEnum = computeLiftMode(digits);

        boolean invokedViaMannedFlow = true;
        LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(vvd, cheShortName).setLiftModeEnum(liftModeEnum)
                .setInvokedViaMannedFlow(invokedViaMannedFlow);

        int i = 0;

        for (UnitFacilityVisit ufv : ufvList) {
            // i counts collected visits. An index past the end of either array falls back to an
            // empty string.
            String digit = (i < digits.length) ? digits[i] : "";
            String slot = (i < vesselSlot.length) ? vesselSlot[i] : "";
            loadData.addUnit(new LoadDischargeUnitInfo(ufv, digit, slot));
            i++;
        }

        getMngr().loadUnit(loadData, posResponseFromXps);

    }

    /**
     * Maps a count of 1 to 4 non-null entries onto SINGLE, TWIN, TANDEM and QUAD. A count of zero,
     * five or more, or a null array gives UNKNOWN.
     */
    private LiftModeEnum computeLiftMode(@NotNull final String[] inDigits) {
        if (inDigits == null) {
            return LiftModeEnum.UNKNOWN;
        }

        int unitCount = 0;
        for (int i = 0; i < inDigits.length; i++) {
            if (inDigits[i] != null) {
                unitCount += 1;
            }
        }

        switch (unitCount) {
            case 1:
                return LiftModeEnum.SINGLE;
            case 2:
                return LiftModeEnum.TWIN;
            case 3:
                return LiftModeEnum.TANDEM;
            case 4:
                return LiftModeEnum.QUAD;
            default:
                return LiftModeEnum.UNKNOWN;
        }
    }

   /**
    * This rail path takes exactly one unit and always records UNIT_RAMP, whatever the carrier.
    */
   @Override
    public void railLoadThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String digit = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String location = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_STOW_POS.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        ValueObject resultVao = new ValueObject(null);
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");

        inOutResponse.setResult(resultVao);

        BizViolation bv = null;
        UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
        if (ufv == null) {
            throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, digit);
        }

        IEventType eventType = EventEnum.UNIT_RAMP;

        Unit unit = ufv.getUfvUnit();
        String unitId = unit.getHumanReadableKey();
        if (!unit.isActive()) {
            bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
        }
        if (!ufv.equals(unit.getUnitActiveUfvNowActive())) {
            bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId,
                                     ufv.getUfvFacility().getFcyId());
        }

        // A null direct-move flag counts as false. A unit may then load only from a yard position.
        boolean isIbObDirect = ufv.getUfvIsDirectIbToObMove() != null ? ufv.getUfvIsDirectIbToObMove().booleanValue() : false;
        if (!LocTypeEnum.YARD.equals(ufv.getUfvLastKnownPosition().getPosLocType()) && !isIbObDirect) {
            bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_LOAD_FROM_YARD, bv, unitId);
        }
        // Inactive unit, wrong facility and not-in-yard violations are gathered and thrown
        // together. The delivery order check runs only after all of these pass.
        if (bv != null) {
            throw bv;
        }

        InventoryCargoUtils.validateEDOForLoad(ufv);
        MoveInfoBean info;
        info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.RailLoad, ArgoUtils.timeNow());
        info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);

        getMngr().railLoadUnit(ufv, cheShortName, digit, location);

    }

    @Override
    public void queryUnitCharges(BizRequest inRequest,
                                 BizResponse inOutResponse) throws BizViolation {

        // Only the first CRUD operation in the request is read.
        FieldChanges fieldChanges = ((CrudOperation) inRequest.getCrudOperationIterator().next()).getFieldChanges();

        Serializable ufvGkey = (Serializable) fieldChanges.getFieldChange(InventoryField.UFV_GKEY).getNewValue();
        Long payeeGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_PAYEE).getNewValue();
        Serializable paidThruDay = (Serializable) fieldChanges.getFieldChange(InventoryCompoundField.UNIT_PAID_THRU_DAY).getNewValue();
        UnitCategoryEnum category = (UnitCategoryEnum) fieldChanges.getFieldChange(InventoryField.UNIT_CATEGORY).getNewValue();
        Long contractCustomerGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER).getNewValue();
        String invoiceQueryAction = (String) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_QUERY_ACTION).getNewValue();
        String invoiceClass;

        // Only import and export units can be priced. The category picks the pre-pay invoice class
        // passed to the storage manager.
        if (UnitCategoryEnum.IMPORT.equals(category)) {
            invoiceClass = "IMPORT_PRE_PAY";
        } else if (UnitCategoryEnum.EXPORT.equals(category)) {
            invoiceClass = "EXPORT_PRE_PAY";
        } else {
            throw
                  BizViolation.create(InventoryPropertyKeys.QUERY_CHARGES_NOT_ALLOWED_FOR_CATEGORY,
                                      null, category.getDescriptionPropertyKey());
        }
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
        ScopedBizUnit payee = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);
        // The contract customer is optional. When absent, null goes to the invoice query and an
        // empty id is returned.
        ScopedBizUnit contractCust = null;
        if (contractCustomerGkey != null) {
            contractCust = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, contractCustomerGkey);
        }
        UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");
        EdiInvoice ediInvoice = manager.getInvoiceForUnit(ufv, (Date) paidThruDay, invoiceClass,
                                                          null, payee, contractCust, null, new Date(), invoiceQueryAction);

        ValueObject returnValue = new ValueObject("Unit");
        returnValue.setFieldValue(InventoryCompoundField.UNIT_PAID_THRU_DAY, paidThruDay);
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CHARGES, Double.valueOf(ediInvoice.getTotalCharges()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TAXES, Double.valueOf(ediInvoice.getTotalTaxes()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, Double.valueOf(ediInvoice.getTotalTotal()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, ediInvoice.getDraftNumber());
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CURRENCY, (ediInvoice.getCurrency()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CLASS, invoiceClass);
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE_ID, payee.getBzuId());
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE, payee.getBzuGkey());
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER_ID,
                                  contractCust != null ? contractCust.getBzuId():"");
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_GKEY, Long.valueOf(ediInvoice.getGkey()));
        returnValue.setFieldValue(InventoryField.UNIT_GKEY, ufv.getUfvUnit() != null ? ufv.getUfvUnit().getUnitGkey() : null);
        
        // Stays null when the visit has no actual inbound carrier visit.
        String cvId = null;
        if (ufv.getUfvActualIbCv() != null) {
            cvId = ufv.getUfvActualIbCv().getCvId();
        }
        returnValue.setFieldValue(InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID, cvId);

        List<ValueObject> itemList = new ArrayList<ValueObject>();

        for (Object itemObj : ediInvoice.getInvoiceChargeList()) {
            InvoiceCharge charge = (InvoiceCharge) itemObj;
            Node chargeNode = charge.getDomNode();
            NamedNodeMap chargeNodeMap = chargeNode.getAttributes();
            ValueObject chargeValueObject = new ValueObject("Unit");
            // Every attribute of the charge's DOM node becomes a field keyed by the attribute's
            // local name, so the item fields follow whatever attributes the invoice carries.
            for (int i = 0; i < chargeNodeMap.getLength(); i++) {
                Node nextNode = chargeNodeMap.item(i);
                String nodeName = nextNode.getLocalName();
                MetafieldId metafieldId = MetafieldIdFactory.valueOf(nodeName);
                Object nodeValue = nextNode.getNodeValue();
                chargeValueObject.setFieldValue(metafieldId, nodeValue);
            }
            // The tariff id is set after the attributes, so it replaces any attribute value under
            // the same field.
            String tariffId = charge.getChargeTariff().getId();
            chargeValueObject.setFieldValue(InventoryBizMetafield.TARIFF_ID, tariffId);
            itemList.add(chargeValueObject);
        }

        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_ITEMS, itemList);

        inOutResponse.setResult(returnValue);
    }

}
