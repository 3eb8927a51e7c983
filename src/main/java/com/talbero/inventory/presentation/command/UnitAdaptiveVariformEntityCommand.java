/*
 * Translates the primary keys selected in a table into keys of the entity that a subclass command
 * works on, then passes them to innerExecute. The source entity name comes from the command's
 * "entityname" attribute, or else from the shared table manager in the arguments map. When that
 * name differs from the target entity, each key is replaced in place by a lookup chosen by exact
 * match on the target name. Most lookups read one field of the source entity, qualified by the
 * source name. The visit lookups first resolve the unit and then query for its visit at the user's
 * current facility. A lookup that finds nothing either returns null or throws a BizFailure,
 * depending on the target.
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
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Base for commands that act on a "Unit"-related entity (such as "Unit", "UnitFacilityVisit",
 * "EquipmentState" or "GoodsBase") but may be invoked from tables that display another entity type.
 *
 * The primary keys selected in the source table are translated to the primary keys of the entity
 * the command applies to before the subclass logic is run.
 *
 */
public abstract class UnitAdaptiveVariformEntityCommand extends AbstractBaseCommand {

  /**
   * Set once by the subclass constructor. It is compared by exact string to choose a lookup, and
   * it is passed to innerExecute as the entity name even when the keys came from another entity.
   */
  private String _appliesToEntityName; // The entity from a view that this command hooks to.



  protected UnitAdaptiveVariformEntityCommand(String inAppliesToEntityName) {
    _appliesToEntityName = inAppliesToEntityName;
  }

  /**
   * Translated keys are written back into the array returned by getSourceAsArray, and that same
   * array is handed to innerExecute.
   */
  public Object execute(@Nullable Map<String, Object> inArguments) {
    // Determine the entity from the currently active view
    String inEntityName = (String) getAttribute("entityname");
    // Failing that, go the shared UI manager.
    if ( inEntityName == null ) {
      // With a null arguments map or no table manager, the name stays null. It then differs from
      // any non-null target name, so translation runs.
      ISharedUiTableManager sourceTable = inArguments == null ? null : (ISharedUiTableManager) inArguments.get("sourceTableSharedUiManager");
      inEntityName = sourceTable == null? null : (String) sourceTable.getAttribute("entityname");
    }

    Serializable inPrimaryKeys[] = getSourceAsArray();


    // The table's selected object(s) don't line up to the entity of this command so translate the primary keys.
    if (!StringUtils.equals(inEntityName, _appliesToEntityName)) {
      for(int i = 0; i < inPrimaryKeys.length; i++) {
        Serializable primaryKey = inPrimaryKeys[i];
        if ("Unit".equals(_appliesToEntityName)) {

          // Without a known source entity, the default entity name is "EquipmentState".
          inEntityName = StringUtils.isBlank(inEntityName)? "EquipmentState" : inEntityName;

          inPrimaryKeys[i] = lookUpUnitPrimaryKey(inEntityName, primaryKey);
        } else if ("ArchiveUnit".equals(_appliesToEntityName)) {
          inPrimaryKeys[i] = lookUpArchiveUnitPrimaryKey(inEntityName, primaryKey);
        } else if ("GoodsBase".equals(_appliesToEntityName)) {
          inPrimaryKeys[i] = lookUpGoodsBasePrimaryKey(inEntityName, primaryKey);
          // Only this target rejects a null result, with INVALID_ACTION_NO_GOODS_ATTACHED. For the
          // other targets a null key passes through to innerExecute.
          if(inPrimaryKeys[i] == null) {
            throw BizFailure.create(InventoryPropertyKeys.INVALID_ACTION_NO_GOODS_ATTACHED, null);
          }
        } else if ("ArchiveUnitFacilityVisit".equals(_appliesToEntityName)) {
          inPrimaryKeys[i] = lookUpArchiveUfvPrimaryKey(inEntityName, primaryKey);
        } else if ("UnitFacilityVisit".equals(_appliesToEntityName)) {

          // Without a known source entity, the default entity name is "UnitFacilityVisit"
          inEntityName = StringUtils.isBlank(inEntityName)? "UnitFacilityVisit" : inEntityName;

          inPrimaryKeys[i] = lookUpUfvPrimaryKey(inEntityName, primaryKey);

        } else if ("EquipmentState".equals(_appliesToEntityName)) {
          inPrimaryKeys[i] = lookUpEquipmentStatePrimaryKey(inEntityName, primaryKey);
        } else if ("GoodsDocuments".equals(_appliesToEntityName)) {
          inPrimaryKeys[i] = lookUpGoodsDocumentsPrimaryKey(inEntityName, primaryKey);
        } else {
          // Assume no translation is necessary if the entity name is something unexpected.
          inPrimaryKeys[i] = primaryKey;
        }
      }
    }

    // The subclass receives the target entity name, not the name of the table the keys came from.
    innerExecute(_appliesToEntityName, inPrimaryKeys);
    return(null);
  }


  /**
   * Receives keys already expressed in the target entity's terms. For the equipment state, goods
   * document, archive unit and unmatched targets, entries may be null.
   */
  protected abstract void innerExecute(String inEntityName, Serializable inPrimaryKeys[]); // this is where the child command implements its logic.



  /**
   * Resolves a unit key from a key of another entity. A "Unit" key is returned as is. An equipment
   * state key yields its unit table key field and fails with EQUIPMENT_HAS_NO_UNIT when that field
   * is empty. An archived delivery order key is resolved by a query on archived units. Any other
   * entity reads its unit fields qualified by its own name.
   */
  @Nullable
  private Serializable lookUpUnitPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if ("Unit".equals(inEntityName)) {
      return inPrimaryKey;
    }
    if ("EquipmentState".equals(inEntityName)) {
      // If the EquipmentState has no unit, returns this error
      Serializable unitPk=(Serializable)FrameworkPresentationUtils.getEntityFieldValue("EquipmentState", inPrimaryKey, InventoryBizMetafield.EQS_UNIT_EQUIPMENT_TABLE_KEY);
      if(unitPk==null){
          throw BizFailure.create(InventoryPropertyKeys.EQUIPMENT_HAS_NO_UNIT, null);
      }
      return unitPk;
    }
    if ("ArchiveImportDeliveryOrder".equals(inEntityName)) {
      // Selects only the archived unit gkey, filtered on the delivery order key that was passed
      // in.
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnit").addDqField(InventoryArchiveField.AR_UNIT_GKEY)
              .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_ARCHIVE_IMPORT_DELIVERY_ORDER, inPrimaryKey));
      RequestContext context =PresentationContextUtils.getRequestContext();
      CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
      BizResponse br = crudDelegate.processQuery(context, dq);
      QueryResult qr = br.getQueryResult();
      // When several archived units match the order, only the first row is used. With no row, the
      // failure message carries the query text.
      if(qr == null || qr.getCurrentResultCount() == 0 || qr.getValueHolder(0) == null) {
        throw BizFailure.create("lookUpUfvPrimaryKey " + dq);
      }
      return qr.getValueHolder(0).getEntityPrimaryKey();
    }
    // Otherwise read the unit fields, qualified by the entity name.
    MetafieldId unitGkeyField = UnitField.getQualifiedField(UnitField.UNIT_GKEY,inEntityName);
    MetafieldId ueField = UnitField.getQualifiedField(UnitField.UNIT_EQUIPMENT,inEntityName);
    MetafieldId freightKindField = UnitField.getQualifiedField(UnitField.UNIT_FREIGHT_KIND,inEntityName);
    // Gkey, equipment and freight kind are fetched in a single call, so the break-bulk check below
    // needs no second round trip.
    ValueObject unitValues = FrameworkPresentationUtils.getEntityFieldValues(inEntityName, inPrimaryKey,
            new MetafieldIdList(new MetafieldId[]{unitGkeyField,ueField,freightKindField}), false);

    final Serializable unitPk = (Serializable)unitValues.getFieldValue(unitGkeyField);
    final Serializable uePk = (Serializable)unitValues.getFieldValue(ueField);
    FreightKindEnum freightKind = (FreightKindEnum) unitValues.getFieldValue(freightKindField);
    // A break-bulk unit with no equipment is refused with
    // CANNOT_UPDATE_DAMAGES_TO_BREAK_BULK_UNIT. In every other case the unit gkey is returned, and
    // it may be null.
    if(uePk==null && FreightKindEnum.BBK.equals(freightKind)){
      throw BizFailure.create(
              InventoryPropertyKeys.CANNOT_UPDATE_DAMAGES_TO_BREAK_BULK_UNIT, null);
    }

    return unitPk;
  }

  @Nullable
  private Serializable lookUpUnitEquipmentPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if ("Unit".equals(inEntityName)) {
      return inPrimaryKey;
    }
    if ("EquipmentState".equals(inEntityName)) {
      // If the EquipmentState has no unit, returns this error
      Serializable uePk=(Serializable) FrameworkPresentationUtils.getEntityFieldValue("EquipmentState", inPrimaryKey, InventoryBizMetafield.EQS_UNIT_EQUIPMENT_TABLE_KEY);
      if(uePk==null){
        throw BizFailure.create(InventoryPropertyKeys.EQUIPMENT_HAS_NO_UNIT, null);
      }
      return uePk;
    }
    // Otherwise read the field qualified by the entity name.
    MetafieldId field = UnitField.getQualifiedField(UnitField.UE_GKEY,inEntityName);
    final Serializable uePk = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, field);
    FreightKindEnum freightKinfField = (FreightKindEnum)FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, UnitField.UFV_FREIGHT_KIND);
    if(uePk==null && FreightKindEnum.BBK.equals(freightKinfField)){
      throw BizFailure.create(
              InventoryPropertyKeys.CANNOT_UPDATE_DAMAGES_TO_BREAK_BULK_UNIT, null);
    }
    return uePk;
  }

  /**
   * An equipment state key is returned as is. Any other source reads the equipment state gkey
   * qualified by the source name, and a null value passes through.
   */
  @Nullable
  private Serializable lookUpEquipmentStatePrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if ("EquipmentState".equals(inEntityName)) {
      return inPrimaryKey;
    }
    MetafieldId field = UnitField.getQualifiedField(UnitField.EQS_GKEY,inEntityName);
    final Serializable eqsPk = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, field);
    return eqsPk;
  }

  /**
   * A goods key is returned as is, or else read from the qualified goods gkey field. The caller in
   * execute turns a null result into a failure.
   */
  @Nullable
  private Serializable lookUpGoodsBasePrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if ("GoodsBase".equals(inEntityName)) {
      return inPrimaryKey;
    }
    // Read the field qualified by the entity name.
    MetafieldId field = UnitField.getQualifiedField(UnitField.GDS_GKEY,inEntityName);
    final Serializable gdsPk = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, field);
    return gdsPk;
  }

  /**
   * A goods documents key is returned as is, or else read from the qualified documents gkey field.
   * A null value reaches innerExecute unchanged.
   */
  @Nullable
  private Serializable lookUpGoodsDocumentsPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if ("GoodsDocuments".equals(inEntityName)) {
      return inPrimaryKey;
    }
    // Read the field qualified by the entity name.
    MetafieldId field = UnitField.getQualifiedField(UnitField.GDSDOC_GKEY,inEntityName);
    final Serializable gdsDocsPk = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, field);
    return gdsDocsPk;
  }

  /**
   * A move event maps straight to its visit field, with no facility check. Every other source must
   * be resolved through its unit and the user's facility, and lookUpUnitPrimaryKey's own failures
   * pass through to the caller.
   */
  private Serializable lookUpUfvPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if ("UnitFacilityVisit".equals(inEntityName)) {
      return inPrimaryKey;
    }
    if ("MoveEvent".equals(inEntityName)) {
      return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("MoveEvent", inPrimaryKey, ServicesMovesField.MVE_UFV);
    }
    RequestContext context = PresentationContextUtils.getRequestContext();
    UserContext userContext = context.getUserContext();
    ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
    // The facility is the user's scope coordinate at the facility level. With no facility in
    // scope, the command cannot pick among a unit's visits, so it fails.
    Serializable facilityPk = scopeCoordinates.getScopeLevelCoord(ArgoScope.FACILITY.intValue());
    if(facilityPk == null) {
      throw BizFailure.create("lookUpUfvPrimaryKey: user must be logged-in to a facility to use this command");
    }
    final Serializable unitPk = lookUpUnitPrimaryKey(inEntityName, inPrimaryKey);
    // The query matches the unit and the current facility together, so a unit visiting several
    // facilities resolves to its visit here.
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.eq(InventoryField.UFV_UNIT, unitPk))
            .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_FACILITY, facilityPk));
    CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
    BizResponse br = crudDelegate.processQuery(context, dq);
    QueryResult qr = br.getQueryResult();
    // Only the first matching visit is used. With no match, the failure message includes the query
    // text.
    if(qr == null || qr.getCurrentResultCount() == 0 || qr.getValueHolder(0) == null) {
      throw BizFailure.create("lookUpUfvPrimaryKey " + dq);
    }
    return qr.getValueHolder(0).getEntityPrimaryKey();
  }

  /**
   * Works like lookUpUfvPrimaryKey, but queries archived visits. With a null user context the
   * facility check is skipped, so facilityPk stays null and the query filters on a null facility.
   * The unit key still comes from lookUpUnitPrimaryKey.
   */
  @Nullable
  private Serializable lookUpArchiveUfvPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if("ArchiveUnitFacilityVisit".equals(inEntityName)) {
      return inPrimaryKey;
    }
    RequestContext context = PresentationContextUtils.getRequestContext();
    UserContext userContext = context.getUserContext();
    Serializable facilityPk = null;
    if(userContext != null) {
      ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
      facilityPk = scopeCoordinates.getScopeLevelCoord(ArgoScope.FACILITY.intValue());
      if(facilityPk == null) {
        throw BizFailure.create("lookUpUfvPrimaryKey: user must be logged-in to a facility to use this command");
      }
    }
    final Serializable unitPk = lookUpUnitPrimaryKey(inEntityName, inPrimaryKey);
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit").addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_UNIT, unitPk))
            .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_FACILITY, facilityPk));
    CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
    BizResponse br = crudDelegate.processQuery(context, dq);
    QueryResult qr = br.getQueryResult();
    if(qr == null || qr.getCurrentResultCount() == 0 || qr.getValueHolder(0) == null) {
      throw BizFailure.create("lookUpUfvPrimaryKey " + dq);
    }
    return qr.getValueHolder(0).getEntityPrimaryKey();
  }

  /**
   * An archive unit key is returned as is. Any other source reads the archive unit gkey qualified
   * by the source name, and a null value passes through.
   */
  @Nullable
  private Serializable lookUpArchiveUnitPrimaryKey(String inEntityName, Serializable inPrimaryKey) {
    if ("ArchiveUnit".equals(inEntityName)) {
      return inPrimaryKey;
    }
    // Read the field qualified by the entity name.
    MetafieldId field = ArchiveUnitField.getQualifiedField(ArchiveUnitField.AR_UNIT_GKEY,inEntityName);
    final Serializable unitPk = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, field);
    return unitPk;
  }
}
