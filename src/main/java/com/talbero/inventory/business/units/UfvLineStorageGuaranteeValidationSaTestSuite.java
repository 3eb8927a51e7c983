/*
 * Tests the checks applied when a unit facility visit's line guarantee fields are saved. The
 * guarantee party and guarantee-thru day must be set together, and the party needs OAC credit
 * status. The guarantee day may not fall before the line paid-thru day or the last free day. Each
 * test first saves test line operator 1's credit status in its own session and overrides it. It
 * then creates a yard-state visit and rehydrates it by gkey in separate transactions, checking
 * each returned MessageCollector for the expected property key. A finally block puts the saved
 * credit status back so later tests see the original value.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;

public class UfvLineStorageGuaranteeValidationSaTestSuite extends UfvGuaranteeValidationBaseTestCase {

	public UfvLineStorageGuaranteeValidationSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(UfvLineStorageGuaranteeValidationSaTestSuite.class);
	}

	public void testUpdateStorageValidateLineGuaranteeDayAndParty() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("TUSU", 7);
		// A one-element array is used because the anonymous callbacks cannot assign a local
		// variable, but they can write into an element of a final array; later transactions read
		// the gkey back from it.
		final Serializable[] ufvGkey = new Serializable[1];

		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus;
		// The status is read before the try so that the finally block always has the original
		// value to restore, even if setup fails.
		prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		
		try {
			
			startHibernateAtYard1111();
			// The party is made OAC first, so the failures below can only come from the guarantee
			// being incomplete, not from the party's credit status.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch (BizViolation inBizViolation) {
						// A violation while creating the visit fails the test at once, since every
						// later step needs the stored gkey.
						failOnException("", inBizViolation);
					}
				}
			});

			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					// Setting only the party, with no thru day, must be rejected as incomplete.
					assertNull(ufv.getUfvLineGuaranteeThruDay());
					ufv.setUfvLineGuaranteeParty(getTestLineOp1());

				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_INCOMPLETE);

			mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					// The null party here shows that the previous rejected update was not saved;
					// this time only the thru day is set.
					assertNull(ufv.getUfvLineGuaranteeParty());
					ufv.setUfvLineGuaranteeThruDay(ArgoUtils.timeNow());

				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_INCOMPLETE);

			mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					// Both fields are still empty after the two rejected updates, and setting them
					// together in one transaction is accepted.
					assertNull(ufv.getUfvLineGuaranteeParty());
					assertNull(ufv.getUfvLineGuaranteeThruDay());
					ufv.setUfvLineGuaranteeParty(getTestLineOp1());
					ufv.setUfvLineGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertTrueResponseSuccess(mc);
			
		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();
		}
	}

	public void testUpdateStorageValidateLineGuaranteePartyCreditStatus() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];

		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus;
		prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();

		
		try {
			
			startHibernateAtYard1111();
			// With no credit status at all, a complete guarantee is still rejected as not OAC.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, null);
			endHibernate();
			
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});

			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					assertNull(ufv.getUfvLineGuaranteeParty());
					assertNull(ufv.getUfvLineGuaranteeThruDay());
					ufv.setUfvLineGuaranteeParty(getTestLineOp1());
					ufv.setUfvLineGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC);

			startHibernateAtYard1111();
			// The same complete update on the same visit is repeated once the party is OAC, and
			// this time it is accepted.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					ufv.setUfvLineGuaranteeParty(getTestLineOp1());
					ufv.setUfvLineGuaranteeThruDay(ArgoUtils.timeNow());
				}
			});
			assertTrueResponseSuccess(mc);
			
		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();	
		}
	}

	public void testValidateLineStorageLineGuaranteeDayForUfv() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];

		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus;
		prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		
		try {
			
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});

			// The two dates differ only in the first argument passed to getDate (-1 against 2), so
			// the guarantee day falls before the paid-thru day and the save must fail with the
			// before-paid-thru key.
			final Date lineGtd = getDate(-1, 12, 30, 59, 0).getTime();
			final Date linePtd = getDate(2, 12, 30, 59, 0).getTime();

			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					assertNull(ufv.getUfvLineGuaranteeParty());
					assertNull(ufv.getUfvLineGuaranteeThruDay());
					ufv.setUfvLineGuaranteeParty(getTestLineOp1());
					ufv.setUfvLineGuaranteeThruDay(lineGtd);
					ufv.setUfvLinePaidThruDay(linePtd);
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__LINE_GUARANTEE_BEFORE_PTD);

		} finally {
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();				
		}
	}

	public void testValidateLineStorageLineLastFreeDayForUfv() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
	
		startHibernateAtYard1111();
		CreditStatusEnum prevCreditStatus;
		prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();

		try {
		
			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
	
			// The guarantee and paid-thru days are built identically, so only the later last free
			// day (argument 2 against 1) is left to trip the before-last-free-day check.
			final Date lineGtd = getDate(1, 12, 30, 59, 0).getTime();
			final Date linePtd = getDate(1, 12, 30, 59, 0).getTime();
			final Date linelfd = getDate(2, 12, 30, 59, 0).getTime();
	
			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					assertNull(ufv.getUfvLineGuaranteeParty());
					assertNull(ufv.getUfvLineGuaranteeThruDay());
					ufv.setUfvLineGuaranteeParty(getTestLineOp1());
					ufv.setUfvLineGuaranteeThruDay(lineGtd);
					ufv.setUfvLinePaidThruDay(linePtd);
					ufv.setUfvLineLastFreeDay(linelfd);
				}
			});
			assertResponseFailed(mc, InventoryPropertyKeys.UFV__LINE_GUARANTEE_BEFORE_LFD);
		} finally {
	        startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
	        endHibernate(); 	
		}
	}

	public void testLineStorageLineLastFreeDayForUfv() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("TUSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];

			startHibernateAtYard1111();
			CreditStatusEnum prevCreditStatus;
			prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
			endHibernate();

		try {

			startHibernateAtYard1111();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
						ufvGkey[0] = ufv.getUfvGkey();
					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});

			// Here the guarantee day (argument 3) is after the last free day (argument 2), and no
			// paid-thru day is set, so the save is expected to succeed.
			final Date lineGtd = getDate(3, 12, 30, 59, 0).getTime();
			final Date linelfd = getDate(2, 12, 30, 59, 0).getTime();

			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					ufv.setUfvLineGuaranteeParty(getTestLineOp1());
					ufv.setUfvLineGuaranteeThruDay(lineGtd);
					ufv.setUfvLineLastFreeDay(linelfd);
				}
			});
			assertTrueResponseSuccess(mc);

			// verify
			startHibernateAtYard1111();

			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// The stored value is read back through the storage manager for the "LINE_STORAGE"
			// kind, so this checks what that manager reports and not just the field that was set.
			Date lastFreeDay = getUnitStorageManager().getLastFreeDay(ufv, "LINE_STORAGE");
			// Truncating both dates to the day before comparing
			lastFreeDay = DateUtils.truncate(lastFreeDay, Calendar.DATE);

			// Both sides are cut to the day, so any time-of-day difference between the stored
			// value and the value built by getDate cannot fail the comparison.
			assertEquals(DateUtils.truncate(linelfd, Calendar.DATE), lastFreeDay);
			endHibernate();
		} finally{
		    startHibernateAtYard1111();
            getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
            endHibernate();
		}
	}

}
