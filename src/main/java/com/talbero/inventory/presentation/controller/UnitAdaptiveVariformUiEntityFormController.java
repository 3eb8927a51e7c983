/*
 * Converts the primary keys a Unit-related form was opened with into keys of the entity the form
 * actually edits, and does so before the standard form initialisation runs. initForm compares the
 * form's entity name with the 'baseEntity' attribute and, when they differ, sends each key through
 * the lookUp method chosen by the target entity. Each lookUp returns the key unchanged when source
 * and target match; otherwise it reads a qualified key field of the source entity or queries by
 * unit and the user's facility. The converted keys and the target name are stored as form
 * attributes before super.initForm is called.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * This is a variform controller class that contains a lookUpXXXPrimaryKey method for each Unit-centric Entity
*/
public class UnitAdaptiveVariformUiEntityFormController extends FormController {
    /**
     * The entity this form edits, taken from getEntityName in initForm and used to choose the key
     * conversion.
     */
    private String _appliesToEntityName;

    /**
     * We look up the primary keys of the real entities (called inPrimaryKeys) based upon what the applicability entity was
     */
    @Override
    public boolean initForm() {
        _appliesToEntityName = getEntityName();
        // The entity the incoming keys belong to; when it equals the form's entity, no conversion
        // happens.
        String inEntityName = (String) getAttribute("baseEntity");
        Serializable[] inPrimaryKeys = getPrimaryKeys();

        if (!StringUtils.equals(inEntityName,_appliesToEntityName)) {
            // Converted keys are written back into the array from getPrimaryKeys one position at a
            // time, so key i of the source maps to key i of the target. For example, base 'Unit'
            // with target 'UnitFacilityVisit' sends each unit key to lookUpUfvPrimaryKey, which
            // returns that unit's visit at the user's facility.
            for (int i = 0; i < inPrimaryKeys.length; i++) {
                Serializable primaryKey = inPrimaryKeys[i];
                if ("Unit".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpUnitPrimaryKey(inEntityName, primaryKey);
                } else if ("ArchiveUnit".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpArchiveUnitPrimaryKey(inEntityName, primaryKey);
                } else if ("UnitEquipment".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpUnitEquipmentPrimaryKey(inEntityName, primaryKey);
                } else if ("GoodsBase".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpGoodsBasePrimaryKey(inEntityName, primaryKey);
                    // Only the GoodsBase target rejects a null result here; every other target
                    // keeps a null key in the array.
                    if( inPrimaryKeys[i] == null){
                        throw BizFailure.create(InventoryPropertyKeys.INVALID_ACTION_NO_GOODS_ATTACHED, null);
                    }
                } else if ("ArchiveUnitFacilityVisit".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpArchiveUfvPrimaryKey(inEntityName, primaryKey);
                } else if ("UnitFacilityVisit".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpUfvPrimaryKey(inEntityName, primaryKey);
                } else if ("EquipmentState".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpEquipmentStatePrimaryKey(inEntityName, primaryKey);
                } else if ("GoodsDocuments".equals(_appliesToEntityName)) {
                    inPrimaryKeys[i] = lookUpGoodsDocumentsPrimaryKey(inEntityName, primaryKey);
                } else {
                    // Targets with no lookUp method keep the incoming key as it is.
                    inPrimaryKeys[i] = primaryKey;
                }
            }
        }
        setAttribute("entityPrimaryKeys", inPrimaryKeys);
        // At least one key is expected, because index 0 of an empty array throws
        // ArrayIndexOutOfBoundsException.
        setAttribute("entityGkey", inPrimaryKeys[0]);
        setAttribute("entityname", _appliesToEntityName);
        return super.initForm();
    }

    /**
     * This method is used to get the Unit primary key. When we are coming from an ArchiveImportDeliveryOrder,
     * the ArchiveUnit entity is queried instead.
     * @param inEntityName
     * @param inPrimaryKey
     */
    @Nullable
    private Serializable lookUpUnitPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        // Like every lookUp method here, this returns the key unchanged when it already belongs to
        // the target entity.
        if ("Unit".equals(inEntityName)) {
            return inPrimaryKey;
        } else if ("ArchiveImportDeliveryOrder".equals(inEntityName)) {
            // An ArchiveImportDeliveryOrder key is resolved by querying ArchiveUnit rows that
            // point at that delivery order, and the first row's primary key is returned. A null or
            // empty result raises a BizFailure.
            DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnit")
                    .addDqField(InventoryArchiveField.AR_UNIT_GKEY)
                    .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_ARCHIVE_IMPORT_DELIVERY_ORDER, inPrimaryKey));
            UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
            CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
            BizResponse br = crudDelegate.processQuery(context, dq);
            QueryResult qr = br.getQueryResult();
            if (qr == null || qr.getCurrentResultCount() == 0 || qr.getValueHolder(0) == null) {
                throw BizFailure.create("lookUpUfvPrimaryKey " + dq);
            }
            return qr.getValueHolder(0).getEntityPrimaryKey();
        }
        // Any other source reads the UNIT_GKEY field, qualified for inEntityName, from the source
        // entity itself; the result may be null.
        MetafieldId field = UnitField.getQualifiedField(UnitField.UNIT_GKEY, inEntityName);
        Serializable unitPk = (Serializable) ViewHelper.getEntityFieldValue(inEntityName, inPrimaryKey, field);

        return unitPk;
    }

    /**
     *  This method is used to get the UnitEquipment entity when we are coming from another page that is Unit-centric
     *  or from EquipmentState
     *
     * @param inEntityName
     * @param inPrimaryKey
     * @return UnitEquipment primary key
     */
    @Nullable
    private Serializable lookUpUnitEquipmentPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("UnitEquipment".equals(inEntityName)) {
            return inPrimaryKey;
        }else if ("EquipmentState".equals(inEntityName)) {
            // EquipmentState reaches its unit equipment through a table-key field, and a null link
            // raises EQUIPMENT_HAS_NO_UNIT.
            Serializable uePk = (Serializable) ViewHelper.getEntityFieldValue("EquipmentState", inPrimaryKey, InventoryBizMetafield.EQS_UNIT_EQUIPMENT_TABLE_KEY);
            if (uePk == null) {
                throw BizFailure.create(InventoryPropertyKeys.EQUIPMENT_HAS_NO_UNIT, null);
            }
            return uePk;
        }
        MetafieldId field = UnitField.getQualifiedField(UnitField.UE_GKEY, inEntityName);
        Serializable uePk = (Serializable) ViewHelper.getEntityFieldValue(inEntityName, inPrimaryKey, field);
        // The freight kind is read only to decide the null case. A missing equipment key with
        // freight kind BBK raises a BizFailure, while any other freight kind lets the null key be
        // returned.
        FreightKindEnum freightKinfField = (FreightKindEnum) ViewHelper.getEntityFieldValue(inEntityName, inPrimaryKey, UnitField.UFV_FREIGHT_KIND);
        if (uePk == null && FreightKindEnum.BBK.equals(freightKinfField)) {
            throw BizFailure.create(InventoryPropertyKeys.CANNOT_UPDATE_DAMAGES_TO_BREAK_BULK_UNIT, null);
        }

        return uePk;
    }

    /**
     * Command to the EquipmentState entity.
     * @param inEntityName
     * @param inPrimaryKey
     * @return EquipmentState primary key
     */

    @Nullable
    private Serializable lookUpEquipmentStatePrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("EquipmentState".equals(inEntityName)) {
            return inPrimaryKey;
        }
        // Other sources read the qualified EQS_GKEY field, and a null result is passed through.
        MetafieldId field = UnitField.getQualifiedField(UnitField.EQS_GKEY, inEntityName);
        Serializable eqsPk = (Serializable) ViewHelper.getEntityFieldValue(inEntityName, inPrimaryKey, field);
        return eqsPk;
    }

    /**
     * Command to GoodsBase
     * @param inEntityName
     * @param inPrimaryKey
     * @return GoodsBase primary key
     */
    @Nullable
    private Serializable lookUpGoodsBasePrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("GoodsBase".equals(inEntityName)) {
            return inPrimaryKey;
        }
        // Reads the qualified GDS_GKEY field; a null result is rejected by initForm, not here.
        MetafieldId field = UnitField.getQualifiedField(UnitField.GDS_GKEY, inEntityName);
        Serializable gdsPk = (Serializable) ViewHelper.getEntityFieldValue(inEntityName, inPrimaryKey, field);
        return gdsPk;
    }

    /**
     * Command to GoodsDocuments
     * @param inEntityName
     * @param inPrimaryKey
     * @return GoodsDocuments primary key
     */
    @Nullable
    private Serializable lookUpGoodsDocumentsPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("GoodsDocuments".equals(inEntityName)) {
            return inPrimaryKey;
        }
        // Reads the qualified GDSDOC_GKEY field and returns it, even when it is null.
        MetafieldId field = UnitField.getQualifiedField(UnitField.GDSDOC_GKEY, inEntityName);
        Serializable gdsDocsPk = (Serializable) ViewHelper.getEntityFieldValue(inEntityName, inPrimaryKey, field);
        return gdsDocsPk;
    }

    /**
     * This method is used to get the UnitFacilityVisit primary key from the Unit primary key. Get the current user context
     * and get the facility from the user's scope coordinates
     * @param inEntityName
     * @param inPrimaryKey
     * @return UnitFacilityVisit primary key
     */
    private Serializable lookUpUfvPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("UnitFacilityVisit".equals(inEntityName)) {
            return inPrimaryKey;
        } else if ("MoveEvent".equals(inEntityName)) {
            return (Serializable) ViewHelper.getEntityFieldValue("MoveEvent", inPrimaryKey, ServicesMovesField.MVE_UFV);
        }
        UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
        UserContext userContext = context.getUserContext();
        ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();

        Serializable facilityPk = scopeCoordinates.getScopeLevelCoord(ArgoScope.FACILITY.intValue());

        // Users not logged in to a facility cannot use commands that target a visit.
        if (facilityPk == null) {
            throw BizFailure.create("lookUpUfvPrimaryKey: user must be logged-in to a facility to use this command");
        }

        // The unit key is found first, so any source that lookUpUnitPrimaryKey handles also works
        // here. The query then matches both unit and facility and takes the first row, raising a
        // BizFailure when there is none.
        Serializable unitPk = lookUpUnitPrimaryKey(inEntityName, inPrimaryKey);
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_UNIT, unitPk))
                .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_FACILITY, facilityPk));
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        BizResponse br = crudDelegate.processQuery(context, dq);
        QueryResult qr = br.getQueryResult();
        if (qr == null || qr.getCurrentResultCount() == 0 || qr.getValueHolder(0) == null) {
            throw BizFailure.create("lookUpUfvPrimaryKey " + dq);
        }
        return qr.getValueHolder(0).getEntityPrimaryKey();
    }

    /**
     * This method is used to get the ArchiveUnitFacilityVisit primary key from another screen that is Unit primary key
     * centric
     * @param inEntityName
     * @param inPrimaryKey
     * @return ArchiveUnitFacilityVisit primary key
     */

    @Nullable
    private Serializable lookUpArchiveUfvPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("ArchiveUnitFacilityVisit".equals(inEntityName)) {
            return inPrimaryKey;
        }
        UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
        UserContext userContext = context.getUserContext();
        // With no user context the facility stays null and the query below still filters on it.
        // With a context but no facility, a BizFailure is raised.
        Serializable facilityPk = null;
        if (userContext != null) {
            ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
            facilityPk = scopeCoordinates.getScopeLevelCoord(ArgoScope.FACILITY.intValue());
            if (facilityPk == null) {
                throw BizFailure.create("lookUpUfvPrimaryKey: user must be logged-in to a facility to use this command");
            }
        }
        // For an ArchiveImportDeliveryOrder, lookUpUnitPrimaryKey already queries ArchiveUnit and
        // so yields an archived unit key. Every other source reads the archived unit key through
        // lookUpArchiveUnitPrimaryKey.
        Serializable unitPk = "ArchiveImportDeliveryOrder".equals(inEntityName)
                ? lookUpUnitPrimaryKey(inEntityName, inPrimaryKey)
                : lookUpArchiveUnitPrimaryKey(inEntityName, inPrimaryKey);
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_UNIT, unitPk))
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_FACILITY, facilityPk));
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        BizResponse br = crudDelegate.processQuery(context, dq);
        QueryResult qr = br.getQueryResult();
        // As in the live lookup, only the first matching archived visit is used, and a null or
        // empty result raises a BizFailure.
        if (qr == null || qr.getCurrentResultCount() == 0 || qr.getValueHolder(0) == null) {
            throw BizFailure.create("lookUpUfvPrimaryKey " + dq);
        }

        return qr.getValueHolder(0).getEntityPrimaryKey();

    }

    @Nullable
    private Serializable lookUpArchiveUnitPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("ArchiveUnit".equals(inEntityName)) {
            return inPrimaryKey;
        }
        // Reads the AR_UNIT_GKEY field qualified for the source entity, and a null result is
        // passed back to initForm.
        MetafieldId field = ArchiveUnitField.getQualifiedField(ArchiveUnitField.AR_UNIT_GKEY, inEntityName);
        Serializable unitPk = (Serializable) ViewHelper.getEntityFieldValue(inEntityName, inPrimaryKey, field);
        return unitPk;
    }

}
