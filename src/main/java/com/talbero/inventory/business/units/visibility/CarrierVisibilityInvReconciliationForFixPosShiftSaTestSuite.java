package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import java.util.Random;

import org.testng.annotations.BeforeTest;

/**
 * The fixture setup and teardown switch the multi-facility vessel
 * visibility setting on before tests run and clear it afterwards.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	Random _rand;
	/**
	 * These ids are generated once per instance, when the fields initialise.
	 */
	String _ctr1 = ArgoTestUtil.getUniqueId("JEYU");
	String _visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
	String _vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

	public CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	@BeforeTest
	protected void setUp() throws Exception {
		_rand = new Random();
		super.setUp();

		// Written in its own transaction under the Cpx11 user context, and only after
		// super.setUp() has run.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();

		// Reset after super.tearDown() in a separate transaction, under the same Cpx11 context
		// that setUp used.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
			}
		});
	}
}
