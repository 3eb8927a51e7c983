package com.talbero.inventory.business.units;

import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.IPositionableFinder;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns unit facility visit and work instruction query rows into positionables, each carrying its
 * gkey, slot and the extra fields fetched for it.
 */
public class PositionableFinder extends BaseSessionPea implements IPositionableFinder {
   /**
    * Runs the given Unit Facility Visit query, filtered by time frame, and returns its results as positionables.
    *
    * @param inUfvQuery          - the Ufv query to run.
    * @param inOwningBinGkeys    - either bins or stacks, depending on the value of "inKeysAreYrdStacks".
    * @param inTimeFrame         - time frame used to filter the visits
    * @param inFieldList         - extra fields these positionables should be hydrated with, may be null.
    * @param inKeysAreYrdStacks True if keys are all instances of "YardStack", or being treated as such
    * @return list of all visible Unit Facility Visit positionables.
    */
   protected final List<IPositionable> getVisiblePositionables(final DomainQuery inUfvQuery,
                                                               List<Serializable> inOwningBinGkeys,
                                                               final TimeFrame inTimeFrame,
                                                               final MetafieldIdList inFieldList,
                                                               final Boolean inKeysAreYrdStacks) {
      List<IPositionable> list = new ArrayList<IPositionable>(50);

      // Filter the UFV query by time frame and fetch the slot position.
      DomainQuery ufvQy = PositionableQueryManager.decorateUfvDqForTimeFrame(inUfvQuery, inTimeFrame);
      // Every positionable built below takes its slot from this field, so it must be selected
      // whatever extra fields are asked for.
      ufvQy.addDqField(UnitField.UFV_POS_SLOT);

      addUfvFields(ufvQy, inFieldList);

      // The same flag is set on all three queries in this class that carry extra fields.
      ufvQy.setFullLeftOuterJoin(true);
      final QueryResult ufvResult = _hibernateApi.findValuesByDomainQuery(ufvQy);

      // There is one positionable per result row, in result order. The slot value must be a String
      // or null, or the cast throws ClassCastException.
      for(int i = 0; i < ufvResult.getTotalResultCount(); i++) {
         Serializable gkey = (Serializable) ufvResult.getValue(i, ufvResult.getPrimaryKeyField());
         IPositionable positionable = new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, gkey,
                                                                (String) ufvResult.getValue(i, UnitField.UFV_POS_SLOT),
                                                                ufvResult.getValueHolder(i));
         list.add(positionable);
      }
      return list;
   }

   /**
    * Adds to the UFV query the extra fields that can be read from the visit row itself.
    */
   private static void addUfvFields(DomainQuery inUfvQuery, MetafieldIdList inFieldList) {
      if(inFieldList != null) {
         // A null field list adds nothing. Fields are kept only when they can be read from the
         // visit row itself.
         for (MetafieldId field : inFieldList) {
            // Skip fields that belong to WorkInstruction or UnitYardVisit.
            String entityOfField = HiberCache.getEntityNameForField(field.getMfidLeftMostNode().getFieldId());
            // A field rooted at WorkInstruction or UnitYardVisit is dropped before qualification,
            // even if qualifying it would reach UnitFacilityVisit.
            if (!"WorkInstruction".equals(entityOfField) &&
                  !"UnitYardVisit".equals(entityOfField)) {
               MetafieldId qualifiedField = UnitField.getQualifiedField(field, "UnitFacilityVisit");
               // The entity is checked again on the qualified path, because qualification alone
               // does not make a field belong to UnitFacilityVisit.
               String entityOfQualifiedFld = HiberCache.getEntityNameForField(qualifiedField.getMfidLeftMostNode().getFieldId());
               // Only add fields that resolve to the UnitFacilityVisit entity
               if ("UnitFacilityVisit".equals(entityOfQualifiedFld)) {
                  inUfvQuery.addDqField(qualifiedField);
               }
            }
         }
      }
   }

   /**
    * Used to retrieve all Ufvs in the given bins or stacks that are visible in the TimeFrame, excluding departed and retired ones.
    *
    * @param inOwningBinGkeys    either bins or stacks, depending on the value of "inKeysAreYardStacks"
    * @param inTimeFrame         time frame used to filter the visits
    * @param inFieldList         extra fields to fetch, may be null
    * @param inKeysAreYardStacks True if keys are yard stacks
    * @return list of Unit Facility Visit positionables
    */
   @Override
   public List<IPositionable> getVisiblePositionablesForUnitFacilityVisit(List<Serializable> inOwningBinGkeys,
                                                                          TimeFrame inTimeFrame, MetafieldIdList inFieldList,
                                                                          boolean inKeysAreYardStacks) {
      List<IPositionable> list = new ArrayList<IPositionable>();
      // Yard stack keys match the position bin exactly, and bin keys also match bins beneath them.
      DomainQuery ufvQuery = PositionableQueryManager.getUfvsDq(inOwningBinGkeys, inKeysAreYardStacks);

      // Departed and retired visits are removed here, before the time frame filter adds its own
      // exclusions.
      ufvQuery.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE,
                                                                           new UfvTransitStateEnum[]{
                                                                                 UfvTransitStateEnum.S70_DEPARTED,
                                                                                 UfvTransitStateEnum.S99_RETIRED})));

      ufvQuery = PositionableQueryManager.decorateUfvDqForTimeFrame(ufvQuery, inTimeFrame);
      ufvQuery.addDqField(UnitField.UFV_POS_SLOT);
      // add any extra fields that this query needs.
      addUfvFields(ufvQuery, inFieldList);

      ufvQuery.setFullLeftOuterJoin(true);
      final QueryResult ufvResult = _hibernateApi.findValuesByDomainQuery(ufvQuery);

      //Extract the returned list of values.
      for(int i = 0; i < ufvResult.getTotalResultCount(); i++) {
         Serializable gkey = (Serializable) ufvResult.getValue(i, ufvResult.getPrimaryKeyField());
         IPositionable positionable = new SavedValuePositionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, gkey,
                                                                (String) ufvResult.getValue(i, UnitField.UFV_POS_SLOT),
                                                                ufvResult.getValueHolder(i));
         list.add(positionable);
      }

      return list;
   }

   /**
    * Runs the work instruction query and appends one WORK_INSTRUCTION positionable per row to the
    * caller's list. Both the query and the list are changed in place.
    */
   protected void addWiPositionables(MetafieldIdList inFieldList, List<IPositionable> inUnitQueryResult, DomainQuery inWiQuery) {
      // add any extra fields that this query needs.
      if (inFieldList != null) {
         for (MetafieldId field : inFieldList) {
            // Only fields that resolve to WorkInstruction once qualified are fetched, and other
            // fields are ignored.
            MetafieldId qualifiedField = UnitField.getQualifiedField(field, "WorkInstruction");
            String entityOfQualifiedFld = HiberCache.getEntityNameForField(qualifiedField.getMfidLeftMostNode().getFieldId());
            // Only add fields that resolve to the WorkInstruction entity
            if ("WorkInstruction".equals(entityOfQualifiedFld)) {
               inWiQuery.addDqField(qualifiedField);
            }
         }
         // Set only when a field list was given. With a null list, the query runs without this
         // flag.
         inWiQuery.setFullLeftOuterJoin(true);
      }

      final QueryResult wiResult = _hibernateApi.findValuesByDomainQuery(inWiQuery);

      for(int i = 0; i < wiResult.getTotalResultCount(); i++) {
         Serializable gkey = (Serializable) wiResult.getValue(i, wiResult.getPrimaryKeyField());
         IPositionable positionable = new SavedValuePositionable(IPositionable.PositionType.WORK_INSTRUCTION, gkey,
                (String) wiResult.getValue(i, UnitField.WI_POS_SLOT),
                 wiResult.getValueHolder(i));
         inUnitQueryResult.add(positionable);
      }
   }

   /**
    * Work instruction fields, mostly move state flags, that a caller can pass as the field list so
    * each positionable carries them.
    */
   protected static final MetafieldIdList POSITIONABLE_FIELD_LIST = new MetafieldIdList(new MetafieldId[] {
         MovesCompoundField.WI_POS_TIER,
         UnitField.WI_POS_SLOT,
         UnitField.WI_UFV_GKEY,
         MovesField.WI_TBD_UNIT,
         MovesField.WI_MOVE_STAGE,
         MovesField.WI_IS_DEFINITE_MOVE,
         MovesField.WI_IS_ALMOST_CURRENT,
         MovesField.WI_IS_ALMOST_IMMINENT,
         MovesField.WI_EC_STATE_DISPATCH,
         MovesField.WI_IS_LOCKED,
         MovesField.WI_IS_CONFIRMED,
   });
}
