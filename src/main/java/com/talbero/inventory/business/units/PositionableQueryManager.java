package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.inventory.InvField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the domain queries used to find positionable Unit Facility Visits and Work Instructions.
 */
public class PositionableQueryManager {

   /**
    * Static helpers only, so no instances are made.
    */
   private PositionableQueryManager() {}

   public static DomainQuery getUfvsInBinsDq(List<Serializable> inOwningBinGkeys) {
      DomainQuery query = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqField(UnitField.UFV_GKEY)
            .addDqPredicate(AbstractBin.buildAncestorBinPredicate(inOwningBinGkeys, UnitField.UFV_POS_BIN));
      return query;
   }

   public static DomainQuery getUfvsInStacksDq(List<Serializable> inOwningBinGkeys) {
      DomainQuery query = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqField(UnitField.UFV_GKEY)
            .addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_BIN, inOwningBinGkeys));
      return query;
   }

   /**
    * Excludes visits that have work instructions in a move stage outside the given time frame.
    *
    * @param inDq Domain query to modify
    * @param inTimeFrame time frame used to select the excluded move stages
    * @return inDq ~ Same domain query with appended predicates
    */
   public static DomainQuery decorateUfvDqForTimeFrame(DomainQuery inDq, TimeFrame inTimeFrame) {
      // Correlated subquery: the work instructions of the outer visit row, tied through the outer
      // UFV_GKEY.
      DomainQuery ufvWiDq = QueryUtils.createDomainQuery("WorkInstruction")
            .addDqField(UnitField.WI_UFV)
            .addDqPredicate(PredicateFactory.eqProperty(UnitField.WI_UFV, OuterQueryMetafieldId.valueOf(UnitField.UFV_GKEY)));

      // A null time frame throws NullPointerException here. The same query is always returned with
      // one predicate added.
      switch (inTimeFrame) {
         case CURRENT:
         case STOWPLUS:
         case COMPOSITE:
         // In these frames a visit is hidden while one of its work instructions is being carried
         // or put, since the unit is in motion.
         case IMMINENT:
            // Exclude visits whose work instruction is being carried or put
            ufvWiDq.addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.CARRY_UNDERWAY,
                                                                                               WiMoveStageEnum.CARRY_COMPLETE,
                                                                                               WiMoveStageEnum.PUT_UNDERWAY)));
            return inDq.addDqPredicate(PredicateFactory.subQueryNotIn(ufvWiDq, UnitField.UFV_GKEY));
         default:
            // In every other frame a visit is hidden if it has any move not yet put or completed,
            // so only visits with no pending move remain visible.
            ufvWiDq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE,
                                                                            Arrays.asList(WiMoveStageEnum.PUT_COMPLETE,
                                                                                          WiMoveStageEnum.COMPLETE))));
            return inDq.addDqPredicate(PredicateFactory.subQueryNotIn(ufvWiDq, UnitField.UFV_GKEY));
      }
   }

   /**
    * True selects the exact stack match, false the bin-and-descendants match.
    */
   public static DomainQuery getUfvsDq(List<Serializable> inOwningBinGkeys, boolean inKeysAreYardStacks) {
      DomainQuery ufvQuery;
      if (inKeysAreYardStacks) {
         ufvQuery = getUfvsInStacksDq(inOwningBinGkeys);
      } else {
         ufvQuery = getUfvsInBinsDq(inOwningBinGkeys);
      }
      return ufvQuery;
   }

   // Empty units in the given bins without an open work instruction and without a departure order item
   public static DomainQuery getUnplannedUfvs(List<Serializable> inOwningBinGkeys) {
      // Always uses the bin form, so the keys are treated as bins even if they are stacks.
      DomainQuery ufvQuery = getUfvsDq(inOwningBinGkeys, false);

      // Not correlated: this collects the visit of every work instruction not COMPLETE.
      // PUT_COMPLETE still counts as open here, unlike the time frame filters.
      DomainQuery ufvWiDq = QueryUtils.createDomainQuery("WorkInstruction")
            .addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
            .addDqField(UnitField.WI_UFV);

      // Correlated to the outer visit's unit. The visit is kept only if that unit is empty and has
      // no departure order item.
      DomainQuery ufvUnitDq = QueryUtils.createDomainQuery("Unit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY))
            .addDqPredicate(PredicateFactory.eqProperty(InvField.UNIT_GKEY, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
            .addDqPredicate(PredicateFactory.isNull(UnitField.UNIT_DEPARTURE_ORDER_ITEM));

      ufvQuery.addDqField(InvField.UFV_UYV_LIST)
            .addDqField(InventoryCompoundField.UFV_UNIT_UNIT_ID)
            .addDqPredicate(PredicateFactoryBase.subQueryNotIn(ufvWiDq, UnitField.UFV_GKEY))
            .addDqPredicate(PredicateFactoryBase.subQueryExists(ufvUnitDq));
      return ufvQuery;
   }

   /**
    * This query is utilized to get all planned Moves that have a destination in or under the given bins, ordered by move number.
    *
    * Included fields: Gkey, Move Number.
    *
    * @param inOwningBinGkeys List<Serializable>
    * @return DomainQuery
    */
   public static DomainQuery getWorkInstructionPlannedToBinsDq(List<Serializable> inOwningBinGkeys, boolean inIncludeCompletedMoves) {
      DomainQuery dq = getWorkInstructionPlannedToBinsDqNoOrder(inOwningBinGkeys, inIncludeCompletedMoves);
      // Ascending move number puts earlier planned moves first.
      dq.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
      return dq;

   }

   /**
    * This query is utilized to get all planned Moves that have a destination in the given stacks, ordered by move number.
    *
    * Included fields: Gkey, Move Number.
    *
    * @param inOwningBinGkeys List<Serializable>
    * @return DomainQuery
    */
   public static DomainQuery getWorkInstructionPlannedToStacksDq(List<Serializable> inOwningBinGkeys, boolean inIncludeCompletedMoves) {
         DomainQuery dq = getWorkInstructionsPlannedToStacksDqNoOrder(inOwningBinGkeys, inIncludeCompletedMoves);
         dq.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));
      return dq;
   }

   /**
    * This query is utilized to get all planned Moves that have a destination in the given stacks.
    *
    * Included fields: Gkey, Move Number.
    *
    * @param inOwningBinGkeys List<Serializable>
    * @return DomainQuery
    */
   public static DomainQuery getWorkInstructionsPlannedToStacksDqNoOrder(List<Serializable> inOwningBinGkeys, boolean inIncludeCompletedMoves) {
      // Exact destination bin match, so moves planned to a child bin of a key are not returned.
      DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
            .addDqField(MovesField.WI_GKEY)
            .addDqField(MovesField.WI_MOVE_NUMBER)
            .addDqPredicate(PredicateFactory.in(UnitField.WI_POS_BIN, inOwningBinGkeys));

      if (!inIncludeCompletedMoves) {
         // PUT_COMPLETE and COMPLETE moves are left out unless completed moves are requested.
         dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE,Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
      }
      return dq;
   }

   /**
    * This query is utilized to get all planned Moves that have a destination in or under one of the given "inOwningBinGkeys",
    * using an ancestor bin predicate.
    *
    * Included fields: Gkey, Move Number.
    *
    * @param inOwningBinGkeys List<Serializable>
    * @return DomainQuery
    */
   public static DomainQuery getWorkInstructionPlannedToBinsDqNoOrder(List<Serializable> inOwningBinGkeys, boolean inIncludeCompletedMoves) {
      DomainQuery dq =
      QueryUtils.createDomainQuery("WorkInstruction")
               .addDqField(MovesField.WI_GKEY)
               .addDqField(MovesField.WI_MOVE_NUMBER)
               .addDqPredicate(AbstractBin.buildAncestorBinPredicate(inOwningBinGkeys, UnitField.WI_POS_BIN));
      if (!inIncludeCompletedMoves) {
         dq.addDqPredicate(PredicateFactory.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE,Arrays.asList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE))));
      }
      return dq;
   }

   /**
    * Completed moves are always excluded, and the result is ordered by move number.
    */
   public static DomainQuery getWisDq(List<Serializable> inOwningBinGkeys, boolean inKeysAreYardStacks) {
      DomainQuery wiQuery;
      if (inKeysAreYardStacks) {
         wiQuery = getWorkInstructionPlannedToStacksDq(inOwningBinGkeys, false);
      } else {
         wiQuery = getWorkInstructionPlannedToBinsDq(inOwningBinGkeys, false);
      }
      return wiQuery;
   }

   /**
    * Excludes completed moves and adds the filter predicates of the time frame.
    *
    * @param inDq Domain query to modify
    * @param inTimeFrame time frame used to filter the moves
    * @return inDq ~ Same domain query with appended predicates
    */
   public static DomainQuery decorateWiDqForTimeFrame(DomainQuery inDq, TimeFrame inTimeFrame) {
      // Same as the three-argument form with inOnVessel false.
      return decorateWiDqForTimeFrame(inDq, inTimeFrame, false);
   }

   public static DomainQuery decorateWiDqForTimeFrame(DomainQuery inDq, TimeFrame inTimeFrame, boolean inOnVessel) {
      // COMPLETE moves are dropped in every time frame, including those that add nothing else.
      inDq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));

      switch (inTimeFrame) {
         case CURRENT:
            List<WiMoveStageEnum> stages;
            // On a vessel a carry-complete move does not yet count as current; only a completed
            // put does. Either form passes when the move is flagged almost current.
            if (inOnVessel) {
               stages = Arrays.asList(WiMoveStageEnum.PUT_COMPLETE);
            } else {
               stages = Arrays.asList(WiMoveStageEnum.CARRY_COMPLETE, WiMoveStageEnum.PUT_COMPLETE);
            }
            return inDq.addDqPredicate(PredicateFactory.disjunction()
                  .add(PredicateFactory.in(MovesField.WI_MOVE_STAGE, stages))
                  .add(PredicateFactory.eq(MovesField.WI_IS_ALMOST_CURRENT, true)));
         case IMMINENT:
            // A move is imminent once its carry is ready, through a completed put, or when any of
            // the three flags below is set.
            return inDq.addDqPredicate(PredicateFactory.disjunction()
                  .add(PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.CARRY_READY,
                                                                                   WiMoveStageEnum.CARRY_UNDERWAY,
                                                                                   WiMoveStageEnum.CARRY_COMPLETE,
                                                                                   WiMoveStageEnum.PUT_UNDERWAY,
                                                                                   WiMoveStageEnum.PUT_COMPLETE)))
                  .add(PredicateFactory.eq(MovesField.WI_IS_DEFINITE_MOVE, true))
                  .add(PredicateFactory.eq(MovesField.WI_IS_IMMINENT_MOVE, true))
                  .add(PredicateFactory.eq(MovesField.WI_IS_ALMOST_IMMINENT, true)));
         case FUTURE:
            // Keep only the last move of each yard visit
            DomainQuery lastWiDq =
                  QueryUtils.createDomainQuery("WorkInstruction")
                        .addDqPredicate(PredicateFactory.eqProperty(MovesField.WI_UYV, OuterQueryMetafieldId.valueOf(MovesField.WI_UYV)))
                        .addDqPredicate(PredicateFactory.gt(MovesField.WI_MOVE_NUMBER, OuterQueryMetafieldId.valueOf(MovesField.WI_MOVE_NUMBER)));
            return inDq.addDqPredicate(PredicateFactory.subQueryCountEq(lastWiDq, 0L));
         // Other frames keep everything that is not COMPLETE.
         default:
            return inDq;
      }
   }
}
