package com.talbero.inventory.business.units.visibility;

/**
 * Carries a change made to an item at one visit on to the later visits of the carrier.
 */
public interface IVisitRotation<V, I, P, L> {

  void propagateLoad(IVisitorItem<V, I, P, L> inVisitorItem);

  void propagateLoadPlan(IVisitorItem<V, I, P, L> inVisitorItem);

  void propagateDischarge(IVisitorItem<V, I, P, L> inVisitorItem);

  void propagateDischargePlan(IVisitorItem<V, I, P, L> inVisitorItem);

  void propagateOnBoardDelete(IVisitorItem<V, I, P, L> inVisitorItem);

  void propagateLoadPlanDelete(IVisitorItem<V, I, P, L> inVisitorItem);

  void propagateDischargePlanDelete(IVisitorItem<V, I, P, L> inVisitorItem);

  void propagateShiftOnBoard(IVisitorItem<V, I, P, L> inVisitorItem);
}
