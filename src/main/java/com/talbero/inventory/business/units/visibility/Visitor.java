package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;

/**
 * This implementation keep track of the visitor Id and phase (<tt>CarrierVisitPhaseEnum</tt>).
 * <p/>
 *
 */
public abstract class Visitor<V, I, P, L> implements IVisitor<V, I, P, L> {
	
	private String _id;
	private String _carrierId;
	private L _location;
	
	private IVisitor<V, I, P, L> _next;
	private CarrierVisitPhaseEnum _visitPhase;

	private IVisitRotation<V, I, P, L> _visitChangePropagation;
	
	/**
	 * Construction.
	 *
	 * @param inId          - The visit identifier. Not <tt>null</tt>.
	 * @param inCarrierId   - The carrier identifier. Not <tt>null</tt>.
	 * @param inLocation    - The location.
	 */
	public Visitor(String inId, String inCarrierId, L inLocation) {
		_id = inId;
		_carrierId = inCarrierId;
		_location = inLocation;

		// Every visit starts in the CREATED phase.
		_visitPhase = CarrierVisitPhaseEnum.CREATED;
	}

	/**
	 * Re-linking to the current next is a no-op and returns before any check can throw. The
	 * circular check looks one step ahead and rejects a next visit whose own next is this visit.
	 */
	@Override
	public void next(IVisitor<V, I, P, L> inNext) {
		if(getNext() != null && getNext().equals(inNext)) return;

		if (!inNext.getCarrierId().equals(getCarrierId())) {
			throw new NotTheSameCarrierException();
		}
		
		IVisitor<V, I, P, L> nextNextVisit = inNext.getNext();
		if(nextNextVisit != null && nextNextVisit.equals(this)) {
			throw new VisitRefCircularException();
		}
		
		_next = inNext;
	}

	@Override
	public IVisitor<V, I, P, L> getNext() {
		return _next;
	}

	@Override
	public String getId() {
		return _id;
	}
	
	@Override
	public String getCarrierId() {
		return _carrierId;
	}
	
	@Override
	public L getLocation() {
		return _location;
	}

	@Override
	public CarrierVisitPhaseEnum getVisitPhase() {
		return _visitPhase;
	}
}
