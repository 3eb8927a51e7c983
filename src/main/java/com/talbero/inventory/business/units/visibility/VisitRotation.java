/*
 * Keeps a unit's on-board entries in step along a carrier's chain of visits, linked through
 * getNext. Load and load-plan events add the item to every later visit that lacks it. Discharge
 * and on-board delete remove it from later visits, starting at the far end. On-board shifts
 * recompute its position on later visits that hold it. Each step recurses one visit forward and
 * ends at a visit with no next, and delete and shift also stop at the first visit not holding the
 * item. The class holds no state, and the three plan-delete and discharge-plan hooks do nothing.
 */
package com.talbero.inventory.business.units.visibility;

import org.jetbrains.annotations.NotNull;

public class VisitRotation<V, I, P, L> implements IVisitRotation<V, I, P, L> {

	public VisitRotation() {
		super();
	}

	// -------------------------------------
	// IVisitRotation implementation.
	// -------------------------------------

	@Override
	public void propagateLoad(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		IVisitor<V, I, P, L> visit = inVisitorItem.getVisitor();

		createOnBoardItemOnNextVisit(inVisitorItem.getVisitor(), inVisitorItem.getItem(), inVisitorItem.getPosition());
	}

	@Override
	public void propagateLoadPlan(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		createOnBoardItemOnNextVisit(inVisitorItem.getVisitor(), inVisitorItem.getItem(), inVisitorItem.getPosition());
	}

	/**
	 * Visits that already hold the item are left as they are but still passed through, so later
	 * visits lacking it still get it, and every created position is derived from the same original
	 * inPosition.
	 */
	private void createOnBoardItemOnNextVisit(@NotNull IVisitor<V, I, P, L> inVisit, @NotNull I inItem, P inPosition) {
		IVisitor<V, I, P, L> nextVisit = inVisit.getNext();
		if(nextVisit != null) {
			IVisitorItem<V, I, P, L> nextVisitItem = nextVisit.findOnBoardItem(inItem);
			if(nextVisitItem == null) {
				P newPosition = nextVisit.createPosition(inPosition);
				nextVisitItem = nextVisit.internalCreateOnBoardItem(inItem, newPosition);
			}
			createOnBoardItemOnNextVisit(nextVisit, inItem, inPosition);
		}
	}

	@Override
	public void propagateDischarge(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		propagateOnBoardDelete(inVisitorItem);
	}

	@Override
	public void propagateDischargePlan(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		// Not needed.
	}

	@Override
	public void propagateOnBoardDelete(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		IVisitor<V, I, P, L> currentVisit = inVisitorItem.getVisitor();
		if (currentVisit == null) return;

		IVisitor<V, I, P, L> nextVisit = currentVisit.getNext();
		if (nextVisit != null) {
			IVisitorItem<V, I, P, L> nextVisitItem = nextVisit.findOnBoardItem(inVisitorItem.getItem());
			if (nextVisitItem == null) {
				return;
			}

			// Deletes from the deepest visit first, so each delete happens after all later copies
			// are gone.
			propagateOnBoardDelete(nextVisitItem);

			nextVisitItem.delete();
		}
	}

	@Override
	public void propagateLoadPlanDelete(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		// Not needed.
	}

	@Override
	public void propagateDischargePlanDelete(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		// Not needed.
	}

	@Override
	public void propagateShiftOnBoard(@NotNull IVisitorItem<V, I, P, L> inVisitorItem) {
		IVisitor<V, I, P, L> currentVisit = inVisitorItem.getVisitor();
		if (currentVisit == null) return;
		IVisitor<V, I, P, L> nextVisit = currentVisit.getNext();
		if (nextVisit != null) {
			IVisitorItem<V, I, P, L> nextVisitItem = nextVisit.findOnBoardItem(inVisitorItem.getItem());
			if (nextVisitItem == null) {
				return;
			}
			// An item with no position on the next visit ends the shift there.
			if (nextVisitItem.getPosition() == null) {
				return;
			}
			P newPosition = nextVisit.createPosition(inVisitorItem.getPosition());
			nextVisit.internalShiftOnBoardItem(nextVisitItem, newPosition);
			propagateShiftOnBoard(nextVisitItem);
		}
	}
}
