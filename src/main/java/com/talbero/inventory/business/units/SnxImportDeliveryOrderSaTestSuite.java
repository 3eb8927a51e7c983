/*
 * Tests the import of import delivery orders from SNX XML files on the classpath. Each test first
 * removes units left by earlier runs and any order with the same line and number, then imports a
 * file under a test user context at the facility. It then opens a new session, looks the order up
 * by line operator and number, logs its SNX export and asserts its fields and attached units.
 * Setup work, the import and the read-back each run in separate sessions, with no test session
 * open while importSnxFromFile runs.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;

import java.io.Serializable;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class SnxImportDeliveryOrderSaTestSuite extends AbstractInventoryTestCase {

	public SnxImportDeliveryOrderSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(SnxImportDeliveryOrderSaTestSuite.class);
	}

	/**
	 * Lowers framework logging to WARN for the test, then in one session makes sure line operator
	 * LINE_ID and haulier "ABC" exist; the assertions later expect LINE_ID as the order's line and
	 * "ABC" as carrier operator and trucking company.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		startHibernateAtYard1111();
		LineOperator.findOrCreateLineOperator(LINE_ID);
		findOrCreateTestScopedBizUnit("ABC", BizRoleEnum.HAULIER);
		endHibernate();
	}
	
	/**
	 * Puts framework logging back to ERROR once the base teardown has finished.
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}
	
	/**
	 * CTR1 and CTR2 must be the unit ids that snxTestIdo01.xml attaches to its order, because the
	 * unit loop in testSnxIDOImport fails on any other id.
	 */
	private final static String LINE_ID ="MAT";
	private final static String CTR1 ="TESTU001";
	private final static String CTR2 ="TESTU002";
	private final static String VVSTID1 ="VES001";
	private final static String VVSTID2 ="VES002";

	
	/**
	 * Builds two import units on separate vessel visits before the import, so the order in the
	 * file can attach to units that already exist.
	 */
	public void testSnxIDOImport() {
		// The file is parsed here only to read the order number and line id, which are needed to
		// delete a previous order before the import and to find the new one after it; the same
		// file is imported later.
		Document snxDocument = loadDocumentFromClasspath("snxTestIdo01.xml");
		Element idoElement = snxDocument.getRootElement().getChild("import-delivery-order");
		String idoNbr = idoElement.getAttributeValue("number", idoElement.getNamespace());
		String lineOpId = idoElement.getAttributeValue("line-id", idoElement.getNamespace());
		LogUtils.forceLogAtInfo(LOGGER, "importing: " + idoNbr);
		
		// Purges both containers' units in their own transaction so leftovers from earlier runs
		// cannot join the imported order's unit set.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR1);
				purgeUnitsByEqId(CTR2);
			}
		});
		//start a transation
		startHibernateAtYard1111();
		// The line operator resolved here from the file's line-id is reused after the import to
		// look the order up again.
		ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(lineOpId, null, BizRoleEnum.LINEOP);
		
		ImportDeliveryOrder ido1 = ImportDeliveryOrder.findByLineAndId(bzu, idoNbr);
		// Deletes only when an order already exists, so the later lookup can only find the order
		// created by this import.
		if(ido1 != null) {
			ArgoUtils.carefulDelete(ido1);
		}

		endHibernate();
		//preparation for import.
		startHibernateAtYard1111();

		Container ctr1= null;
		Container ctr2 = null;
		try {
			ctr1 = findOrCreateTestContainer(CTR1,"2200");
			ctr2 = findOrCreateTestContainer(CTR2,"2200");
		}catch(BizViolation inBizViolation) {
			failOnException("Failed to create test container", inBizViolation);
		}
		CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), VVSTID1);
		CarrierVisit vesselVisit2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), VVSTID2);
		findOrCreateTestScopedBizUnit("ABC", BizRoleEnum.HAULIER);
		
		try {
			// Each container gets an incoming unit facility visit on its own vessel visit, and its
			// unit is set to the IMPORT category before the order is imported.
			UnitFacilityVisit ufv1 = findOrCreateUfvIncomingByVessel(ctr1,vesselVisit1,"ABCD",null);
			UnitFacilityVisit ufv2 = findOrCreateUfvIncomingByVessel(ctr2,vesselVisit2,"ABCDE",null);
			Unit unit1 = ufv1.getUfvUnit();
			unit1.setUnitCategory(UnitCategoryEnum.IMPORT);
			Unit unit2= ufv2.getUfvUnit();
			unit2.setUnitCategory(UnitCategoryEnum.IMPORT);
		}catch(BizViolation inBizViolation) {
			failOnException("Failed to create test units with container id", inBizViolation);
		}


		
		
		//import SNX file
		endHibernate();
		// The creation session is ended first, so the import runs with no test session open and a
		// new session is started to read the result.
		importSnxFromFile("snxTestIdo01.xml", getTestUserContextAtFcy111());
		startHibernateAtYard1111();

		// The complex's time zone is passed to every assertTimestamp, so the expected dates are
		// read in that zone.
		TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();

		ImportDeliveryOrder ido = ImportDeliveryOrder.findByLineAndId(bzu, idoNbr);
		assertNotNull("IDO is not imported ", ido);
		// Logs the order's export for diagnosis; it asserts nothing.
		exportIdo(ido);

		assertEquals("wrong value for line", LINE_ID, ido.getIdoLine().getBzuId());
		assertEquals("wrong value for return to location", "YARD", ido.getIdoReturnToLocation());
		assertEquals("wrong value for is doc provided.", Boolean.TRUE, ido.getIdoIsDocProvided());
		assertTimestamp("wrong value for issue date", 2008, 9, 13, 23, 45, 0, tz,ido.getIdoIssueDate());
		assertTimestamp("wrong value for expiry date", 2009, 4, 1, 0, 0, 0, tz,ido.getIdoExpiryDate());
		assertEquals("wrong value for carrier operator.","ABC", ido.getIdoObCarrierOperator().getBzuId());
		assertEquals("wrong value for doc provided by.", "ADMIN", ido.getIdoDocProvidedBy());
		assertEquals("wrong value for IDO Flex string 1", "TEST_IDO", ido.getIdoFlexString01());
		assertTimestamp("wrong value for IDO Flex date 1", 2015, 3, 28, 12, 12, 0, tz, ido.getIdoFlexDate01());

		// Exactly two units must be attached; the loop checks each by id, CTR1 and CTR2 each with
		// their own expected expiry date, and any third id fails the test.
		Set<Unit> units = ido.getIdoUnits();
		assertNotNull(units);
		assertEquals(2,units.size());
		for (Unit unit1 : units) {
			if(unit1.getUnitId().equals(CTR1)) {
				assertEquals("wrong value for trucking company","ABC",unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
				assertTimestamp("wrong value for unit ido expirty date",2008,10,4,0,0,0,tz,unit1.getUnitImportDeliveryOrderExpiryDate());
			}else if(unit1.getUnitId().equals(CTR2)) {
				assertEquals("wrong value for trucking company","ABC",unit1.getUnitRouting().getRtgTruckingCompany().getBzuId());
				assertTimestamp("wrong value for unit ido expirty date",2008,10,24,0,0,0,tz,unit1.getUnitImportDeliveryOrderExpiryDate());
			}else {
				fail("un expected units are imported");
			}
		}
		endHibernate();
	}
		/**
		 * Imports snxTestIdo02.xml after only purging TSTU002 units and deleting any earlier order
		 * TSTIDO02, creating no unit or visit first; the order must still come back with one unit
		 * and with TSTVV002 as its inbound carrier visit.
		 */
		public void testIDOInCaseNonExisitUnit() {
		String IDO_NBR ="TSTIDO02";
		String CTR_ID ="TSTU002";
		String CV_ID ="TSTVV002";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		
		// Removes any order TSTIDO02 under LINE_ID in its own transaction before importing.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(LINE_ID, null, BizRoleEnum.LINEOP);
				ImportDeliveryOrder ido = ImportDeliveryOrder.findByLineAndId(bzu, IDO_NBR);
				ArgoUtils.carefulDelete(ido);
			}
		});
		
		// Imported with no session open; the session started next is used for all the read-back
		// checks.
		importSnxFromFile("snxTestIdo02.xml", getTestUserContextAtFcy111());
		startHibernateAtYard1111();

		TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();
		ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(LINE_ID, null, BizRoleEnum.LINEOP);
		assertNotNull(bzu);
		ImportDeliveryOrder ido = ImportDeliveryOrder.findByLineAndId(bzu, IDO_NBR);
		
		assertNotNull("IDO is not imported ", ido);
		exportIdo(ido);

		assertEquals("wrong value for line", LINE_ID, ido.getIdoLine().getBzuId());
		assertEquals("wrong value for return to location", "YARD", ido.getIdoReturnToLocation());
		assertEquals("wrong value for is doc provided.", Boolean.TRUE, ido.getIdoIsDocProvided());
		assertTimestamp("wrong value for issue date", 2008, 9, 13, 23, 45, 0, tz,ido.getIdoIssueDate());
		assertTimestamp("wrong value for expiry date", 2009, 4, 1, 0, 0, 0, tz,ido.getIdoExpiryDate());
		assertEquals("wrong value for carrier operator.","ABC", ido.getIdoObCarrierOperator().getBzuId());
		assertEquals("wrong value for doc provided by.", "ADMIN", ido.getIdoDocProvidedBy());

		// The inbound carrier visit is only checked in this test, against CV_ID.
		CarrierVisit cv = ido.getIdoIbCv();
		assertNotNull(cv);
		assertEquals("wrong value for Inbound Carrier Visit.", CV_ID, cv.getCvId());

		Set<Unit> units = ido.getIdoUnits();
		assertNotNull(units);
		assertEquals(1,units.size());
		
		endHibernate();
	}
	/**
	 * Exports the order by its gkey through SNX and logs the XML pretty-printed at forced info
	 * level, so failed runs show what was stored.
	 */
	private void exportIdo(ImportDeliveryOrder inIdo) {
		Element e = exportEntityViaSnx("ImportDeliveryOrder", new Serializable[]{inIdo.getIdoGkey()});
		LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e, true));
	}

	private static final Logger LOGGER = Logger.getLogger(SnxImportDeliveryOrderSaTestSuite.class);
}
