/*
 * Checks that importing an SNX document at one yard does not create a vessel visit in that yard's
 * facility, even when a visit with the same id already exists at another facility. Both yards are
 * first purged of the test unit and visit. A vessel visit is then created at FCY112, and the
 * document is imported with yard 1111's user context. The test then checks that the unit exists
 * with a last-move time and that no vessel visit was made in the current facility.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SnxUnitImportNonMoveHistorySaTestSuite extends AbstractInventoryTestCase {


	public SnxUnitImportNonMoveHistorySaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(SnxUnitImportNonMoveHistorySaTestSuite.class);
	}


	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Framework logging is raised to WARN for the test and set to ERROR again after the parent
		// teardown.
		LogUtils.setFrameworkLogLevel(Level.WARN);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}

	public void testVesselVisitNotCreatedAfterSnxImport(){

		final String CTR1 = "MMAU566751";
		final String cvId = "MMV566751";
		// Purging in both yards keeps units or visits left by earlier runs from satisfying or
		// breaking the assertions below.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR1);
				purgeCarrierVisit(cvId);
			}
		});


		//Remove Carrier on Fcy112
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeCarrierVisit(cvId);

			}
		});


		//Verify that vessel is created
		startHibernateAtYard1121();
		// The visit is created at FCY112, not in yard 1111's facility, so a matching id exists
		// elsewhere when the import runs.
		Facility fcy112 = Facility.findOrCreateFacility("FCY112", "FCY112", ContextHelper.getThreadComplex(), getRoutingPoint2());
		CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(fcy112, cvId);
		assertNotNull( "VesselVisit is not created", ibCv);
		endHibernate();



		//Import snx file for updating units
		MessageCollector mc = importSnxElement(loadDocumentFromClasspath("snxTestVesselVisitFacility.xml"), getTestUserContextAtYrd1111());
		// The import runs under yard 1111's user context, so any visit it creates would belong to
		// that yard's facility.
		assertFalse(mc.containsMessage(ArgoPropertyKeys.MISSING_ATTRIBUTE));


		startHibernateAtYard1111();

		UnitFacilityVisit ufv = this.reloadUfvById(CTR1);
		assertNotNull("Unit was not imported",ufv);
		assertNotNull(ufv.getUfvTimeOfLastMove());

		CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), cvId);
		// The lookup uses the thread facility of the yard 1111 session, so finding nothing means
		// the import did not copy the FCY112 visit here.
		assertNull( "Vessel Visit created in current Facility", cv);
		endHibernate();
	}
	private static final Logger LOGGER = Logger.getLogger(SnxUnitImportNonMoveHistorySaTestSuite.class);
}
