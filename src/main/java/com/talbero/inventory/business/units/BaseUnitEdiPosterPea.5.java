package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiFlexFields;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EdiMessageAttributeEnum;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.imdg.Hazards;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

/**
 * Shared EDI posting steps for units: hazards, unit and visit flex fields, and the unit events
 * recorded at the end of a posting.
 */
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper,
        IContainerGrossWeightHelper {

    /**
     * Posted changes on these fields are reported under the reroute event instead of the property
     * update event.
     */
    private static final Set<MetafieldId> ROUTING_FIELDS = new HashSet<MetafieldId>();
    /**
     * Posted changes on these fields are left out of both the reroute and property update events.
     */
    private static final Set<MetafieldId> VGM_FIELDS = new HashSet<MetafieldId>();

    protected void postHazards(final EdiPostingContext inEdiPostingContext,
                               final Unit inUnit,
                               EdiHazard[] inEdiHazards,
                               List inEdiEntityAttributes,
                               GoodsBase inOldGoods) throws BizViolation {

        // Ensure that packing instruction values are truncated to 7 chars.
        if (!isEmptyHazard(inEdiHazards)) {
            // This mutates the caller's EdiHazard objects. It runs before the conversion below, so
            // the value objects get the shortened text. For example, "ABCDEFGHIJ" becomes
            // "ABCDEFG".
            for (int i = 0; i < inEdiHazards.length; i++) {
                String packingInstruction = inEdiHazards[i].getPackingInstruction();
                if (isNotEmpty(packingInstruction) && packingInstruction.length() > 7) {
                    inEdiHazards[i].setPackingInstruction(packingInstruction.substring(0, 7));
                }
            }
        }

        GoodsBase goodsWithExistingPrptySrc = null;
        final GoodsBase goods = inUnit.ensureGoods();
        // Old goods are passed as the property source only when they are a different object from
        // the unit's current goods. Otherwise null is passed.
        goodsWithExistingPrptySrc = (inOldGoods != null && !inOldGoods.equals(goods)) ? inOldGoods : null;
        // Convert the hazards to value objects.
        ValueObject[] hazValueObjects = new ValueObject[0];
        if (!isEmptyHazard(inEdiHazards)) {
            hazValueObjects = new ValueObject[inEdiHazards.length];
            for (int haziCount = 0; haziCount < inEdiHazards.length; haziCount++) {
                hazValueObjects[haziCount] = ediHazard2ValueObject(inEdiPostingContext, inEdiHazards[haziCount]);
            }
        }
        // The anonymous callback cannot capture hazValueObjects because it is reassigned above.
        // This single-assignment copy is what the callback reads.
        ValueObject[] hazValueObjectsPersist = hazValueObjects;

        // When the message attributes list the unit hazards key, an empty hazard array still runs
        // the update below and clears the goods' hazards. Without that key, an empty array leaves
        // the existing hazards untouched.
        boolean isNullifyHazard = inEdiEntityAttributes != null ? inEdiEntityAttributes.contains(EdiMessageAttributeEnum.UNIT_HAZARDS.getKey()) : false;
        if (!isEmptyHazard(inEdiHazards) || isNullifyHazard) {
            inEdiPostingContext.updatePropertyGroup(goodsWithExistingPrptySrc, goods, PropertyGroupEnum.HAZARDS,
                    new ICallBack() {

                        public void execute() {
                            // The callback runs inside updatePropertyGroup. Passing null to
                            // attachHazards clears the hazards, which is reached only through the
                            // nullify attribute.
                            if (isEmptyHazard(inEdiHazards)) {
                                goods.attachHazards(null, inEdiPostingContext.getTracedFieldChanges());
                            } else {
                                // Hazards are attached only when the first value object is
                                // non-null. Otherwise the goods keep whatever hazards they already
                                // have.
                                if (hazValueObjectsPersist != null && hazValueObjectsPersist.length > 0 && hazValueObjectsPersist[0] != null) {
                                    Hazards hazards = Hazards.createHazardsEntity();
                                    // This shadows the outer goods and re-reads the unit's goods
                                    // when the callback runs, not when postHazards was entered.
                                    GoodsBase goods = inUnit.ensureGoods();
                                    Hazards existingGdsHazards = goods.getGdsHazards();
                                    hazards.setHazardsHazItemsVao(hazValueObjectsPersist);
                                    goods.attachHazards(existingGdsHazards, hazards, inEdiPostingContext.getTracedFieldChanges(), inEdiPostingContext.getMsgRefNbr());
                                }
                            }
                        }
                    }
            );
        }

        // This event is recorded whenever the context ignores property group changes, even if no
        // hazard update was attempted above.
        if (inEdiPostingContext.isIgnorePropertyGroupChanges()) {
            inUnit.recordUnitEvent(EventEnum.UNIT_IGNORED_EDI, null, PropertyGroupEnum.HAZARDS.getKey());
        }
    }

    protected void postFlexFields(EdiPostingContext inEdiPostingContext,
                                  Unit inUnit,
                                  EdiFlexFields inEdiFlexFields) {
        if (inEdiFlexFields == null || inUnit == null) {
            return;
        }

        // For flex string fields, grab the non-null instead of the non-empty values.
        if (inEdiFlexFields.getUnitFlexString01() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING01, inEdiFlexFields.getUnitFlexString01());
        }

        if (inEdiFlexFields.getUnitFlexString02() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING02, inEdiFlexFields.getUnitFlexString02());
        }

        if (inEdiFlexFields.getUnitFlexString03() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING03, inEdiFlexFields.getUnitFlexString03());
        }

        if (inEdiFlexFields.getUnitFlexString04() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING04, inEdiFlexFields.getUnitFlexString04());
        }

        if (inEdiFlexFields.getUnitFlexString05() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING05, inEdiFlexFields.getUnitFlexString05());
        }

        if (inEdiFlexFields.getUnitFlexString06() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING06, inEdiFlexFields.getUnitFlexString06());
        }

        if (inEdiFlexFields.getUnitFlexString07() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING07, inEdiFlexFields.getUnitFlexString07());
        }

        if (inEdiFlexFields.getUnitFlexString08() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING08, inEdiFlexFields.getUnitFlexString08());
        }

        if (inEdiFlexFields.getUnitFlexString09() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING09, inEdiFlexFields.getUnitFlexString09());
        }

        if (inEdiFlexFields.getUnitFlexString10() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING10, inEdiFlexFields.getUnitFlexString10());
        }

        if (inEdiFlexFields.getUnitFlexString11() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING11, inEdiFlexFields.getUnitFlexString11());
        }

        if (inEdiFlexFields.getUnitFlexString12() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING12, inEdiFlexFields.getUnitFlexString12());
        }

        if (inEdiFlexFields.getUnitFlexString13() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING13, inEdiFlexFields.getUnitFlexString13());
        }

        if (inEdiFlexFields.getUnitFlexString14() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING14, inEdiFlexFields.getUnitFlexString14());
        }

        if (inEdiFlexFields.getUnitFlexString15() != null) {
            inEdiPostingContext.updateField(inUnit, UnitField.UNIT_FLEX_STRING15, inEdiFlexFields.getUnitFlexString15());
        }
    }

    protected void postFlexFields(EdiPostingContext inEdiPostingContext,
                                  UnitFacilityVisit inUfv,
                                  EdiFlexFields inEdiFlexFields) {
        if (inEdiFlexFields == null || inUfv == null) {
            return;
        }

        // For flex string fields, grab the non-null instead of the non-empty values.
        if (inEdiFlexFields.getUfvFlexString01() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING01, inEdiFlexFields.getUfvFlexString01());
        }

        if (inEdiFlexFields.getUfvFlexString02() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING02, inEdiFlexFields.getUfvFlexString02());
        }

        if (inEdiFlexFields.getUfvFlexString03() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING03, inEdiFlexFields.getUfvFlexString03());
        }

        if (inEdiFlexFields.getUfvFlexString04() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING04, inEdiFlexFields.getUfvFlexString04());
        }

        if (inEdiFlexFields.getUfvFlexString05() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING05, inEdiFlexFields.getUfvFlexString05());
        }
        if (inEdiFlexFields.getUfvFlexString06() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING06, inEdiFlexFields.getUfvFlexString06());
        }
        if (inEdiFlexFields.getUfvFlexString07() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING07, inEdiFlexFields.getUfvFlexString07());
        }
        if (inEdiFlexFields.getUfvFlexString08() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING08, inEdiFlexFields.getUfvFlexString08());
        }
        if (inEdiFlexFields.getUfvFlexString09() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING09, inEdiFlexFields.getUfvFlexString09());
        }
        if (inEdiFlexFields.getUfvFlexString10() != null) {
            inEdiPostingContext.updateField(inUfv, UnitField.UFV_FLEX_STRING10, inEdiFlexFields.getUfvFlexString10());
        }

        // Date fields are written straight onto the visit with setFieldValue, not through
        // inEdiPostingContext.updateField like the string fields above.
        postUfvDateFields(inEdiPostingContext, inUfv, inEdiFlexFields);
    }

    protected void postUfvDateFields(EdiPostingContext inEdiPostingContext,
                                     UnitFacilityVisit inUfv,
                                     EdiFlexFields inEdiFlexFields) {
        // Incoming flex dates are read as local to this time zone and stored converted to UTC.
        TimeZone timeZone = inEdiPostingContext.getTimeZone();


        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE01, inEdiFlexFields.getUfvFlexDateTime01(), inEdiFlexFields.getUfvFlexDate01(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE02, inEdiFlexFields.getUfvFlexDateTime02(), inEdiFlexFields.getUfvFlexDate02(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE03, inEdiFlexFields.getUfvFlexDateTime03(), inEdiFlexFields.getUfvFlexDate03(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE04, inEdiFlexFields.getUfvFlexDateTime04(), inEdiFlexFields.getUfvFlexDate04(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE05, inEdiFlexFields.getUfvFlexDateTime05(), inEdiFlexFields.getUfvFlexDate05(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE06, inEdiFlexFields.getUfvFlexDateTime06(), inEdiFlexFields.getUfvFlexDate06(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE07, inEdiFlexFields.getUfvFlexDateTime07(), inEdiFlexFields.getUfvFlexDate07(), timeZone);
        postUfvDateField(inUfv, UnitField.UFV_FLEX_DATE08, inEdiFlexFields.getUfvFlexDateTime08(), inEdiFlexFields.getUfvFlexDate08(), timeZone);
    }

    /**
     * The date-time value wins over the date value. A value that is not a Calendar is skipped, so
     * if neither is a Calendar the field is still written, with null, which clears it.
     */
    private void postUfvDateField(UnitFacilityVisit inUfv, MetafieldId inFieldId, Object inDateTime, Object inDate, TimeZone inTz) {
        if (inDateTime == null && inDate == null) {
            return;
        }
        Date fieldValue = null;
        if (inDateTime != null && inDateTime instanceof Calendar) {
            fieldValue = ArgoEdiUtils.convertLocalToUtcDate(inDateTime, inTz);
        } else if (inDate != null && inDate instanceof Calendar) {
            fieldValue = ArgoEdiUtils.convertLocalToUtcDate(inDate, inTz);
        }
        inUfv.setFieldValue(inFieldId, fieldValue);
    }

    /**
     * Posted changes are split into routing changes, which raise a reroute event, and property
     * changes, which raise a property update event. VGM fields are left out of both. Ignored
     * changes get their own event. Both change lists are then emptied.
     */
    protected void finalizePosting(final EdiPostingContext inEdiPostingContext, final Unit inUnit) {
        ITranslationContext context = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
        IMetafieldDictionary metafieldDictionary = context.getIMetafieldDictionary();
        // Only the property update event gets the message reference appended. The reroute and
        // ignored events use the bare message class key.
        String eventNotes = inEdiPostingContext.getEdiMessageClass().getKey();

        FieldChanges postedChanges = inEdiPostingContext.getPostedFieldChanges();
        if (postedChanges.getFieldChangeCount() > 0) {
            // The load-list source is taken from the thread's data source, not from the posting
            // context.
            boolean isLoadListSource = DataSourceEnum.EDI_LDLT.equals(ContextHelper.getThreadDataSource());
            CarrierVisit rtgPriorDeclaredCv = null;

            FieldChanges routingChanges = new FieldChanges();
            FieldChanges propertyChanges = new FieldChanges();
            for (Iterator iterator = postedChanges.getIterator(); iterator.hasNext();) {
                FieldChange fc = (FieldChange) iterator.next();
                final Metafield mf = metafieldDictionary.findMetafield(fc.getMetafieldId());
                // Custom fields whose metafield group is "routing" are added to the routing
                // changes.
                if (mf.isCustomField()) {
                    final String groupId = mf.getGroupId();
                    if ("routing".equals(groupId)) {
                        routingChanges.setFieldChange(fc);
                    }

                }


                // This check is separate from the custom routing-group check above, so each posted
                // change is tested here as well. VGM fields go to neither event list.
                if (ROUTING_FIELDS.contains(fc.getMetafieldId())) {
                    routingChanges.setFieldChange(fc);

                    // For load-list postings, the declared carrier visit of the routing being
                    // replaced is kept. A null prior routing leaves it null, so no late arrival is
                    // deleted.
                    if (isLoadListSource && Objects.equals(fc.getMetafieldId(), InventoryField.UNIT_ROUTING)) {
                        rtgPriorDeclaredCv = fc.getPriorValue() != null
                                ? ((Routing)fc.getPriorValue()).getRtgDeclaredCv()
                                : null;
                    }
                }
                else if (VGM_FIELDS.contains(fc.getMetafieldId())) {
                    // VGM changes are not recorded as property updates
                }
                else {
                    propertyChanges.setFieldChange(fc);
                }
            }

            if (routingChanges.getFieldChangeCount() > 0) {
                inUnit.recordUnitEvent(EventEnum.UNIT_REROUTE, routingChanges, inEdiPostingContext.getEdiMessageClass().getKey());

                // Load list may include 'GEN CV'.  If we detect that scenario, avoid deleting late arrivals
                if (isLoadListSource && rtgPriorDeclaredCv != null && !rtgPriorDeclaredCv.isGenericCv()) {
                    getArgoVesselManager().deleteLateArrival(inUnit.getUnitId(), rtgPriorDeclaredCv);
                }
            }
            if (propertyChanges.getFieldChangeCount() > 0) {
                // VGM field changes are stripped from the property changes before the property
                // update event is recorded.
                if (inUnit.hasVGMchange(propertyChanges)) {
                    inUnit.removeVGMFieldChanges(propertyChanges, inUnit.getFieldsToRemove());
                }

                // For inventory updates, append the message reference number to the event notes if present.
                if (EdiMessageClassEnum.INVENTORYUPDATES.equals(inEdiPostingContext.getEdiMessageClass())) {
                    if ( isNotEmpty( inEdiPostingContext.getMsgRefNbr() ) ) {
                        // The notes become the class key, a semicolon, then the reference. For
                        // example, key "X" with reference "42" gives "X;42".
                        eventNotes = eventNotes + ";" + inEdiPostingContext.getMsgRefNbr();
                    }
                }

                inUnit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, propertyChanges, eventNotes);
            }

            // Propagate visibility
            if (CarrierVisibilitySetting.shouldPropagate()) {
                // Visibility is propagated only when the arrive position changed, a live visit
                // exists at the context facility that was not created in this posting, and its
                // last known position is on a vessel.
                if (postedChanges.hasFieldChange(InventoryField.UFV_ARRIVE_POSITION)) {
                    UnitFacilityVisit ufv = inUnit.getUfvForFacilityLiveOnly(inEdiPostingContext.getFacility());
                    if (ufv != null && !ufv.isNewlyCreated()) {
                        LocPosition pos = ufv.getUfvLastKnownPosition();
                        if (pos.isVesselPosition()) {
                            CarrierVisit cv = pos.resolveInboundCarrierVisit();
                            CarrierVisibilityManager visibilityManager = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                            // The visibility update is wrapped in a lambda so the visibility
                            // manager decides when it runs.
                            IPropagateVisibility propagateVisibility = () -> ufv.getUfvVisibility().updateVisibilityInSuccessiveVisits();
                            CarrierVisibilityContext visibilityContext = CarrierVisibilityContext.createContextBasedOnDataSource(propagateVisibility, cv);
                            visibilityManager.propagateVisibility(visibilityContext);
                        }
                    }
                }
            }

        }

        // Ignored changes are recorded even when nothing was posted.
        FieldChanges ignoredChanges = inEdiPostingContext.getIgnoredFieldChanges();
        if (ignoredChanges.getFieldChangeCount() > 0) {
            inUnit.recordUnitEvent(EventEnum.UNIT_IGNORED_EDI, ignoredChanges, inEdiPostingContext.getEdiMessageClass().getKey());
        }

        // Clear the posted and ignored field changes
        clearFieldChanges(inEdiPostingContext.getPostedFieldChanges());
        clearFieldChanges(inEdiPostingContext.getIgnoredFieldChanges());
    }

    /**
     * Null or empty input is a no-op.
     */
    protected void clearFieldChanges(FieldChanges inFieldChanges) {
        if (inFieldChanges != null && inFieldChanges.getFieldChangeCount() > 0) {
            for (MetafieldId mfId : inFieldChanges.getFieldIds()) {
                inFieldChanges.removeFieldChange(mfId);
            }
        }
    }

}
