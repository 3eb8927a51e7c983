/*
 * Customizes the inspector for archived unit facility visits. It decides whether each inspection
 * variform is added, based on values of the archived record. It also resolves the Equipment
 * primary key by querying equipment by the archived unit id. Both overrides handle only the
 * variform ids or entity name they list and pass every other case to the parent inspector
 * controller. Archived values are read through getFieldValueBelongingToEntity on the
 * "ArchiveUnitFacilityVisit" entity.
 */
package com.talbero.inventory.presentation.inspector;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchiveUnitInspectorController extends DefaultArgoInspectorController {
    /**
     * Should Inspection be Added ?
     *
     * @param inVariformId specifies the variform of the Inspection
     * @return true if inspection to be added, else, false.
     */
    @Override
    public boolean shouldInspectionBeAdded(String inVariformId) {
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        Serializable inGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
        // The reefer and power forms appear only when the archived unit requires power; a missing
        // flag counts as false, so a null value hides both forms.
        if ("FORM_ARUFV_REEFER".equals(inVariformId) || "FORM_ARUFV_POWER".equals(inVariformId)) {
            Boolean requiresPowerValue = (Boolean) getFieldValueBelongingToEntity(
                    "ArchiveUnitFacilityVisit", MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT, ArchiveUnitField.AR_UNIT_REQUIRES_POWER));
            boolean requiresPower = requiresPowerValue == null ? false : requiresPowerValue;
            return requiresPower;
        } else if ("FORM_ARUFV_CONTENTS".equals(inVariformId) || "INVA005".equals(inVariformId)) {
            // The contents forms appear whenever the archived visit has any goods value, whatever
            // that value holds.
            return getFieldValueBelongingToEntity(
                    "ArchiveUnitFacilityVisit", ArchiveUnitField.AR_UFV_GOODS) != null;
        } else if ("INVA008".equals(inVariformId)) {
            // Damages are first read through the archived unit; when that yields null, the unit
            // gkey from AR_UFV_UNIT goes to the inventory facade and damages are taken from the
            // returned value holder, so the form appears if either source has a value.
            Object eqsDamages = getFieldValueBelongingToEntity("ArchiveUnitFacilityVisit",
                    MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
                            ArchiveUnitField.AR_UNIT_EQS_DAMAGES));
            if (null == eqsDamages) {
                IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
                // AR_UFV_UNIT is cast to Long here, so the facade receives the unit's gkey rather
                // than a unit object.
                Long arUnitGkey = (Long) getFieldValueBelongingToEntity("ArchiveUnitFacilityVisit", ArchiveUnitField.AR_UFV_UNIT);
                UserContext uc = FrameworkPresentationUtils.getUserContext();
                ValueHolder missingFieldsVao = inventoryBizFacade.readUnUpgradedPrimaryUnitEquip(uc, MessageCollectorFactory.createMessageCollector(), arUnitGkey);
                eqsDamages = null == missingFieldsVao ? null : missingFieldsVao.getFieldValue(ArchiveUnitField.AR_UFV_EQS_DAMAGES);
            }
            return null != eqsDamages;
        }
        return super.shouldInspectionBeAdded(inVariformId);
    }

    @Override
    @Nullable
    public Serializable getPrimaryKeyBelongingToEntity(@NotNull String inEntityName) {
        // Only for Equipment is the key looked up; the source attribute just gates the query, and
        // an absent or empty source list returns null without querying.
        if ("Equipment".equals(inEntityName)) {
            List<Serializable> sources = (List<Serializable>)getAttribute("source");
            if (sources != null && !sources.isEmpty()) {
                // Matches equipment whose full id equals the archived visit's unit id, so the key
                // comes from the Equipment entity rather than from the archived record.
                DomainQuery dq = QueryUtils.createDomainQuery("Equipment")
                        .addDqField(ArgoRefField.EQ_CLASS)
                        .addDqField(ArgoRefField.EQ_GKEY)
                        .addDqField(ArgoCompoundField.EQ_TYPE_ID)
                        .addDqField(ArgoCompoundField.EQ_PICT_ID)
                        .addDqField(UnitField.EQ_BASIC_LENGTH)
                        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_ID_FULL, getFieldValueBelongingToEntity("ArchiveUnitFacilityVisit", ArchiveUnitField.AR_UFV_UNIT_ID)));
                UserContext uc = FrameworkPresentationUtils.getUserContext();
                BizResponse br = CrudDelegate.doDomainQuery(uc, dq);
                // No matching equipment leaves eqGkey null, which is then returned.
                ValueHolder equipment = br.getValueObject("Equipment");
                Serializable eqGkey = null;
                if (equipment != null) {
                    eqGkey = (Serializable)equipment.getFieldValue(ArgoRefField.EQ_GKEY);
                }
                return eqGkey;
            }
            return null;
        } else {
            return super.getPrimaryKeyBelongingToEntity(inEntityName);
        }
    }
}
