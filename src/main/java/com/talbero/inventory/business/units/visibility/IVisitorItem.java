package com.talbero.inventory.business.units.visibility;

/**
 * An item at a visit, with its position on board.
 */
public interface IVisitorItem<V, I, P, L> {

  I getItem();

  P getPosition();

  IVisitor<V, I, P, L> getVisitor();

  /**
   * A copy of the given item.
   */
  IVisitorItem<V, I, P, L> createFor(IVisitorItem<V, I, P, L> inVisitorItem);

  void delete();
}
