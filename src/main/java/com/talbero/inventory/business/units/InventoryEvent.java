/*
 * Presents one event together with its unit facility visit as a single ValueSource, so a caller
 * can look up fields by metafield id without knowing which object owns them. getFieldValue tries
 * the ids in a fixed order: event type and applied-to-class go straight to the event, created and
 * applied dates come from the event converted to plain Date, the from and to slot and
 * discharge-for-restow ids are read from the event after downcasting it to a move event, and every
 * other id goes to the visit. getPredicateFields lists the ids served this way. Both the event and
 * the visit must be set before a lookup.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;

import java.sql.Timestamp;
import java.util.Date;

/**
 * ValueSource that serves field values of an Event together with
 * its UnitFacilityVisit.
 */
public class InventoryEvent implements ValueSource {

	/**
	 * Leaves both the event and the visit null, so setEvent and setUfv must be called before
	 * getFieldValue.
	 */
	public InventoryEvent() { }

	/**
	 * Simple constructor.
	 *
	 * @param inEvent The Event.
	 * @param inUfv   The UnitFacilityVisit.
	 */
	public InventoryEvent(Event inEvent, UnitFacilityVisit inUfv) {
		_event = inEvent;
		_ufv = inUfv;
	}

	public Event getEvent() {
		return _event;
	}

	public void setEvent(Event inEvent) {
		_event = inEvent;
	}

	public UnitFacilityVisit getUfv() {
		return _ufv;
	}

	public void setUfv(UnitFacilityVisit inUfv) {
		_ufv = inUfv;
	}

	public Boolean getIsDischargeForRestow(){
		// Defaults to false, so event types other than deramp and discharge report false without
		// touching the move record.
		Boolean fieldValue = false;
		EventEnum eventEnum = EventEnum.getEnum(_event.getEventTypeId());
		if (EventEnum.UNIT_DERAMP.equals(eventEnum) || EventEnum.UNIT_DISCH.equals(eventEnum)){
			// Only deramp and discharge events are downcast; the result is whatever Boolean the
			// move event holds.
			MoveEvent moveEvent = (MoveEvent) HibernateApi.getInstance().downcast(_event, MoveEvent.class);
			fieldValue = moveEvent.getMveIsDischargeForRestow();
		}
		return fieldValue;
	}

	public Object getFieldValue(MetafieldId inMetafieldId) {
		Object fieldValue;
		// The branches are checked in order, and any id matching none of them falls through to the
		// unit facility visit.
		if (ServicesField.EVNT_EVENT_TYPE.equals(inMetafieldId) || ServicesField.EVNT_APPLIED_TO_CLASS.equals(inMetafieldId)) { // pass-through
			fieldValue = _event.getFieldValue(inMetafieldId);

		} else if (ServicesField.EVNT_CREATED.equals(inMetafieldId) || ServicesField.EVNT_APPLIED_DATE.equals(inMetafieldId)) {
			// The event is expected to return a Timestamp for these two ids, since the value is
			// cast before conversion.
			fieldValue = _event.getFieldValue(inMetafieldId);
			//convert Timestamp to Date
			if (fieldValue != null) {
				// Keeps the millisecond value, so a Timestamp whose getTime is 1000 becomes a Date
				// whose getTime is 1000, and the nanosecond part below a millisecond is dropped.
				fieldValue = new Date(((Timestamp) fieldValue).getTime());
			}

		} else if (MVE_FROM_POS_SLOT.equals(inMetafieldId) ||
				MVE_TO_POS_SLOT.equals(inMetafieldId)) {
			// The compound slot ids are compared by equals against the two constants below.
			fieldValue = getMoveEventFieldValue(inMetafieldId);
		} else if (InventoryBizMetafield.MVE_IS_DISCHARGE_FOR_RESTOW.equals(inMetafieldId)){
			fieldValue = getIsDischargeForRestow();
		} else {
			//look up the field on the unit facility visit
			fieldValue = _ufv.getFieldValue(inMetafieldId);
		}

		return fieldValue;
	}

	/**
	 * Get the list of fields that this class is prepared to serve up.
	 *
	 * @return the metafield ids of the fields
	 */
	public static MetafieldIdList getPredicateFields() {
		// Builds a new list on each call; the first seven ids are answered by the event branches
		// of getFieldValue and all the rest reach its final branch on the visit.
		MetafieldIdList ids = new MetafieldIdList();
		ids.add(ServicesField.EVNT_EVENT_TYPE);
		ids.add(ServicesField.EVNT_APPLIED_TO_CLASS);
		ids.add(ServicesField.EVNT_CREATED);
		ids.add(ServicesField.EVNT_APPLIED_DATE);
		ids.add(InventoryBizMetafield.MVE_IS_DISCHARGE_FOR_RESTOW);
		ids.add(MVE_FROM_POS_SLOT);
		ids.add(MVE_TO_POS_SLOT);
		// Each UnitField id is qualified with the name UnitFacilityVisit before it is added.
		ids.add(UnitField.getQualifiedField(UnitField.UFV_LINE_OPERATOR, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_CONSIGNEE_BZU, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_SHIPPER_BZU, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_PRIMARY_EQ_OPERATOR, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_PRIMARY_EQ_DAMAGE_SEVERITY, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_CARRIAGE_EQ_OPERATOR, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_PRIMARY_EQTYPE, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_CATEGORY, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_FREIGHT_KIND, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_DRAY_STATUS, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_GROUP, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_REQUIRES_POWER, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_IS_OOG, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_IS_HAZARDOUS, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_ACTUAL_INBOUND_CV_OPERATOR, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_ACTUAL_OUTBOUND_CV_OPERATOR, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_FACILITY, "UnitFacilityVisit"));
		ids.add(InventoryBizMetafield.UFV_IS_INBOUND_COMMON_CARRIER);
		ids.add(InventoryBizMetafield.UFV_IS_OUTBOUND_COMMON_CARRIER);
		ids.add(InventoryBizMetafield.UFV_INBOUND_CV_CLASSIFICATION);
		ids.add(InventoryBizMetafield.UFV_OUTBOUND_CV_CLASSIFICATION);
		ids.add(InventoryBizMetafield.UFV_OUTBOUND_CARRIER_CLASS_TYPE);
		ids.add(InventoryBizMetafield.UFV_INBOUND_CARRIER_CLASS_TYPE);
		ids.add(UnitField.getQualifiedField(UnitField.UFV_PRIMARY_EQ_OWNER, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_CARRIAGE_EQ_OWNER, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_EQ_CLASS, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_CARRIAGE_CLASS, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_AGENT1, "UnitFacilityVisit"));
		ids.add(UnitField.getQualifiedField(UnitField.UFV_UNIT_ID, "UnitFacilityVisit"));
		ids.add(UnitField.UNIT_SPECIAL_STOW);
		ids.add(UnitField.UNIT_SPECIAL_STOW2);
		ids.add(UnitField.UNIT_SPECIAL_STOW3);
		// The visit's own additional predicate fields are appended last, after every id listed
		// here.
		ids.addAll(UnitFacilityVisit.getAdditionalPredicateFields());
		return ids;
	}

	private Object getMoveEventFieldValue(MetafieldId inMetafieldId) {
		// Stays null when the downcast yields no move event or the id matches neither slot
		// constant.
		Object fieldValue = null;
		MoveEvent moveEvent = (MoveEvent) HibernateApi.getInstance().downcast(_event, MoveEvent.class);
		try {
			if (moveEvent != null) {
				if (MVE_FROM_POS_SLOT.equals(inMetafieldId)) {
					// A missing from or to position makes this chain throw, and the catch below
					// turns that into a null result.
					fieldValue = moveEvent.getMveFromPosition().getPosSlot();
				} else if (MVE_TO_POS_SLOT.equals(inMetafieldId)) {
					fieldValue = moveEvent.getMveToPosition().getPosSlot();
				}
			}
		} catch (Exception ignored) {
		}
		return fieldValue;
	}

	/**
	 * Compound id naming the slot of a move event's from-position.
	 */
	private static final MetafieldId MVE_FROM_POS_SLOT = MetafieldIdFactory.getCompoundMetafieldId(
			ServicesMovesField.MVE_FROM_POSITION, InventoryField.POS_SLOT);

	/**
	 * Compound id naming the slot of a move event's to-position.
	 */
	private static final MetafieldId MVE_TO_POS_SLOT = MetafieldIdFactory.getCompoundMetafieldId(
			ServicesMovesField.MVE_TO_POSITION, InventoryField.POS_SLOT);

	/**
	 * Shared by every lookup; getFieldValue reads _event or _ufv without a null check, depending
	 * on which branch the id selects.
	 */
	private Event _event;
	private UnitFacilityVisit _ufv;
}
