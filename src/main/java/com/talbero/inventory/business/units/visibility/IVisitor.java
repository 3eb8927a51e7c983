package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;

/**
 * A visit of a carrier at a location, linked to the carrier's next visit, holding the items on board.
 *
 * @param <V> the visit
 * @param <I> the item
 * @param <P> the position of an item on board
 * @param <L> the location
 */
public interface IVisitor<V, I, P, L> {

  /**
   * Links the given visit as the next visit of this carrier.
   *
   * @throws NotTheSameCarrierException when the visit is of another carrier
   * @throws VisitRefCircularException when the visit's next is this visit
   */
  void next(IVisitor<V, I, P, L> inNext);

  /**
   * Creates and links the next visit of this carrier at the given location.
   */
  IVisitor<V, I, P, L> next(L inLocation);

  IVisitor<V, I, P, L> getNext();

  IVisitor<V, I, P, L> copy(L inLocation);

  V getVisit();

  String getId();

  String getCarrierId();

  L getLocation();

  CarrierVisitPhaseEnum getVisitPhase();

  boolean hasOnBoardItem(I inItem);

  boolean hasLoadPlan(I inItem);

  IVisitorItem<V, I, P, L> findOnBoardItem(I inItem);

  /**
   * The position on board at this visit of an item that was at the given position at the previous visit.
   */
  P createPosition(P inPosition);

  IVisitorItem<V, I, P, L> internalCreateOnBoardItem(I inItem, P inNewPosition);

  void internalShiftOnBoardItem(IVisitorItem<V, I, P, L> inVisitorItem, P inPosition);
}
