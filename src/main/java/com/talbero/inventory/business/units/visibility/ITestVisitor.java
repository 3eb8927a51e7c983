package com.talbero.inventory.business.units.visibility;

/**
 * A visit that plans, loads, discharges and shifts items and carries the change along the rotation.
 */
public interface ITestVisitor<V, I, P, L> extends IVisitor<V, I, P, L> {

  void planLoad(I inItem, P inPosition);

  void planDischarge(I inItem, P inPosition);

  void load(I inItem, P inPosition);

  void deleteLoadPlan(I inItem);

  void deleteOnBoardItem(I inItem);

  void shiftOnBoard(I inItem, P inPosition);
}
