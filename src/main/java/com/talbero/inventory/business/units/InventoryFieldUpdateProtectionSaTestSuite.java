/*
 * Unit tests call InventoryFieldUpdateProtection.checkForProtectedFieldUpdate with one or two
 * field changes, one of its two field lists (CTR_PROTECTED_FIELDS for length, height and width,
 * UNIT_PROTECTED_FIELDS for the OOG fields) and a TestProtected entity. Each test then checks
 * whether a BizViolation with the protected-field key comes back. TestProtected plays the entity
 * the check consults: two flags control the scope and zone answers, and canUpdate rejects one
 * fixed value each for length, height and width and every OOG change. manufactureBizViolation
 * links each new violation to the prior one, so several rejections form a chain. Each test builds
 * its own protection object and FieldChanges, so tests share no state.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;

import junit.framework.TestCase;

/**
 * Tests with a "Can" name expect the check to return normally and fail with the violation's text
 * otherwise. Tests with a "CanNot" name expect a violation and check only its message key, except
 * testBizViolationFields, which also checks the chain.
 */
public class InventoryFieldUpdateProtectionSaTestSuite extends TestCase {

	/**
	 * 5555 is not 4444, the one length value canUpdate rejects, so no violation is expected.
	 */
	public void testCanUpdateLenghtField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_LENGTH_MM, null, Long.valueOf(5555));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected());
		} catch (BizViolation inBizViolation) {
			fail(inBizViolation.toString());
		}
	}

	/**
	 * 7777 is not 6666, the one height value canUpdate rejects, so the change must pass.
	 */
	public void testCanUpdateHeightField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_HEIGHT_MM, null, Long.valueOf(7777));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected());
		} catch (BizViolation inBizViolation) {
			fail(inBizViolation.toString());
		}
	}

	/**
	 * 9999 is not 8888, the one width value canUpdate rejects, so the change must pass.
	 */
	public void testCanUpdateWidthField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_WIDTH_MM, null, Long.valueOf(9999));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected());
		} catch (BizViolation inBizViolation) {
			fail(inBizViolation.toString());
		}
	}

	/**
	 * 4444 is the length value canUpdate answers false for. The test passes only if the thrown
	 * violation carries UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.
	 */
	public void testCanNotUpdateLenghtField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_LENGTH_MM, null, Long.valueOf(4444));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected());
			// Reached only when the check returns without throwing, which this test counts as a
			// failure.
			fail("Should throw error as only 5555 is allowed for update");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * 6666 is the height value canUpdate rejects, so a violation with the protected-field key is
	 * required.
	 */
	public void testCanNotUpdateHeightField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_HEIGHT_MM, null, Long.valueOf(6666));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected());
			fail("Should throw error as only 7777 is allowed for update");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * 8888 is the width value canUpdate rejects, so a violation with the protected-field key is
	 * required.
	 */
	public void testCanNotUpdateWidthField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_WIDTH_MM, null, Long.valueOf(8888));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected());
			fail("Should throw error as only 9999 is allowed for update");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * Uses the same width 8888 that testCanNotUpdateWidthField rejects, but the scope flag is
	 * false, so notValidScopeThenSkip returns true. The test expects the whole check to be skipped
	 * with no violation.
	 */
	public void testNotValidScopeThenSkipCheck() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_WIDTH_MM, null, Long.valueOf(8888));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected(true, false));
		} catch (BizViolation inBizViolation) {
			fail(inBizViolation.toString());
		}
	}

	/**
	 * The zone flag is false and the scope flag is true, so notValidScopeThenSkip is false but
	 * isProtectedZone is false. Although 8888 would fail canUpdate, no violation is expected here.
	 */
	public void testNotProtectedZone() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQ_WIDTH_MM, null, Long.valueOf(8888));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected(false, true));
		} catch (BizViolation inBizViolation) {
			fail(inBizViolation.toString());
		}
	}

	/**
	 * EQTYP_ID is none of the three fields addOrRemoveFieldChangesBeforeValidation fills in, and
	 * canUpdate falls through to true for it. TestProtected therefore gives the check no reason to
	 * reject this change.
	 */
	public void testAddOrRemoveFieldChangesBeforeValidation() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(ArgoRefField.EQTYP_ID, "222");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected());
		} catch (BizViolation inBizViolation) {
			fail(inBizViolation.toString());
		}
	}

	/**
	 * Height 6666 and width 8888 are each rejected by canUpdate. Both rejections must be reported
	 * as one chain, not just the first one found.
	 */
	public void testBizViolationFields() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc1 = new FieldChange(ArgoRefField.EQ_HEIGHT_MM, null, Long.valueOf(6666));
		FieldChange fc2 = new FieldChange(ArgoRefField.EQ_WIDTH_MM, null, Long.valueOf(8888));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc1);
		fcs.setFieldChange(fc2);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.CTR_PROTECTED_FIELDS, new TestProtected(true, true));
			fail("Should throw error as only 7777 is allowed for height and  only 9999 is allowed for width");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
			// The test expects parameter 0 to be the MetafieldId that was handed to
			// manufactureBizViolation for that violation.
			Object[] objArray = inBizViolation.getParms();
			assertEquals("Error is not for the metafield - EQ_WIDTH_MM", objArray[0], ArgoRefField.EQ_WIDTH_MM);
			// The outer violation must name width and the next one height. These assertions
			// therefore fix the order in which the two rejections are linked through the
			// prior-violation argument.
			assertNotNull("There should be 2 BizViolations", inBizViolation.getNextViolation());
			objArray = inBizViolation.getNextViolation().getParms();
			assertEquals("Error is not for the metafield - EQ_HEIGHT_MM", objArray[0], ArgoRefField.EQ_HEIGHT_MM);
		}
	}

	/**
	 * canUpdate answers false for every OOG change whatever its value, so 50 is only one example
	 * that must be rejected.
	 */
	public void testCanNotUpdateOogBackField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(InventoryField.UNIT_OOG_BACK_CM, Integer.valueOf(50));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.UNIT_PROTECTED_FIELDS, new TestProtected());
			fail("Should throw error as OOG fields can not be updated for units in protected area");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * Same expectation as the back test, applied to the front OOG field with the same list and
	 * entity.
	 */
	public void testCanNotUpdateOogFrontField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(InventoryField.UNIT_OOG_FRONT_CM, Integer.valueOf(50));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.UNIT_PROTECTED_FIELDS, new TestProtected());
			fail("Should throw error as OOG fields can not be updated for units in protected area");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * The left OOG field is rejected for the same reason: canUpdate's OOG branches never depend on
	 * the value.
	 */
	public void testCanNotUpdateOogLeftField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(InventoryField.UNIT_OOG_LEFT_CM, Integer.valueOf(50));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.UNIT_PROTECTED_FIELDS, new TestProtected());
			fail("Should throw error as OOG fields can not be updated for units in protected area");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * The right OOG field follows the same rule; a change that passed would fail the test.
	 */
	public void testCanNotUpdateOogRightField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(InventoryField.UNIT_OOG_RIGHT_CM, Integer.valueOf(50));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.UNIT_PROTECTED_FIELDS, new TestProtected());
			fail("Should throw error as OOG fields can not be updated for units in protected area");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * The top OOG field is the last of the five OOG fields canUpdate rejects outright.
	 */
	public void testCanNotUpdateOogTopField() {
		InventoryFieldUpdateProtection fieldUpdateProtection = new InventoryFieldUpdateProtection();
		FieldChange fc = new FieldChange(InventoryField.UNIT_OOG_TOP_CM, Integer.valueOf(50));
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(fc);
		try {
			fieldUpdateProtection.checkForProtectedFieldUpdate(fcs, InventoryFieldUpdateProtection.UNIT_PROTECTED_FIELDS, new TestProtected());
			fail("Should throw error as OOG fields can not be updated for units in protected area");
		} catch (BizViolation inBizViolation) {
			assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(inBizViolation.getMessageKey()));
		}
	}

	/**
	 * Answers every callback of IInventoryProtectedEntity from its two flags and fixed values, so
	 * each test controls the outcome through its constructor arguments and field values.
	 */
	private class TestProtected implements InventoryFieldUpdateProtection.IInventoryProtectedEntity {

		/**
		 * Returned as-is by isProtectedZone.
		 */
		private boolean _isInProtectedZone;
		/**
		 * Stored positively but reported inverted by notValidScopeThenSkip.
		 */
		private boolean _isValidScope;

		/**
		 * Inside the protected zone with a valid scope, so neither flag causes the check to be
		 * skipped.
		 */
		public TestProtected() {
			this(true, true);
		}

		/**
		 * Sets only the zone; the scope is always valid on this path.
		 */
		public TestProtected(boolean inIsInProtectedZone) {
			this(inIsInProtectedZone, true);
		}

		/**
		 * A valid scope (true) means notValidScopeThenSkip returns false, so the check is not skipped.
		 */
		public TestProtected(boolean inIsInProtectedZone, boolean inIsValidScope) {
			_isInProtectedZone = inIsInProtectedZone;
			_isValidScope = inIsValidScope;
		}

		/**
		 * True only when the scope flag is false, as in testNotValidScopeThenSkipCheck.
		 */
		public boolean notValidScopeThenSkip() {
			return !_isValidScope;
		}

		public boolean isProtectedZone() {
			return _isInProtectedZone;
		}

		/**
		 * Matches the change's MetafieldId against each known field in turn, and the first match
		 * decides the answer. Length, height and width reject exactly one value each. For example,
		 * a height change to 6666 gives false and one to 7777 gives true. Each OOG field gives
		 * false.
		 */
		public boolean canUpdate(FieldChange inProtectedFieldChange) {
			// Never reassigned, so every OOG branch returns false.
			boolean canUpdateOog = false;
			if (inProtectedFieldChange.getMetafieldId().equals(ArgoRefField.EQ_LENGTH_MM)) {
				// equals is called on the new value, so a length, height or width change that
				// reaches here must carry a non-null new value.
				return !inProtectedFieldChange.getNewValue().equals(Long.valueOf(4444));
			} else if (inProtectedFieldChange.getMetafieldId().equals(ArgoRefField.EQ_HEIGHT_MM)) {
				return !inProtectedFieldChange.getNewValue().equals(Long.valueOf(6666));
			} else if (inProtectedFieldChange.getMetafieldId().equals(ArgoRefField.EQ_WIDTH_MM)) {
				return !inProtectedFieldChange.getNewValue().equals(Long.valueOf(8888));
			} else if (inProtectedFieldChange.getMetafieldId().equals(InventoryField.UNIT_OOG_BACK_CM)) {
				return canUpdateOog;
			} else if (inProtectedFieldChange.getMetafieldId().equals(InventoryField.UNIT_OOG_FRONT_CM)) {
				return canUpdateOog;
			} else if (inProtectedFieldChange.getMetafieldId().equals(InventoryField.UNIT_OOG_LEFT_CM)) {
				return canUpdateOog;
			} else if (inProtectedFieldChange.getMetafieldId().equals(InventoryField.UNIT_OOG_RIGHT_CM)) {
				return canUpdateOog;
			} else if (inProtectedFieldChange.getMetafieldId().equals(InventoryField.UNIT_OOG_TOP_CM)) {
				return canUpdateOog;
			}
			// Any field not listed above, such as EQTYP_ID, is always allowed.
			return true;
		}

		/**
		 * Fills a missing new value for length, height or width with a fixed pair of values.
		 * Because the branches form an else-if chain, at most one of the three fields is filled in
		 * per call, checked in the order length, height, width. Changes that already have a new
		 * value, like every change the tests build, are left untouched.
		 */
		public void addOrRemoveFieldChangesBeforeValidation(FieldChanges inOutFieldChanges) {
			if (inOutFieldChanges.hasFieldChange(ArgoRefField.EQ_LENGTH_MM) && (inOutFieldChanges.getFieldChange(ArgoRefField.EQ_LENGTH_MM).getNewValue() == null)) {
				inOutFieldChanges.setFieldChange(ArgoRefField.EQ_LENGTH_MM, Long.valueOf(4444), Long.valueOf(5555));
			} else if (inOutFieldChanges.hasFieldChange(ArgoRefField.EQ_HEIGHT_MM) && (inOutFieldChanges.getFieldChange(ArgoRefField.EQ_HEIGHT_MM).getNewValue() == null)) {
				inOutFieldChanges.setFieldChange(ArgoRefField.EQ_HEIGHT_MM, Long.valueOf(6666), Long.valueOf(7777));
			} else if (inOutFieldChanges.hasFieldChange(ArgoRefField.EQ_WIDTH_MM) && (inOutFieldChanges.getFieldChange(ArgoRefField.EQ_WIDTH_MM).getNewValue() == null)) {
				inOutFieldChanges.setFieldChange(ArgoRefField.EQ_WIDTH_MM, Long.valueOf(8888), Long.valueOf(9999));
			}
		}

		/**
		 * Passes the prior violation to BizViolation.create, so each call extends the chain the
		 * test walks with getNextViolation. The field becomes the violation's first parameter.
		 */
		public BizViolation manufactureBizViolation(BizViolation inPriorBv, MetafieldId inProtectedField) {
			return BizViolation.create(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED, inPriorBv, inProtectedField);
		}
	}
}
