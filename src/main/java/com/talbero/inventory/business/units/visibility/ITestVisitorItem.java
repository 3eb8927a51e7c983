package com.talbero.inventory.business.units.visibility;

/**
 * An item that can be planned, loaded on, discharged from and shifted on board a visit.
 */
public interface ITestVisitorItem<V, I, P, L> extends IVisitorItem<V, I, P, L> {

  ITestVisitor<V, I, P, L> getVisitor();

  void setVisitor(ITestVisitor<V, I, P, L> inVisitor);

  void planLoadOn(ITestVisitor<V, I, P, L> inVisitor, P inPosition);

  void loadOn(ITestVisitor<V, I, P, L> inVisitor, P inPosition);

  void planDischarge(P inPosition);

  void setOnBoardPosition(P inOnBoardPosition);

  void shiftOnBoard(P inPosition);
}
