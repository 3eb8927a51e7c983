package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.InventoryUpdateLineOpChargeableUnitEventsJob;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import static com.talbero.argo.ArgoExtractField.*;
import static com.talbero.inventory.InventoryBizMetafield.UNIT_IS_HAZARD;
import static com.talbero.inventory.business.api.UnitField.*;

/**
 *Base class to update the various sub-entity fields in existing Chargeable Unit Events.
 */
public abstract class ChargeableUnitEventUpdater implements IUnitEventExtractor {

    /**
     * Called once per selected CUE, inside the transaction opened by doUpdates.
     */
    public abstract void updateChargeableEvent(final ChargeableUnitEvent inCue);


    /**
     * Returns the CUEs to update. The result must not be null because doUpdates iterates it
     * directly; an empty list means no updates.
     */
    public abstract List selectChargeableEvents();

    private static final Logger LOGGER = Logger.getLogger(ChargeableUnitEventUpdater.class);

     /**
     *  Selects the chargeable events and updates each of them within one persistence transaction.
     */
     public void doUpdates() {
        UserContext uc = ContextHelper.getThreadUserContext();
        PersistenceTemplate pt = new PersistenceTemplate(uc);
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Selection runs before any update, inside the same transaction. Subclasses may
                // therefore set state in selectChargeableEvents that updateChargeableEvent relies
                // on, and the loaded CUEs stay in the session being modified.
                List chargeableEvents = selectChargeableEvents();
                for (Iterator it = chargeableEvents.iterator(); it.hasNext(); ) {
                    ChargeableUnitEvent cue = (ChargeableUnitEvent) it.next();
                    updateChargeableEvent(cue);
                }
            }
        });
    }

    static {

        //UFV I/B details
        CUE_UFV_FIELD_MAP.put(BEXU_UFV_TIME_IN, UFV_TIME_IN);
        CUE_UFV_FIELD_MAP.put(BEXU_UFV_TIME_OUT, UFV_TIME_OUT);
        CUE_UFV_FIELD_MAP.put(BEXU_TIME_OF_LOADING, UFV_TIME_OF_LOADING);

        CUE_UFV_FIELD_MAP.put(BEXU_RESTOW_REASON, UFV_HANDLING_REASON);
        CUE_UFV_FIELD_MAP.put(BEXU_RESTOW_TYPE, UFV_RESTOW_TYPE);

        CUE_UFV_FIELD_MAP.put(BEXU_IB_ID, UFV_ACTUAL_IB_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_LOC_TYPE, UFV_ACTUAL_IB_CARRIER_MODE);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_VESSEL_CLASS_ID, UFV_ACTUAL_IB_CVD_CLASS_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_SERVICE_ID, UFV_IB_CVD_SERVICE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_VESSEL_TYPE, UFV_ACTUAL_IB_CVD_TYPE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_CARRIER_E_T_A, UFV_ACTUAL_IB_CVD_ETA);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_CARRIER_A_T_A, UFV_ACTUAL_IB_CV_A_T_A);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_CARRIER_A_T_D, UFV_ACTUAL_IB_CV_A_T_D);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_CARRIER_NAME, UFV_ACTUAL_IB_CVD_VEHICLE_NAME);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_CALL_NBR, UFV_ACTUAL_IB_VISIT_CALL_NBR);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_VISIT_ID, UFV_ACTUAL_IB_VOY_NBR_OR_TRAIN_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_CARRIER_LINE_ID, UFV_ACTUAL_IB_CARRIER_OPERATOR_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IB_VESSEL_LLOYDS_ID, UFV_ACTUAL_IB_CVD_LLOYDS_ID);

        CUE_UFV_FIELD_MAP.put(BEXU_FIRST_AVAILABILITY, UFV_IB_TIME_FIRST_AVAILABILITY);
        CUE_UFV_FIELD_MAP.put(BEXU_TIME_DISCHARGE_COMPLETE, UFV_IB_DISCH_COMPLETE);
        CUE_UFV_FIELD_MAP.put(BEXU_TIME_FIRST_FREE_DAY, UFV_IB_FIRST_FREE_DAY);

        //UFV intended I/B details
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_ID, UNIT_DECLARED_IB_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_VESSEL_CLASS_ID, UFV_DECLARED_IB_CVD_CLASS_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_SERVICE_ID, UFV_DECLARED_IB_CVD_SERVICE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_VESSEL_TYPE, UFV_DECLARED_IB_CVD_TYPE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_CARRIER_E_T_A, UFV_DECLARED_IB_CVD_ETA);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_CARRIER_NAME, UFV_DECLARED_IB_CVD_VEHICLE_NAME);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_CALL_NBR, UFV_DECLARED_IB_VISIT_CALL_NBR);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_VISIT_ID, UFV_DELCARED_IB_VOY_NBR_OR_TRAIN_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_IBINTENDED_CARRIER_LINE_ID, UFV_DELCARED_IB_CARRIER_OPERATOR_ID);

        // These three CUE fields are already mapped above. A second put on the same key replaces
        // the first, so the order of entries in this block decides which UFV field is read.
        CUE_UFV_FIELD_MAP.put(BEXU_FIRST_AVAILABILITY, UFV_DECLARED_IB_CVD_TIME_FIRST_AVAILABILITY);
        CUE_UFV_FIELD_MAP.put(BEXU_TIME_DISCHARGE_COMPLETE, UFV_DECLARED_IB_CVD_TIME_DISCHARGE_COMPLETE);
        CUE_UFV_FIELD_MAP.put(BEXU_TIME_FIRST_FREE_DAY, UFV_DECLARED_IB_FIRST_FREE_DAY);

        //UFV O/B details
        CUE_UFV_FIELD_MAP.put(BEXU_OB_VISIT_ID, UFV_ACTUAL_OB_VOY_NBR_OR_TRAIN_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_VESSEL_CLASS_ID, UFV_ACTUAL_OB_CVD_CLASS_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_SERVICE_ID, UFV_ACTUAL_OB_CVD_SERVICE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_VESSEL_TYPE, UFV_ACTUAL_OB_CVD_TYPE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_LOC_TYPE, UFV_ACTUAL_OB_CARRIER_MODE);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_CARRIER_E_T_A, UFV_ACTUAL_OB_CVD_ETA);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_CARRIER_A_T_A, UFV_ACTUAL_OB_CV_A_T_A);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_CARRIER_A_T_D, UFV_ACTUAL_OB_CV_A_T_D);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_CARRIER_NAME, UFV_ACTUAL_OB_CVD_VEHICLE_NAME);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_CALL_NBR, UFV_ACTUAL_OB_VISIT_CALL_NBR);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_CARRIER_LINE_ID, UFV_ACTUAL_OB_CARRIER_OPERATOR_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OB_ID, UFV_ACTUAL_OB_CV_ID);

        CUE_UFV_FIELD_MAP.put(BEXU_OB_VESSEL_LLOYDS_ID, UFV_ACTUAL_OB_CVD_LLOYDS_ID);

        //UFV intended O/B details
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_SERVICE_ID, UFV_INTENDED_OB_CVD_SERVICE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_ID, UFV_INTENDED_OB_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_LOC_TYPE, UFV_INTENDED_OB_CARRIER_MODE);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_VISIT_ID, UFV_INTENDED_OB_VOY_NBR_OR_TRAIN_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_CARRIER_NAME, UFV_INTENDED_OB_CVD_VEHICLE_NAME);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_CALL_NBR, UFV_INTENDED_OB_VISIT_CALL_NBR);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_CARRIER_E_T_A, UFV_INTENDED_OB_CVD_ETA);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_CARRIER_A_T_A, UFV_INTENDED_OB_CV_A_T_A);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_CARRIER_A_T_D, UFV_INTENDED_OB_CV_A_T_D);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_VESSEL_TYPE, UFV_INTENDED_OB_CVD_TYPE_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_CARRIER_LINE_ID, UFV_INTENDED_OB_OPERATOR_ID);
        CUE_UFV_FIELD_MAP.put(BEXU_OBINTENDED_VESSEL_CLASS_ID, UFV_INTENDED_OB_CVD_CLASS_ID);

        //storage
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.STORAGE.getKey(), BEXU_PAID_THRU_DAY, UFV_PAID_THRU_DAY);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.STORAGE.getKey(), BEXU_GUARANTEE_THRU_DAY, UFV_GUARANTEE_THRU_DAY);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.STORAGE.getKey(), BEXU_GUARANTEE_PARTY, UFV_GUARANTEE_PARTY_ID);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.STORAGE.getKey(), BEXU_UFV_TIME_OUT, UFV_TIME_OUT);

        //Line Storage
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey(), BEXU_PAID_THRU_DAY, UFV_LINE_PAID_THRU_DAY);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey(), BEXU_GUARANTEE_THRU_DAY, UFV_LINE_GUARANTEE_THRU_DAY);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey(), BEXU_GUARANTEE_PARTY, UFV_LINE_GUARANTEE_PARTY_ID);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey(), BEXU_UFV_TIME_OUT, UFV_TIME_OUT);

        //power
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.REEFER.getKey(), BEXU_PAID_THRU_DAY, UFV_POWER_PAID_THRU_DAY);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.REEFER.getKey(), BEXU_GUARANTEE_THRU_DAY, UFV_POWER_GUARANTEE_THRU_DAY);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.REEFER.getKey(), BEXU_GUARANTEE_PARTY, UFV_POWER_GUARANTEE_PARTY_ID);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.REEFER.getKey(), BEXU_UFV_TIME_OUT, UFV_TIME_COMPLETE);
        // For REEFER both the time-out and the event end time take the UFV completion time.
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.REEFER.getKey(), BEXU_EVENT_END_TIME, UFV_TIME_COMPLETE);
        CUE_UFV_EVENT_FIELD_MAP.put(ChargeableUnitEventTypeEnum.REEFER.getKey(), BEXU_OB_ID, UFV_ACTUAL_OB_CV_ID);


        //basic unit details
        CUE_UNIT_FIELD_MAP.put(BEXU_UNIT_GKEY, UNIT_GKEY);
        CUE_UNIT_FIELD_MAP.put(BEXU_CATEGORY, UNIT_CATEGORY);
        CUE_UNIT_FIELD_MAP.put(BEXU_DRAY_STATUS, UNIT_DRAY_STATUS);
        CUE_UNIT_FIELD_MAP.put(BEXU_FREIGHT_KIND, UNIT_FREIGHT_KIND);
        CUE_UNIT_FIELD_MAP.put(BEXU_CARGO_QUANTITY, UNIT_CARGO_QUANTITY);
        CUE_UNIT_FIELD_MAP.put(BEXU_CARGO_QUANTITY_UNIT, UNIT_CARGO_QUANTITY_UNIT);
        CUE_UNIT_FIELD_MAP.put(BEXU_IS_OOG, UNIT_IS_OOG);
        CUE_UNIT_FIELD_MAP.put(BEXU_IS_REFRIGERATED, UNIT_REQUIRES_POWER);
        CUE_UNIT_FIELD_MAP.put(BEXU_IS_HAZARDOUS, UNIT_IS_HAZARD);
        CUE_UNIT_FIELD_MAP.put(BEXU_IS_BUNDLE, UNIT_IS_BUNDLE);
        CUE_UNIT_FIELD_MAP.put(BEXU_EQ_OWNER_ID, EQUIPMENT_OWNER_ID);

        //Basic Unit routing details
        CUE_UNIT_FIELD_MAP.put(BEXU_BOOKING_NBR, UNIT_DEPARTURE_ORDER_NBR);
        CUE_UNIT_FIELD_MAP.put(BEXU_LINE_OPERATOR_ID, UNIT_LINE_OPERATOR_ID);
        // In the unit map both carrier line ids are filled from the unit's line operator.
        // CUE_UFV_FIELD_MAP maps the same CUE fields to the carrier visit operators, so the map
        // handed to the updater decides the source.
        CUE_UNIT_FIELD_MAP.put(BEXU_OB_CARRIER_LINE_ID, UNIT_LINE_OPERATOR_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_IB_CARRIER_LINE_ID, UNIT_LINE_OPERATOR_ID);

        //Basic Unit Equipment details
        CUE_UNIT_FIELD_MAP.put(BEXU_EQ_ID, UNIT_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_ISO_CODE, UNIT_EQ_ISO_CODE);
        CUE_UNIT_FIELD_MAP.put(BEXU_ISO_GROUP, UNIT_EQ_ISO_GROUP);
        CUE_UNIT_FIELD_MAP.put(BEXU_EQ_SUB_CLASS, UNIT_EQ_SUB_CLASS);
        CUE_UNIT_FIELD_MAP.put(BEXU_ISO_LENGTH, UNIT_EQ_NOMINAL_LENGTH);
        CUE_UNIT_FIELD_MAP.put(BEXU_ISO_HEIGHT, UNIT_EQ_EQTYPE_HEIGHT);

        //Basic Unit routing details
        CUE_UNIT_FIELD_MAP.put(BEXU_POD1, UNIT_POD_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_POL1, UNIT_POL_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_OPL, UNIT_OPL_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_FINAL_DESTINATION, UNIT_GDS_DESTINATION);
        CUE_UNIT_FIELD_MAP.put(BEXU_TEMP_REQUIRED_C, UNIT_TEMP_REQUIRED_C);

        //Basic Unit cargo details
        CUE_UNIT_FIELD_MAP.put(BEXU_CONSIGNEE_ID, UNIT_GDS_CONSIGNEE_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_COMMODITY_ID, UNIT_CMDY_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_SHIPPER_ID, UNIT_GDS_SHIPPER_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_BL_NBR, UNIT_GDS_BL_NBR);
        CUE_UNIT_FIELD_MAP.put(BEXU_IMDG_CLASS, UNIT_GDS_MOST_SEVERE_HAZARD_CLASS);
        CUE_UNIT_FIELD_MAP.put(BEXU_FIRE_CODE, UNIT_HAZARDY_WORST_FIRECODE_CODE);
        CUE_UNIT_FIELD_MAP.put(BEXU_FIRE_CODE_CLASS, UNIT_HAZARDY_WORST_FIRECODE_CLASS);

        CUE_UNIT_FIELD_MAP.put(BEXU_SPECIAL_STOW, UNIT_SPECIAL_STOW_ID);
        CUE_UNIT_FIELD_MAP.put(BEXU_VERIFIED_GROSS_MASS, UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
        CUE_UNIT_FIELD_MAP.put(BEXU_VGM_VERIFIER_ENTITY, UNIT_VGM_ENTITY);
    }


    /**
     * Builds the map, which relates cue and extract child tag names, containing the corresponding extract attributes
     * which are enabled for updating.
     * @param inUc User context
     * @return Map<String, Set<MetafieldId>> containing cue and extract index field names.
     */
    public static Map<String, Set<MetafieldId>> extractUpdatableFieldsFromBillingExtractMap(UserContext inUc) {
        Map<String, Set<MetafieldId>> entityFieldMap = new HashMap<String, Set<MetafieldId>>();
        String xmlStringDoc = InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getSetting(inUc);
        SAXBuilder builder = new SAXBuilder();

        try {
            // A blank setting yields an empty map.
            if (StringUtils.isNotBlank(xmlStringDoc)) {
                Document xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
                Element cueFieldRoot = xmlStrDoc.getRootElement();

                Namespace ns = cueFieldRoot.getNamespace();

                Element cueUnitFieldE = cueFieldRoot.getChild("unit-fields");

                extractUnitFields(cueUnitFieldE, entityFieldMap);

                Element cueUfvFieldE = cueFieldRoot.getChild("unit-visit-fields");

                extractUfvFields(cueUfvFieldE, entityFieldMap);

                Element cueLineFieldE = cueFieldRoot.getChild("lineoperator-fields");

                // The LineOperator entry is put whenever the document parses, as an empty set if
                // the tag is absent. A parsed setting therefore never gives an empty map, and only
                // a blank or unparsable setting stops the update methods early.
                extractLineOperatorFields(cueLineFieldE, entityFieldMap);

            }

        } catch (Exception e) {
            // Any parse or lookup failure is only logged. The map is returned with whatever
            // entries were put before the failure, possibly none.
            LOGGER.error("Problem creating jdom Document from UnitExtractMap xml: " + xmlStringDoc + "\n" + e.getMessage());
        }
        return entityFieldMap;
    }

    /**
     * Finds all CUEs for given unit gkey and performs updates on the pre-configured cue unit fields.
     * @param inUnitGkey Unit Gkey
     * @param inEntityFieldMap - Extract field map
     */
    public static void updateUnitChargeableEvents(final Serializable inUnitGkey, final Map<String, Set<MetafieldId>> inEntityFieldMap) {
        // Only a blank or unparsable setting gives an empty map; in that case no transaction is
        // opened.
        if (inEntityFieldMap == null || inEntityFieldMap.isEmpty()) {
            return;
        }

        ChargeableUnitEventUpdater updater = new ChargeableUnitEventUpdater() {

            private Unit _theUnit;

            @Override
            public void updateChargeableEvent(ChargeableUnitEvent inCue) {
                if (_theUnit != null) {
                    updateUnitFields(inCue, _theUnit, inEntityFieldMap);
                    // Flex values are copied only when the unit resolves a visit for this CUE; the
                    // unit, routing and goods fields are updated either way.
                    UnitFacilityVisit ufvForMoveEvent = _theUnit.getUfvForMoveEvent(inCue);
                    if (ufvForMoveEvent != null) {
                        updateUserFlexFieldValues(ufvForMoveEvent, inCue);
                    }
                }
            }

            @Override
            public List selectChargeableEvents() {
                // The unit is loaded here because updateChargeableEvent reads _theUnit and runs
                // only after this selection. A missing unit, or one without an active visit, gives
                // no events, so nothing is updated.
                _theUnit = (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
                if (_theUnit != null && _theUnit.getUnitActiveUfv() != null) {
                    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                            .addDqPredicate(PredicateFactory.eq(BEXU_UFV_GKEY, _theUnit.getUnitActiveUfv().getUfvGkey()));
                    addDqPredicateStatus(dq);
                    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                }
                return new ArrayList();
            }
        };

        updater.doUpdates();
    }

    /**
     * Finds all CUEs for given unit visit gkey and performs updates on the pre-configured cue unit visit fields.
     * @param inUfvGkey ufv gkey
     * @param inEntityFieldMap - Extract field map
     */
    public static void updateUfvChargeableEvents(final Serializable inUfvGkey, final Map<String, Set<MetafieldId>> inEntityFieldMap) {
        if (inEntityFieldMap == null || inEntityFieldMap.isEmpty()) {
            return;
        }

        ChargeableUnitEventUpdater updater = new ChargeableUnitEventUpdater() {

            @Override
            public void updateChargeableEvent(ChargeableUnitEvent inCue) {
                MoveEvent moveEvent = null;
                // Without a source event gkey, or when that event no longer loads, moveEvent stays
                // null. updateUfvFields then refreshes the inbound details from the UFV.
                Long eventSourceGkey = inCue.getBexuSourceGkey();
                if (eventSourceGkey != null) {
                    Event sourceEvent = (Event) HibernateApi.getInstance().get(Event.class, eventSourceGkey);
                    if (sourceEvent != null) {
                        moveEvent = (MoveEvent) HibernateApi.getInstance().downcast(sourceEvent, MoveEvent.class);
                    }
                }
                // The UFV is looked up for every CUE, inside the same transaction. If it no longer
                // exists the CUE is left unchanged.
                UnitFacilityVisit theUfv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
                //UFV updates depend on CUE Events. So for each event, the UFV is derived and fields are updated.
                if (theUfv != null) {
                    updateUfvFields(inCue, theUfv, moveEvent, inEntityFieldMap);
                    // This runs after the mapped fields are copied, so a restow reason just filled
                    // from UFV_HANDLING_REASON is cleared again when the visit's restow type is
                    // NONE.
                    if (RestowTypeEnum.NONE.equals(theUfv.getUfvRestowType())) {
                        inCue.setFieldValue(BEXU_RESTOW_REASON, null);
                    }
                }
            }

            @Override
            public List selectChargeableEvents() {
                DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                        .addDqPredicate(PredicateFactory.eq(BEXU_UFV_GKEY, inUfvGkey));
                addDqPredicateStatus(dq);
                return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            }
        };

        updater.doUpdates();
    }

    /**
     * Finds all CUEs for given goods gkey and performs updates on the pre-configured cue unit fields.
     * @param inGoodsGkey - gkey
     * @param inEntityFieldMap - Extract field map
     */
    public static void updateGoodsChargeableEvents(final Serializable inGoodsGkey, final Map<String, Set<MetafieldId>> inEntityFieldMap) {
        if (inEntityFieldMap == null || inEntityFieldMap.isEmpty()) {
            return;
        }

        ChargeableUnitEventUpdater updater = new ChargeableUnitEventUpdater() {

            private GoodsBase _goods;

            @Override
            public void updateChargeableEvent(ChargeableUnitEvent inCue) {

                // _goods and its unit are non-null here. This method is called only for rows
                // returned by selectChargeableEvents, which returns an empty list when either is
                // null.
                updateGoodsFields(inCue, _goods.getGdsUnit(), inEntityFieldMap);

            }

            @Override
            public List selectChargeableEvents() {
                _goods = (GoodsBase) HibernateApi.getInstance().get(GoodsBase.class, inGoodsGkey);
                if (_goods != null) {
                    Unit gdsUnit = _goods.getGdsUnit();
                    if (gdsUnit != null) {
                        UnitFacilityVisit activeUfv = gdsUnit.getUnitActiveUfv();
                        if (activeUfv != null) {
                            DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                                    .addDqPredicate(PredicateFactory.eq(BEXU_UFV_GKEY, activeUfv.getUfvGkey()));
                            addDqPredicateStatus(dq);
                            return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                        }
                    }
                }
                return new ArrayList();
            }
        };

        updater.doUpdates();
    }


    /**
     * Helper method to add a predicate to the CUE Extract query:
     * Extracts all CUEs that are queued or partial (as configured)
     * @param inDq the CUE extract query.
     */
    public static void addDqPredicateStatus(DomainQuery inDq) {
        // Only QUEUED CUEs are touched, plus PARTIAL ones when the setting is PARTIAL. CUEs in any
        // other status keep their values.
        if (InventoryConfig.BILLING_CUE_STATUS_UPDATE_EVENT.isSetTo("PARTIAL", ContextHelper.getThreadUserContext())) {
            inDq.addDqPredicate(PredicateFactory.in(BEXU_STATUS, new Object[]{"QUEUED", "PARTIAL"}));
        } else {
            inDq.addDqPredicate(PredicateFactory.eq(BEXU_STATUS, "QUEUED"));
        }
    }

    /**
     * Looks for ChargeableUnitEvent's with the given oldLineId and schedules a job which updates them
     * with the configured fields of the new line operator.
     * <b>Should be invoked within transaction context.</b>
     *
     * @param inLineOpGkey      LineOperator Gkey
     * @param inOldId           line bizunique id
     * @param inEntityFieldMap LineOperator update fields
     */
    public static void updateLineOpChargeableEvents(Serializable inLineOpGkey, final Serializable inOldId, Map<String, Set<MetafieldId>> inEntityFieldMap) {
        // No CUE is changed in this transaction. The matching gkeys are handed to a Quartz job
        // that applies the new line's fields. Nothing is scheduled when inOldId is null or no
        // LineOperator field is enabled.
        final Set<MetafieldId> cueLineFieldsToUpdate = inEntityFieldMap.get("LineOperator");
        if (inOldId != null && (cueLineFieldsToUpdate != null && !cueLineFieldsToUpdate.isEmpty())) {
            LOGGER.info("Batch Update of LineOp in CUE");
            DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent");
            // A CUE matches when the old id appears in any of its three line columns.
            dq.addDqPredicate(PredicateFactoryBase.disjunction()
                    .add(PredicateFactory.eq(BEXU_LINE_OPERATOR_ID, inOldId))
                    .add(PredicateFactory.eq(BEXU_OB_CARRIER_LINE_ID, inOldId))
                    .add(PredicateFactory.eq(BEXU_IB_CARRIER_LINE_ID, inOldId))
            );
            addDqPredicateStatus(dq);
            // Only primary keys are fetched, so the CUEs themselves are not loaded here.
            Serializable[] totalCueGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            LineOperator newLineOp = (LineOperator) HibernateApi.getInstance().get(LineOperator.class, inLineOpGkey);
            if (totalCueGkeys.length > 0 && newLineOp != null) {
                UserContext userContext = ContextHelper.getThreadUserContext();
                // The count and millisecond timestamp make names differ between calls. For
                // example, 250 matches give "...Total Records : 250@" followed by the current time
                // in milliseconds.
                final String jobName = "InventoryUpdateLineOpChargeableUnitEventsJob-Total Records : " + totalCueGkeys.length + "@" + new Date().getTime();
                LOGGER.warn(jobName);
                QuartzJobDetail job = new QuartzJobDetail(jobName, InventoryUpdateLineOpChargeableUnitEventsJob.class);
                // The job receives the old and new line ids and the enabled fields, so it needs no
                // further lookup of this line operator.
                job.setJobParm("TOTAL_CUE_GKEYS", totalCueGkeys);
                job.setJobParm("USER_CONTEXT", userContext);
                job.setJobParm("OLD_LINE_ID", inOldId);
                job.setJobParm("NEW_LINE_ID", newLineOp.getBzuId());
                job.setJobParm("LINE_OPERATOR_FIELDS", cueLineFieldsToUpdate);
                job.fire();
            } else {
                // Reached when nothing matched or the new line operator gkey no longer resolves;
                // in the second case the line operator is logged as null.
                LOGGER.info(totalCueGkeys.length + " CUE records founds with old line id " + inOldId + " to update for new Line Operator " + newLineOp);
            }
        }
    }

    /**
     * Updates the unit, routing and goods fields of the CUE.
     *
     * @param inCue         ChargeableUnitEvent
     * @param inUnit - Unit
     * @param inMoveEvent   - MoveEvent
     * @param inExtractMap -CUE->Facility shared fields.
     */
    private static void updateUnitFields(ChargeableUnitEvent inCue, Unit inUnit, MoveEvent inMoveEvent, Map<String, Set<MetafieldId>> inExtractMap) {
        updateCueUnitFields(inCue, inUnit, inExtractMap.get("Unit"), CUE_UNIT_FIELD_MAP);
        updateRoutingFields(inCue, inUnit, inExtractMap);
        updateGoodsFields(inCue, inUnit, inExtractMap);
    }

    private static void updateUnitFields(ChargeableUnitEvent inCue, Unit inUnit, Map<String, Set<MetafieldId>> inExtractMap) {
        updateCueUnitFields(inCue, inUnit, inExtractMap.get("Unit"), CUE_UNIT_FIELD_MAP);
        updateRoutingFields(inCue, inUnit, inExtractMap);
        updateGoodsFields(inCue, inUnit, inExtractMap);
    }

    private static void updateUfvFields(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv, MoveEvent inMoveEvent, Map<String, Set<MetafieldId>> inEntityFieldMap) {
        Set<MetafieldId> cueFieldsToUpdate = inEntityFieldMap.get("UnitFacilityVisit");
        // Everything below runs only when at least one unit-visit field is enabled. That includes
        // the unit, routing, goods, inbound, outbound and flex updates, so enabling only
        // inbound-fields changes nothing here.
        if (cueFieldsToUpdate != null && !cueFieldsToUpdate.isEmpty()) {
            for (MetafieldId cueMfId : cueFieldsToUpdate) {
                // The event-type mapping wins over the general one. For a REEFER event
                // BEXU_UFV_TIME_OUT reads UFV_TIME_COMPLETE, while for STORAGE and LINE_STORAGE it
                // reads UFV_TIME_OUT. Fields with no event-specific entry fall back to
                // CUE_UFV_FIELD_MAP, and fields in neither map are left unchanged.
                MetafieldId cueMappedUfvField = (MetafieldId) CUE_UFV_EVENT_FIELD_MAP.get(inCue.getBexuEventType(), cueMfId);
                if (cueMappedUfvField == null) {
                    cueMappedUfvField = CUE_UFV_FIELD_MAP.get(cueMfId);
                }
                if (cueMappedUfvField != null) {
                    Object value = inUfv.getFieldValue(cueMappedUfvField);
                    // Enum values are stored on the CUE as their key string, not as the enum.
                    if (value instanceof AtomizedEnum) {
                        inCue.setFieldValue(cueMfId, ((AtomizedEnum) value).getKey());
                    } else if (BEXU_UFV_TIME_IN.equals(cueMfId)) {
                        //time in is only filled when the CUE does not have one yet
                        if (inCue.getFieldValue(cueMfId) == null) {
                            inCue.setFieldValue(cueMfId, value);
                        }
                    } else {
                        inCue.setFieldValue(cueMfId, value);
                    }
                }

            }

            // Unit fields are refreshed from the visit's own unit as part of every UFV update.
            updateUnitFields(inCue, inUfv.getUfvUnit(), inMoveEvent, inEntityFieldMap);
            // Inbound and intended inbound details are refreshed only when no move event is linked
            // to the CUE. With a move event they are left as they are, while outbound details are
            // always refreshed.
            if (inMoveEvent == null) {
                CarrierVisit ufvActualIbCv = inUfv.getUfvActualIbCv().getInboundCv();
                updateInboundDetails(inCue, inUfv, inEntityFieldMap);
                VisitDetails cvCvd = ufvActualIbCv.getCvCvd();
                if (cvCvd != null) {
                    LocTypeEnum locType = ufvActualIbCv.getCvCarrierMode();
                    // This runs after updateInboundDetails, so it overrides any mapped
                    // BEXU_IB_VISIT_ID and is written whether or not that field is enabled.
                    // Non-truck carriers get the voyage or train id, trucks get the carrier visit
                    // id. When the visit has no details the mapped value stays.
                    if (!LocTypeEnum.TRUCK.equals(locType)) {
                        //BEXU_IB_VISIT_ID
                        inCue.setBexuIbVisitId(cvCvd.getCarrierIbVoyNbrOrTrainId());
                    } else {
                        //BEXU_IB_VISIT_ID
                        inCue.setBexuIbVisitId(ufvActualIbCv.getCvId());
                    }
                }
                updateIntendedInboundDetails(inCue, inUfv, inEntityFieldMap);
            }

            updateOutboundDetails(inCue, inUfv, inEntityFieldMap);
            updateIntendedOutboundDetails(inCue, inUfv, inEntityFieldMap);
            updateUserFlexFieldValues(inUfv, inCue);

        }

    }

    /**
     * Looks in the billing extract settings to find the tags of the flex fields which have been configured as enabled for update,
     * converts this list of tags to list of MetaFieldIds (UnitFacilityVisit and its possible subfields) and compares with the actual flex fields,
     * finds the corresponding fields, get its value and sets the corresponding map of attributes to CUE record. Some fields configured may not be actually populated or not supported.
     * @param inUfv - UnitFacilityVisit
     * @param inCcv - CUE object to set the flex values
     */
    private static void updateUserFlexFieldValues(UnitFacilityVisit inUfv, ChargeableUnitEvent inCcv) {
        UserContext userContext = ContextHelper.getThreadUserContext();
        Map<String, String> flexFieldsMap = UnitEventExtractorPea.getFlexFieldsFromBillingExtractMap(userContext);
        Map<String, Set<MetafieldId>> entityFieldMap = extractUpdatableFlexFieldsFromBillingExtractMap(userContext);
        // The flex setting is parsed on every call, that is once per CUE, so a settings change
        // applies from the next CUE onwards.
        Set<MetafieldId> cueFlexFields = entityFieldMap.get("UnitFacilityVisit");
        if (cueFlexFields != null && !cueFlexFields.isEmpty()) {
            Map<String, String> flexMapByExtract = new HashMap<>();
            for (MetafieldId cueMfId : cueFlexFields) {
                for (Map.Entry<String, String> fieldExtrnlTagEntry : flexFieldsMap.entrySet()) {
                    // Only extract flex tags whose key equals an enabled field id are kept.
                    // Enabled ids with no extract tag are dropped.
                    if (cueMfId.getFieldId().equals(fieldExtrnlTagEntry.getKey())) {
                        flexMapByExtract.put(fieldExtrnlTagEntry.getKey(), fieldExtrnlTagEntry.getValue());
                    }
                }
            }
            UnitEventExtractManager.setUserFlexFieldValues(inUfv, flexMapByExtract, inCcv);
        }
    }

    /**
     * Reads the flex-fields tag of the flex setting into a single "UnitFacilityVisit" entry. A
     * blank setting or a parse failure gives an empty map, and then no flex values are copied.
     */
    public static Map<String, Set<MetafieldId>> extractUpdatableFlexFieldsFromBillingExtractMap(UserContext inUc) {
        Map<String, Set<MetafieldId>> entityFieldMap = new HashMap<String, Set<MetafieldId>>();
        String xmlStringDoc = InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX.getSetting(inUc);
        SAXBuilder builder = new SAXBuilder();
        try {
            if (StringUtils.isNotBlank(xmlStringDoc)) {
                Document xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
                Element cueFieldRoot = xmlStrDoc.getRootElement();
                Element cueFlexFieldE = cueFieldRoot.getChild("flex-fields");
                Set<MetafieldId> cueFlexFieldSet = extractCueUpdatableFieldsFromElement(cueFlexFieldE);
                entityFieldMap.put("UnitFacilityVisit", cueFlexFieldSet);

            }
        } catch (Exception e) {
            LOGGER.error("Problem creating jdom Document from FlexFieldExtractMap xml: " + xmlStringDoc + e.getMessage());
        }
        return entityFieldMap;
    }

    /**
     * Inbound vessel details modified
     *
     * @param inCue      ChargeableUnitEvent to be updated
     * @param inUfv      - UnitFacilityVisit
     * @param inExtractMap - Map containing the updatable extract fields
     */
    public static void updateInboundDetails(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv, Map<String, Set<MetafieldId>> inExtractMap) {
        // Each carrier visit group uses its own enabled set, keyed by the visit's field id, but
        // looks it up in CUE_UFV_FIELD_MAP. A group that was never configured yields null and no
        // change.
        updateCueUfvFields(inCue, inUfv, inExtractMap.get(InventoryField.UFV_ACTUAL_IB_CV.getFieldId()), CUE_UFV_FIELD_MAP);
    }

    /**
     * Intended inbound vessel details modified
     *
     * @param inCue      ChargeableUnitEvent to be updated
     * @param inUfv      - UnitFacilityVisit
     * @param inExtractMap - Map containing the updatable extract fields
     */
    protected static void updateIntendedInboundDetails(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv, Map<String, Set<MetafieldId>> inExtractMap) {
        updateCueUfvFields(inCue, inUfv, inExtractMap.get(InventoryField.UNIT_DECLARED_IB_CV.getFieldId()), CUE_UFV_FIELD_MAP);
    }

    /**
     * Outbound details modified
     *
     * @param inCue      ChargeableUnitEvent to be updated
     * @param inUfv      - UnitFacilityVisit
     * @param inExtractMap - Map containing the updatable extract fields
     */
    protected static void updateOutboundDetails(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv, Map<String, Set<MetafieldId>> inExtractMap) {
        updateCueUfvFields(inCue, inUfv, inExtractMap.get(InventoryField.UFV_ACTUAL_OB_CV.getFieldId()), CUE_UFV_FIELD_MAP);
    }

    /**
     * Intended outbound details modified
     *
     * @param inCue      ChargeableUnitEvent to be updated
     * @param inUfv      - UnitFacilityVisit
     * @param inExtractMap - Map containing the updatable extract fields
     */
    protected static void updateIntendedOutboundDetails(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv, Map<String, Set<MetafieldId>> inExtractMap) {
        updateCueUfvFields(inCue, inUfv, inExtractMap.get(InventoryField.UFV_INTENDED_OB_CV.getFieldId()), CUE_UFV_FIELD_MAP);
    }

    /**
     * All goods fields
     *
     * @param inCue      ChargeableUnitEvent to be updated
     * @param inUnit - Unit
     * @param inExtractMap - Map containing Goods Fields
     */
    private static void updateGoodsFields(ChargeableUnitEvent inCue, Unit inUnit, Map<String, Set<MetafieldId>> inExtractMap) {
        // Goods fields are read from the unit through CUE_UNIT_FIELD_MAP, not from the goods
        // entity.
        updateCueUnitFields(inCue, inUnit, inExtractMap.get("GoodsBase"), CUE_UNIT_FIELD_MAP);
    }

    /**
     * All unit routing fields
     *
     * @param inCue      ChargeableUnitEvent to be updated
     * @param inUnit - Unit
     * @param inExtractMap - Map containing unit routing Fields
     */
    protected static void updateRoutingFields(ChargeableUnitEvent inCue, Unit inUnit, Map<String, Set<MetafieldId>> inExtractMap) {
        //Set routing fields
        if (!FreightKindEnum.BBK.equals(inUnit.getUnitFreightKind())) {
            // Units of freight kind BBK never get their routing fields updated; their unit and
            // goods fields still are.
            updateCueUnitFields(inCue, inUnit, inExtractMap.get(InventoryField.UNIT_ROUTING.getFieldId()), CUE_UNIT_FIELD_MAP);
        }

    }

    /**
     * A new CUE takes from its unit, as it is now, every field CUE_UNIT_FIELD_MAP names.
     *
     * @param inCue  the new ChargeableUnitEvent, its event type set
     * @param inUnit its Unit
     */
    public static void copyUnitFields(ChargeableUnitEvent inCue, Unit inUnit) {
        updateCueUnitFields(inCue, inUnit, CUE_UNIT_FIELD_MAP.keySet(), CUE_UNIT_FIELD_MAP);
    }

    /**
     * Iterates through the set of CUE fields(MetafieldId) that need to be updated from the Unit.
     * For each of these fields, looks up the corresponding unit field from the given map.
     * Cargo quantity is only updated for time based events.
     *
     * @param inCue               ChargeableUnitEvent
     * @param inUnit            Unit of the given UnitFacilityVisit
     * @param inCueFieldsToUpdate - Set of MetafieldId of the destination field to be updated
     * @param inCueFieldMap       - Map that contains mapping between the destination and source fields
     */
    private static void updateCueUnitFields(ChargeableUnitEvent inCue, Unit inUnit, Set<MetafieldId> inCueFieldsToUpdate, Map<MetafieldId, MetafieldId> inCueFieldMap) {
        if (inCueFieldsToUpdate != null && !inCueFieldsToUpdate.isEmpty()) {
            for (MetafieldId cueMfId : inCueFieldsToUpdate) {
                // Cargo quantity is skipped unless the event is time based; every other field
                // passes. In effect the test is "skip when the field is cargo quantity and the
                // event is not time based", so for a non-time-based event the CUE keeps its
                // existing quantity.
                if (BEXU_CARGO_QUANTITY.getFieldId().equals(cueMfId.getFieldId()) && !(BEXU_CARGO_QUANTITY.getFieldId().equals(cueMfId.getFieldId()) && inCue.isTimeBasedEvent())) {
                    continue;
                }

                MetafieldId cueMappedField = inCueFieldMap.get(cueMfId);
                if (cueMappedField != null) {
                    Object value = inUnit.getFieldValue(cueMappedField);
                    if (value instanceof AtomizedEnum) {
                        inCue.setFieldValue(cueMfId, ((AtomizedEnum) value).getKey());
                    } else {
                        inCue.setFieldValue(cueMfId, value);
                    }
                }
            }
        }

    }

    /**
     * Iterates through the set of CUE fields(MetafieldId) that need to be updated from the UFV.
     * For each of these fields, looks up the corresponding UFV field from the given map.
     *
     * @param inCue               ChargeableUnitEvent
     * @param inUfv               UnitFacilityVisit
     * @param inCueFieldsToUpdate - Set of MetafieldId of the destination field to be updated
     * @param inCueFieldMap       - Map that contains mapping between the destination and source fields
     */
    private static void updateCueUfvFields(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv, Set<MetafieldId> inCueFieldsToUpdate, Map<MetafieldId, MetafieldId> inCueFieldMap) {
        if (inCueFieldsToUpdate != null && !inCueFieldsToUpdate.isEmpty()) {
            for (MetafieldId cueMfId : inCueFieldsToUpdate) {
                MetafieldId cueMappedField = inCueFieldMap.get(cueMfId);
                if (cueMappedField != null) {
                    Object value = inUfv.getFieldValue(cueMappedField);
                    if (value instanceof AtomizedEnum) {
                        inCue.setFieldValue(cueMfId, ((AtomizedEnum) value).getKey());
                    } else {
                        inCue.setFieldValue(cueMfId, value);
                    }
                }
            }
        }
    }

    /**
     * Element -> unit-fields tag -> its field children, plus the child elements routing-fields and goods-fields
     * with their own field children.
     *
     * @param inCueUnitFieldElement - <unit-fields>
     * @param inOutExtractEntityFieldMap - Outbound Map containing key = Unit/unit-routing/GoodsBase and its Set<MetafieldId>
     */
    private static void extractUnitFields(Element inCueUnitFieldElement, Map<String, Set<MetafieldId>> inOutExtractEntityFieldMap) {
        if (inCueUnitFieldElement != null) {

            //<unit-fields>
            Set<MetafieldId> unitFieldSet = extractCueUpdatableFieldsFromElement(inCueUnitFieldElement);
            // If unit-fields itself is missing, none of the three keys is put. The unit updates
            // then get null and leave the CUE unchanged.
            inOutExtractEntityFieldMap.put("Unit", unitFieldSet);
            //<routing-fields>
            Element unitRtgFieldE = inCueUnitFieldElement.getChild("routing-fields");
            // A missing routing-fields or goods-fields child still stores an empty set for its
            // key.
            Set<MetafieldId> unitRtgFieldSet = extractCueUpdatableFieldsFromElement(unitRtgFieldE);
            inOutExtractEntityFieldMap.put(InventoryField.UNIT_ROUTING.getFieldId(), unitRtgFieldSet);
            //<goods-fields>
            Element unitGdsFieldE = inCueUnitFieldElement.getChild("goods-fields");
            Set<MetafieldId> unitGdsFieldSet = extractCueUpdatableFieldsFromElement(unitGdsFieldE);
            inOutExtractEntityFieldMap.put("GoodsBase", unitGdsFieldSet);
        }
    }

    /**
     * For each child tag with attribute update="true", reads its id attribute as MetaFieldId.
     *
     * @param inElement A JDOM Element containing attributes
     * @return Set of MetafieldId that can be updated for CUE
     */
    private static Set<MetafieldId> extractCueUpdatableFieldsFromElement(Element inElement) {
        Set<MetafieldId> updatableFieldSet = new HashSet<MetafieldId>();
        if (inElement != null) {
            Namespace ns = inElement.getNamespace();
            // Only direct children are read. Nested group tags such as routing-fields are children
            // too, but they carry no update attribute, so they default to false and are skipped. A
            // field id listed twice ends up once in the set.
            List<Element> updatableFields = inElement.getChildren();
            if (updatableFields != null && !updatableFields.isEmpty()) {
                for (Element fieldE : updatableFields) {
                    //Only if update=true(default is false)
                    boolean isUpdateReq = XmlUtil.getAttributeBooleanValue(fieldE, "update", false, ns);
                    if (isUpdateReq) {
                        String updatableFieldId = XmlUtil.getAttributeStringValue(fieldE, "id", ns);
                        updatableFieldSet.add(MetafieldIdFactory.valueOf(updatableFieldId));
                    }
                }
            }
        }
        return updatableFieldSet;
    }

    /**
     * Element -> unit-visit-fields tag -> look for child ->inbound-fields, intended-inbound-fields, outbound-fields and intended-outbound-fields
     *                  -> associated fields with enabled update attributes.
     * Sample:
     * <unit-visit-fields>
     * <unit-visit-field id="ufvIsDeparted" update="true"/>
     * ....
     * <unit-visit-field id="ufvAbbrev" update="false"/>
     * ....
     * <intended-inbound-fields>
     * <inbound-field id="ibCvdServiceId" update="true"/>
     * ....
     * <inbound-field id="ibCvdCallNbr" update="false"/>
     * ....
     *
     * @param inCueUfvFieldElement - <unit-visit-fields>
     * @param inOutExtractEntityFieldMap Outbound Map containing key = UnitFacilityVisit/inboundCv/intendedInboundCV/outboundCV/intendedOutboundCV and its Set&lt;MetafieldId&gt;
     */
    private static void extractUfvFields(Element inCueUfvFieldElement, Map<String, Set<MetafieldId>> inOutExtractEntityFieldMap) {
        if (inCueUfvFieldElement != null) {

            // The top-level set holds only direct unit-visit-field children. Each carrier visit
            // group below gets its own set under that visit's field id.
            Set<MetafieldId> ufvFieldSet = extractCueUpdatableFieldsFromElement(inCueUfvFieldElement);
            inOutExtractEntityFieldMap.put("UnitFacilityVisit", ufvFieldSet);

            //<inbound-fields>
            Element ufvInboundFieldE = inCueUfvFieldElement.getChild("inbound-fields");
            Set<MetafieldId> ufvActualIbCvFieldSet = extractCueUpdatableFieldsFromElement(ufvInboundFieldE);
            inOutExtractEntityFieldMap.put(InventoryField.UFV_ACTUAL_IB_CV.getFieldId(), ufvActualIbCvFieldSet);

            //<intended-inbound-fields>
            Element ufvIntendedIbFieldE = inCueUfvFieldElement.getChild("intended-inbound-fields");
            Set<MetafieldId> ufvIntendedIbCvFieldSet = extractCueUpdatableFieldsFromElement(ufvIntendedIbFieldE);
            inOutExtractEntityFieldMap.put(InventoryField.UNIT_DECLARED_IB_CV.getFieldId(), ufvIntendedIbCvFieldSet);

            //<outbound-fields>
            Element ufvOutBoundFieldE = inCueUfvFieldElement.getChild("outbound-fields");
            Set<MetafieldId> ufvOutboundCvFieldSet = extractCueUpdatableFieldsFromElement(ufvOutBoundFieldE);
            inOutExtractEntityFieldMap.put(InventoryField.UFV_ACTUAL_OB_CV.getFieldId(), ufvOutboundCvFieldSet);

            //<intended-outbound-fields>
            Element ufvIntendedObFieldE = inCueUfvFieldElement.getChild("intended-outbound-fields");
            Set<MetafieldId> ufvIntendedObCvFieldSet = extractCueUpdatableFieldsFromElement(ufvIntendedObFieldE);
            inOutExtractEntityFieldMap.put(InventoryField.UFV_INTENDED_OB_CV.getFieldId(), ufvIntendedObCvFieldSet);
        }
    }

    /**
     * Element -> lineoperator-field tags -> look for update fields' attribute value -true,
     * Sample:
     * <lineoperator-fields>
     * <lineoperator-field id="bzuAbbrev" update="true"/>
     * ....
     * <lineoperator-field id="bzuAbbrev" update="false"/>
     * ....
     *
     * @param inCueLineOpFieldElement - <lineoperator-fields>
     * @param inOutExtractEntityFieldMap Outbound Map containing key = LineOperator and its Set&lt;MetafieldId&gt;
     */
    private static void extractLineOperatorFields(Element inCueLineOpFieldElement, Map<String, Set<MetafieldId>> inOutExtractEntityFieldMap) {
        // A missing element yields an empty set, so the LineOperator key is present whenever this
        // runs.
        Set<MetafieldId> cueLineFieldSet = extractCueUpdatableFieldsFromElement(inCueLineOpFieldElement);
        inOutExtractEntityFieldMap.put("LineOperator", cueLineFieldSet);
    }
}
