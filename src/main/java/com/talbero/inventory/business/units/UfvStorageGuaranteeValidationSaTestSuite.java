/*
 * Exercises the validation of storage guarantees on unit facility visits (UFVs) that are stored in
 * the yard. The checks are that a guarantee party and a guarantee thru day must be set together,
 * that the party's credit status must be OAC unless a billing setting skips it, and how the
 * guarantee day compares with the paid-thru day and the last free day. Further tests cover
 * line-storage chargeable unit events (CUEs) after a unit is renumbered, finding the CUE after
 * discharge, and a storage-paid permission filter. Most tests save the test line operator's credit
 * status, create a UFV in one transaction and hand its gkey out through a one-element array. Each
 * later transaction hydrates that UFV, changes fields and checks the returned MessageCollector for
 * a property key, and a finally block restores the saved state.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.UniversalQueryTestUtils;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;

/**
 * Relies on inherited helpers such as makeUfv, sessionForYard1111, the startHibernate and
 * endHibernate pairs, and getTestLineOp1. Each test that changes shared reference data restores it
 * in a finally block, because later tests reuse the same line operator and settings.
 */
public class UfvStorageGuaranteeValidationSaTestSuite extends UfvGuaranteeValidationBaseTestCase {

	/**
	 * JUnit 3 gives each test instance the name of the test method it runs, and this constructor
	 * passes that name on.
	 */
	public UfvStorageGuaranteeValidationSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 builds the suite by reflection and creates one instance for each public void test*
	 * method in this class.
	 */
	public static Test suite() {
		return new TestSuite(UfvStorageGuaranteeValidationSaTestSuite.class);
	}

	/**
	 * Passed to findOrCreateStorageRule as the event ids that start and end the storage rule;
	 * YARD_OUT is the paired end event.
	 */
	private static final String      YARD_IN = "YARD_IN";
	private static final String      YARD_OUT = "YARD_OUT";
	private static final String      STATUS_QUEUED = "QUEUED";


	/**
	 * The guarantee party and the guarantee thru day must be set together. Setting only one of
	 * them fails with UFV__GUARANTEE_INCOMPLETE, and setting both in one transaction passes.
	 */
	public void  testUpdateStorageValidateStorageGuaranteeDayAndParty() {
		// Scenario:  Create a UFV.  Assign the Guarantee Party but not the Guarantee Day.It should have
		// failed asking for all mandatory fields.  Similarly try assigning only the Guarantee Day. Then
		// assign the fields and try again. 
		final String ctrId = ArgoTestUtil.getUniqueId("SUSU", 7);
		// Anonymous callbacks can only capture final locals, so a one-element array lets the
		// creating transaction write the new UFV gkey where later transactions can read it.
		final Serializable[] ufvGkey = new Serializable[1];
		startHibernateAtYard1111();
		// Read in its own short session before the try, so the finally block can put this value
		// back whatever happens in between.
		CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		
		try {
			startHibernateAtYard1111();
			// Set to OAC so that the credit check passes and the completeness rule is the only one
			// that can reject the update.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			
			// Create new Unit,making it as stored unit 
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = UfvStorageGuaranteeValidationSaTestSuite.this.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch(BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
			
			// invoke returns the transaction's MessageCollector, and the validation error is
			// looked for there rather than as a thrown exception.
			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					// The thru day is still null here because no earlier change set it, so this
					// transaction sets the party alone.
					assertNull(ufv.getUfvGuaranteeThruDay());	
					ufv.setUfvGuaranteeParty(getTestLineOp1());
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_INCOMPLETE);
			
			mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					// A null party here shows that the rejected change from the previous
					// transaction did not persist, so this step really sets the thru day alone.
					assertNull(ufv.getUfvGuaranteeParty());	
					ufv.setUfvGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_INCOMPLETE);
			
			mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					// Both fields are still null after two rejected attempts, which proves that
					// neither partial update was saved.
					assertNull(ufv.getUfvGuaranteeParty());	
					assertNull(ufv.getUfvGuaranteeThruDay());
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					ufv.setUfvGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			// Both fields change in the same transaction, so the completeness check sees a full
			// guarantee and the update succeeds.
			assertTrueResponseSuccess(mc);
			
		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();
		}
	}

	/**
	 * With the party at CHECK status the guarantee is rejected as not OAC. The identical change is
	 * accepted once the skip-validation setting for self-service guarantees is TRUE.
	 */
	public void testUfvSelfGuaranteePartyCreditStatus() {
		// Scenario:  A guarantee party that is not OAC is rejected, unless validation is skipped for self-service guarantees.
		final String ctrId = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		// The billing setting is read and written under the Cpx11 scope, not the yard scope, so it
		// needs its own session pair.
		startHibernateAtCpx11();
		Object prevSeting = getSetting(InventoryConfig.BILLING_SKIP_VALIDATION_FOR_OAC_GUARANTEE_OF_SELF_SERVICE_GUARANTEE);
		endHibernate();
		try {
			startHibernateAtYard1111();
			// CHECK is a non-OAC status chosen to trigger UFV__GUARANTEE_PARTY_NOT_OAC.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.CHECK);
			endHibernate();

			// Create new Unit making it as stored unit 
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = UfvStorageGuaranteeValidationSaTestSuite.this.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch(BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});

			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					assertNull(ufv.getUfvGuaranteeParty());	
					assertNull(ufv.getUfvGuaranteeThruDay());
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					ufv.setUfvGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC);
			
			startHibernateAtCpx11();
			// Only the setting changes between the two attempts: the party, its credit status and
			// the dates stay the same.
			setSetting(InventoryConfig.BILLING_SKIP_VALIDATION_FOR_OAC_GUARANTEE_OF_SELF_SERVICE_GUARANTEE, Boolean.TRUE);
			endHibernate();
			
			// Assertions on null fields are left out here because they would add nothing; the
			// earlier attempt was rejected.
			mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					ufv.setUfvGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertTrueResponseSuccess(mc);

		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();

			startHibernateAtCpx11();
			// Restores the value read before the test, which may be null if the setting was never
			// set at this scope.
			setSetting(InventoryConfig.BILLING_SKIP_VALIDATION_FOR_OAC_GUARANTEE_OF_SELF_SERVICE_GUARANTEE, prevSeting);
			endHibernate();
		}
	}

	/**
	 * A null credit status is also treated as not OAC. After the status becomes OAC, the same
	 * guarantee update succeeds.
	 */
	public void testUpdateStorageUfvValidateGuaranteePartyCreditStatus() {
		// Scenario:  Create a UFV.  Assign the Guarantee Party which is not OAC.  Verify the validation is fired.
		// Set line operator's credit status to OAC.  Update the UFV.  It should be successful.
		final String ctrId = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		
		try {
			startHibernateAtYard1111();
			// Clearing the status, instead of setting a non-OAC value, shows that a missing status
			// is also rejected.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, null);
			endHibernate();
			
			// Create new Unit,making it as stored unit 
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = UfvStorageGuaranteeValidationSaTestSuite.this.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch(BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
			
			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					assertNull(ufv.getUfvGuaranteeParty());	
					assertNull(ufv.getUfvGuaranteeThruDay());
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					ufv.setUfvGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC);
			
			startHibernateAtYard1111();
			// The change is made on the line operator in a separate session; the UFV is not
			// touched, and the next transaction reads the new status when it validates.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			
			mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					ufv.setUfvGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertTrueResponseSuccess(mc);
			
		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();
		}
	}
		
	/**
	 * A guarantee thru day earlier than the paid-thru day is rejected with
	 * UFV__GUARANTEE_BEFORE_PTD.
	 */
	public void testValidateStorageLineGuaranteeDayForUfv() {
		// Scenario:  Create a UFV.  Assign a Guarantee Day that lies before the Paid Thru Day.
		// We expect a message indicating guarantee day is before PTD.
		final String ctrId = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		
		try {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			
			// Create new Unit,making it as stored unit 
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = UfvStorageGuaranteeValidationSaTestSuite.this.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch(BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
			// The two dates share every argument except the first (-1 against 2), which puts
			// lineGtd before linePtd, as the expected key requires.
			final Date lineGtd = getDate(-1, 12,30,59, 0).getTime();
			final Date linePtd = getDate(2, 12,30,59, 0).getTime();
			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					assertNull(ufv.getUfvGuaranteeParty());	
					assertNull(ufv.getUfvGuaranteeThruDay());
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					// The party is set as well as the day so that the completeness rule is met and
					// the PTD comparison decides the result.
					ufv.setUfvGuaranteeThruDay(lineGtd);
					ufv.setUfvPaidThruDay(linePtd);					
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_BEFORE_PTD);
			
		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();
		}
	}
	
	/**
	 * The guarantee thru day is not before the paid-thru day but is before the last free day, so
	 * UFV__GUARANTEE_BEFORE_LFD is expected.
	 */
	public void testValidateStorageLastFreeDayForUfv() {
		// Scenario:  Create a UFV, Assign the Guarantee Day,lastFreeDay ends up in the future.
		// Here,guaranteeThruDay before  lastFreeDay.
		final String ctrId = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		
		try {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			
			// Create new Unit,making it as stored unit 
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = UfvStorageGuaranteeValidationSaTestSuite.this.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch(BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
			// gtd and ptd are built from identical arguments and so are equal, which keeps the PTD
			// rule from firing. lfd uses a first argument of 2 against 1, which makes it later
			// than gtd.
			final Date gtd = getDate(1, 12,30,59, 0).getTime();
			final Date ptd = getDate(1, 12,30,59, 0).getTime();
			final Date lfd = getDate(2, 12,30,59, 0).getTime();
			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					assertNull(ufv.getUfvGuaranteeParty());	
					assertNull(ufv.getUfvGuaranteeThruDay());
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					ufv.setUfvGuaranteeThruDay(gtd);
					ufv.setUfvPaidThruDay(ptd);
					ufv.setUfvLastFreeDay(lfd);
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_BEFORE_LFD);
		
		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();
		}
	}
	/**
	 * A guarantee day after the last free day is accepted. The storage manager's last free day for
	 * "STORAGE" must then match the value that was set.
	 */
	public void testStorageLastFreeDayForUfv() {
		// Scenario:  Create a UFV.  Assign a Guarantee Day after the lastFreeDay.
		// Now test that the Last Free Day return by getLastFreeDay() is the same.
		final String ctrId = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		try {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			
			// Create new Unit,making it as stored unit 
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = UfvStorageGuaranteeValidationSaTestSuite.this.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch(BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
			// gtd (first argument 3) comes after lfd (first argument 2), so neither the PTD rule
			// nor the LFD rule rejects the change.
			final Date gtd = getDate(3, 12,30,59, 0).getTime();
			final Date lfd = getDate(2, 12,30,59, 0).getTime();
			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					ufv.setUfvGuaranteeParty(getTestLineOp1());
					ufv.setUfvGuaranteeThruDay(gtd);
					ufv.setUfvLastFreeDay(lfd);
				}
			});
			assertTrueResponseSuccess(mc);
			
			// Opened by hand rather than through a callback, so that the hydrated UFV and the
			// storage manager call share one session, which is closed at the endHibernate below.
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			Date lastFreeDay = getUnitStorageManager().getLastFreeDay(ufv, "STORAGE");
			// Compare on the day only
			lastFreeDay = DateUtils.truncate(lastFreeDay, Calendar.DATE);
			assertEquals(DateUtils.truncate(lfd, Calendar.DATE), lastFreeDay);
			endHibernate();
			
		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();
		}

	}

	/**
	 * A line-storage CUE gets a guarantee applied to the container id. After renumbering, the
	 * guarantee found through the same CUE must carry the new id.
	 */
	public void testRenumberUnitShouldRefreshCueAndGuaranteesAsWell() {
		//Given a container with a storage decl and a line storage rule and a guarantee for the cue
		// When I renumber this container, I should see the new container id in the cue
		final String strgRulId	= ArgoTestUtil.getUniqueId("LGTD", 5);
		final String ctrId		= ArgoTestUtil.getUniqueId("LGTU", 7);
		final String newCtrId	= ArgoTestUtil.getUniqueId("NGTU", 7);
		final String vesselVisitId = ArgoTestUtil.getUniqueId("LGVV", 4);

		try {
			// Enables the configuration that creates line-storage CUEs, and is undone by
			// nullifyLineStorageCueCpx in the finally block.
			setLineStorageCueCpx();
			startHibernateAtYard1111();
			// The fixed calendar id lets repeated runs and other tests share one calendar instead
			// of creating duplicates.
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST_STRG_CAL", "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule.findOrCreateStorageRule(strgRulId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, YARD_IN, YARD_OUT, calendar);
			assertNotNull(storageRule);

			// Looked up by the fixed id "POPEYE", then given OAC status and a per-unit guarantee
			// limit of 12000 so that the guarantee recorded below is allowed.
			LineOperator lineOperator1 = LineOperator.findLineOperatorById("POPEYE");
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, "POPEYE");
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000d);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

			// The rule DTO matches on UFV_UNIT_ID equal to ctrId, so only this test's container
			// picks up the storage rule.
			ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(), ctrId, strgRulId, storageRule
					.getSruleGkey(), 1, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			endHibernate();

			// Stowing and then discharging moves the unit into the yard, which creates the
			// LINE_STORAGE CUE looked up below.
			BizResponse response = stowPlanContainer(ctrId, vesselVisitId);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vesselVisitId, ctrId));
			assertTrueResponseSuccess(dischResponse);
			startHibernateAtYard1111(); // security user context, always check after breaking hibernate.
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE
					.getKey());
			assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);

			// Only the gkey is kept, because the entity belongs to the session that ends next;
			// later sessions rehydrate the CUE from it.
			Long extractGkey = cue.getBexuGkey();

			endHibernate();

			startHibernateAtYard1111();
			// now create a guarantee for this cue
			FieldChanges gnteFcs = new FieldChanges();
			gnteFcs.setFieldChange(InventoryBizMetafield.EXTRACT_EVENT_TYPE, extractGkey);
			gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER, getTestLineOp1().getBzuGkey());
			gnteFcs.setFieldChange(ArgoExtractField.GNTE_QUANTITY, 12000d);
			gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT, Double.valueOf(120));
			gnteFcs.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY, ctrId);
			gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.OAC);
			gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, ArgoUtils.timeNow());
			gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, ArgoUtils.timeNow());
			endHibernate();

			// The guarantee goes through the invRecordGuaranteeForUfv business request rather than
			// a direct save, so the request's own validation runs.
			CrudOperation crud = new CrudOperation(null, 1, "Guarantee", gnteFcs, null);
			BizRequest recordGnteReq = new BizRequest(getTestUserContextAtYrd1111());
			recordGnteReq.addCrudOperation(crud);
			BizResponse recordResp = CrudDelegate.executeBizRequest(recordGnteReq, "invRecordGuaranteeForUfv");
			assertTrueResponseSuccess(recordResp);

			// Verify the guarantee is up there
			startHibernateAtYard1111();
			QueryUtils.createDomainQuery("Guarantee").addDqPredicate(
					PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY, ctrId));
			// Guarantees are found through the CUE, and the first one must carry ctrId as its
			// applied-to natural key before the renumber.
			List<Guarantee> gntees = Guarantee.findGuaranteesForCue(ChargeableUnitEvent.hydrate(extractGkey));
			assertTrue(gntees != null && !gntees.isEmpty());
			Guarantee gnte = gntees.get(0);
			assertEquals(ctrId, gnte.getGnteAppliedToNaturalKey());
			endHibernate();

			// Now renumber this unit
			BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(InventoryBizMetafield.UNIT_OLD_ID, ctrId);
			changes.setFieldChange(InventoryBizMetafield.UNIT_NEW_ID, newCtrId);

			CrudOperation renumberCrud = new CrudOperation(null, 2,
					"UnitFacilityVisit", changes, new Serializable[] { ufvGkey });
			request.addCrudOperation(renumberCrud);
			BizResponse renumberResp = CrudDelegate.executeBizRequest(request, "invRenumber");
			assertTrueResponseSuccess(renumberResp);

			// Verify that the CUE and the LG data also got renumbered.
			startHibernateAtYard1111();
			// Rehydrated by the same gkey, so it is the same CUE; only the guarantee's natural key
			// is expected to change, from ctrId to newCtrId.
			cue = ChargeableUnitEvent.hydrate(extractGkey);
			gntees = Guarantee.findGuaranteesForCue(cue);
			assertTrue(gntees != null && !gntees.isEmpty());
			gnte = gntees.get(0);
			assertEquals(newCtrId, gnte.getGnteAppliedToNaturalKey());
			endHibernate();

		} catch (Exception e) {
			failOnException("", e);
		} finally {
			nullifyLineStorageCueCpx();
		}
	}

	/**
	 * Uses the same setup as the renumber test and stops once the LINE_STORAGE CUE for the
	 * discharged unit has been found.
	 */
	public void testCueByStatusQuery() {

		final String strgRulId = ArgoTestUtil.getUniqueId("LGTD", 5);
		final String ctrId = ArgoTestUtil.getUniqueId("LGTU", 7);
		ArgoTestUtil.getUniqueId("NGTU", 7);
		final String vesselVisitId = ArgoTestUtil.getUniqueId("LGVV", 4);

		try {
			setLineStorageCueCpx();
			startHibernateAtYard1111();
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST_STRG_CAL", "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule.findOrCreateStorageRule(strgRulId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, YARD_IN, YARD_OUT, calendar);
			assertNotNull(storageRule);

			LineOperator lineOperator1 = LineOperator.findLineOperatorById("POPEYE");
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, "POPEYE");
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000d);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

			ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(), ctrId, strgRulId, storageRule
					.getSruleGkey(), 1, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			endHibernate();

			BizResponse response = stowPlanContainer(ctrId, vesselVisitId);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vesselVisitId, ctrId));
			assertTrueResponseSuccess(dischResponse);
			startHibernateAtYard1111(); // security user context, always check after breaking hibernate.
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE
					.getKey());
			assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);

		} catch (Exception e) {
			failOnException("", e);
		} finally {
			// Closes the session opened before findByUfvGkeyAndEventType, which the try block
			// leaves open.
			endHibernate();
			nullifyLineStorageCueCpx();
		}

	}
	
	/**
	 * A simple permission whose filter tests UE_IS_STORAGE_PAID with the FALSE verb must report
	 * impediments for the discharged unit. The test then deletes the flags, the service rule and
	 * the flag type it created.
	 */
	public void testUnitIsStoragePaid() {

		final String ctrId = ArgoTestUtil.getUniqueId("ISPU", 7);
		final String eventId = ArgoTestUtil.getUniqueId("PRM_EVNT", 7);
		final String flgTypeId = ArgoTestUtil.getUniqueId("PRM_FLG", 7); 
		final String srvcRulId = ArgoTestUtil.getUniqueId("SRVC_RULE", 7); 
		final String strgRulId = ArgoTestUtil.getUniqueId("LGTD", 5);
		ArgoTestUtil.getUniqueId("NGTU", 7);
		final String vesselVisitId = ArgoTestUtil.getUniqueId("LGV", 5);
		final String lineOneId = ArgoTestUtil.getUniqueId("POP", 4);
		setLineStorageCueCpx();
		try {
			setLineStorageCueCpx();
			startHibernateAtYard1111();
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST_STRG_CAL", "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule.findOrCreateStorageRule(strgRulId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, YARD_IN, YARD_OUT, calendar);
			assertNotNull(storageRule);

			// A new operator id is used on each run, so findOrCreate makes a fresh operator and
			// the shared POPEYE record is left alone.
			LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineOneId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineOneId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000d);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

			ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(), ctrId, strgRulId, storageRule
					.getSruleGkey(), 0, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			endHibernate();

			BizResponse response = stowPlanContainer(ctrId, vesselVisitId);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vesselVisitId, ctrId));
			assertTrueResponseSuccess(dischResponse);
			startHibernateAtYard1111(); // security user context, always check after breaking hibernate.
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE
					.getKey());
			assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
			cue.getBexuGkey();
			endHibernate();
			
			 // Creates the event, the flag type and the SIMPLE_PERMISSION service rule under the
			 // three unique ids, so the cleanup below can find each one again.
			 MessageCollector mc = createHoldOrPermission(eventId, flgTypeId, srvcRulId, 
					 ServiceRuleTypeEnum.SIMPLE_PERMISSION,  false, false);
			 assertTrueResponseSuccess(mc);
			 
			 startHibernateAtYard1111();
							
				ServiceRule srule = ServiceRule.findServiceRule(srvcRulId);
				assertNotNull(srule);
				
				// The predicate uses NO_PARM because the FALSE verb needs no value: it matches
				// when the storage-paid metafield is false.
				ValueObject isStoragePaidVao = new ValueObject("SavedPredicate");
				isStoragePaidVao.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
				isStoragePaidVao.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
				isStoragePaidVao.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, InventoryBizMetafield.UE_IS_STORAGE_PAID);
				isStoragePaidVao.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, PredicateVerbEnum.FALSE);
				isStoragePaidVao.setFieldValue(SimpleSavedQueryField.PRDCT_ORDER, 0L);

				// The unit-number predicate uses EQ with ctrId as its value.
				ValueObject unitNbrVao = new ValueObject("SavedPredicate");
				unitNbrVao.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
				unitNbrVao.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
				unitNbrVao.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, UnitField.UNIT_ID);
				unitNbrVao.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, PredicateVerbEnum.EQ);
				unitNbrVao.setFieldValue(SimpleSavedQueryField.PRDCT_VALUE, ctrId);

				UniversalQueryTestUtils.getAndJunction(isStoragePaidVao, unitNbrVao);
				// The filter stored on the rule is the one-child AND junction from
				// getBasicJunction that wraps the storage-paid predicate.
				SavedPredicate pred = new SavedPredicate(getBasicJunction(isStoragePaidVao));
				srule.setFieldValue(ServicesField.SRVRUL_FILTER, pred);
				_hibernateApi.save(srule);
			   	endHibernate();
				
				 startHibernateAtYard1111();
				 
				 UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				 
				 // Impediments for the rule's event type are asked for on the unit, and the
				 // assertion requires at least one.
				 Collection<IImpediment> impediments = getServiceManager().getImpedimentsForServiceOnEntity(ufv.getUfvUnit(), EventType.findEventType(eventId));
				 assertTrue(impediments != null && !impediments.isEmpty());
				 endHibernate();
			
				 try {
							startHibernateAtCpx11();
							// Turned off for the cleanup deletes and turned back on in the inner
							// finally block, even if a delete fails.
							_hibernateApi.setObsoletableDeleteEnabled(false);
							endHibernate();
							
								 
							//Delete Flag and veto for a unit
							sessionForYard1111().invoke(
							new CarinaPersistenceCallback() {
							protected void doInTransaction() {
							 	// Reloads the unit by id, because entities from earlier sessions
							 	// are not attached to this transaction.
							 	Unit unit = reloadUnitById(ctrId);
							 	ServiceTestUtils.deleteFlagsAndVetoes(unit);
							 }
							});
							
							//delete the permission setup 
							 sessionForYard1111().invoke(
									new CarinaPersistenceCallback() {
				 						protected void doInTransaction() {
				 							ServiceRule srvRle = ServiceRule.findServiceRule(srvcRulId);
				 							ArgoUtils.carefulDelete(srvRle);
				 						} 
									}
							 );
				 				
							//delete the flag type 
							sessionForYard1111().invoke(
									new CarinaPersistenceCallback() {
				 					 protected void doInTransaction() {
				 						 FlagType flag = FlagType.findFlagType(flgTypeId);
				 						 ArgoUtils.carefulDelete(flag);
				 					 }
									}
								);
				 				
				 			} finally {
				 						startHibernateAtCpx11();
				 						_hibernateApi.setObsoletableDeleteEnabled(true);
				 						endHibernate();
				 				}
				 }  catch (Exception e) {
					 failOnException("", e);
					} finally {
									 nullifyLineStorageCueCpx();
						}
   }
	
	/**
	 * Wraps one predicate in an AND junction that is not negated and takes no parameter, the form
	 * a saved filter is stored in here.
	 */
	private static ValueObject getBasicJunction(ValueObject inVao) {
		ValueObject junction = new ValueObject("SavedPredicate");
		junction.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
		junction.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
		junction.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, PredicateVerbEnum.AND);
		junction.setFieldValue(SimpleSavedQueryField.PRDCT_CHILD_PRDCT_LIST, new ValueHolder[]{inVao});
		return junction;
	}
	

	/**
	 * Creates a UFV in the given transit state and gives its unit the test line operator, the
	 * category and a first port of discharge equal to the current facility's routing point.
	 * Returns the unit gkey at index 0 and the UFV gkey at index 1.
	 */
	public Serializable[] createUnit(final String inContainerId, final UfvTransitStateEnum inUfvTransitStateEnum,
									 final UnitCategoryEnum inUnitCategoryEnum) {
		// One-element arrays let the anonymous callback write out both gkeys for the returned
		// pair.
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(inContainerId, inUfvTransitStateEnum);
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getTestLineOp1());
					unit.updateCategory(inUnitCategoryEnum);
					unitGkey[0] = unit.getUnitGkey();
					Routing routing = unit.getUnitRouting();
					// The routing point is taken from the thread's facility, which the yard
					// session sets up.
					routing.setRtgPOD1(ContextHelper.getThreadFacility().getFcyRoutingPoint());
				} catch(BizViolation inBizViolation) {
					// A BizViolation from any step fails the test.
					failOnException("", inBizViolation);
				}
			}
		});
		return new Serializable[] {unitGkey[0], ufvGkey[0]};
	}
}
