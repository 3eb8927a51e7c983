/*
 * Opens the selected records as UnitFacilityVisit rows in a new tab of the TABLE_LIST_SELECTED
 * view, titled with the time of selection. The selection arrives as primary keys of whatever
 * entity the "entityname" attribute names, and getSourceAsArray maps each key to a visit key
 * through lookUpUfvPrimaryKey. For entities other than UnitFacilityVisit and MoveEvent, that
 * lookup first finds the unit key through lookUpUnitPrimaryKey, then queries the unit's visit at
 * the user's current facility. A key that cannot be resolved raises a BizFailure, which ends the
 * whole command.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowSelectedUfvsTableViewCommand extends AbstractBaseCommand {

    public ShowSelectedUfvsTableViewCommand() { }

    public Object execute(@Nullable Map<String, Object> inArguments) {
        // The title time is formatted in the user's time zone rather than the server's, e.g.
        // 14:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        RequestContext requestContext = getRequestContext();
        TimeZone timeZone = requestContext.getUserContext().getTimeZone();
        dateFormat.setTimeZone(timeZone);
        String timeOfDay = dateFormat.format(new Date());
        // The translator returned here is not kept; the label below comes from
        // FrameworkPresentationUtils.
        requestContext.getMessageTranslator();
        String label = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.SELECTED_AT, new Object[]{timeOfDay});
        VariformUiCommand command = new VariformUiCommand("TABLE_LIST_SELECTED");
        command.setDestination(DestinationEnum.TAB);
        command.setTitle(label);
        command.setAttribute("duplicate", Boolean.TRUE);
        // getSourceAsArray is overridden below, so the view receives visit keys whatever entity
        // the selection came from.
        command.execute("UnitFacilityVisit", getSourceAsArray());
        return null;
    }

    /**
     * Overwrites the array from super in place, replacing each key with the one
     * lookUpUfvPrimaryKey returns for the source entity (UnitFacilityVisit when none is named).
     */
    @NotNull
    public Serializable[] getSourceAsArray() {
        Serializable[] inPrimaryKeys = super.getSourceAsArray();
        String entityName = (String) getAttribute("entityname");
        for (int i = 0; i < inPrimaryKeys.length; i++) {
            Serializable primaryKey = inPrimaryKeys[i];
            // Without an entityname attribute the keys are taken to be visit keys already and pass
            // through unchanged.
            inPrimaryKeys[i] = lookUpUfvPrimaryKey(entityName == null ? "UnitFacilityVisit" : entityName, primaryKey);
        }
        return inPrimaryKeys;
    }

    private Serializable lookUpUfvPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        if ("UnitFacilityVisit".equals(inEntityName)) {
            return inPrimaryKey;
        }
        if ("MoveEvent".equals(inEntityName)) {
            // A move event holds its visit directly in MVE_UFV, so no unit lookup or facility
            // check is needed.
            return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("MoveEvent", inPrimaryKey, ServicesMovesField.MVE_UFV);
        }
        RequestContext context = getRequestContext();
        UserContext userContext = context.getUserContext();
        ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
        // The facility comes from the user's scope coordinates; without one, a unit's visit cannot
        // be chosen, so the lookup fails.
        Serializable facilityPk = scopeCoordinates.getScopeLevelCoord(ArgoScope.FACILITY.intValue());
        if (facilityPk == null) {
            throw BizFailure.create("lookUpUfvPrimaryKey: user must be logged-in to a facility to use this command");
        }

        Serializable unitPk = lookUpUnitPrimaryKey(inEntityName, inPrimaryKey);
        // Matching on both unit and facility picks the unit's visit at the current facility when
        // the unit has visits at several.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                                   .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_UNIT, unitPk))
                                   .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_FACILITY, facilityPk));
        CrudBizDelegate crudDelegate = (CrudBizDelegate)context.getBean("crudBizDelegate");
        BizResponse br = crudDelegate.processQuery(context, dq);
        QueryResult qr = br.getQueryResult();
        if (qr != null) {
            // Only the first result is used; a null result, zero rows or a null first row fall
            // through to a failure whose message includes the query.
            if (qr.getCurrentResultCount() != 0 && qr.getValueHolder(0) != null) {
                return qr.getValueHolder(0).getEntityPrimaryKey();
            }
        }

        throw BizFailure.create("lookUpUfvPrimaryKey " +  dq);
    }

    @Nullable
    private Serializable lookUpUnitPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
        // A Unit key is already the unit key.
        if ("Unit".equals(inEntityName)) {
            return inPrimaryKey;
        }
        if ("EquipmentState".equals(inEntityName)) {
            // Equipment state reaches its unit through the unit equipment table key; null means
            // the equipment has no unit and raises EQUIPMENT_HAS_NO_UNIT.
            Serializable unitPk = (Serializable)FrameworkPresentationUtils.getEntityFieldValue("EquipmentState", inPrimaryKey, InventoryBizMetafield.EQS_UNIT_EQUIPMENT_TABLE_KEY);
            if (unitPk == null) {
                throw BizFailure.create(InventoryPropertyKeys.EQUIPMENT_HAS_NO_UNIT, null);
            }
            return unitPk;
        }
        if ("ArchiveImportDeliveryOrder".equals(inEntityName)) {
            // For an archived import delivery order, ArchiveUnit rows linked to that order are
            // queried and the first row's primary key is returned; no row raises a failure.
            DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnit")
                                       .addDqField(InventoryArchiveField.AR_UNIT_GKEY)
                                       .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_ARCHIVE_IMPORT_DELIVERY_ORDER, inPrimaryKey));
            RequestContext context = getRequestContext();
            CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
            BizResponse br = crudDelegate.processQuery(context, dq);
            QueryResult qr = br.getQueryResult();
            if (qr != null) {
                if (qr.getCurrentResultCount() != 0 && qr.getValueHolder(0) != null) {
                    return qr.getValueHolder(0).getEntityPrimaryKey();
                }
            }

            throw BizFailure.create("lookUpUfvPrimaryKey " +  dq);
        }

        // Any other entity is read through unit gkey, equipment and freight kind fields qualified
        // relative to that entity, all fetched in one call.
        MetafieldId unitGkeyField =  UnitField.getQualifiedField(UnitField.UNIT_GKEY, inEntityName);
        MetafieldId ueField =  UnitField.getQualifiedField(UnitField.UNIT_EQUIPMENT, inEntityName);
        MetafieldId freightKindField =  UnitField.getQualifiedField(UnitField.UNIT_FREIGHT_KIND, inEntityName);
        ValueObject unitValues = FrameworkPresentationUtils.getEntityFieldValues(
            inEntityName,
            inPrimaryKey,
            new MetafieldIdList(new MetafieldId[] { unitGkeyField, ueField, freightKindField }), false);
        Serializable unitPk = (Serializable) unitValues.getFieldValue( unitGkeyField);
        Serializable uePk = (Serializable) unitValues.getFieldValue(ueField);
        FreightKindEnum freightKind = (FreightKindEnum) unitValues.getFieldValue(freightKindField);
        // A break-bulk unit with no equipment is rejected; otherwise the unit key is returned as
        // read, which may be null.
        if (uePk == null && FreightKindEnum.BBK.equals(freightKind)) {
            throw BizFailure.create(InventoryPropertyKeys.CANNOT_UPDATE_DAMAGES_TO_BREAK_BULK_UNIT, null);
        }
        return unitPk;
    }
}
