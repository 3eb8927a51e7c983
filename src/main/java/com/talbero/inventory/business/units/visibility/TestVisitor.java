/*
 * Each visitor owns its own VisitRotation, created in the constructor, and every public change
 * runs in two steps: an abstract hook changes this visitor's own storage, then the rotation
 * propagates the affected item. Load, plan and shift create or change the local entry before
 * propagating it, so the rotation sees the new state. The two deletes propagate first and remove
 * locally afterwards.
 */
package com.talbero.inventory.business.units.visibility;

public abstract class TestVisitor<V, I, P, L> extends Visitor<V, I, P, L> implements ITestVisitor<V, I, P, L> {

    private IVisitRotation<V, I, P, L> _visitRotation;

    public TestVisitor(String inId, String inCarrierId, L inLocation) {
        super(inId, inCarrierId, inLocation);
        _visitRotation = new VisitRotation<>();
    }

    @Override
    public void planLoad(I inItem, P inPosition) {
        IVisitorItem<V, I, P, L> planItem = createInternalLoadPlan(inItem, inPosition);
        _visitRotation.propagateLoadPlan(planItem);
    }

    @Override
    public void planDischarge(I inItem, P inPosition) {
        IVisitorItem<V, I, P, L> visitorItem = createInternalDischargePlan(inItem, inPosition);
        _visitRotation.propagateDischarge(visitorItem);
    }

    /**
     * Loads the item on to the visitor at the specified position by creating an on-board item and propagating it
     * through the visit rotation.
     *
     * @param inItem     The item to load on to.
     * @param inPosition The position of the item, on-board the visitor.
     */
    @Override
    public void load(I inItem, P inPosition) {
        IVisitorItem<V, I, P, L> onBoardItem = internalCreateOnBoardItem(inItem, inPosition);
        _visitRotation.propagateLoad(onBoardItem);
    }

    @Override
    public void deleteLoadPlan(I inItem) {
        // The subclass decides what plan object the rotation sees; the local removal afterwards is
        // done by item value.
        IVisitorItem<V, I, P, L> plan = retrieveLoadPlan(inItem);
        _visitRotation.propagateLoadPlanDelete(plan);
        deleteInternalLoadPlan(inItem);
    }

    @Override
    public void deleteOnBoardItem(I inItem) {
        IVisitorItem<V, I, P, L> visitorItem = findOnBoardItem(inItem);

        // An item that is not on board is ignored, so nothing is propagated for it.
        if (visitorItem == null) {
            return;
        }

        _visitRotation.propagateOnBoardDelete(visitorItem);
        deleteInternalOnBoardItem(visitorItem);
    }

    @Override
    public void shiftOnBoard(I inItem, P inPosition) {
        IVisitorItem<V, I, P, L> onBoardItem = findOnBoardItem(inItem);
        // The position changes before propagation, so the rotation receives the entry with its new
        // position.
        internalShiftOnBoardItem(onBoardItem, inPosition);
        _visitRotation.propagateShiftOnBoard(onBoardItem);
    }

    protected abstract IVisitorItem<V, I, P, L> retrieveLoadPlan(I inItem);

    protected abstract void deleteInternalOnBoardItem(IVisitorItem<V, I, P, L> inVisitorItem);

    protected abstract void deleteInternalLoadPlan(I inItem);

    protected abstract IVisitorItem<V, I, P, L> createInternalLoadPlan(I inItem, P inPosition);

    protected abstract IVisitorItem<V, I, P, L> createInternalDischargePlan(I inItem, P inPosition);
}
