package com.talbero.inventory.business.moves;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.test.BaseTestCase;
import com.talbero.inventory.MovesField;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WorkInstructionMockSaTestSuite extends BaseTestCase {

	public WorkInstructionMockSaTestSuite(String inS) {
		super(inS);
	}

	public void testVetAuditEvent() {
		new WorkInstruction();

		// Task type 2 with suspend state among the changed fields, and task type 1: not vetoed
		validateVetAuditEvent(2, Arrays.asList(MovesField.WI_PUSHRATE_TIME_OFFSET, MovesField.WI_SUSPEND_STATE), false);
		validateVetAuditEvent(1, Arrays.asList(MovesField.WI_PUSHRATE_TIME_OFFSET), false);

		// Task type 2 with only the push rate time offset changed: vetoed
		validateVetAuditEvent(2, Arrays.asList(MovesField.WI_PUSHRATE_TIME_OFFSET), true);

		// Task type 2 with the actual sequence changed: not vetoed
		validateVetAuditEvent(2, Arrays.asList(MovesField.WI_ACTUAL_SEQUENCE), false);
	}

	private void validateVetAuditEvent(int inTaskType, List<MetafieldId> inMetafieldIds, boolean inIfVeto) {
		WorkInstruction workInstruction = new WorkInstruction();

		FieldChanges changes = new FieldChanges();
		// Only which fields changed matters here, so every new value is null.
		inMetafieldIds.forEach(id -> changes.setFieldChange(id, null));

		AuditEvent event = new AuditEvent(new Date(), "", inTaskType, "", workInstruction, changes);
		// A null return means the event was vetoed; anything else means it is kept.
		AuditEvent vetEvent = workInstruction.vetAuditEvent(event);

		//Check whether the event is vetoed
		if (inIfVeto) {
			assertTrue("Expect the audit event to be vetoed", vetEvent == null);
		} else {
			assertTrue("Do not expect the audit event to be vetoed", vetEvent != null);
		}
	}
}
