package com.talbero.inventory.business.units.visibility;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class holding the state of a visitor item: the item, its on-board position and its visitor.
 */
public abstract class TestVisitorItem<V, I, P, L> implements ITestVisitorItem<V, I, P, L> {

    private I _item;
    private P _onBoardPosition;

    private ITestVisitor<V, I, P, L> _visitor;

    public TestVisitorItem(I inItem) {
        _item = inItem;
    }

    public TestVisitorItem(I inItem, ITestVisitor<V, I, P, L> inVisitor) {
        // Chains to the one-argument constructor so the item is always set first.
        this(inItem);
        _visitor = inVisitor;
    }

    public TestVisitorItem(I inItem, ITestVisitor<V, I, P, L> inVisitor, P inOnBoardPosition) {
        this(inItem);
        _visitor = inVisitor;
        _onBoardPosition = inOnBoardPosition;
    }

    @Override
    public void setVisitor(@NotNull ITestVisitor<V, I, P, L> inVisitor) {
        _visitor = inVisitor;
    }

    @Override
    public I getItem() {
        return _item;
    }

    /**
     * Plans to load this item on board the visitor provided in the parameter.
     *
     * @param inVisitor The visitor to load on to.
     */
    @Override
    public void planLoadOn(ITestVisitor<V, I, P, L> inVisitor, P inPosition) {
        // Only the visitor records the plan. This item's own visitor and position stay unchanged,
        // unlike with loadOn.
        inVisitor.planLoad(getItem(), inPosition);
    }

    @Override
    public ITestVisitor<V, I, P, L> getVisitor() {
        return _visitor;
    }

    @Override
    public void loadOn(ITestVisitor<V, I, P, L> inVisitor, P inPosition) {
        // Visitor and position are set before loading so this item equals the on-board entry the
        // visitor creates. Later planDischarge and shiftOnBoard calls rely on the visitor being
        // set.
        setVisitor(inVisitor);
        setOnBoardPosition(inPosition);
        inVisitor.load(getItem(), inPosition);
    }

    @Override
    public void planDischarge(P inPosition) {
        // Needs a visitor. An item that was only planned, or built without one, throws a
        // NullPointerException here.
        getVisitor().planDischarge(getItem(), inPosition);
    }

    @Override
    public P getPosition() {
        return _onBoardPosition;
    }

    @Override
    public void setOnBoardPosition(P inOnBoardPosition) {
        _onBoardPosition = inOnBoardPosition;
    }

    /**
     * Shifts the item to be on-board to the position specified in the parameter. As the implementation may only
     * propagate the on-board position, this method may affect more than just this item (ie. also affecting load plans,
     * discharge plans on-board for other visitors).
     *
     * @param inPosition The new on-board position.
     */
    @Override
    public void shiftOnBoard(P inPosition) {
        // This item may be a separate copy of the visitor's on-board entry, so its own position is
        // set as well as the entry's.
        _onBoardPosition = inPosition;
        _visitor.shiftOnBoard(getItem(), inPosition);
    }

}
