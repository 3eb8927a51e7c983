/*
 * Stress-tests concurrent updates by running, 100 times, a pair of transactions that load the same
 * two unit facility visits in opposite order and change the remarks on both units. setUp purges
 * any units with the two fixed equipment ids, creates one yard visit for each and keeps only their
 * primary keys. tearDown purges those units again. Each worker loads its own copies by key inside
 * its own transaction, so the two transactions compete for the same rows from opposite ends.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class HibernateDeadLockSaTestSuite extends AbstractInventoryTestCase {
	public HibernateDeadLockSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(HibernateDeadLockSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Purging first keeps units left by an earlier run from clashing with the fixed ids.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("DEAD1234001");
				purgeUnitsByEqId("DEAD1234002");
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv("DEAD1234001", UfvTransitStateEnum.S40_YARD);
			ctrUfv2 = makeUfv("DEAD1234002", UfvTransitStateEnum.S40_YARD);
			// Only the keys are kept after endHibernate, and each worker reloads the visits in its
			// own session.
			PK1 = ctrUfv1.getPrimaryKey();
			PK2 = ctrUfv2.getPrimaryKey();
		} catch (BizViolation inBizViolation) {
			failOnException("cannot initialize test", inBizViolation);
		}
		endHibernate();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("DEAD1234001");
				purgeUnitsByEqId("DEAD1234002");
			}
		});
	}

	public void testDeadLockOnUnit() {
		for (int i=0; i<100; i++) {
			try {
				ExecutorService executor = Executors.newFixedThreadPool(2);
				CompletionService<String> completionService = new ExecutorCompletionService<String>(executor);

				Future<String> result1= completionService.submit(new UnitUpdater(PK1, PK2));
				// The key order is reversed, so this task touches the second visit first.
				Future<String> result2= completionService.submit(new UnitUpdater(PK2, PK1));

				executor.shutdown();
				// get blocks until each task ends and rethrows any worker failure as an
				// ExecutionException, which fails the test.
				result1.get();
				result2.get();
			} catch (Exception e) {
				fail("cannot run test"+ e);
			}
		}
	}

	final String CTR_ID1 = "DEAD1234001";
	final String CTR_ID2 = "DEAD1234002";
	Serializable PK1;
	Serializable PK2;

	private class UnitUpdater implements Callable {
		private Serializable _pk1;
		private Serializable _pk2;

		UnitUpdater(Serializable inPk1, Serializable inPk2) {
			_pk1 = inPk1;
			_pk2 = inPk2;
		}

		@Override
		public Object call() throws Exception {
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

				protected void doInTransaction() {
					UnitFacilityVisit ufv1 = (UnitFacilityVisit) HibernateApi
							.getInstance().load(UnitFacilityVisit.class, _pk1);
					Unit unit1 = ufv1.getUfvUnit();
					UnitFacilityVisit ufv2 = (UnitFacilityVisit) HibernateApi
							.getInstance().load(UnitFacilityVisit.class, _pk2);
					Unit unit2 = ufv2.getUfvUnit();

					// A fresh random number almost surely differs from the previous remark, so
					// each transaction writes to both units.
					unit1.updateRemarks(Long.valueOf(new Random().nextLong())
							.toString());
					unit2.updateRemarks(Long.valueOf(new Random().nextLong())
							.toString());
				}
			};
			// invoke runs the callback in its own transaction, and a failed response fails this
			// task and, through get, the test.
			MessageCollector mc = sessionForYard1111().invoke(cb);
			assertTrueResponseSuccess(mc);

			return null;
		}
	}

	private Logger LOGGER = Logger.getLogger(HibernateDeadLockSaTestSuite.class);
}
