/*
 * Exercises XpsWiPosUpdater in three tests: one sends an update to a local test server and checks
 * that exactly one message arrives, and two check the fields that buildBentoNode fills from a
 * FieldChanges set. Each FieldChanges is built inside a session opened by session(), because its
 * yard position comes from ContextHelper.getThreadYard(). The constants below are both the inputs
 * and the values the node must carry back.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.bento.TestBentoServer;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;

public class XpsWiPosUpdaterSaTestSuite extends BaseN4Test {

	/**
	 * YARD_SLOT, IS_DEF, POS_ON_CARRIAGE and DOOR_DIR go in through field changes, while PKEY goes
	 * in through the constructor; the assertions compare each node field against these.
	 */
	private static final String YARD_SLOT = "5B50701.1";
	private static final boolean IS_DEF = false;
	private static final String POS_ON_CARRIAGE = "3";
	private static final DoorDirectionEnum DOOR_DIR = DoorDirectionEnum.NORTH;
	private static final long PKEY = 42L;

	@Test
	public void testSendUpdate() throws TimeoutException, InterruptedException {
		// Port 8888 must be free; try-with-resources closes the server even when an assertion
		// fails, and messages are awaited only after the session lambda has returned.
		try (TestBentoServer server = new TestBentoServer(8888).start()) {
			session().openAndRun(() -> {
				FieldChanges contextFcs = createTypicalFieldChanges();
				// Registered before sending, this expectation declares that no log message from
				// XpsWiPosUpdater may contain the failure text.
				_loggers.expect(XpsWiPosUpdater.class).withNoMessagesContaining("XPS returned failure");
				new XpsWiPosUpdater(PKEY, contextFcs, EquipBasicLengthEnum.BASIC20).sendUpdate();
			});
			// Waits up to 100 ms for one message; the size check then confirms that exactly one
			// came back.
			List<Message> messages = server.awaitMessages(1, 100L, TimeUnit.MILLISECONDS);
			Assert.assertEquals(1, messages.size());
			Assert.assertEquals(20021L, messages.get(0).getMessageID());
		}
	}

	@Test
	public void testBuildBentoNode() {
		BentoNode bentoNode = session().openAndGet(() -> {
			FieldChanges contextFcs = createTypicalFieldChanges();
			return new XpsWiPosUpdater(PKEY, contextFcs, EquipBasicLengthEnum.BASIC20).buildBentoNode();
		});
		Assert.assertEquals(YARD_SLOT, bentoNode.getString("wiToPos"));
		Assert.assertEquals(IS_DEF, bentoNode.getBoolean("wiIsDefinite"));
		Assert.assertEquals(POS_ON_CARRIAGE, bentoNode.getString("wiPosOnCarriage"));
		// The door direction travels as the enum's key string, so the comparison uses getKey()
		// rather than the enum itself.
		Assert.assertEquals(DOOR_DIR.getKey(), bentoNode.getString("wiDoorDirection"));
		Assert.assertEquals(PKEY, bentoNode.getLong("wiPkey"));
	}

	@Test
	public void testBuildBentoNodeOnlyPos() {
		// Only WI_POSITION is set here, yet the node must still carry wiToPos and wiPkey; the
		// other fields are not asserted.
		BentoNode bentoNode = session().openAndGet(() -> {
			FieldChanges contextFcs = new FieldChanges();
			LocPosition testPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), YARD_SLOT, null, EquipBasicLengthEnum.BASIC40, false);
			contextFcs.setFieldChange(MovesField.WI_POSITION, testPos);
			return new XpsWiPosUpdater(PKEY, contextFcs, EquipBasicLengthEnum.BASIC40).buildBentoNode();
		});
		Assert.assertEquals(YARD_SLOT, bentoNode.getString("wiToPos"));
		Assert.assertEquals(PKEY, bentoNode.getLong("wiPkey"));
	}

	@NotNull
	private static FieldChanges createTypicalFieldChanges() throws BizViolation {
		FieldChanges contextFcs = new FieldChanges();
		LocPosition testPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), YARD_SLOT, null, EquipBasicLengthEnum.BASIC20, false);
		contextFcs.setFieldChange(MovesField.WI_POSITION, testPos);
		contextFcs.setFieldChange(MovesField.WI_IS_DEFINITE_MOVE, IS_DEF);
		contextFcs.setFieldChange(MovesField.POS_SLOT_ON_CARRIAGE, POS_ON_CARRIAGE);
		contextFcs.setFieldChange(MovesField.WI_DOOR_DIRECTION, DOOR_DIR);
		return contextFcs;
	}

}
