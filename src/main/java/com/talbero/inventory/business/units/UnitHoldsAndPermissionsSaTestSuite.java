/*
 * Tests holds and permissions on units and on equipment states. Each test creates container units,
 * defines hold or permission flag types with their service rules, then applies, verifies and
 * sometimes releases them. It then either reads the unit's view strings or runs domain queries
 * filtered with the IN, EQ, NULL and NOT_NULL verbs. Persistence work runs inside
 * sessionForYard1111().invoke callbacks or between explicit startHibernateAtYard1111 and
 * endHibernate calls, and values reach later callbacks through final locals or one-element arrays.
 * Tests that use createTestData clean up through purgeTestData; the others switch obsoletable
 * delete off, delete flags and vetoes, then service rules, then flag types, and switch it back on
 * in a finally block.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.HoldPermissionView;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

/**
 * Tests for holds and permissions on units and equipment states.
 */
public class UnitHoldsAndPermissionsSaTestSuite extends UnitHoldsAndPermissionsBaseTestSuite {

	/**
	 * The name string is passed to the superclass constructor unchanged. This class declares no
	 * fields of its own, so every test works only through inherited members such as _hibernateApi,
	 * sessionForYard1111 and createUnit.
	 */
	public UnitHoldsAndPermissionsSaTestSuite(String inS) {
		super(inS);
	}

	/**
		 * Verifies application and release of a hold on a unit.
		 */
	public void testVerifyReleasedHoldOnUnit() {
		// Only the container id is generated per run. The event, flag type and service rule ids
		// are fixed strings, and the teardown below finds the service rule and flag type again
		// through these same ids.
		String CTR_ID = ArgoTestUtil.getUniqueId("GDHU");
		String EVENT_ID = "RH_EVENT";
		String FLAG_TYPE_ID = "HOLD_RELEASE";
		String SERVICE_RULE_ID = "TEST_SRVC_RULE_ON_HOLD";

		// Create UNIT
		Serializable[] unitAndUfvGkeys = createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

		// Create HOLD
		MessageCollector mc = createHoldOrPermission(new String[]{CTR_ID}, EVENT_ID, FLAG_TYPE_ID, SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_HOLD, true, false, true);

		// This overload of createHoldOrPermission takes the container ids as an array plus three
		// booleans. Checking the returned MessageCollector here stops the test at the definition
		// step, instead of letting a failed definition show up later as a failed apply or verify.
		assertTrueResponseSuccess(mc);

		// In this class the third argument is true in the hold tests and false in the permission
		// tests, and the fourth is true only in the equipment-state tests. The hold must be active
		// when verifyServiceableWithActiveHold runs, so apply, verify and release have to stay in
		// this order.
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID,  true, false);
		// The first gkey returned by createUnit is the one checked. The final false matches the
		// last argument of the apply call above; the equipment-state tests pass true to both.
		verifyServiceableWithActiveHold(unitAndUfvGkeys[0], FLAG_TYPE_ID, false);
		releaseHoldOnServiceable(CTR_ID, FLAG_TYPE_ID, false);

		// Teardown sits in try/finally so that the call turning obsoletable delete back on still
		// runs when one of the deletes below throws.
		try {

			// The setting is changed in its own short startHibernateAtCpx11 session, closed by
			// endHibernate before the yard sessions below open. The finally block repeats the same
			// three-call pattern with true.
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();


			// Flags and vetoes on the unit are deleted first, then the service rule, then the flag
			// type. Each deletion has its own invoke call and so its own doInTransaction.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings({"unchecked"})
				protected void doInTransaction() {
					// reloadUnitById looks the unit up again by container id inside this
					// transaction rather than reusing an object loaded in an earlier session.
					Unit unit = reloadUnitById(CTR_ID);
					ServiceTestUtils.deleteFlagsAndVetoes(unit);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// The service rule and flag type are found by the same fixed ids used when the
					// hold was defined, so changing one of those strings at the top of the test
					// also changes what is deleted here.
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
					ArgoUtils.carefulDelete(flag);
				}
			});
		} finally {
			// Runs whether or not the deletes above succeed, turning obsoletable delete back on in
			// a fresh startHibernateAtCpx11 session.
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

	/**
		 * Verifies through granting of a permission on a unit.
		 */
	public void testGrantedPermissionOnUnit() {
		// Follows the same sequence as the hold test above but has no release step. The permission
		// is applied, checked as granted, and then removed with the rest of the data during
		// teardown.
		String CTR_ID = ArgoTestUtil.getUniqueId("GPMU");
		String EVENT_ID = "GRANT_PERM_EVENT";
		String FLAG_TYPE_ID = "PERMISSION2GRANT";
		String SERVICE_RULE_ID = "TEST_SRVC_RULE_ON_PERMISSION";

		// Create UNIT
		Serializable[] gkey = createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

		// Create PERMISSION
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID, SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_PERMISSION, false, false);
		// This is the six-argument createHoldOrPermission. In this class its fifth argument is
		// true for every SIMPLE_HOLD rule and false for every SIMPLE_PERMISSION rule, and its
		// sixth is true only in the equipment-state tests.
		assertTrueResponseSuccess(mc);
		// The third argument false matches the permission rule defined above.
		// verifyServiceableGrantedWithPermission then checks the unit's gkey against that flag
		// type.
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID,  false, false);
		verifyServiceableGrantedWithPermission(gkey[0], FLAG_TYPE_ID, false);

		// Teardown mirrors testVerifyReleasedHoldOnUnit: obsoletable delete off, then flags and
		// vetoes, then the service rule, then the flag type, with the setting restored in finally.
		try {

			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings({"unchecked"})
				protected void doInTransaction() {
					Unit unit = reloadUnitById(CTR_ID);
					ServiceTestUtils.deleteFlagsAndVetoes(unit);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
					ArgoUtils.carefulDelete(flag);
				}
			});

		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

	/**
		 * Verifies IN filter for Holds or Permission
		 */
	public void testVerifyINFilterOnUnitAppliedHoldOrPermName() {
		// All seven ids are fixed strings, and the two container ids are also used by
		// testVerifyINFilterOnUnitGrantedHoldsPermissions. The exact-size assertion below depends
		// on no other unit carrying either of these flag types.
		String CTR_ID_WITH_HOLD = "GHFU2222811";
		String CTR_ID_WITH_PERM = "GPFU2222822";
		String EVENT_ID = "RH_FILTER_EVENT";
		String HOLD_FLAG_TYPE_ID = "HOLD_FOR_FILTER";
		String PERM_FLAG_TYPE_ID = "PERMISSION_FOR_FILTER";
		String SERVICE_RULE_ID_FOR_HOLD = "IN_FLTR_SRVC_RULE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "IN_FLTR_SRVC_RULE_PRM";
		// createTestData receives both containers plus one hold and one permission flag type with
		// their rules. The ninth argument is true only in the granted-holds-permissions tests, the
		// tenth only in the equipment-state tests, and purgeTestData later gets the same tenth
		// value.
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		// The IN predicate lists both flag type ids, so a unit with either applied name matches.
		// The assertions below expect exactly the hold unit and the permission unit.
		final Object[] predicateInObjArr = {HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID};
		// A one-element array carries the predicate out of the anonymous callback, because the
		// callback cannot assign a captured local. The second invoke reads the predicate back from
		// index 0.
		final PredicateIntf[] predicateInf = new PredicateIntf[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				predicateInf[0] = getUnitAppliedHoldOrPermPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.IN, predicateInObjArr);
			}

		});
		// The build step is checked through the collector that invoke returns, so a failure while
		// building the predicate is reported here rather than as a puzzling query result.
		assertTrueResponseSuccess(mc);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// Each query starts from getDomainQuery() and adds the single predicate built
				// above. The positive-count check reads the query result's own total, not the
				// collected list.
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(predicateInf[0]);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				// Rows are read from getFirstResult through getLastResult inclusive, so with first
				// 0 and last 1 both rows 0 and 1 are read. Rows whose UFV_UNIT_ID is null are
				// skipped, which can leave the list shorter than the row range.
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				// Exactly two ids are required. A third unit carrying either flag type, or a
				// second row for one of the test units, raises the size and fails this check.
				TestCase.assertTrue(unitIds.size() == 2);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_PERM));
			}

		});
		// purgeTestData gets the same ids and false as its last argument, matching the tenth
		// argument given to createTestData.
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
		 * Verifies EQ filter for Holds or Permission
		 */
	public void testVerifyEqFilterOnUnitAppliedHoldOrPermName() {
		// Same layout as the IN test, with its own fixed container, flag type and rule ids.
		String CTR_ID_WITH_HOLD = "EQHU2222811";
		String CTR_ID_WITH_PERM = "EQPU2222822";
		String EVENT_ID = "RH_FILTER_EVENT";
		String HOLD_FLAG_TYPE_ID = "HOLD_FOR_EQ_FILTER";
		String PERM_FLAG_TYPE_ID = "PERMISSION_FOR_EQ_FILTER";
		String SERVICE_RULE_ID_FOR_HOLD = "EQ_FLTR_SRVC_RULE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "EQ_FLTR_SRVC_RULE_PRM";
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The EQ value is a literal rather than HOLD_FLAG_TYPE_ID. It equals that
				// variable, so renaming the flag type id means changing this string too; otherwise
				// the query matches nothing and the count check fails.
				PredicateIntf eqPredicateOnHold = getUnitAppliedHoldOrPermPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.EQ, "HOLD_FOR_EQ_FILTER");
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(eqPredicateOnHold);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				// Only one match is allowed: neither the permission unit nor any other unit may
				// carry the hold flag type's name.
				TestCase.assertTrue(unitIds.size() == 1);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				// parmedQuery is replaced by a new getDomainQuery() result rather than extended
				// with a second predicate. This literal must likewise track PERM_FLAG_TYPE_ID.
				PredicateIntf eqPredicateOnPerm = getUnitAppliedHoldOrPermPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.EQ, "PERMISSION_FOR_EQ_FILTER");
				parmedQuery = getDomainQuery().addDqPredicate(eqPredicateOnPerm);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String permForEqFltrId;
				List<String> unitIdOnPerm = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					permForEqFltrId = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (permForEqFltrId != null) unitIdOnPerm.add(permForEqFltrId);
				}
				TestCase.assertTrue(!unitIdOnPerm.isEmpty());
				TestCase.assertTrue(unitIdOnPerm.size() == 1);
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_PERM));

			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
		 * Verifies NULL and NOT NULL filter for Holds or Permission
		 */
	public void testVerifyNullAndNotNullFilterOnUnitAppliedHoldOrPermName() {
		// Fixed ids again. The NULL and NOT_NULL queries below cover every unit the domain query
		// returns, so units outside this test also count.
		String CTR_ID_WITH_HOLD = "NNHU2222811";
		String CTR_ID_WITH_PERM = "NNPU2222822";
		String EVENT_ID = "RH_FILTER_EVENT";
		String HOLD_FLAG_TYPE_ID = "HOLD_FOR_NN_FILTER";
		String PERM_FLAG_TYPE_ID = "PERMISSION_FOR_NN_FILTER";
		String SERVICE_RULE_ID_FOR_HOLD = "NN_FLTR_SRVC_RULE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "NN_FLTR_SRVC_RULE_PRM";
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// NULL and NOT_NULL take no comparison value, hence the null argument.
				PredicateIntf eqPredicate = getUnitAppliedHoldOrPermPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.NULL, null);
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(eqPredicate);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				// Needs at least one unit with no applied hold or permission name; a database
				// holding only the two test units would fail here.
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int nullResCount = queryResult.getTotalResultCount();
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() >= 1);
				// Both test units must be absent from the NULL set. That holds only if
				// createTestData has given each of them an applied hold or permission name.
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_PERM));
				eqPredicate = getUnitAppliedHoldOrPermPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.NOT_NULL, null);
				parmedQuery = getDomainQuery().addDqPredicate(eqPredicate);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int notNullResCount = queryResult.getTotalResultCount();
				String permForEqFltrId;
				List<String> unitIdOnPerm = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					permForEqFltrId = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (permForEqFltrId != null) unitIdOnPerm.add(permForEqFltrId);
				}
				TestCase.assertTrue(!unitIdOnPerm.isEmpty());
				TestCase.assertTrue(unitIdOnPerm.size() >= 1);
				// The size check is only a lower bound here, because unrelated units with applied
				// holds or permissions may also match NOT_NULL.
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_PERM));
				// The unfiltered query gives the total that the two filtered counts must add up
				// to.
				queryResult = _hibernateApi.findValuesByDomainQuery(getDomainQuery());
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int totalResCount = queryResult.getTotalResultCount();
				// NULL and NOT_NULL must split the units with no overlap and no gap: with 50 units
				// in total and 2 carrying a name, the NULL count must be 48. If either query
				// returned more than one row for a unit, the sum would exceed the total and this
				// check would fail.
				TestCase.assertTrue(totalResCount == nullResCount + notNullResCount);

			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}


	/**
		 * Verifies IN filter for Granted Holds or Permissions
		 */
	public void testVerifyINFilterOnUnitGrantedHoldsPermissions() {
		// The container ids are the same as in testVerifyINFilterOnUnitAppliedHoldOrPermName, but
		// the flag types, rules and event differ.
		String CTR_ID_WITH_HOLD = "GHFU2222811";
		String CTR_ID_WITH_PERM = "GPFU2222822";
		String EVENT_ID = "GRH_FLTR_EVENT";
		String HOLD_FLAG_TYPE_ID = "GHOLD_FOR_FILTER";
		String PERM_FLAG_TYPE_ID = "GPERM_FOR_FILTER";
		String SERVICE_RULE_ID_FOR_HOLD = "GIN_FLTR_SRVC_RULE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "GIN_FLTR_SRVC_RULE_PRM";
		// The ninth argument true appears only in the granted-holds-permissions tests. Results
		// here are filtered through UNIT_GRANTED_HOLDS_PERMISSIONS rather than the applied name.
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, true, false);
		final Object[] predicateInObjArr = {HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID};
		final PredicateIntf[] predicateInf = new PredicateIntf[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				predicateInf[0] = getUnitGrantedHoldsPermissionsPredicate(InventoryBizMetafield.UNIT_GRANTED_HOLDS_PERMISSIONS,
						PredicateVerbEnum.IN, predicateInObjArr);
			}

		});
		assertTrueResponseSuccess(mc);
		// Before querying, the permission flag type is passed to applyHold and then to
		// applyPermission for the permission unit. The IN query in the next invoke expects that
		// unit to match the granted filter once both calls have run.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					_sm.applyHold(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_PERM), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					// Each call has its own try, so a BizViolation from either one is handed to
					// failOnException with the exception attached and an empty message.
					failOnException("", inBizViolation);
				}
				try {
					_sm.applyPermission(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_PERM), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// This query runs in a third invoke, after the callback that applied the hold and
				// permission has returned, so it reads the state those calls left.
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(predicateInf[0]);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				// The size goes into the failure message so a mismatch shows how many units
				// matched.
				TestCase.assertTrue("Unexpected size " + unitIds.size(), unitIds.size() == 2);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_PERM));
			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}


	/**
		 * Verifies EQ filter for Granted Holds or Permission
		 */
	public void testVerifyEqFilterOnUnitGrantedHoldsPermissions() {
		// Fixed container and flag ids, distinct from those in the IN test.
		String CTR_ID_WITH_HOLD = "GEQHU2222833";
		String CTR_ID_WITH_PERM = "GEQPU2222844";
		String EVENT_ID = "GP_FLTR_EVNT";
		String HOLD_FLAG_TYPE_ID = "GHOLD_FOR_EQ_FILTER";
		String PERM_FLAG_TYPE_ID = "GPERM_FOR_EQ_FILTER";
		String SERVICE_RULE_ID_FOR_HOLD = "GEQ_FLTR_SRVC_RULE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "GEQ_FLTR_SRVC_RULE_PRM";
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, true, false);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The hold query runs before anything is done to the permission unit, so only the
				// hold unit should match at this point.
				PredicateIntf eqPredicateOnHold = getUnitGrantedHoldsPermissionsPredicate(InventoryBizMetafield.UNIT_GRANTED_HOLDS_PERMISSIONS,
						PredicateVerbEnum.EQ, "GHOLD_FOR_EQ_FILTER");
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(eqPredicateOnHold);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() == 1);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				// Unlike the IN test, which changes the permission unit in a separate invoke, this
				// callback changes it between the hold query and the permission query.
				try {
					_sm.applyHold(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_PERM), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				try {
					_sm.applyPermission(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_PERM), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				// This literal must equal PERM_FLAG_TYPE_ID, just as the hold literal above must
				// equal HOLD_FLAG_TYPE_ID.
				PredicateIntf eqPredicateOnPerm = getUnitGrantedHoldsPermissionsPredicate(InventoryBizMetafield.UNIT_GRANTED_HOLDS_PERMISSIONS,
						PredicateVerbEnum.EQ, "GPERM_FOR_EQ_FILTER");
				parmedQuery = getDomainQuery().addDqPredicate(eqPredicateOnPerm);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String permForEqFltrId;
				List<String> unitIdOnPerm = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					permForEqFltrId = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (permForEqFltrId != null) unitIdOnPerm.add(permForEqFltrId);
				}
				TestCase.assertTrue(!unitIdOnPerm.isEmpty());
				// The failure message shows both the size and the ids found, which tells whether
				// the hold unit also matched the permission name.
				TestCase.assertTrue("unexpected size " + unitIdOnPerm.size() + "  " + unitIdOnPerm.toString(), unitIdOnPerm.size() == 1);
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_PERM));
			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}


	/**
		 * Verifies NULL and NOT NULL filter for Granted Holds or Permission
		 */
	public void testVerifyNullAndNotNullFilterOnUnitGrantedHoldsPermissions() {
		// The flag type and rule ids come from getUniqueId, while the container and event ids stay
		// fixed.
		String CTR_ID_WITH_HOLD = "GNHU2222855";
		String CTR_ID_WITH_PERM = "GNPU2222866";
		String EVENT_ID = "GHP_FLTR_ENT";
		String HOLD_FLAG_TYPE_ID = getUniqueId("GHLD_NN_FLTR", 4);
		String PERM_FLAG_TYPE_ID = getUniqueId("GPRM_NN_FLTR", 4);
		String SERVICE_RULE_ID_FOR_HOLD = getUniqueId("GNN_SRVRLE_HLD", 4);
		String SERVICE_RULE_ID_FOR_PERM = getUniqueId("GNN_SRVRLE_PRM", 4);
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, true, false);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The permission unit is changed before either query, so both the NULL and the
				// NOT_NULL results reflect the applied hold and permission.
				try {
					_sm.applyHold(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_PERM), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				try {
					_sm.applyPermission(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_PERM), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				PredicateIntf nullPredicate = getUnitGrantedHoldsPermissionsPredicate(InventoryBizMetafield.UNIT_GRANTED_HOLDS_PERMISSIONS,
						PredicateVerbEnum.NULL, null);
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(nullPredicate);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				// As in the other NULL tests, at least one unit without a granted hold or
				// permission must exist.
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int nullResCount = queryResult.getTotalResultCount();
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() >= 1);
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_PERM));
				PredicateIntf notNullPredicate = getUnitGrantedHoldsPermissionsPredicate(InventoryBizMetafield.UNIT_GRANTED_HOLDS_PERMISSIONS,
						PredicateVerbEnum.NOT_NULL, null);
				parmedQuery = getDomainQuery().addDqPredicate(notNullPredicate);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int notNullResCount = queryResult.getTotalResultCount();
				String permForEqFltrId;
				List<String> unitIdOnPerm = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					permForEqFltrId = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (permForEqFltrId != null) unitIdOnPerm.add(permForEqFltrId);
				}
				TestCase.assertTrue(!unitIdOnPerm.isEmpty());
				TestCase.assertTrue(unitIdOnPerm.size() >= 1);
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_PERM));
				// More units must lack a granted hold or permission than have one. For example, if
				// the two test units are the only granted ones, at least three units must fall in
				// the NULL set.
				TestCase.assertTrue(nullResCount > notNullResCount);
				queryResult = _hibernateApi.findValuesByDomainQuery(getDomainQuery());
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int totalResCount = queryResult.getTotalResultCount();
				// The message shows both sides, so a failure tells whether the filtered counts
				// overlap (sum above the total) or miss units (sum below it).
				TestCase.assertTrue("Result mismatch totalResCount = " + totalResCount + " and (nullResCount + notNullResCount) = " + (nullResCount + notNullResCount),
						totalResCount == nullResCount + notNullResCount);
			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
		 * Verifies application and release of a hold on an EQ
		 */
	public void testVerifyReleasedHoldOnEqs() {
		// Repeats testVerifyReleasedHoldOnUnit but passes true as the last argument to the create,
		// apply, verify and release calls, and deletes flags through getServiceable(unit, true).
		String CTR_ID = ArgoTestUtil.getUniqueId("EQSU");
		String EVENT_ID = "EQS_EVENT";
		String FLAG_TYPE_ID = getUniqueId("EQS_HOLD_RELEASE", 4);
		String SERVICE_RULE_ID = getUniqueId("EQS_SRVRUL", 4);

		// Create UNIT
		Serializable[] unitAndUfvGkeys = createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

		// Create HOLD
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID, SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_HOLD, true, true);

		assertTrueResponseSuccess(mc);

		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID,  true, true);
		// The unit's gkey is still what gets checked; the final true matches the one passed to the
		// apply call above.
		verifyServiceableWithActiveHold(unitAndUfvGkeys[0], FLAG_TYPE_ID, true);
		releaseHoldOnServiceable(CTR_ID, FLAG_TYPE_ID, true);

		try {

			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings({"unchecked"})
				protected void doInTransaction() {
					// The null check skips flag deletion when no unit is found for the id. When a
					// unit is found, flags and vetoes are deleted from getServiceable(unit, true)
					// rather than from the unit itself.
					Unit unit = reloadUnitById(CTR_ID);
					if (unit != null) {
						ServiceTestUtils.deleteFlagsAndVetoes(getServiceable(unit, true));

					}
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
					ArgoUtils.carefulDelete(flag);
				}
			});
		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

	/**
		 * Verifies through granting of a permission on an EQ.
		 */
	public void testGrantedPermissionOnEqs() {
		// Equipment-state counterpart of testGrantedPermissionOnUnit, using generated flag type
		// and rule ids.
		String CTR_ID = ArgoTestUtil.getUniqueId("ESSU");
		String EVENT_ID = "GRNT_PERM_EVNT_EQS";
		String FLAG_TYPE_ID = getUniqueId("EQS_GRNT_PRM", 4);
		String SERVICE_RULE_ID = getUniqueId("EQS_SRVRUL", 4);

		// Create UNIT
		Serializable[] gkey = createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

		// Create PERMISSION
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID, SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_PERMISSION, false, true);
		assertTrueResponseSuccess(mc);
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID,  false, true);
		verifyServiceableGrantedWithPermission(gkey[0], FLAG_TYPE_ID, true);

		try {

			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings({"unchecked"})
				protected void doInTransaction() {
					Unit unit = reloadUnitById(CTR_ID);
					// Flags and vetoes are taken from getServiceable(unit, true), consistent with
					// the true passed to the apply and verify calls.
					ServiceTestUtils.deleteFlagsAndVetoes(getServiceable(unit, true));
					
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
					ArgoUtils.carefulDelete(flag);
				}
			});

		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

	/**
		 * Verifies IN filter for Equipment State hold name
		 */
	public void testVerifyINFilterOnEqsHoldOrPermName() {
		// Equipment-state IN filter: createTestData gets true as its tenth argument, the query
		// targets the EquipmentState entity, and ids come back from EQS_EQ_ID_FULL.
		String CTR_ID_WITH_HOLD = "EQSU2222811";
		String CTR_ID_WITH_PERM = "EQSU2222822";
		String EVENT_ID = "EQS_H_FLTR_EVNT";
		String HOLD_FLAG_TYPE_ID = getUniqueId("EQS_IN_HLD", 4);
		String PERM_FLAG_TYPE_ID = getUniqueId("EQS_IN_PRM", 4);
		String SERVICE_RULE_ID_FOR_HOLD = getUniqueId("EQS_IN_SRVRUL_HLD", 4);
		String SERVICE_RULE_ID_FOR_PERM = getUniqueId("EQS_IN_SRVRUL_PRM", 4);
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, true);
		final Object[] predicateInObjArr = {HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID};
		final PredicateIntf[] predicateInf = new PredicateIntf[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				predicateInf[0] = getEqsHoldOrPermNamePredicate(InventoryBizMetafield.EQS_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.IN, predicateInObjArr);
			}

		});
		assertTrueResponseSuccess(mc);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// getEqsDomainQuery is given the entity name "EquipmentState", the same string
				// every equipment-state query in this class uses.
				DomainQuery parmedQuery = getEqsDomainQuery("EquipmentState").addDqPredicate(predicateInf[0]);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					// Ids are read from EQS_EQ_ID_FULL and then compared with the container ids.
					// The assertions therefore rely on each equipment state's full id equalling
					// the container id given to createTestData.
					id = (String) queryResult.getValue(row, UnitField.EQS_EQ_ID_FULL);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() == 2);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_PERM));
			}

		});
		// The last argument true matches the tenth argument given to createTestData above.
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, true);
	}

	/**
		 * Verifies EQ filter for Equipment State hold name
		 */
	public void testVerifyEqFilterOnEqsHoldOrPermName() {
		String CTR_ID_WITH_HOLD = "EQSU2222833";
		String CTR_ID_WITH_PERM = "EQSU2222844";
		String EVENT_ID = "EQS_H_EVNT_FR_FLTR";
		String HOLD_FLAG_TYPE_ID = getUniqueId("EQS_FLTR_HLD", 4);
		String PERM_FLAG_TYPE_ID = getUniqueId("EQS_FLTR_PRM", 4);
		String SERVICE_RULE_ID_FOR_HOLD = getUniqueId("EQS_IN_SRVRUL_HLD", 4);
		String SERVICE_RULE_ID_FOR_PERM = getUniqueId("EQS_IN_SRVRUL_PRM", 4);
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, true);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Unlike the unit EQ tests, the comparison value is the id variable itself, so the
				// predicate always uses the generated flag type id.
				PredicateIntf eqPredicateOnHold = getEqsHoldOrPermNamePredicate(InventoryBizMetafield.EQS_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.EQ, HOLD_FLAG_TYPE_ID);
				DomainQuery parmedQuery = getEqsDomainQuery("EquipmentState").addDqPredicate(eqPredicateOnHold);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.EQS_EQ_ID_FULL);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() == 1);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				PredicateIntf eqPredicateOnPerm = getEqsHoldOrPermNamePredicate(InventoryBizMetafield.EQS_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.EQ, PERM_FLAG_TYPE_ID);
				parmedQuery = getEqsDomainQuery("EquipmentState").addDqPredicate(eqPredicateOnPerm);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String permForEqFltrId;
				List<String> unitIdOnPerm = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					permForEqFltrId = (String) queryResult.getValue(row, UnitField.EQS_EQ_ID_FULL);
					if (permForEqFltrId != null) unitIdOnPerm.add(permForEqFltrId);
				}
				TestCase.assertTrue(!unitIdOnPerm.isEmpty());
				TestCase.assertTrue(unitIdOnPerm.size() == 1);
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_PERM));
			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, true);
	}

	/**
		 * Verifies NULL and NOT NULL filter for Equipment State hold name
		 */
	public void testVerifyNullAndNotNullFilterOnEqsHoldOrPermName() {
		String CTR_ID_WITH_HOLD = "EQSU2222855";
		String CTR_ID_WITH_PERM = "EQSU2222866";
		String EVENT_ID = "EQS_NN_EVNT";
		String HOLD_FLAG_TYPE_ID = getUniqueId("EQS_NN_HLD", 4);
		String PERM_FLAG_TYPE_ID = getUniqueId("EQS_NN_PRM", 4);
		// These rule ids are fixed strings while the flag type ids above are generated, so only
		// the flag types change from run to run.
		String SERVICE_RULE_ID_FOR_HOLD = "EQS_NN_FLTR_SRVC_RLE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "EQS_NN_FLTR_SRVC_RLE_PRM";
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, true);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				PredicateIntf nullPredicate = getEqsHoldOrPermNamePredicate(InventoryBizMetafield.EQS_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.NULL, null);
				DomainQuery parmedQuery = getEqsDomainQuery("EquipmentState").addDqPredicate(nullPredicate);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				// This test checks that each count is positive and that together they equal the
				// total. It does not compare the NULL count with the NOT_NULL count as two of the
				// unit tests do.
				int nullResCount = queryResult.getTotalResultCount();
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.EQS_EQ_ID_FULL);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() >= 1);
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_PERM));
				PredicateIntf notNullPredicate = getEqsHoldOrPermNamePredicate(InventoryBizMetafield.EQS_HOLD_OR_PERM_NAME,
						PredicateVerbEnum.NOT_NULL, null);
				parmedQuery = getEqsDomainQuery("EquipmentState").addDqPredicate(notNullPredicate);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int notNullResCount = queryResult.getTotalResultCount();
				String eqsId;
				List<String> unitIdOnPerm = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					eqsId = (String) queryResult.getValue(row, UnitField.EQS_EQ_ID_FULL);
					if (eqsId != null) unitIdOnPerm.add(eqsId);
				}
				TestCase.assertTrue(!unitIdOnPerm.isEmpty());
				TestCase.assertTrue(unitIdOnPerm.size() >= 1);
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_PERM));
				// The total comes from an unfiltered EquipmentState query, so the equation below
				// counts equipment states, not units.
				queryResult = _hibernateApi.findValuesByDomainQuery(getEqsDomainQuery("EquipmentState"));
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int totalResCount = queryResult.getTotalResultCount();
				TestCase.assertTrue(totalResCount == nullResCount + notNullResCount);
			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, true);
	}

	/**
		 * Verifies the hold or permission view of a unit with an applied hold.
		 */
	public void testVerifyHoldOrPermViewForAppliedHoldOnUnit() {
		// The container and flag type ids sit in one-element arrays that are filled below and read
		// at index 0 by the callbacks.
		String[] CTR_ID = new String[1];
		String EVENT_ID = "EVNT_2221311";
		String[] FLAG_TYPE_ID = new String[1];
		String SERVICE_RULE_ID = "TEST_SRVC_RLE_ON_HLD_2221311";

		CTR_ID[0] = ArgoTestUtil.getUniqueId("APLU");

		// The flag type id is a fixed string, while the container id is generated.
		FLAG_TYPE_ID[0] = "HOLD_2221311";

		// Create UNIT
		Serializable[] unitAndUfvGkeys = createUnit(CTR_ID[0], UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

		// Create HOLD
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID[0], SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
		assertTrueResponseSuccess(mc);

		applyHoldOrPermissionOnServiceable(CTR_ID[0], FLAG_TYPE_ID[0],  true, false);

		verifyServiceableWithActiveHold(unitAndUfvGkeys[0], FLAG_TYPE_ID[0], false);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {

				// findHoldPermissionView is looked up with the flag type id, so the test expects a
				// view to exist for this flag type once the hold is defined.
				HoldPermissionView hpv = HoldPermissionView.findHoldPermissionView(FLAG_TYPE_ID[0]);
				assertNotNull(hpv);

				Unit unit = reloadUnitById(CTR_ID[0]);
				// With exactly one hold applied, the unit's applied view must equal the flag type
				// id itself, with no separator or other entries. A second flag on the unit would
				// break this equality.
				assertEquals(FLAG_TYPE_ID[0], unit.getUnitAppliedHoldOrPermView());

			}
		});

		try {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					Unit unit = reloadUnitById(CTR_ID[0]);
					ServiceTestUtils.deleteFlagsAndVetoes(unit);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID[0]);
					ArgoUtils.carefulDelete(flag);
				}
			});
		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

	/**
		 * Verifies the hold or permission view of a unit with a granted permission.
		 */
	public void testVerifyHoldOrPermViewForGrantedPermissionOnUnit() {
		// The event, flag type and service rule ids here are the same fixed strings that
		// testUnitIsStoragePaid uses.
		String CTR_ID = ArgoTestUtil.getUniqueId("GPMU");
		String EVENT_ID = "PERM_EVENT_2221322";
		String FLAG_TYPE_ID = "PERM_FLAG_2221322";
		String SERVICE_RULE_ID = "SRVC_RULE_ON_PRM_2221322";

		// Create UNIT
		Serializable[] gkey = createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

		// Create PERMISSION
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID, SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_PERMISSION, false, false);
		assertTrueResponseSuccess(mc);
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID,  false, false);
		verifyServiceableGrantedWithPermission(gkey[0], FLAG_TYPE_ID, false);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {

				HoldPermissionView hpv = HoldPermissionView.findHoldPermissionView(FLAG_TYPE_ID);
				assertNotNull(hpv);

				Unit unit = reloadUnitById(CTR_ID);
				// A granted permission appears in getUnitAppliedHoldOrPermView just as an applied
				// hold does: the value equals the permission flag type id.
				assertEquals(FLAG_TYPE_ID, unit.getUnitAppliedHoldOrPermView());
			}

		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
				ArgoUtils.carefulDelete(flag);
			}
		});

		try {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					Unit unit = reloadUnitById(CTR_ID);
					ServiceTestUtils.deleteFlagsAndVetoes(unit);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
					ArgoUtils.carefulDelete(flag);
				}
			});

		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

	/**
		 * Verifies IN filter for FlagType TYPE
		 */
	public void testVerifyINFilterOnUnitAppliedHoldOrPermView() {
		// These queries go through getUnitAppliedHoldOrPermViewPredicate on
		// UNIT_APPLIED_HOLD_OR_PERM_VIEW, not through the applied-name field used by the earlier
		// unit filter tests.
		String CTR_ID_WITH_HOLD = "VHFU2222877";
		String CTR_ID_WITH_PERM = "VPFU2222888";
		String EVENT_ID = "V_RH_FILTER_EVENT";
		String HOLD_FLAG_TYPE_ID = "V_HOLD_FOR_FILTER";
		String PERM_FLAG_TYPE_ID = "V_PERMISSION_FOR_FILTER";
		String SERVICE_RULE_ID_FOR_HOLD = "IN_FLTR_SRVC_RULE_HLD_V";
		String SERVICE_RULE_ID_FOR_PERM = "IN_FLTR_SRVC_RULE_PRM_V";
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		final Object[] predicateInObjArr = {HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID};
		final PredicateIntf[] predicateInf = new PredicateIntf[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				predicateInf[0] = getUnitAppliedHoldOrPermViewPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_VIEW,
						PredicateVerbEnum.IN, predicateInObjArr);
			}
		});
		assertTrueResponseSuccess(mc);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(predicateInf[0]);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				// Both the hold unit and the permission unit must appear, and no other unit may.
				TestCase.assertTrue(unitIds.size() == 2);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_PERM));
			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
		 * Verifies EQ filter for FlagType TYPE
		 */
	public void testVerifyEqFilterOnUnitAppliedHoldOrPermView() {
		String CTR_ID_WITH_HOLD = "EQVU222288";
		String CTR_ID_WITH_PERM = "EQVU2222899";
		String EVENT_ID = "RH_VFILTER_EVENT";
		String HOLD_FLAG_TYPE_ID = "VHLD_FOR_EQ_FILTER";
		String PERM_FLAG_TYPE_ID = "VPRM_FOR_EQ_FILTER";
		String SERVICE_RULE_ID_FOR_HOLD = "VEQ_FLTR_SRVC_RULE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "VEQ_FLTR_SRVC_RULE_PRM";
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// As in the other unit EQ tests, the two literals must equal HOLD_FLAG_TYPE_ID and
				// PERM_FLAG_TYPE_ID.
				PredicateIntf eqPredicateOnHold = getUnitAppliedHoldOrPermViewPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_VIEW,
						PredicateVerbEnum.EQ, "VHLD_FOR_EQ_FILTER");
				// The return value of addDqPredicate is not kept here, so this step relies on it
				// adding the predicate to parmedQuery itself. The permission query below uses the
				// chained form instead.
				DomainQuery parmedQuery = getDomainQuery();
				parmedQuery.addDqPredicate(eqPredicateOnHold);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() == 1);
				TestCase.assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
				PredicateIntf eqPredicateOnPerm = getUnitAppliedHoldOrPermViewPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_VIEW,
						PredicateVerbEnum.EQ, "VPRM_FOR_EQ_FILTER");
				parmedQuery = getDomainQuery().addDqPredicate(eqPredicateOnPerm);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				String permForEqFltrId;
				List<String> unitIdOnPerm = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					permForEqFltrId = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (permForEqFltrId != null) unitIdOnPerm.add(permForEqFltrId);
				}
				TestCase.assertTrue(!unitIdOnPerm.isEmpty());
				TestCase.assertTrue(unitIdOnPerm.size() == 1);
				TestCase.assertTrue(unitIdOnPerm.contains(CTR_ID_WITH_PERM));

			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
		 * Verifies NULL and NOT NULL filter for FlagType TYPE
		 */
	public void testVerifyNullAndNotNullFilterOnUnitAppliedHoldOrPermView() {
		// Fixed ids, distinct from those of the other view filter tests.
		String CTR_ID_WITH_HOLD = "VNHU2222801";
		String CTR_ID_WITH_PERM = "VNPU2222812";
		String EVENT_ID = "RHV_FILTER_EVENT";
		String HOLD_FLAG_TYPE_ID = "HLD_FR_V_NN_FLTR";
		String PERM_FLAG_TYPE_ID = "PRM_FR_V_NN_FLTR";
		String SERVICE_RULE_ID_FOR_HOLD = "VNN_FTR_SRVC_RLE_HLD";
		String SERVICE_RULE_ID_FOR_PERM = "VNN_FTR_SRVC_RLE_PRM";
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				PredicateIntf nullPredicate = getUnitAppliedHoldOrPermViewPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_VIEW,
						PredicateVerbEnum.NULL, null);
				DomainQuery parmedQuery = getDomainQuery().addDqPredicate(nullPredicate);
				QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int nullResCount = queryResult.getTotalResultCount();
				String id;
				List<String> unitIds = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (id != null) unitIds.add(id);
				}
				TestCase.assertTrue(!unitIds.isEmpty());
				TestCase.assertTrue(unitIds.size() >= 1);
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_HOLD));
				TestCase.assertFalse(unitIds.contains(CTR_ID_WITH_PERM));
				PredicateIntf notNullPredicate = getUnitAppliedHoldOrPermViewPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_VIEW,
						PredicateVerbEnum.NOT_NULL, null);
				parmedQuery = getDomainQuery().addDqPredicate(notNullPredicate);
				queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int notNullResCount = queryResult.getTotalResultCount();
				String eqPredicateOnHold;
				List<String> unitIdOnHold = new ArrayList<String>();
				for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
					eqPredicateOnHold = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
					if (eqPredicateOnHold != null) unitIdOnHold.add(eqPredicateOnHold);
				}
				TestCase.assertTrue(!unitIdOnHold.isEmpty());
				TestCase.assertTrue(unitIdOnHold.size() >= 1);
				TestCase.assertTrue(unitIdOnHold.contains(CTR_ID_WITH_HOLD));
				TestCase.assertTrue(unitIdOnHold.contains(CTR_ID_WITH_PERM));
				// Stricter than the applied-name NULL test: the NULL set must also be larger. For
				// example, 3 units without a view and 2 with one passes, but 2 and 2 does not.
				TestCase.assertTrue(nullResCount > notNullResCount);
				queryResult = _hibernateApi.findValuesByDomainQuery(getDomainQuery());
				TestCase.assertTrue(queryResult.getTotalResultCount() > 0);
				int totalResCount = queryResult.getTotalResultCount();
				// The filtered counts must add up to the unfiltered total, as in the applied-name
				// test.
				TestCase.assertTrue(totalResCount == nullResCount + notNullResCount);

			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
		 * Verifies the applied hold or required permission view of a unit with an active hold and of a unit with a
		 * granted permission, before and after the permission flag type is applied as a hold on both units.
		 */
	public void testActivedHoldAndReleasedPermissionView() {
		// Every id is generated and declared final, since the callbacks below read them.
		final String CTR_ID_WITH_HOLD = getUniqueId("VAHU", 7);
		final String CTR_ID_WITH_PERM = getUniqueId("VAPU", 7);
		final String EVENT_ID = getUniqueId("AHV_EVNT", 3);
		final String HOLD_FLAG_TYPE_ID = getUniqueId("HPV_HLD", 4);
		final String PERM_FLAG_TYPE_ID = getUniqueId("HPV_PRM", 4);
		final String SERVICE_RULE_ID_FOR_HOLD = getUniqueId("HLD_HPV_SRVC_RLE", 4);
		final String SERVICE_RULE_ID_FOR_PERM = getUniqueId("HLD_PRM_SRVC_RLE", 4);
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		// The units are loaded in a plain session. After endHibernate only their gkeys are read,
		// for the two verify calls.
		startHibernateAtYard1111();
		Unit holdUnit = reloadUnitById(CTR_ID_WITH_HOLD);
		assertNotNull(holdUnit);
		Unit prmUnit = reloadUnitById(CTR_ID_WITH_PERM);
		assertNotNull(prmUnit);
		endHibernate();
		verifyServiceableWithActiveHold(holdUnit.getUnitGkey(), HOLD_FLAG_TYPE_ID, false);
		verifyServiceableGrantedWithPermission(prmUnit.getUnitGkey(), PERM_FLAG_TYPE_ID, false);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				Unit hldUnit = reloadUnitById(CTR_ID_WITH_HOLD);
				assertNotNull(hldUnit);
				// The view is a comma-separated list of ids. StringUtils.split drops empty tokens,
				// so "A,,B" gives [A, B]; a null view gives a null array, and Arrays.asList then
				// throws NullPointerException.
				String[] hldUnitViewIds = StringUtils.split(hldUnit.getUnitAppliedHoldOrRequiredPermView(), ",");
				List<String> hpvIdList = Arrays.asList(hldUnitViewIds);
				assertTrue(hpvIdList.contains(HOLD_FLAG_TYPE_ID));
				Unit pmUnit = reloadUnitById(CTR_ID_WITH_PERM);
				assertNotNull(pmUnit);
				String[] prmUnitViewIds = StringUtils.split(pmUnit.getUnitAppliedHoldOrRequiredPermView(), ",");
				List<String> prmUnitHpvIdList = Arrays.asList(prmUnitViewIds);
				// Before any hold is applied to it, the permission unit's view must not list its
				// own permission flag type.
				assertFalse(prmUnitHpvIdList.contains(PERM_FLAG_TYPE_ID));
			}
		});

		// PERM_FLAG_TYPE_ID is applied as a hold to both units. Each call has its own try, so
		// failOnException receives the exception from whichever call fails.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					_sm.applyHold(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_PERM), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				try {
					_sm.applyHold(PERM_FLAG_TYPE_ID, reloadUnitById(CTR_ID_WITH_HOLD), null, null, getNote(CTR_ID_WITH_PERM, false));
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				Unit hldUnit = reloadUnitById(CTR_ID_WITH_HOLD);
				assertNotNull(hldUnit);
				String[] hldUnitViewIds = StringUtils.split(hldUnit.getUnitAppliedHoldOrRequiredPermView(), ",");
				List<String> hpvIdList = Arrays.asList(hldUnitViewIds);
				assertTrue(hpvIdList.contains(HOLD_FLAG_TYPE_ID));
				Unit pmUnit = reloadUnitById(CTR_ID_WITH_PERM);
				assertNotNull(pmUnit);
				String[] prmUnitViewIds = StringUtils.split(pmUnit.getUnitAppliedHoldOrRequiredPermView(), ",");
				List<String> prmUnitHpvIdList = Arrays.asList(prmUnitViewIds);
				// After that hold, the permission flag type must appear in the permission unit's
				// view, while the hold unit's view still lists its original hold.
				assertTrue(prmUnitHpvIdList.contains(PERM_FLAG_TYPE_ID));
			}
		});
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
		 * Verifies the view of a unit is updated when a HOLD is applied and released
		 */
	public void testVerifyViewForAppliedHoldOnUnit() {
		// All ids are generated. The test applies a hold, reads the unit's view, releases the
		// hold, and reads the view again.
		String CTR_ID = getUniqueId("VAHU", 7);
		String EVENT_ID = getUniqueId("HPV_EVNT", 3);
		String FLAG_TYPE_ID = getUniqueId("HPV_HLD", 4);
		String SERVICE_RULE_ID = getUniqueId("HPV_SRVC_RLE", 4);
		Serializable[] unitGkey = createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID, SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
		assertTrueResponseSuccess(mc);
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID,  true, false);
		verifyServiceableWithActiveHold(unitGkey[0], FLAG_TYPE_ID, false);
		startHibernateAtYard1111();
		// Unit.hydrate loads the unit by the gkey returned from createUnit, inside an explicit
		// startHibernateAtYard1111/endHibernate pair.
		Unit unit = Unit.hydrate(unitGkey[0]);
		assertNotNull(unit);
		// The not-null check comes first because a null view splits to a null array, and
		// Arrays.asList would then throw instead of failing an assertion.
		assertNotNull(unit.getUnitAppliedHoldOrRequiredPermView());
		String[] hldUnitHpvIds = StringUtils.split(unit.getUnitAppliedHoldOrRequiredPermView(), ",");
		List<String> hpvIdList = Arrays.asList(hldUnitHpvIds);
		assertTrue(hpvIdList.contains(FLAG_TYPE_ID));
		endHibernate();
		releaseHoldOnServiceable(CTR_ID, FLAG_TYPE_ID,  false);
		startHibernateAtYard1111();
		Unit unit1 = Unit.hydrate(unitGkey[0]);
		// After release the view may be null, for example when this was the only hold. In that
		// case the check is skipped, since a null view cannot list the flag type.
		if (unit1.getUnitAppliedHoldOrRequiredPermView() != null) {
			String[] hldUnitHpvIds1 = StringUtils.split(unit1.getUnitAppliedHoldOrRequiredPermView(), ",");
			List<String> hpvIdList1 = Arrays.asList(hldUnitHpvIds1);
			assertFalse(hpvIdList1.contains(FLAG_TYPE_ID));
		}
		endHibernate();
		try {

			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();


			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings({"unchecked"})
				protected void doInTransaction() {
					Unit unit = reloadUnitById(CTR_ID);
					ServiceTestUtils.deleteFlagsAndVetoes(unit);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
					ArgoUtils.carefulDelete(flag);
				}
			});
		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

	/**
		 * Verifies when a UNIT is APPLIED with multiple HOLDS, the view holds all HOLD names, and that releasing a HOLD
		 * or clearing the view of a FlagType removes that name from the view.
		 */
	public void testVerifyViewForAppliedMultipleHoldOnUnit() {
		// Three holds on one unit share one event but have separate flag types and service rules,
		// all with generated ids.
		String CTR_ID = getUniqueId("VAHU", 7);
		String EVENT_ID = getUniqueId("HPV_EVNT", 3);
		String FLAG_TYPE_ID_ONE = getUniqueId("HPV_HLD_ONE", 4);
		String FLAG_TYPE_ID_TWO = getUniqueId("HPV_HLD_TWO", 4);
		String FLAG_TYPE_ID_THREE = getUniqueId("HPV_HLD_THREE", 4);
		String SRVRUL_ONE = getUniqueId("HPV_RUL_ONE", 4);
		String SRVRUL_TWO = getUniqueId("HPV_RUL_TWO", 4);
		String SRVRUL_THREE = getUniqueId("HPV_RUL_THREE", 4);
		Serializable[] unitGkey = createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID_ONE, SRVRUL_ONE,
				ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
		assertTrueResponseSuccess(mc);
		mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID_TWO, SRVRUL_TWO,
				ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
		assertTrueResponseSuccess(mc);
		mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID_THREE, SRVRUL_THREE,
				ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
		assertTrueResponseSuccess(mc);
		startHibernateAtYard1111();
		FlagType flgTypOne = FlagType.findFlagType(FLAG_TYPE_ID_ONE);
		assertNotNull(flgTypOne);
		// Each new flag type must start with a non-null hold-perm view, because the test later
		// clears the third one and expects the unit's view to lose that id.
		assertNotNull(flgTypOne.getFlgtypHoldPermView());
		FlagType flgTypTwo = FlagType.findFlagType(FLAG_TYPE_ID_TWO);
		assertNotNull(flgTypTwo);
		assertNotNull(flgTypTwo.getFlgtypHoldPermView());
		FlagType flgTypThree = FlagType.findFlagType(FLAG_TYPE_ID_THREE);
		assertNotNull(flgTypThree);
		assertNotNull(flgTypThree.getFlgtypHoldPermView());
		endHibernate();
		// All three holds are applied before any of them is verified.
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID_ONE,  true, false);
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID_TWO,  true, false);
		applyHoldOrPermissionOnServiceable(CTR_ID, FLAG_TYPE_ID_THREE,  true, false);
		verifyServiceableWithActiveHold(unitGkey[0], FLAG_TYPE_ID_ONE, false);
		verifyServiceableWithActiveHold(unitGkey[0], FLAG_TYPE_ID_TWO, false);
		verifyServiceableWithActiveHold(unitGkey[0], FLAG_TYPE_ID_THREE, false);
		startHibernateAtYard1111();
		Unit unit = Unit.hydrate(unitGkey[0]);
		assertNotNull(unit);
		assertNotNull(unit.getUnitAppliedHoldOrRequiredPermView());
		// With all three holds active the view lists all three ids; "ONE,TWO,THREE" would split
		// into three entries. The test checks membership, not order.
		String[] hldUnitHpvIds = StringUtils.split(unit.getUnitAppliedHoldOrRequiredPermView(), ",");
		List<String> hpvIdList = Arrays.asList(hldUnitHpvIds);
		assertTrue(hpvIdList.contains(FLAG_TYPE_ID_ONE));
		assertTrue(hpvIdList.contains(FLAG_TYPE_ID_TWO));
		assertTrue(hpvIdList.contains(FLAG_TYPE_ID_THREE));
		endHibernate();
		// Releasing the first hold must remove only that id; the other two stay.
		releaseHoldOnServiceable(CTR_ID, FLAG_TYPE_ID_ONE,  false);
		startHibernateAtYard1111();
		Unit unit1 = Unit.hydrate(unitGkey[0]);
		assertNotNull(unit1);
		assertNotNull(unit1.getUnitAppliedHoldOrRequiredPermView());
		String[] hldUnitHpvIds1 = StringUtils.split(unit1.getUnitAppliedHoldOrRequiredPermView(), ",");
		List<String> hpvIdList1 = Arrays.asList(hldUnitHpvIds1);
		assertTrue(!hpvIdList1.contains(FLAG_TYPE_ID_ONE));
		assertTrue(hpvIdList1.contains(FLAG_TYPE_ID_TWO));
		assertTrue(hpvIdList1.contains(FLAG_TYPE_ID_THREE));
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				FlagType holdFlagType = FlagType.findFlagType(FLAG_TYPE_ID_THREE);
				TestCase.assertNotNull(holdFlagType);
				// FLGTYP_HOLD_PERM_VIEW on the third flag type is cleared in its own transaction,
				// without releasing that hold.
				holdFlagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, null);
			}
		});
		startHibernateAtYard1111();
		// The flag type is loaded again by the gkey kept from the earlier session, so the null
		// check reads the stored value.
		flgTypThree = (FlagType) _hibernateApi.load(FlagType.class, flgTypThree.getFlgtypGkey());
		assertNotNull(flgTypThree);
		assertNull(flgTypThree.getFlgtypHoldPermView());
		endHibernate();
		startHibernateAtYard1111();
		Unit unit2 = Unit.hydrate(unitGkey[0]);
		assertNotNull(unit2);
		assertNotNull(unit2.getUnitAppliedHoldOrRequiredPermView());
		String[] hldUnitHpvIds2 = StringUtils.split(unit2.getUnitAppliedHoldOrRequiredPermView(), ",");
		List<String> hpvIdList2 = Arrays.asList(hldUnitHpvIds2);
		assertTrue(!hpvIdList2.contains(FLAG_TYPE_ID_ONE));
		assertTrue(hpvIdList2.contains(FLAG_TYPE_ID_TWO));
		// Trace: after the release the view is [TWO, THREE], and after clearing the third flag
		// type's view it is [TWO], although hold three was never released. The unit's view thus
		// depends on each flag type's hold-perm view field, not only on which holds are active.
		assertTrue(!hpvIdList2.contains(FLAG_TYPE_ID_THREE));
		endHibernate();

		try {

			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();


			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings({"unchecked"})
				protected void doInTransaction() {
					Unit unit = reloadUnitById(CTR_ID);
					ServiceTestUtils.deleteFlagsAndVetoes(unit);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// The three rules are deleted together in one transaction, and the three flag
					// types together in the next.
					ServiceRule srvRle = ServiceRule.findServiceRule(SRVRUL_ONE);
					ArgoUtils.carefulDelete(srvRle);
					srvRle = ServiceRule.findServiceRule(SRVRUL_TWO);
					ArgoUtils.carefulDelete(srvRle);
					srvRle = ServiceRule.findServiceRule(SRVRUL_THREE);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID_ONE);
					ArgoUtils.carefulDelete(flag);
					flag = FlagType.findFlagType(FLAG_TYPE_ID_TWO);
					ArgoUtils.carefulDelete(flag);
					flag = FlagType.findFlagType(FLAG_TYPE_ID_THREE);
					ArgoUtils.carefulDelete(flag);
				}
			});
		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}

	}


	/**
		 * Verifies NOT NULL filter for FlagType TYPE when UNIT is applied with HOLD or PERMISSION
		 */
	public void testVerifyNotNullFilterOnUnitAppliedHoldOrPermView() {
		// Every value, including the event, gets a generated id.
		String CTR_ID_WITH_HOLD = getUniqueId("VNHU", 7);
		String CTR_ID_WITH_PERM = getUniqueId("VNPU", 7);
		String EVENT_ID = getUniqueId("FLTR_EVNT", 5);
		String HOLD_FLAG_TYPE_ID = getUniqueId("HLD_FLTR", 5);
		String PERM_FLAG_TYPE_ID = getUniqueId("PRM_FLTR", 5);
		String SERVICE_RULE_ID_FOR_HOLD = getUniqueId("HLD_RLE", 5);
		String SERVICE_RULE_ID_FOR_PERM = getUniqueId("PRM_RLE", 5);
		// purgeHoldPermViewForUser runs before createTestData, so it acts only on what existed
		// before this test's flag types were created.
		purgeHoldPermViewForUser();
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		// The helper returns the unit ids matched by a NOT_NULL predicate on the applied view. The
		// list is cleared here and replaced by each later call.
		List<String> unitIds = executeUnitAppliedHoldOrPermViewPredicate(PredicateVerbEnum.NOT_NULL);
		assertTrue(!unitIds.isEmpty());
		assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
		assertTrue(unitIds.contains(CTR_ID_WITH_PERM));
		unitIds.clear();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				FlagType flagType = FlagType.findFlagType(HOLD_FLAG_TYPE_ID);
				// Clearing the hold flag type's view must move the hold unit out of the NOT_NULL
				// set while the permission unit stays in it.
				flagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, null);
			}
		});
		unitIds = executeUnitAppliedHoldOrPermViewPredicate(PredicateVerbEnum.NOT_NULL);
		assertTrue(!unitIds.isEmpty());
		assertTrue(unitIds.size() >= 1);
		assertFalse(unitIds.contains(CTR_ID_WITH_HOLD));
		assertTrue(unitIds.contains(CTR_ID_WITH_PERM));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				FlagType flagType = FlagType.findFlagType(PERM_FLAG_TYPE_ID);
				flagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, null);
			}
		});
		unitIds = executeUnitAppliedHoldOrPermViewPredicate(PredicateVerbEnum.NOT_NULL);
		// After both views are cleared the NOT_NULL result must be empty. This requires that no
		// unit the query sees has a non-null view, not just the two test units.
		assertTrue(unitIds.isEmpty());
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}


	/**
		 * Verifies NULL filter for FlagType TYPE when UNIT is applied with HOLD or PERMISSION
		 */
	public void testVerifyNullFilterOnUnitAppliedHoldOrPermView() {
		String CTR_ID_WITH_HOLD = getUniqueId("VNHU", 7);
		String CTR_ID_WITH_PERM = getUniqueId("VNPU", 7);
		String EVENT_ID = getUniqueId("FLTR_EVNT", 5);
		String HOLD_FLAG_TYPE_ID = getUniqueId("HLD_FLTR", 5);
		String PERM_FLAG_TYPE_ID = getUniqueId("PRM_FLTR", 5);
		String SERVICE_RULE_ID_FOR_HOLD = getUniqueId("HLD_RLE", 5);
		String SERVICE_RULE_ID_FOR_PERM = getUniqueId("PRM_RLE", 5);
		// As in the NOT_NULL test, the purge runs before the test data is created.
		purgeHoldPermViewForUser();
		createTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, EVENT_ID, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false, false);
		List<String> unitIds = executeUnitAppliedHoldOrPermViewPredicate(PredicateVerbEnum.NULL);
		// The NULL set must already hold other units, while both test units are excluded.
		assertTrue(!unitIds.isEmpty());
		assertFalse(unitIds.contains(CTR_ID_WITH_HOLD));
		assertFalse(unitIds.contains(CTR_ID_WITH_PERM));
		unitIds.clear();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				FlagType flagType = FlagType.findFlagType(HOLD_FLAG_TYPE_ID);
				flagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, null);
			}
		});
		unitIds = executeUnitAppliedHoldOrPermViewPredicate(PredicateVerbEnum.NULL);
		assertTrue(!unitIds.isEmpty());
		// Once the hold flag type's view is cleared the hold unit joins the NULL set; the
		// permission unit joins only after its own flag type is cleared as well.
		assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
		assertFalse(unitIds.contains(CTR_ID_WITH_PERM));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				FlagType flagType = FlagType.findFlagType(PERM_FLAG_TYPE_ID);
				flagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, null);
			}
		});
		unitIds = executeUnitAppliedHoldOrPermViewPredicate(PredicateVerbEnum.NULL);
		assertTrue(!unitIds.isEmpty());
		assertTrue(unitIds.contains(CTR_ID_WITH_HOLD));
		assertTrue(unitIds.contains(CTR_ID_WITH_PERM));
		purgeTestData(CTR_ID_WITH_HOLD, CTR_ID_WITH_PERM, HOLD_FLAG_TYPE_ID, PERM_FLAG_TYPE_ID, SERVICE_RULE_ID_FOR_HOLD, SERVICE_RULE_ID_FOR_PERM, false);
	}

	/**
	 * Creates a unit and a permission, then removes them again.
	 */
	public void testUnitIsStoragePaid() {
		// Creates a unit and a permission definition, checks that the definition succeeded, and
		// then runs the standard teardown. No permission is applied to the unit.
		String CTR_ID = ArgoTestUtil.getUniqueId("GPHU");
		String EVENT_ID = "PERM_EVENT_2221322";
		String FLAG_TYPE_ID = "PERM_FLAG_2221322";
		// These are the same fixed event, flag type and rule ids that
		// testVerifyHoldOrPermViewForGrantedPermissionOnUnit uses.
		String SERVICE_RULE_ID = "SRVC_RULE_ON_PRM_2221322";

		// Create UNIT
		createUnit(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

		// Create PERMISSION
		MessageCollector mc = createHoldOrPermission(EVENT_ID, FLAG_TYPE_ID, SERVICE_RULE_ID,
				ServiceRuleTypeEnum.SIMPLE_PERMISSION, false, false);
		assertTrueResponseSuccess(mc);

		try {

			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings({"unchecked"})
				protected void doInTransaction() {
					Unit unit = reloadUnitById(CTR_ID);
					ServiceTestUtils.deleteFlagsAndVetoes(unit);

				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceRule srvRle = ServiceRule.findServiceRule(SERVICE_RULE_ID);
					ArgoUtils.carefulDelete(srvRle);
				}
			});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					FlagType flag = FlagType.findFlagType(FLAG_TYPE_ID);
					ArgoUtils.carefulDelete(flag);
				}
			});

		} finally {
			// Restores obsoletable delete in a fresh startHibernateAtCpx11 session whether or not
			// the deletes succeeded.
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}

}
