/*
 * Exercises the unit import and export path against a yard 1111 test database. Most tests purge
 * earlier units by equipment id, seed what the assertions name (vessel or train visits, lines,
 * flag types, placards, routing points), and import one or more classpath XML files through
 * importSnxFromFile or importSnxElement. They then start a fresh session, reload the facility
 * visit by id or gkey, and assert on unit, equipment, routing, goods, hazard, reefer, flag and
 * event state. Export tests build units in code and inspect the XML from exportEntityViaSnx,
 * SnxUtil or an IEntityXmlExporter. Several tests import files in sequence against one equipment
 * id, so import order is part of each scenario.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EntitySet;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.FlagType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.junit.Assert;

/**
 * Inherits the session helpers (startHibernateAtYard1111, endHibernate, sessionForYard1111), the
 * purge and reload helpers and the importSnxFromFile, importSnxElement and exportEntityViaSnx
 * entry points that every test below calls.
 */
public class SnxUnitSaTestSuite extends AbstractInventoryTestCase {
	
	/**
	 * JUnit 3 style constructor: the test method name goes to the superclass, which is how
	 * TestSuite builds one instance per test method.
	 */
	public SnxUnitSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Collects every public test method of this class into one suite. Each method gets its own
	 * instance, so fields such as _testHazard and _entitySet do not carry over from one test to
	 * the next.
	 */
	public static Test suite() {
		return new TestSuite(SnxUnitSaTestSuite.class);
	}

	/**
	 * Runs before every test. Framework logging is lowered to WARN so the many imports log less, a
	 * yard 1111 session is started, and shared reference data is created that later assertions
	 * name by id.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		// The reference data below is created inside this yard 1111 session.
		startHibernateAtYard1111();
		// YBR is later expected as the equipment operator in verifySnx01; MAT is the line most
		// tests check on the unit.
		LineOperator.findOrCreateLineOperator("MAT");
		LineOperator.findOrCreateLineOperator("SHOW");
		LineOperator.findOrCreateLineOperator("MAT");
		LineOperator.findOrCreateLineOperator("YBR");
		// Group HOT is the routing group that verifySnx01 asserts.
		Group.findOrCreateGroup("HOT");
        SpecialStow.findOrCreateSpecialStow("UDK");
        // SNXST1 to SNXST3 are expected as special stows 1 to 3 in testSnxUnitImport and
        // testUnitPropertyUpdate.
        SpecialStow.findOrCreateSpecialStow("SNXST1");
        SpecialStow.findOrCreateSpecialStow("SNXST2");
        SpecialStow.findOrCreateSpecialStow("SNXST3");
        // Port codes resolved here include KAH, expected as POD1 after file 01, and HON, expected
        // as POD2 in testUnitPropertyUpdate.
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");
        RoutingPoint.resolveRoutingPointFromPortCode("HNL");
        RoutingPoint.resolveRoutingPointFromPortCode("KWJ");
        RoutingPoint.resolveRoutingPointFromPortCode("HON");
        RoutingPoint.resolveRoutingPointFromPortCode("KHI");
        // Haulier ABC is the designated trucking company that verifySnx01 reads from the unit's
        // routing.
        findOrCreateTestScopedBizUnit("ABC", BizRoleEnum.HAULIER);
        
 	}
	
	

	/**
	 * Runs after every test. The superclass teardown runs first, then framework logging goes back
	 * to ERROR, undoing the WARN level set in setUp.
	 */
	protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }


	/**
	 * Walks one vessel-linked scenario through five files. snxTestUnit01 is imported twice and
	 * checked by verifySnx01 after each pass, so a second import of the same file must leave the
	 * unit exactly as the first did. snxTestUnit02 then updates the same container: weight, flex
	 * string 1, slot, OOG, reefer temperature and monitors all change. Files 03, 07 and 08 create
	 * further units, each checked in its own session.
	 */
	public void testSnxUnitImport() {
		final String cvId = "RJP001";
		final String lineMat = "MAT";
    	final String serviceId = "USWC";
		// ctr1 is the container that files 01 and 02 both address; ctr2, ctr7 and the two ctr8 ids
		// are reloaded after files 03, 07 and 08.
		final String ctr1 = "MATU2064601";
		final String ctr2 = "MATU2064831";
		final String ctr7 = "MATU3672143";
		final String ctr8A = "APLZ416163X";
		final String ctr8B = "FFFZ0120745";

         // Units left by earlier runs for all five ids are purged in one transaction, before any
         // vessel or import work, so the assertions only see what these imports create.
         sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                purgeUnitsByEqId("MATU2064601");
                purgeUnitsByEqId("MATU2064831");
                purgeUnitsByEqId("MATU3672143");
                purgeUnitsByEqId("APLZ416163X");
                purgeUnitsByEqId("FFFZ0120745");

            }
        });

		// A fresh session creates vessel visit RJP001 for line MAT and the USWC itinerary and
		// vessel service. Only the visit's gkey is kept, because the CarrierVisit object belongs
		// to this session and is fetched again with reloadCv later.
		startHibernateAtYard1111();

 		// arrive the vessel
		Serializable vvGkey = createTestVesselVisit("RJP001", "MAT").getCvGkey();

        CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary("USWC", null);
        CarrierService.findOrCreateCarrierService("USWC", "USWC", LocTypeEnum.VESSEL, i);

		// The session is closed before importing; the import runs with the yard 1111 user context,
		// not inside a session held by the test.
		endHibernate();

		importSnxFromFile("snxTestUnit01.xml", getTestUserContextAtYrd1111());

		// verifySnx01 opens and ends its own session, so nothing is open here.
		verifySnx01(ctr1, vvGkey, lineMat);

		// import the file a 2nd time - must be idempotent
		importSnxFromFile("snxTestUnit01.xml", getTestUserContextAtYrd1111());

		verifySnx01(ctr1, vvGkey, lineMat);

		// snxTestUnit02 updates the same ctr1 unit; several values checked just above by
		// verifySnx01 must now read differently.
		importSnxFromFile("snxTestUnit02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		// Expected timestamps below are built in the complex's time zone, so they compare local
		// field values of the complex.
		TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();

		// verify more unit stuff
		UnitFacilityVisit ufv = reloadUfvById(ctr1);
		assertNotNull(ufv);

		// Logs the full export of the facility visit at INFO; it asserts nothing and only aids
		// diagnosis when a later check fails.
		exportUfv(ufv);

		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		Container ctr = (Container)ctrUe.getUeEquipment();
		// reloadCv fetches the visit created earlier from its gkey in this session, so the
		// equality check compares against an object of the same session.
		CarrierVisit vesselVisit = reloadCv(vvGkey);

        assertEquals("wrong value for declared inbound carrier", vesselVisit, unit.getUnitDeclaredIbCv());
        assertEquals("wrong value for intended mode", LocTypeEnum.VESSEL, ufv.getUfvIntendedObCv().getCvCarrierMode());
        // The declared outbound carrier on the routing is a truck while the facility visit's
        // intended outbound carrier is a vessel; both are checked because the two are held
        // separately.
        assertEquals("wrong value for declared mode", LocTypeEnum.TRUCK, unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
        assertEquals("wrong value for transit state", UfvTransitStateEnum.S10_ADVISED, ufv.getUfvTransitState());
        assertEquals("wrong value for dray status", DrayStatusEnum.OFFSITE, unit.getUnitDrayStatus());
        assertEquals("wrong value for deck requirement", VslDeckRqmntEnum.EITHER, unit.getUnitDeckRqmnt());
        assertEquals("wrong value for category", UnitCategoryEnum.IMPORT, unit.getUnitCategory());
		assertEquals("wrong value for Restow Type", RestowTypeEnum.RESTOW, ufv.getUfvRestowType());
        assertEquals("wrong value for freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());
        assertEquals("wrong value for line",lineMat, unit.getUnitLineOperator().getBzuId());
        // After file 02 the goods-and-container weight is 12000 kg, where verifySnx01 required
        // 11000 after file 01.
        assertEquals("wrong value for weight", 12000, unit.getUnitGoodsAndCtrWtKg().longValue());
        assertEquals("wrong value for remark", "OK", unit.getUnitRemark());
        assertEquals("wrong value for ctr.tare", 1900, ctr.getEqTareWeightKg().longValue());
        assertEquals("wrong value for ctr.height", 2831, ctr.getEqHeightMm().longValue());
 
        assertEquals("wrong value for POL", "LAX", unit.getUnitRouting().getRtgPOL().getPointId());
        assertEquals("wrong value for POD1", "KAH", unit.getUnitRouting().getRtgPOD1().getPointId());
 
        assertEquals("wrong value for FLEX1", "REFLEX", unit.getUnitFlexString01());
        assertTimestamp("wrong value for ufvFlexDate01", 2007,4,19,19,12,0,tz, ufv.getUfvFlexDate01());
        // Slot 200280 after file 02, replacing 010280 from file 01.
        assertEquals("wrong value for SLOT", "200280", ufv.getUfvLastKnownPosition().getPosSlot());
        
        // File 02 must clear the out-of-gauge state that verifySnx01 required after file 01.
        assertFalse("should NOT be OOG", unit.isOutOfGuage());
        
        ReeferRqmnts reeferRqmnts = unit.getUnitGoods().getGdsReeferRqmnts();
        // Required temperature is 12.0 C after file 02 against 10.0 C after file 01; the other
        // reefer values match file 01. Doubles are compared with zero tolerance, so values must be
        // stored exactly.
        assertEquals("wrong value for temp required", 12.0,reeferRqmnts.getRfreqTempRequiredC().doubleValue(),0.0);
        assertEquals("wrong value for min temp required", 5.0,reeferRqmnts.getRfreqTempLimitMinC().doubleValue(),0.0);
        assertEquals("wrong value for max temp required",15.0,reeferRqmnts.getRfreqTempLimitMaxC().doubleValue(),0.0);
        assertEquals("wrong value for vent required",5.0,reeferRqmnts.getRfreqVentRequired().doubleValue(),0.0);
        assertEquals("wrong value for vent unit",VentUnitEnum.PERCENTAGE,reeferRqmnts.getRfreqVentUnit());
        assertEquals("wrong value for o2%",45.0,reeferRqmnts.getRfreqO2Pct().doubleValue(),0.0);
        assertEquals("wrong value for co2%",55.0,reeferRqmnts.getRfreqCO2Pct().doubleValue(),0.0);
        assertEquals("wrong value for humidity%",65.0,reeferRqmnts.getRfreqHumidityPct().doubleValue(),0.0);
        assertEquals("wrong value for temp. display unit", Boolean.FALSE, reeferRqmnts.getRfreqTempShowFahrenheit());
        assertEquals("wrong value for unplug warn min", 45, reeferRqmnts.getRfreqMinutesBeforeUnplugWarning().intValue());
        // Both power flags must be false for this unit after file 02.
        assertEquals("Wrong value for Unit is Powered", Boolean.FALSE, unit.getUnitIsPowered());
        assertEquals("Wrong value for Unit want Power", Boolean.FALSE, unit.getUnitWantPowered());

		assertTimestamp("wrong value for max on-power time",2007,4,12,10,12,1,tz, reeferRqmnts.getRfreqLatestOnPowerTime());
        assertTimestamp("wrong value for max monitor1 time",2007,4,12,11,12,0,tz, reeferRqmnts.getRfreqTimeMonitor1());
		assertTimestamp("wrong value for max monitor2 time",2007,4,12,12,12,1,tz, reeferRqmnts.getRfreqTimeMonitor2());
		assertTimestamp("wrong value for max monitor3 time",2007,4,12,13,12,1,tz, reeferRqmnts.getRfreqTimeMonitor3());
        assertTimestamp("wrong value for max monitor4 time",2007,4,12,22,12,1,tz, reeferRqmnts.getRfreqTimeMonitor4());
        // Extended time monitors are on after file 02, whereas verifySnx01 requires them off after
        // file 01.
        assertTrue(reeferRqmnts.getRfreqExtendedTimeMonitors().booleanValue());

		// verify hazard items                             
		Hazards hazards = unit.getUnitGoods().getGdsHazards();

        // findHazardItem looks items up by IMDG class, so the three checks do not depend on item
        // order.
        HazardItem item1  = hazards.findHazardItem(ImdgClass.IMDG_12);
        assertNotNull(item1);
        assertEquals("wrong hazards class", ImdgClass.IMDG_12, item1.getHzrdiImdgClass());

        HazardItem item2 = hazards.findHazardItem(ImdgClass.IMDG_41);
        assertNotNull(item2);
        assertEquals("wrong hazards class",ImdgClass.IMDG_41,item2.getHzrdiImdgClass());

        HazardItem item3 = hazards.findHazardItem(ImdgClass.IMDG_61);
        assertNotNull(item3);
        assertEquals("wrong hazards class",ImdgClass.IMDG_61,item3.getHzrdiImdgClass());

        // Number types must be UN for the IMDG_12 and IMDG_61 items and NA for the IMDG_41 item.
        HazardsNumberTypeEnum item1HazNumType= item1.getHzrdiNbrType();
        assertNotNull(item1HazNumType);
        assertEquals("Wrong Hazard Number Type", HazardsNumberTypeEnum.UN, item1HazNumType);

        HazardsNumberTypeEnum item2HazNumType= item2.getHzrdiNbrType();
        assertNotNull(item2HazNumType);
        assertEquals("Wrong Hazard Number Type", HazardsNumberTypeEnum.NA, item2HazNumType);


        HazardsNumberTypeEnum item3HazNumType= item3.getHzrdiNbrType();
        assertNotNull(item3HazNumType);
        assertEquals("Wrong Hazard Number Type", HazardsNumberTypeEnum.UN, item3HazNumType);

        // The three special stow slots must hold SNXST1 to SNXST3, the ids created in setUp.
        assertEquals("wrong value for special stow1", "SNXST1", unit.getUnitSpecialStow().getStwId());
        assertEquals("wrong value for special stow2", "SNXST2", unit.getUnitSpecialStow2().getStwId());
        assertEquals("wrong value for special stow3", "SNXST3", unit.getUnitSpecialStow3().getStwId());


        endHibernate();

		// snxTestUnit03 must create ctr2 as an EXPORT unit with a vessel on both the intended and
		// the declared outbound side.
		importSnxFromFile("snxTestUnit03.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv1 = reloadUfvById(ctr2);
		assertNotNull(ufv1);

		exportUfv(ufv1);

		Unit unit1 = ufv1.getUfvUnit();
		UnitEquipment ctrUe1 = unit1.getUnitPrimaryUe();
		Container ctr3 = (Container)ctrUe1.getUeEquipment();
		CarrierVisit vesselVisit1 = reloadCv(vvGkey);

        assertEquals("wrong value for intended OB mode", LocTypeEnum.VESSEL, ufv1.getUfvIntendedObCv().getCvCarrierMode());
        assertEquals("wrong value for declared OB mode", LocTypeEnum.VESSEL, unit1.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
        assertEquals("wrong value for transit state", UfvTransitStateEnum.S10_ADVISED, ufv1.getUfvTransitState());
        assertEquals("wrong value for category", UnitCategoryEnum.EXPORT, unit1.getUnitCategory());
        assertEquals("wrong value for freight kind", FreightKindEnum.FCL, unit1.getUnitFreightKind());
        assertEquals("wrong value for line",lineMat, unit1.getUnitLineOperator().getBzuId());


        endHibernate();
		
		// snxTestUnit07 creates ctr7; its last known position must be a truck location.
		importSnxFromFile("snxTestUnit07.xml", getTestUserContextAtYrd1111());
 		startHibernateAtYard1111();

		UnitFacilityVisit ufv2 = reloadUfvById(ctr7);
		assertNotNull(ufv2);

		Unit unit2 = ufv2.getUfvUnit();
		UnitEquipment ctrUe2 = unit2.getUnitPrimaryUe();
		Container ctr4 = (Container)ctrUe2.getUeEquipment();
		assertNotNull("no container", ctr4);

		assertEquals("wrong value for intended OB mode", LocTypeEnum.VESSEL, ufv2.getUfvIntendedObCv().getCvCarrierMode());
		assertEquals("wrong value for declared OB mode", LocTypeEnum.VESSEL, unit2.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
		assertEquals("wrong value for transit state", UfvTransitStateEnum.S10_ADVISED, ufv2.getUfvTransitState());

		assertEquals("wrong value for position type", LocTypeEnum.TRUCK, ufv2.getUfvLastKnownPosition().getPosLocType());
		// The position's location gkey must equal the gkey of the complex's generic truck visit.
		CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        assertEquals("should be the generic truck", genTruck.getCvGkey(), ufv2.getUfvLastKnownPosition().getPosLocGkey());

        assertEquals("wrong value for category", UnitCategoryEnum.EXPORT, unit2.getUnitCategory());
        assertEquals("wrong value for freight kind", FreightKindEnum.FCL, unit2.getUnitFreightKind());

		endHibernate();		
		
		// snxTestUnit08 must create two units, one for each of the ctr8 ids.
		importSnxFromFile("snxTestUnit08.xml", getTestUserContextAtYrd1111());
 		startHibernateAtYard1111();

 		assertNotNull("unit 8A not imported", reloadUfvById(ctr8A));
 		assertNotNull("unit 8B not imported", reloadUfvById(ctr8B));
 		
 		endHibernate();
    }
	
	
	/**
	 * Imports a unit, adds a MAJOR damage item to its primary container in code, then exports the
	 * Unit and requires the damage element to carry length-cm, width-cm, depth-cm and notes
	 * attributes. Length, width, depth and description are all set before export because each
	 * attribute is checked for presence.
	 */
	public void testSnxUnitDamagesExport() {

		final String cvId = "PAV001";
		final String lineMat = "MAT";
		final String serviceId = "USWC";
		final String ctr = "PAVU3672143";
		
		
		// Declared before the try so the gkey can be assigned once the unit is loaded inside it.
		Serializable unitGkey = null;

		// Earlier units for the container are purged before vessel visit PAV001 and the USWC
		// service are created.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr);
            }
        });

		startHibernateAtYard1111();
		Serializable vvGkey = createTestVesselVisit("PAV001", "MAT").getCvGkey();

		CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary(serviceId, null);
		CarrierService.findOrCreateCarrierService("USWC", "USWC", LocTypeEnum.VESSEL, i);
		endHibernate();

		// The damage checked below is added in code after this import.
		importSnxFromFile("snxTestUnitDamage.xml", getTestUserContextAtYrd1111());

		try {
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = reloadUfvById("PAVU3672143");
			assertNotNull(ufv);

			Unit unit = ufv.getUfvUnit();
			// Resolves the container entity with type 2200 for the same id; it is the equipment
			// the damage is recorded against.
			Equipment eq = this.findOrCreateTestCtr("PAVU3672143", "2200");

			EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("BROKED", "BROKED", EquipClassEnum.CONTAINER);
			EqComponent component = EqComponent.findOrCreateEqComponent("DOOR", "DOOR", EquipClassEnum.CONTAINER);
			// The damage is recorded on the unit with the current time and no further argument;
			// the returned item is then sized and described and also added to the primary unit
			// equipment.
			UnitEquipDamageItem damageItem = unit.addDamageItem(eq, damageType, component, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow() , null);

			damageItem.setDmgitemLength(23.0);
			damageItem.setDmgitemWidth(24.0);
			damageItem.setDmgitemDepth(24.0);
			damageItem.setDmgitemDescription("Testing");

			unitGkey = unit.getUnitGkey();

			UnitEquipment ctrUe = unit.getUnitPrimaryUe();
			ctrUe.addDamageItem(damageItem);

			// Exports by unit gkey and logs the XML at INFO before the attribute checks.
			Element e =  exportEntityViaSnx("Unit",new Serializable[]{unitGkey} );
			LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e,true));

			Namespace ns = e.getNamespace();
			// The child lookups pass the root element's namespace so they match elements in it; a
			// missing equipment, damages or damage element makes the chain throw
			// NullPointerException, which also fails the test.
			assertNotNull( e.getChild("equipment",ns).getChild("damages",ns).getChild("damage",ns).getAttribute("length-cm") );
			assertNotNull( e.getChild("equipment",ns).getChild("damages",ns).getChild("damage",ns).getAttribute("width-cm") );
			assertNotNull( e.getChild("equipment",ns).getChild("damages",ns).getChild("damage",ns).getAttribute("depth-cm") );
			assertNotNull( e.getChild("equipment", ns).getChild("damages", ns).getChild("damage", ns).getAttribute("notes"));
			
			endHibernate();


		} catch (BizViolation inBizViolation) {
			this.failOnException("Failed on exception ", inBizViolation);
		}
	}
	
	/**
	 * Imports a container with an attached chassis, checks that the chassis sits in the CARRIAGE
	 * role, detaches it, and then requires the facility visit export to have no equipment child on
	 * its root. Each phase runs in its own session and reloads the facility visit by container id.
	 */
	public void testSnxUnitDetachedChassisExport() {

		final String cvId = "PAV0001";
		final String lineMat = "MAT";
		final String serviceId = "USWC";
		final String ctr = "PMUN429471";
		final String chs = "PMCH429471";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(ctr);
				purgeUnitsByEqId(chs);
			}
		});

		startHibernateAtYard1111();
		Serializable vvGkey = createTestVesselVisit("PAV0001", "MAT").getCvGkey();
	
		CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary(serviceId, null);
	    CarrierService.findOrCreateCarrierService("USWC", "USWC", LocTypeEnum.VESSEL, i);
		endHibernate();

		importSnxFromFile("snxTestUnitChassisAttached.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById("PMUN429471");
		assertNotNull(ufv);

		Unit u = ufv.getUfvUnit();
		Equipment eq1 = this.findOrCreateTestCtr("PMUN429471", "2200");
		Equipment eq2 = this.findOrCreateTestChs("PMCH429471");

		endHibernate();
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv1 = reloadUfvById("PMUN429471");
		assertNotNull(ufv1);
		
		Unit unit1 = ufv1.getUfvUnit();
		// getUeInRole with CARRIAGE must find the chassis that the import attached.
		UnitEquipment attachedChassis = unit1.getUeInRole(EqUnitRoleEnum.CARRIAGE);
		assertNotNull(attachedChassis);
		endHibernate();
		
		try {
			startHibernateAtYard1111();
			UnitFacilityVisit ufv2 = reloadUfvById("PMUN429471");
			assertNotNull(ufv2);
			Unit unit2 = ufv2.getUfvUnit();	
			// The chassis' unit equipment is found by equipment id and detached with a note; a
			// BizViolation fails the test.
			UnitEquipment ueEq = unit2.getUnitEquipment("PMCH429471");
			ueEq.detach("Detach Chassis from Unit");
			
			
		} catch (BizViolation inBizViolation) {
			this.failOnException("Failed on exception ", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();
		UnitFacilityVisit ufv2 = reloadUfvById("PMUN429471");
		// A one-element array holds the gkey so the anonymous callback below can read a value set
		// after the declaration while the variable itself stays final.
		final Serializable[] ufvGkey = new Serializable[1];
		assertNotNull("After Detaching the chassis",ufv2);
		ufvGkey[0] = ufv2.getUfvGkey();
		endHibernate();
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// The export is built and inspected inside the callback's transaction. unit is
				// looked up without a namespace, while equipment is looked up with the root's
				// namespace and must be absent.
				Element e =  SnxUtil.getSnxExport("UnitFacilityVisit", ufvGkey);
				assertNotNull(e.getChild("unit"));
				Element unitElement = e.getChild("unit");
				Namespace ns = e.getNamespace();
				assertNull(e.getChild("equipment", ns));
			}
		});
		
	}
	
	/**
	 * Checks that later imports can add hazards and damages to a unit created without them. File
	 * 07 leaves the goods with no Hazards entity, the hazards file then gives exactly two items,
	 * and the damages file gives two damage items with MAJOR severity on the primary unit
	 * equipment.
	 */
	public void testSnxUnitHazardsAndDamagesImport() {

		final String cvId = "RJP001";
		final String lineMat = "MAT";
		final String serviceId = "USWC";
		final String ctr7 = "MATU3672143";


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr7);
            }
        });
 		// arrive the vessel
		startHibernateAtYard1111();
		Serializable vvGkey = createTestVesselVisit("RJP001", "MAT").getCvGkey();

        CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary("USWC", null);
        CarrierService.findOrCreateCarrierService("USWC", "USWC", LocTypeEnum.VESSEL, i);

		endHibernate();

		// import no hazards or damages
		importSnxFromFile("snxTestUnit07.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctr7);
		assertNotNull(ufv);

		Unit unit = ufv.getUfvUnit();


		Hazards hazards = unit.getUnitGoods().getGdsHazards();
		// getGdsHazards must return null, not an empty Hazards entity, for a unit imported without
		// hazards.
		assertNull("should not be hazardous", hazards);

		endHibernate();
		
		importSnxFromFile("snxTestUnitHazards.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv1 = reloadUfvById(ctr7);
		assertNotNull(ufv1);

		Unit unit1 = ufv1.getUfvUnit();

		Hazards hazards1 = unit1.getUnitGoods().getGdsHazards();
		assertNotNull("should be hazardous", hazards1);

		// Exactly two items after the hazards file; each is then found by class.
		assertEquals("expected two items", 2, hazards1.getHzrdItems().size());

		HazardItem item2 = hazards1.findHazardItem(ImdgClass.IMDG_41);
		assertNotNull(item2);
		assertEquals("wrong hazards class",ImdgClass.IMDG_41,item2.getHzrdiImdgClass());


		HazardItem item3 = hazards1.findHazardItem(ImdgClass.IMDG_61);
		assertNotNull(item3);
		assertEquals("wrong hazards class",ImdgClass.IMDG_61,item3.getHzrdiImdgClass());
		// The IMDG_61 item must keep the ID number type from the file.
		assertEquals("Unit with HazardsNumberType value ID is not imported",HazardsNumberTypeEnum.ID,item3.getHzrdiNbrType());

		endHibernate();

		// import some damage items
		importSnxFromFile("snxTestEquipmentDamages.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		ufv1 = reloadUfvById(ctr7);
		assertNotNull(ufv1);
		unit1 = ufv1.getUfvUnit();

		UnitEquipDamages equipDamages = null;
		try {
			// getDamages is read for the primary equipment and may throw BizViolation, which is
			// turned into a test failure.
			equipDamages = unit1.getDamages(unit1.getPrimaryEq());
		} catch (BizViolation inBizViolation) {
			this.failOnException("problem getting damages", inBizViolation);
		}
		UnitEquipment ue = unit1.getUnitPrimaryUe();
		
		assertNotNull("expected non-null damages", equipDamages);		
		// Severity is read from the unit equipment, not from the damages object, while the item
		// count comes from the damages object.
		assertEquals("wrong severity", EqDamageSeverityEnum.MAJOR, ue.getUeDamageSeverity());

		assertEquals("wrong # of damage items", 2, equipDamages.getDmgsItems().size());
		
		endHibernate();


	}
	
	/**
	 * Verify that unit can be assigned to a booking
	 */
	public void testSnxUnitAssignToBooking() {
		final String ctr = "MATU6723913";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr);
            }
        });

		// The import must both create the unit and link it to a booking; the link is read through
		// the primary unit equipment's departure order item and its order number 6579878.
		importSnxFromFile("snxTestUnitAssignToBooking01.xml",getTestUserContextAtYrd1111());
		
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(ctr);
		assertNotNull(ufv);
		
		Unit unit = ufv.getUfvUnit();
		assertEquals("booking not assigned", "6579878", unit.getUnitPrimaryUe().getUeDepartureOrderItem().getEqboiOrder().getEqboNbr());
		
		endHibernate();			
	}

	/**
	 * Checks renumbering: after file 02 the facility visit found by the gkey saved after file 01
	 * must carry eqId2 as both unit id and full equipment id. The visit is reloaded by gkey, not
	 * by id, because the id is what changes between the two imports.
	 */
	public void testUnitRenumber() {
		final String eqId1 = "NYKU7894561";
		final String eqId2 = "NYKU7896761";

		// Both ids are purged in a plain session so neither the old nor the new id exists before
		// the first import.
		startHibernateAtYard1111();
		purgeUnitsByEqId(eqId1);		
		purgeUnitsByEqId(eqId2);		
		endHibernate();
				
		importSnxFromFile("snxTestUnitRenumber01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		// The gkey survives the session end and is the only link to the same visit after the
		// renumber.
		Long key = ufv.getUfvGkey();
		
		endHibernate();
		
		importSnxFromFile("snxTestUnitRenumber02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		ufv = reloadUfv(key); 
		assertNotNull("could not reload UFV", ufv);
		assertEquals("unitId wrong", eqId2, ufv.getUfvUnit().getUnitId());
		assertEquals("eqId wrong", eqId2, ufv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqIdFull());			
		
		endHibernate();
	}

	/**
	 * File 01 creates an EXPORT unit for outbound visit RJP071. File 02 must turn the same
	 * facility visit, reloaded by its saved gkey, into a STORAGE unit whose inbound carrier visit
	 * is the complex's generic truck visit.
	 */
	public void testUnitReturnToStorage() {
		final String eqId1 = "MATU6529342";
		
		startHibernateAtYard1111();
		purgeUnitsByEqId(eqId1);		
		endHibernate();


				
		importSnxFromFile("snxTestUnitReturnToStorage01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		Long key = ufv.getUfvGkey();
		Unit unit = ufv.getUfvUnit();
        assertEquals("category wrong", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        assertEquals("ob carrier wrong", "RJP071", ufv.getUfvIntendedObCv().getCvId());

        
		endHibernate();
		
		importSnxFromFile("snxTestUnitReturnToStorage02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		ufv = reloadUfv(key); 
		assertNotNull("could not reload UFV", ufv);
		unit = ufv.getUfvUnit();

		Complex complex = ContextHelper.getThreadComplex();
		assertEquals("category wrong", UnitCategoryEnum.STORAGE, unit.getUnitCategory());
		// The id of the complex's generic truck visit is compared with the id of the visit's
		// inbound carrier visit.
		assertEquals("ob carrier wrong", CarrierVisit.getGenericTruckVisit(complex).getCvId(), ufv.getInboundCarrierVisit().getCvId());	
		
		endHibernate();
	}

	/**
	 * Checks the notes written on UNIT_SNX_UPDATE events across four imports. History entries are
	 * IEvent values, so each is loaded as an Event by gkey to read its type id and note. Because
	 * history accumulates on the unit, later phases skip notes already checked: after re-importing
	 * file 01 only notes other than the create note must equal the default update note, and after
	 * file 02 only notes that are neither must equal the routing update note.
	 */
	public void testUnitEventHistoryNotes() {
		final String eqId1 = "MATU3671212";
		
		startHibernateAtYard1111();
		purgeUnitsByEqId(eqId1);		
		endHibernate();

		importSnxFromFile("snxTestEventHistoryNotes01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
				
		UnitFacilityVisit ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		Unit unit = ufv.getUfvUnit();
		String createNotes = "Unit created through SNX";
		// The services manager bean is fetched once and reused by the later sessions.
		ServicesManager serviceManager = (ServicesManager)Roastery.getBean("servicesManager");
		List eventHistory = serviceManager.getEventHistory(unit);
		Iterator itr = eventHistory.iterator();
		while(itr.hasNext()){
			// Each history entry is turned into a persisted Event through _hibernateApi so its
			// type id and note can be read.
			Event event = (Event)_hibernateApi.load(Event.class,(Serializable)((IEvent)itr.next()).getEventGKey());
			if(event.getEventTypeId().equals(EventEnum.UNIT_SNX_UPDATE.getId())){

				assertEquals("wrong value for Event Notes", createNotes, event.getEventNote());	 
			}
		}
		//Delete the above ufv
		purgeUnitsByEqId(eqId1);	
		endHibernate();

				
		//Create unit with Ufv_Dray_Status
		createNotes = "Create unit with dray status";
		// File 03 creates the unit again with a dray status; its update events must carry the new
		// create note.
		importSnxFromFile("snxTestEventHistoryNotes03.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();				
		ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		unit = ufv.getUfvUnit();
		eventHistory = serviceManager.getEventHistory(unit);
		Iterator itr1 = eventHistory.iterator();
		while(itr1.hasNext()){
			Event event = (Event)_hibernateApi.load(Event.class,(Serializable)((IEvent)itr1.next()).getEventGKey());
			if(event.getEventTypeId().equals(EventEnum.UNIT_SNX_UPDATE.getId())){

				assertEquals("wrong value for Event Notes", createNotes, event.getEventNote());	 
			}
		}	
		endHibernate();
		
		// update the unit with modified dray status
		importSnxFromFile("snxTestEventHistoryNotes01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();				
		ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		unit = ufv.getUfvUnit();
		String defaultUpdateNotes = "Unit updated through SNX";
		eventHistory = serviceManager.getEventHistory(unit);
		Iterator itr2 = eventHistory.iterator();
		while(itr2.hasNext()){
			Event event = (Event)_hibernateApi.load(Event.class,(Serializable)((IEvent)itr2.next()).getEventGKey());
			if(event.getEventTypeId().equals(EventEnum.UNIT_SNX_UPDATE.getId())){

				// The create event from the previous phase is still in the history, so its note is
				// excluded before requiring the default update note.
				if(!createNotes.equals(event.getEventNote())){
					assertEquals("wrong value for Event Notes", defaultUpdateNotes, event.getEventNote());	 	
				}
			}
		}
		endHibernate();		
				
		importSnxFromFile("snxTestEventHistoryNotes02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
				
		ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		unit = ufv.getUfvUnit();
		eventHistory = serviceManager.getEventHistory(unit);
		Iterator itr3 = eventHistory.iterator();
		while(itr3.hasNext()){
			Event event = (Event)_hibernateApi.load(Event.class,(Serializable)((IEvent)itr3.next()).getEventGKey());
			if(event.getEventTypeId().equals(EventEnum.UNIT_SNX_UPDATE.getId())){

				// Both earlier notes are excluded; any other UNIT_SNX_UPDATE event must carry the
				// routing update note written by file 02.
				if(!createNotes.equals(event.getEventNote()) && !defaultUpdateNotes.equals(event.getEventNote())){
					String updateNotes = "Update Routing through snx";
					assertEquals("wrong value for Event Notes", updateNotes, event.getEventNote());	 
				}
			}
		}
		endHibernate();
	}

	/**
	 * File 01 preadvises an EXPORT unit; after file 02 cancels it, reloadUnitById must return
	 * null, so the unit can no longer be found by its id.
	 */
	public void testUnitCancelPreadvise() {
		final String eqId1 = "MATU8679342";
		
		startHibernateAtYard1111();
		purgeUnitsByEqId(eqId1);		
		endHibernate();

				
		importSnxFromFile("snxTestUnitCancelPreadvise01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		Long key = ufv.getUfvGkey();
		Unit unit = ufv.getUfvUnit();
        assertEquals("category wrong", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        
		endHibernate();
		
		//Cancel Preadvise
		importSnxFromFile("snxTestUnitCancelPreadvise02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		unit = reloadUnitById(eqId1);

		assertNull("unit should no longer exist, but was found", unit);
        
		endHibernate();
	}

	/**
	 * File 01 creates a DOMESTIC unit for eqId1 with shipper COYOTE, an off-hire location, POD1
	 * LAX and three special stows. File 02 is then checked through eqId2: still DOMESTIC with
	 * shipper COYOTE, but with POD1 SIN and POD2 HON. Both ids are purged first so neither import
	 * finds a unit from an earlier run.
	 */
	public void testUnitPropertyUpdate() {
		
		final String eqId1 = "MATU7056753";
		final String eqId2 = "MATU7091753";

		startHibernateAtYard1111();
		purgeUnitsByEqId(eqId1);		
		purgeUnitsByEqId(eqId2);		
		endHibernate();

		//Create an unit 
		importSnxFromFile("snxTestUnitPropertyUpdate01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(eqId1);
		assertNotNull("could not reload UFV", ufv);
		Unit unit = ufv.getUfvUnit();
        assertEquals("category wrong", UnitCategoryEnum.DOMESTIC, unit.getUnitCategory());
        assertNotNull("shipper is null", ((GoodsBase)unit.getUnitGoods()).getGdsShipperBzu());
        assertEquals("shipper", "COYOTE", ((GoodsBase)unit.getUnitGoods()).getGdsShipperBzu().getBzuName());
        // The off-hire location is read from the equipment state of the primary unit equipment,
        // not from the unit.
        assertEquals("offire-location", "JON'S DEPOT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsOffhireLocation());

        assertEquals("Routing-POD1", "LAX", unit.getUnitRouting().getRtgPOD1().getPointId());
        assertEquals("wrong value for special stow1", "SNXST1", unit.getUnitSpecialStow().getStwId());
        assertEquals("wrong value for special stow2", "SNXST2", unit.getUnitSpecialStow2().getStwId());
        assertEquals("wrong value for special stow3", "SNXST3", unit.getUnitSpecialStow3().getStwId());
        
		endHibernate();
				
		//Update the property
		importSnxFromFile("snxTestUnitPropertyUpdate02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv1 = reloadUfvById(eqId2);
		assertNotNull("could not reload UFV", ufv1);
		Unit unit1 = ufv1.getUfvUnit();
        assertEquals("category wrong", UnitCategoryEnum.DOMESTIC, unit1.getUnitCategory());
        assertNotNull("shipper is null", ((GoodsBase)unit1.getUnitGoods()).getGdsShipperBzu());
        assertEquals("shipper", "COYOTE", ((GoodsBase)unit1.getUnitGoods()).getGdsShipperBzu().getBzuName());
        
        assertEquals("Routing-POD1", "SIN", unit1.getUnitRouting().getRtgPOD1().getPointId());
        assertEquals("Routing-POD2", "HON", unit1.getUnitRouting().getRtgPOD2().getPointId());
        
		endHibernate();
	}
	
	
	/**
	 * Routing points SEA and KWI are created with codes USSEA and USKWI in their own session
	 * before the import; POD1 is later expected to be SEA.
	 */
	public void testSnxUnitRoutingImport() {
		final String ctr7 = "MATU3989342";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr7);
            }
        });


		startHibernateAtYard1111();
		RoutingPoint.findOrCreateRoutingPoint("SEA", "USSEA");
		RoutingPoint.findOrCreateRoutingPoint("KWI", "USKWI");
		endHibernate();

		importSnxFromFile("snxTestUnitRouting01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();

		UnitFacilityVisit ufv = reloadUfvById(ctr7);
		Unit unit = ufv.getUfvUnit();

		// The declared carrier visit RJP071 is checked by its id, because the visit is never
		// created here and so no gkey is held.
		assertEquals("wrong declared vessel", "RJP071", unit.getUnitRouting().getRtgDeclaredCv().getCvId());
		assertEquals("wrong pod", "SEA", unit.getUnitRouting().getRtgPOD1().getPointId());
        assertEquals("wrong destination", "TACOMA", ((GoodsBase)unit.getUnitGoods()).getGdsDestination());
        assertEquals("wrong value for unit-flex-01", "JJS", unit.getUnitFlexString01());
        assertEquals("wrong value for ufv-flex-01", "XYZ", ufv.getUfvFlexString01());

        // Expected as a local time of the complex in tz.
        assertTimestamp("wrong value for ufvFlexDate01", 2007,5,19,19,12,0,tz, ufv.getUfvFlexDate01());
        assertEquals("wrong value for category", UnitCategoryEnum.DOMESTIC, unit.getUnitCategory());

		endHibernate();
	}

	
	/**
	 * Checks PIN numbers against the MAT line's use-PIN setting in two passes. With the setting
	 * on, importing snxTestUnitRouting02 must store PIN 12345 and return-to location tstlocation.
	 * With it off, the same file must produce an error whose second message says the line does not
	 * support PINs. The finally block writes the original setting back whatever happens in
	 * between.
	 */
	public void testSnxUnitRoutingWithPinNumImport() {
		final String ctr8 = "MATU3456782";

		startHibernateAtYard1111();
    	LineOperator line = LineOperator.findLineOperatorById("MAT");
    	// The line's current setting is saved for the finally block; the boolean is effectively
    	// final, which lets the anonymous callbacks read it.
    	boolean isLineAllowedToAssignPinNum  = line.getLineopUsePinNbr();
		endHibernate();
		
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr8);
				RoutingPoint.findOrCreateRoutingPoint("SEA", "USSEA");
				RoutingPoint.findOrCreateRoutingPoint("KWI", "USKWI");
				// The setting is only written when it was off; when already on, the line is left
				// untouched.
				if(!isLineAllowedToAssignPinNum){
					LineOperator line = LineOperator.findLineOperatorById("MAT");
					line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR,Boolean.TRUE);
		        }
            }
        });
		try{
		importSnxFromFile("snxTestUnitRouting02.xml", getTestUserContextAtYrd1111());
		
		startHibernateAtYard1111();

		TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();

		UnitFacilityVisit ufv = reloadUfvById(ctr8);
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		assertNotNull(unit);		

		assertEquals("wrong declared vessel", "RJP074", unit.getUnitRouting().getRtgDeclaredCv().getCvId());
		assertEquals("wrong pod", "SEA", unit.getUnitRouting().getRtgPOD1().getPointId());
        assertEquals("wrong destination", "TACOMA", ((GoodsBase)unit.getUnitGoods()).getGdsDestination());
        assertEquals("wrong value for unit-flex-01", "JJS", unit.getUnitFlexString01());
        assertEquals("wrong value for ufv-flex-01", "XYZ", ufv.getUfvFlexString01());

        assertTimestamp("wrong value for ufvFlexDate01", 2007,5,19,19,12,0,tz, ufv.getUfvFlexDate01());
        assertEquals("wrong value for category", UnitCategoryEnum.DOMESTIC, unit.getUnitCategory());
        
        Routing routing = unit.getUnitRouting();
        assertNotNull(routing);
        assertEquals("wrong value for Pin number", "12345", routing.getRtgPinNbr());
        assertEquals("wrong value for return to location","tstlocation",routing.getRtgReturnToLocation());

		endHibernate();
		
		
		// The unit from the first pass is purged so the second import starts with no unit for the
		// container.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr8);
            }
        });
		
		// The setting is switched off in its own transaction before the second import.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
			LineOperator line = LineOperator.findLineOperatorById("MAT");
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR,Boolean.FALSE);
		}});
		
		// importSnxElement is used here instead of importSnxFromFile because it returns the
		// MessageCollector whose messages are inspected below.
		Document snxDoc = loadDocumentFromClasspath("snxTestUnitRouting02.xml");
		MessageCollector mc = importSnxElement(snxDoc,getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		assertNotNull(mc);

        List messages = mc.getMessages();
        assertNotNull(messages);
        String msg = "attempted to set PIN number" +
                " when the line doesn't support PIN " ; 

        //Assert error message
        UserMessage message = (UserMessage) messages.get(1);
		assertTrue("assign pin number expected to fail:", mc.hasError());
        assertTrue("did throw the expected error msg :", message.toString().contains(msg));
        endHibernate();
		}finally {
			// Restores the saved setting with Boolean.valueOf, also when an assertion above
			// failed.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
				LineOperator line = LineOperator.findLineOperatorById("MAT");
				line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR,Boolean.valueOf(isLineAllowedToAssignPinNum));
            }});
		}
	}
	
			
	/**
	 * Asserts the full state expected after importing snxTestUnit01, then probes the importer's
	 * validation with altered copies of that file. It opens and ends its own yard 1111 session,
	 * and every caller ends its own session before calling it. Beyond the unit fields it checks
	 * ten unit and four visit flex strings, eight flex dates, routing, parties, hazards, reefer
	 * values and OOG sizes, then events other than the two UNIT_SNX_UPDATE kinds, and finally a
	 * single damage item.
	 */
	private void verifySnx01(final String inCtr1, final Serializable inVvGkey, final String inLineMat) {
		
		startHibernateAtYard1111();

		TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();

		UnitFacilityVisit ufv = reloadUfvById(inCtr1);
		exportUfv(ufv);

		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		EquipmentState eqs = ctrUe.getUeEquipmentState();
		Container ctr = (Container)ctrUe.getUeEquipment();
		// goods supplies parties, hazards and reefer values below; it must not be null.
		GoodsBase goods = unit.getUnitGoods();
		CarrierVisit vesselVisit = reloadCv(inVvGkey);

		assertNotNull("no goods", goods);
        assertEquals("wrong value for declared inbound carrier", vesselVisit, unit.getUnitDeclaredIbCv());
        assertEquals("wrong value for intended mode", LocTypeEnum.VESSEL, ufv.getUfvIntendedObCv().getCvCarrierMode());
        assertEquals("wrong value for declared mode", LocTypeEnum.TRUCK, unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
        assertEquals("wrong value for transit state", UfvTransitStateEnum.S10_ADVISED, ufv.getUfvTransitState());
        assertEquals("wrong value for dray status", DrayStatusEnum.OFFSITE, unit.getUnitDrayStatus());
        assertEquals("wrong value for deck requirement", VslDeckRqmntEnum.EITHER, unit.getUnitDeckRqmnt());
        assertEquals("wrong value for category", UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        assertEquals("wrong value for freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());
        assertEquals("wrong value for line", inLineMat, unit.getUnitLineOperator().getBzuId());
        // Four weights are held apart: stored 11000, advised 12000, gate measured 12100 and yard
        // measured 12110 kg.
        assertEquals("wrong value for weight", 11000, unit.getUnitGoodsAndCtrWtKg().longValue());
        assertEquals("wrong value for weight advised", 12000, unit.getUnitGoodsAndCtrWtKgAdvised().longValue());
        assertEquals("wrong value for weight measured at gate", 12100, unit.getUnitGoodsAndCtrWtKgGateMeasured().longValue());
        assertEquals("wrong value for weight measured at yard", 12110, unit.getUnitGoodsAndCtrWtKgYardMeasured().longValue());
        assertEquals("wrong value for remark", "OK", unit.getUnitRemark());
        assertEquals("wrong value for ctr.tare", 1900, ctr.getEqTareWeightKg().longValue());
        assertEquals("wrong value for ctr.height", 2831, ctr.getEqHeightMm().longValue());
        assertEquals("wrong value for ctr.material", EquipMaterialEnum.ALUMINUM, ctr.getEqMaterial());

        assertEquals("wrong value for FLEX1", "FLEX1", unit.getUnitFlexString01());
        assertEquals("wrong value for FLEX2", "FLEX2", unit.getUnitFlexString02());
        assertEquals("wrong value for FLEX3", "FLEX3", unit.getUnitFlexString03());
        assertEquals("wrong value for FLEX4", "FLEX4", unit.getUnitFlexString04());
        assertEquals("wrong value for FLEX5", "FLEX5", unit.getUnitFlexString05());
        assertEquals("wrong value for FLEX6", "FLEX6", unit.getUnitFlexString06());
        assertEquals("wrong value for FLEX7", "FLEX7", unit.getUnitFlexString07());
        assertEquals("wrong value for FLEX8", "FLEX8", unit.getUnitFlexString08());
        assertEquals("wrong value for FLEX9", "FLEX9", unit.getUnitFlexString09());
        assertEquals("wrong value for FLEX10", "FLEX10", unit.getUnitFlexString10());

        assertEquals("wrong value for UFV FLEX1", "UFVFLEX1", ufv.getUfvFlexString01());
        assertEquals("wrong value for UFV FLEX2", "UFVFLEX2", ufv.getUfvFlexString02());
        assertEquals("wrong value for UFV FLEX3", "UFVFLEX3", ufv.getUfvFlexString03());
        assertEquals("wrong value for UFV FLEX4", "UFVFLEX4", ufv.getUfvFlexString04());
        assertTimestamp("wrong value for ufvFlexDate01", 2007,4,19,19,12,0,tz, ufv.getUfvFlexDate01());
        assertTimestamp("wrong value for ufvFlexDate02", 2007,4,20,19,12,0,tz, ufv.getUfvFlexDate02());
        assertTimestamp("wrong value for ufvFlexDate03", 2007,4,21,19,12,0,tz, ufv.getUfvFlexDate03());
        assertTimestamp("wrong value for ufvFlexDate04", 2007,4,22,19,12,0,tz, ufv.getUfvFlexDate04());
        assertTimestamp("wrong value for ufvFlexDate05", 2007,4,23,19,12,0,tz, ufv.getUfvFlexDate05());
        assertTimestamp("wrong value for ufvFlexDate06", 2007,4,24,19,12,0,tz, ufv.getUfvFlexDate06());
        assertTimestamp("wrong value for ufvFlexDate07", 2007,4,25,19,12,0,tz, ufv.getUfvFlexDate07());
        assertTimestamp("wrong value for ufvFlexDate08", 2007,4,26,19,12,0,tz, ufv.getUfvFlexDate08());

        // Slot 010280 after file 01; file 02 later moves it to 200280.
        assertEquals("wrong value for SLOT", "010280", ufv.getUfvLastKnownPosition().getPosSlot());

        assertEquals("wrong value for seal#1", "SEAL00001", unit.getUnitSealNbr1());
        // The equipment operator sits on the equipment state and is YBR, different from the unit's
        // line operator.
        assertEquals("wrong value for Eq Operator", "YBR", eqs.getEqsEqOperator().getBzuId());
        assertEquals("wrong value for EQS Flex 01", "FLX1", eqs.getEqsFlexString01());

        // After file 01 the unit is out of gauge, matching the five OOG sizes checked further
        // down.
        assertTrue("should be OOG", unit.isOutOfGuage());

		// Routing checks run only when the unit has a routing, and the carrier service only when
		// one is set; a unit without routing skips all of them.
		Routing rtng = unit.getUnitRouting();
		if (rtng != null) {
			assertEquals("wrong value for POL", "LAX", rtng.getRtgPOL().getPointId());
			assertEquals("wrong value for POD1", "KAH", rtng.getRtgPOD1().getPointId());
			assertEquals("wrong value for POD2", "KHH", rtng.getRtgPOD2().getPointId());
	 		assertEquals("wrong value for OPL", "HKG", rtng.getRtgOPL().getPointId());
			assertEquals("wrong value for Origin", "VENTURA", goods.getGdsOrigin());
			assertEquals("wrong value for Destination", "MAKAWAO", goods.getGdsDestination());
			assertEquals("wrong value for designated trucker", "ABC", rtng.getRtgTruckingCompany().getBzuId());
			if(rtng.getRtgCarrierService() != null) {
		 		assertEquals("wrong value for carrier service", "USWC", rtng.getRtgCarrierService().getSrvcId());
			}
			assertEquals("wrong value for group", "HOT", rtng.getRtgGroup().getGrpId());
		}
 		assertEquals("wrong value for bl nbr", "TX778866", goods.getGdsBlNbr());
  		assertEquals("wrong value for shipper id", "WILY", goods.getGdsShipperBzu().getBzuId());
 		assertEquals("wrong value for shipper name", "COYOTE", goods.getGdsShipperBzu().getBzuName());
 		assertEquals("wrong value for consignee id", "ROAD", goods.getGdsConsigneeBzu().getBzuId());
 		assertEquals("wrong value for consignee name", "RUNNER", goods.getGdsConsigneeBzu().getBzuName());
 		assertEquals("wrong value for commodity id", "DRYF", goods.getGdsCommodity().getCmdyId());
 		assertEquals("wrong value for commodity name", "Dry Fruits", goods.getGdsCommodity().getCmdyDescription());

		// verify hazard items

		Hazards hazards = goods.getGdsHazards();
		assertNotNull("no hazards", hazards);
		// Exactly three hazard items; each is then looked up by class, so their order does not
		// matter.
		assertEquals("wrong number of hazard items", 3, hazards.getHzrdItems().size());

		HazardItem hazItem = hazards.findHazardItem(ImdgClass.IMDG_12);
		assertNotNull("no item", hazItem);
		assertEquals("wrong hazard class", ImdgClass.IMDG_12, hazItem.getHzrdiImdgClass());
        assertEquals("wrong value for tech name", "GASOLINE", hazItem.getHzrdiTechName());
        assertEquals("wrong value for page number", "13", hazItem.getHzrdiPageNumber());
        assertEquals("wrong UN Number", "1203", hazItem.getHzrdiUNnum());


		hazItem = hazards.findHazardItem(ImdgClass.IMDG_41);
		assertNotNull("no item", hazItem);
		assertEquals("wrong hazard class", ImdgClass.IMDG_41, hazItem.getHzrdiImdgClass());
        assertEquals("wrong value for tech name", "PEROXIDE", hazItem.getHzrdiTechName());
		assertEquals("wrong value for page number", "45", hazItem.getHzrdiPageNumber());
		assertEquals("wrong UN Number", "6789", hazItem.getHzrdiUNnum());




		hazItem = hazards.findHazardItem(ImdgClass.IMDG_61);
		assertNotNull("no item", hazItem);
		assertEquals("wrong value for hazard class", ImdgClass.IMDG_61, hazItem.getHzrdiImdgClass());
        assertEquals("wrong value for UN Number", "5634", hazItem.getHzrdiUNnum());
        assertEquals("wrong value for Limited Quantity Flag", Boolean.TRUE, hazItem.getHzrdiLtdQty());
        assertEquals("wrong value for package type", "BOX", hazItem.getHzrdiPackageType());
        assertEquals("wrong value for inhalation zone", "Z", hazItem.getHzrdiInhalationZone());
        assertEquals("wrong value for explosive class", "B", hazItem.getHzrdiExplosiveClass());
        assertEquals("wrong value for page number", "32", hazItem.getHzrdiPageNumber());
        // Numeric hazard fields are compared with equals against boxed Double and Long values.
        assertEquals("wrong value for flash point",new Double(98), hazItem.getHzrdiFlashPoint());
        assertEquals("wrong value for tech name", "TECH", hazItem.getHzrdiTechName());
        assertEquals("wrong value for proper name", "PROPER", hazItem.getHzrdiProperName());
        assertEquals("wrong value for emergency nbr", "EMS", hazItem.getHzrdiEMSNumber());
        assertEquals("wrong value for mfag", "MFAG", hazItem.getHzrdiMFAG());
        assertEquals("wrong value for packing group", HazardPackingGroupEnum.II, hazItem.getHzrdiPackingGroup());
        assertEquals("wrong value for haz id upper", "UPPR", hazItem.getHzrdiHazIdUpper());
        assertEquals("wrong value for substance lower", "LWER", hazItem.getHzrdiSubstanceLower());
        assertEquals("wrong value for weight", new Double(234), hazItem.getHzrdiWeight());
        assertEquals("wrong value for planner ref.", "PREF", hazItem.getHzrdiPlannerRef());
        assertEquals("wrong value for quantity", new Long(5), hazItem.getHzrdiQuantity());
        assertEquals("wrong value for move method", "MOVE", hazItem.getHzrdiMoveMethod());
        assertEquals("wrong value for secondary imo1", ImdgClass.IMDG_14, hazItem.getHzrdiSecondaryIMO1());
        assertEquals("wrong value for secondary imo2", ImdgClass.IMDG_61, hazItem.getHzrdiSecondaryIMO2());
        assertEquals("wrong value for deck restrictions", "A", hazItem.getHzrdiDeckRestrictions());
        assertEquals("wrong value for marine pollutants", Boolean.TRUE, hazItem.getHzrdiMarinePollutants());
        assertEquals("wrong value for dc-lg-ref", "LC", hazItem.getHzrdiDcLgRef());
        assertEquals("wrong value for emergency telephone", "911", hazItem.getHzrdiEmergencyTelephone());
		assertEquals("wrong value for emergency res guide nbr", "001", hazItem.getHzrdiERGNumber());
        assertEquals("wrong value for notes", "-hazard notes-", hazItem.getHzrdiNotes());


		ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
        assertEquals("wrong value for temp required", 10.0,reeferRqmnts.getRfreqTempRequiredC().doubleValue(),0.0);
        assertEquals("wrong value for min temp required", 5.0,reeferRqmnts.getRfreqTempLimitMinC().doubleValue(),0.0);
        assertEquals("wrong value for max temp required",15.0,reeferRqmnts.getRfreqTempLimitMaxC().doubleValue(),0.0);
        assertEquals("wrong value for vent required",5.0,reeferRqmnts.getRfreqVentRequired().doubleValue(),0.0);
        assertEquals("wrong value for vent unit",VentUnitEnum.PERCENTAGE,reeferRqmnts.getRfreqVentUnit());
		assertEquals("wrong value for o2%",45.0,reeferRqmnts.getRfreqO2Pct().doubleValue(),0.0);
        assertEquals("wrong value for co2%",55.0,reeferRqmnts.getRfreqCO2Pct().doubleValue(),0.0);
        assertEquals("wrong value for humidity%",65.0,reeferRqmnts.getRfreqHumidityPct().doubleValue(),0.0);
		assertTimestamp("wrong value for max on-power time",2007,4,12,10,12,1,tz, reeferRqmnts.getRfreqLatestOnPowerTime());
        assertTimestamp("wrong value for max monitor1 time",2007,4,12,11,12,0,tz, reeferRqmnts.getRfreqTimeMonitor1());
		assertTimestamp("wrong value for max monitor2 time",2007,4,12,12,12,1,tz, reeferRqmnts.getRfreqTimeMonitor2());
		assertTimestamp("wrong value for max monitor3 time",2007,4,12,13,12,1,tz, reeferRqmnts.getRfreqTimeMonitor3());
        assertTimestamp("wrong value for max monitor4 time",2007,4,12,22,12,1,tz, reeferRqmnts.getRfreqTimeMonitor4());
        // File 01 leaves extended time monitors off; file 02 turns them on.
        assertFalse("wrong Value for extended time monitor ",reeferRqmnts.getRfreqExtendedTimeMonitors().booleanValue());

         assertEquals("wrong value for OOG Back", new Long(15), unit.getUnitOogBackCm());
        assertEquals("wrong value for OOG Front", new Long(16), unit.getUnitOogFrontCm());
        assertEquals("wrong value for OOG Left", new Long(13), unit.getUnitOogLeftCm());
        assertEquals("wrong value for OOG Right", new Long(14), unit.getUnitOogRightCm());
        assertEquals("wrong value for OOG Top", new Long(29), unit.getUnitOogTopCm());

		LogUtils.forceLogAtInfo( LOGGER,"check required violations");

		// The validation probes start from the same file, loaded again from the classpath as a
		// JDOM document.
		Document snxDocument = loadDocumentFromClasspath("snxTestUnit01.xml");

		Element rootElement = snxDocument.getRootElement();

		// Required tag violations

		Element clonedRootElement = (Element)rootElement.clone();
		Element unitElement = clonedRootElement.getChild("unit");
		// Removes temp-reqd-c from the reefer child; assertSnxMissingAttribute then requires a
		// Unit import of this element to report the attribute as missing.
		removeAttribute("reefer","temp-reqd-c",unitElement);
		assertSnxMissingAttribute("Unit",unitElement,"temp-reqd-c");

		clonedRootElement = (Element)rootElement.clone();
		unitElement = clonedRootElement.getChild("unit");
		removeAttribute("reefer","vent-required-unit",unitElement);
		assertSnxMissingAttribute("Unit",unitElement,"vent-required-unit");


		LogUtils.forceLogAtInfo( LOGGER, "check value violations");

		// value violations
		clonedRootElement = (Element)rootElement.clone();
		unitElement = clonedRootElement.getChild("unit");
		Element eReefer = unitElement.getChild("reefer", unitElement.getNamespace());
		// An invalid temp-display-unit value X must be reported as a value violation.
		eReefer.setAttribute("temp-display-unit","X",eReefer.getNamespace());
		assertSnxValueViolation("Unit",unitElement,"temp-display-unit");

        //Check the applied by and applied date for routing import
        ServicesManager serviceManager = (ServicesManager)Roastery.getBean("servicesManager");
        // UNIT_SNX_UPDATE and UNIT_SNX_UPDATE_REJECTED events are skipped; every other event in
        // the unit's history must show applied by snx:RS and a fixed applied time, read in tz.
        List eventHistory = serviceManager.getEventHistory(unit);
        Iterator itr = eventHistory.iterator();
        while(itr.hasNext()){
           Event event = (Event)_hibernateApi.load(Event.class,(Serializable)((IEvent)itr.next()).getEventGKey());
           if((event.getEventTypeId().equals(EventEnum.UNIT_SNX_UPDATE.getId())) || (event.getEventTypeId().equals(EventEnum.UNIT_SNX_UPDATE_REJECTED.getId()))){
               //do nothing
           }else{
                assertEquals("wrong value for applied by", "snx:RS", event.getEvntAppliedBy());
                assertTimestamp("wrong value for applied date " + event.getEventTypeId() + " ", 2007,10,5,15,5,0,tz, event.getEvntAppliedDate());
			}	
        }

        // verify physical damage items
        UnitEquipDamages eqsDamages = unit.getUnitPrimaryUe().getUeDamages();
        assertEquals("expected 1 damage item", 1, eqsDamages.getDmgsItems().size());
        
		// Ends the session this method opened.
		endHibernate();
	}


	/**
	 * snxTestUnit04 must create a unit that has already left on a truck: intended, actual and
	 * declared outbound modes are TRUCK, transit state is S70_DEPARTED, and the last known
	 * position is a truck location, while the category stays IMPORT.
	 */
	public void testSnxUnitImportDeparted() {

		final String ctr4 = "MATU2044701";

        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr4);
            }
        });

		importSnxFromFile("snxTestUnit04.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctr4);
		assertNotNull("Unit was not imported",ufv);

		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		Container ctr = (Container)ctrUe.getUeEquipment();
		assertNotNull("no container", ctr);

		assertEquals("wrong value for intended OB mode", LocTypeEnum.TRUCK, ufv.getUfvIntendedObCv().getCvCarrierMode());
		assertEquals("wrong value for actual OB mode", LocTypeEnum.TRUCK, ufv.getUfvActualObCv().getCvCarrierMode());
		assertEquals("wrong value for declared OB mode", LocTypeEnum.TRUCK, unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
		assertEquals("wrong value for transit state", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
		assertEquals("wrong value for position type", LocTypeEnum.TRUCK, ufv.getUfvLastKnownPosition().getPosLocType());

        assertEquals("wrong value for category", UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        assertEquals("wrong value for freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());


		endHibernate();

	}


	/**
	 * snxTestUnit05 must leave the facility visit at yard 1111 DEPARTED while the unit itself
	 * stays ACTIVE. The unit continues at facility 112, where getUfvForFacilityLiveOnly must
	 * return a visit in S10_ADVISED.
	 */
	public void testSnxUnitTransferTo2ndFacility() {

		final String ctrId = "MATU2055701";
		
        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });


		importSnxFromFile("snxTestUnit05.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull("Unit was not imported", ufv);

		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		Container ctr = (Container)ctrUe.getUeEquipment();
		EquipmentState eqs = ctrUe.getUeEquipmentState();
		assertNotNull("no container", ctr);

		assertEquals("wrong value for intended OB mode", LocTypeEnum.VESSEL, ufv.getUfvIntendedObCv().getCvCarrierMode());
		assertEquals("wrong value for declared OB mode", LocTypeEnum.TRUCK, unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
		assertEquals("wrong value for transit state", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
		assertEquals("wrong value for UFV visit state", UnitVisitStateEnum.DEPARTED, ufv.getUfvVisitState());
		assertEquals("wrong value for Unit visit state", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
		// The equipment state's last position type is VESSEL even though the declared outbound
		// mode is TRUCK.
		assertEquals("wrong value for EquipmentState's pos loc type", LocTypeEnum.VESSEL, eqs.getEqsLastPosLocType());

		final UnitFacilityVisit nextUfv = unit.getUfvForFacilityLiveOnly(getFcy112());

		assertNotNull("no next UFV", nextUfv);
		assertEquals("wrong value for transit state of next UFV", UfvTransitStateEnum.S10_ADVISED, nextUfv.getUfvTransitState());

		endHibernate();
	}
	

	/**
	 * Unlike the transfer case, snxTestUnit06 must leave both the facility visit and the unit
	 * DEPARTED, with the equipment last seen at truck position T-T507.
	 */
	public void testSnxUnitDeparted() {

		final String ctrId = "MATU2064901";
		
        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

		importSnxFromFile("snxTestUnit06.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull("Unit was not imported",ufv);

		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		Container ctr = (Container)ctrUe.getUeEquipment();
		EquipmentState eqs = ctrUe.getUeEquipmentState();
		assertNotNull("no container", ctr);

 		assertEquals("wrong value for intended OB mode", LocTypeEnum.TRUCK, ufv.getUfvIntendedObCv().getCvCarrierMode());
 		assertEquals("wrong value for declared OB mode", LocTypeEnum.TRUCK, unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
 		assertEquals("wrong value for transit state", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
		assertEquals("wrong value for UFV visit state", UnitVisitStateEnum.DEPARTED, ufv.getUfvVisitState());
		assertEquals("wrong value for Unit visit state", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
		assertEquals("wrong value for EquipmentState's pos loc type", LocTypeEnum.TRUCK, eqs.getEqsLastPosLocType());
		assertEquals("wrong value for EquipmentState's pos loc type", "T-T507", eqs.getEqsLastPosName());

		endHibernate();		
	}

	//Imports bare chassis units and verifies their routing, state and arrival slot

	public void testSnxUnitImportBareChassis() {
			
		final String chsId = "APLZ416163";
		final String chsId1 = "APLZ111111";

		

        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(chsId);
                purgeUnitsByEqId(chsId1);
            }
        });

		// File 01 must give chsId a chassis as primary equipment, held in the yard (S40_YARD),
		// with empty freight kind and truck on every outbound side.
		importSnxFromFile("snxTestUnitBareChassis01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(chsId);
		assertNotNull("Unit was not imported",ufv);

		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		// The cast requires the primary equipment to be a Chassis; a container here would throw
		// ClassCastException.
		Chassis chs = (Chassis)ctrUe.getUeEquipment();
		assertNotNull("no chassis", chs);

		assertEquals("wrong value for intended OB mode", LocTypeEnum.TRUCK, ufv.getUfvIntendedObCv().getCvCarrierMode());
		assertEquals("wrong value for actual OB mode", LocTypeEnum.TRUCK, ufv.getUfvActualObCv().getCvCarrierMode());
		assertEquals("wrong value for declared OB mode", LocTypeEnum.TRUCK, unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode());
		assertEquals("wrong value for transit state", UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
		assertEquals("wrong value for freight kind", FreightKindEnum.MTY, unit.getUnitFreightKind());

		endHibernate();
		
		// File 02 creates chsId1 and must record 1C31 as its arrival slot.
		importSnxFromFile("snxTestUnitBareChassis02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv1 = reloadUfvById(chsId1);
		assertNotNull("Unit was not imported",ufv1);

		Unit unit1 = ufv1.getUfvUnit();

		assertEquals("wrong value for chassis slot", "1C31", unit1.getUnitArrivePositionSlot());

        
		endHibernate();
	}

	//Imports units with HPU and ICU activities and verifies the resulting flags and flex field
	public void testSnxUnitWithHpuAndIcu() {
		
		final String ctrId = "MATU2072710";
		final String flagTypeId = "SNX_ON_EQ";
		final String chsId = "CHS2072710";
		final String chsFlagTypeId = "SNX_ON_CHS";
		
		// Both flag types are HOLD flags on the EQ entity and are created before the imports run.
		sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);

                FlagType.findOrCreateFlagType(flagTypeId, flagTypeId, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.EQ);
                FlagType.findOrCreateFlagType(chsFlagTypeId, chsFlagTypeId, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.EQ);
            }
        });
		
		

		importSnxFromFile("snxTestHpu01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull("Unit was not imported",ufv);

		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		EquipmentState eqs = ctrUe.getUeEquipmentState();
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

        // Flags are read from the equipment state; exactly one active flag is allowed, so the file
        // may set no other flag on the container.
        String[] activeFlagIds = sm.getActiveFlagIds(eqs);
        assertEquals("expected one flag", 1, activeFlagIds.length);
        assertEquals("expected this flag", "SNX_ON_EQ", activeFlagIds[0]);
        // File 01 must also write SET_BY_ICU into unit flex string 1.
        assertEquals("wrong value for FLEX1", "SET_BY_ICU", unit.getUnitFlexString01());
    
		
		endHibernate();
		
		// File 02 targets the chassis id and must set only SNX_ON_CHS on its equipment state.
		importSnxFromFile("snxTestHpu02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		UnitFacilityVisit ufv1 = reloadUfvById(chsId);
		assertNotNull("Unit was not imported",ufv1);

		Unit unit1 = ufv1.getUfvUnit();
		UnitEquipment ctrUe1 = unit1.getUnitPrimaryUe();
		EquipmentState eqs1 = ctrUe1.getUeEquipmentState();
        ServicesManager sm1 = (ServicesManager) Roastery.getBean("servicesManager");
        
        String[] activeFlagIds1 = sm1.getActiveFlagIds(eqs1);
        assertEquals("expected one flag", 1, activeFlagIds1.length);
        assertEquals("expected this flag", "SNX_ON_CHS", activeFlagIds1[0]);
        
		endHibernate();

	}
	
	//Imports a routing point and logs its SNX export
	public void testSnxRoutingPointImport() {

		// This import runs with the facility 111 user context instead of the yard context used
		// elsewhere; the export of HON is only logged.
		importSnxFromFile("snxTestRoutingPoint01.xml", getTestUserContextAtFcy111());
		startHibernateAtYard1111();

		RoutingPoint point = RoutingPoint.findRoutingPoint("HON");
		assertNotNull(point);
		Element e =  exportEntityViaSnx("RoutingPoint",new Serializable[]{point.getPointGkey()} );
		LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e,true));
		endHibernate();
	}
	
	//Verifies that a unit with an accessory as primary equipment is imported
	public void testSnxUnitAccessoryImport() {
		
		final String acryId = "MATU499240";

        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(acryId);
            }
        });
   
        // Equipment type G24H and routing point OPT are set up in a complex-level session before
        // the import.
        startHibernateAtCpx11();
        EquipType.findOrCreateEquipType("G24H");
        RoutingPoint.resolveRoutingPointFromPortCode("OPT");
        endHibernate();

        importSnxFromFile("snxTestUnitAccessory.xml", getTestUserContextAtYrd1111());
		
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(acryId);
		assertNotNull("Unit was not imported",ufv);

		Unit unit = ufv.getUfvUnit();
		// The unit's primary equipment must be the same entity as the Accessory found by id.
		assertEquals(Accessory.findAccessory(acryId), unit.getPrimaryEq());
		endHibernate();
	}
	
	//Verifies that a unit with a delivery activity is imported
	public void testSnxUnitDelivery() {

		final String ctrId = "MATU2273247";
        // The unit and carrier visit XOU89 are both purged, so the import starts without either.
        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit("XOU89");
            }
        });
   
        startHibernateAtCpx11();
        EquipType.findOrCreateEquipType("G24H");
        RoutingPoint.resolveRoutingPointFromPortCode("OPT");
        endHibernate();
		// Only creation is checked: a facility visit must exist for the container afterwards.
		importSnxFromFile("snxTestActivityDlvr01.xml", getTestUserContextAtYrd1111());
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull("Unit was not imported",ufv);
		endHibernate();
	}	
	
	/**
	 * Runs a chain of imports against two vessel visits, only the second of which is arrived. File
	 * 03 leaves two units for ctr2, files 04 and 06 keep a single ACTIVE unit for ctr3, files 05
	 * and 11 create ADVISED units, file 07 must fail, and files 02, 13 and the 40-footer file must
	 * update last known slots.
	 */
	public void testSnxProductionMode() {
		
		final String ctr1Id = "MATU6500011";
		final String ctr2Id = "MATU6500021";
		final String ctr3Id = "MATU6500031";
		final String ctr4Id = "MATU6500041";
		final String ctr5Id = "MATU6500051";
		final String ctr6Id = "MATU6500061";
		final String ctr7Id = "MATU6500071";
		final String ctr8Id = "MATU6500081";
		final String ctr9Id = "WZFU6858195";


        final String cv1Id = "RJP011";
		final String cv2Id = "RJP021";

        // All nine container ids and both vessel visits are purged in one transaction before
        // anything is created.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr1Id);
                purgeUnitsByEqId(ctr2Id);
                purgeUnitsByEqId(ctr3Id);
                purgeUnitsByEqId(ctr4Id);
                purgeUnitsByEqId(ctr5Id);
                purgeUnitsByEqId(ctr6Id);
                purgeUnitsByEqId(ctr7Id);
                purgeUnitsByEqId(ctr8Id);
                purgeUnitsByEqId(ctr9Id);

                purgeCarrierVisit(cv1Id);
                purgeCarrierVisit(cv2Id);
            }
        });

        startHibernateAtYard1111();
 		// create the vessel visits and arrive the second one
		Serializable vv1Gkey = createTestVesselVisit("RJP011", "MAT").getCvGkey();
		Serializable vv2Gkey = createTestVesselVisit("RJP021", "MAT").getCvGkey();                                 

		// vv2 is loaded by gkey through HibernateApi and arrived at the facility; vv1 is not
		// arrived, so the two visits differ in phase for the imports that follow.
		CarrierVisit vv2 = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class,vv2Gkey);
		arriveCarrierToFacility(vv2,null);
		endHibernate();

		//Import 2 units
		importSnxFromFile("snxTestUnitIncoming01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		assertNotNull("Unit was not imported",reloadUfvById(ctr1Id));
		assertNotNull("Unit was not imported",reloadUfvById(ctr2Id));
		
		endHibernate();
	
		//Update a unit
		importSnxFromFile("snxTestUnitIncoming02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(ctr1Id);
		assertNotNull("Unit was not imported", ufv);
                assertEquals("Position not updated", "101280", ufv.getUfvLastKnownPosition().getPosSlot());
		// File 02 must both move ctr1 to slot 101280 and mark its goods hazardous.
		assertEquals("Should be hazardous", Boolean.TRUE, ufv.getUfvUnit().getUnitGoods().getGdsIsHazardous());
		
		endHibernate();
		
		//Try to update an incoming unit
		importSnxFromFile("snxTestUnitIncoming03.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		// findUnitsById orders by gkey, so the two indexes are stable: the first unit must be
		// ACTIVE and the second ADVISED.
		List unitList = findUnitsById(ctr2Id);
		assertEquals("Expected 2 Units", 2, unitList.size());
		
		Unit unit1 = (Unit)unitList.get(0);
		Unit unit2 = (Unit)unitList.get(1);
		assertEquals("First Unit Should be ACTIVE", UnitVisitStateEnum.ACTIVE,unit1.getUnitVisitState());  
		assertEquals("Second Unit Should be ADVISED", UnitVisitStateEnum.ADVISED,unit2.getUnitVisitState());
		
		endHibernate();
		
		//Try to update an incoming unit with the same id
		importSnxFromFile("snxTestUnitIncoming04.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		// File 04 must not add a second unit for ctr3; the single unit and its facility visit both
		// stay ACTIVE.
		List unitList1 = findUnitsById(ctr3Id);
		assertEquals("Expected 1 Unit", 1, unitList1.size());
		
		UnitFacilityVisit ufv1 = reloadUfvById(ctr3Id);
		assertEquals("Unit Should be ACTIVE", UnitVisitStateEnum.ACTIVE, ufv1.getUfvUnit().getUnitVisitState());
		assertEquals("UFV should be ACTIVE", UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

		endHibernate();
		
		//Try to deliver an incoming unit
		importSnxFromFile("snxTestUnitIncoming05.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv2 = reloadUfvById(ctr4Id);
		assertNotNull("Unit was not imported", ufv2);
		
		// File 05 leaves ctr4 ADVISED.
		assertEquals("Should be ADVISED", UnitVisitStateEnum.ADVISED, ufv2.getUfvUnit().getUnitVisitState());
		
		endHibernate();
		
		//Try to move an incoming unit
		importSnxFromFile("snxTestUnitIncoming06.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		// File 06 moves ctr3: still one unit, still ACTIVE, with its slot changed to 060886.
		List unitList2 = findUnitsById(ctr3Id);
		assertEquals("Expected 1 Unit", 1, unitList2.size());
		UnitFacilityVisit ufv3 = reloadUfvById(ctr3Id);
		
		assertEquals("Should be ACTIVE", UnitVisitStateEnum.ACTIVE, ufv3.getUfvUnit().getUnitVisitState());
		assertEquals("Position not updated",  "060886", ufv3.getUfvLastKnownPosition().getPosSlot());
		
		endHibernate();
	
		//Try to create advised unit where arrivedBy or arrivalPos is present
		Throwable caught = null;
		// Any Throwable from the import counts as the expected failure; it is then logged at INFO
		// marked as expected.
		try {
			importSnxFromFile("snxTestUnitIncoming07.xml", getTestUserContextAtYrd1111());
		} catch (Throwable t) {
			caught = t;
		}
		assertNotNull("should have resulted in exception",caught);
		LogUtils.forceLogAtInfo(LOGGER,"THIS IS AN EXPECTED EXCEPTION: " + caught);
		
		//Try to deliver an unit that doesn't exist
		importSnxFromFile("snxTestUnitIncoming11.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv4 = reloadUfvById(ctr5Id);
		// File 11 must create ctr5 as ADVISED.
		assertNotNull("Unit was not imported", ufv4);

		assertEquals("Should be ADVISED", UnitVisitStateEnum.ADVISED, ufv4.getUfvUnit().getUnitVisitState());
		endHibernate();
		
		importSnxFromFile("snxTestUnitIncoming12.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		// File 12 must create units for ctr7 and ctr8; file 13 then updates the position of ctr7.
		assertNotNull("Unit was not imported",reloadUfvById(ctr7Id));
		assertNotNull("Unit was not imported",reloadUfvById(ctr8Id));

		endHibernate();
                
                //Update a unit via arrival settings
		importSnxFromFile("snxTestUnitIncoming13.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv5 = reloadUfvById(ctr7Id);
		assertNotNull("Unit was not updated through snx", ufv5);
                assertNotNull("Ufv last known position is null", ufv5.getUfvLastKnownPosition());
                assertEquals("Position not updated", "101280", ufv5.getUfvLastKnownPosition().getPosSlot());
		endHibernate();

                //Import a unit into a 40ft yard position
                importSnxFromFile("snxTest40FooterPositionInYard.xml", getTestUserContextAtYrd1111());
                startHibernateAtYard1111();
                // The slot is compared as the full string A060828.1 returned by getPosSlot.
                UnitFacilityVisit ufv6 = reloadUfvById(ctr9Id);
                assertNotNull("Unit was not imported", ufv6);
                assertEquals("Position not updated", "A060828.1", ufv6.getUfvLastKnownPosition().getPosSlot());
                endHibernate();
	}

	/**
	 * File 1 must leave both declared and actual outbound visits on the complex's generic truck
	 * visit. File 2 keeps the declared side on the generic truck but moves the actual outbound
	 * visit to the generic vessel visit, so the two are updated independently.
	 */
	public void testUpdateDeclaredObCv() {
		final String ctrId = "MATU2492116";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        importSnxFromFile("snxTestUnitDeclaredObCvUpdate1.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull("Unit was not imported",ufv);
		Routing routing = ufv.getUfvUnit().getUnitRouting();
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		assertEquals("incorrect declared OB/CV",someTruck,routing.getRtgDeclaredCv());
		assertEquals("incorrect actual OB/CV",someTruck,ufv.getUfvActualObCv());
		endHibernate();		

		importSnxFromFile("snxTestUnitDeclaredObCvUpdate2.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		UnitFacilityVisit ufv1 = reloadUfvById(ctrId);
		assertNotNull("Unit was not imported",ufv1);
		final Routing routing1 = ufv1.getUfvUnit().getUnitRouting();
		final CarrierVisit someTruck1 = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		final CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		assertEquals("incorrect declared OB/CV",someTruck1,routing1.getRtgDeclaredCv());
		assertEquals("incorrect actual OB/CV",someVessel,ufv1.getUfvActualObCv());
		endHibernate();		
	}
	
	/**
	 * Queries Unit entities whose UNIT_ID equals the given id, ascending by UNIT_GKEY, in the
	 * current session. Several units may share an id, as in testSnxProductionMode, where this
	 * ordering fixes which unit is at each index.
	 */
	private List findUnitsById(String inCtrId) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inCtrId))
				.addDqOrdering(Ordering.asc(UnitField.UNIT_GKEY));
		
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	
	/**
	 * Creates four flag types, a HOLD and a PERMISSION for each of the EQ and UNIT entities, and
	 * requires all four to be active after one import: the EQ flags on the primary equipment state
	 * and the UNIT flags on the unit itself. containsFlag is used, so other active flags do not
	 * fail the checks.
	 */
	public void testSnxUnitFlag() {
		
		final String ctrId = "MATU1234001";
		final String ctrHldId = "SNX_CTR_HLD";
		final String ctrPrmId = "SNX_CTR_PRM";
		final String unitHldId = "SNX_UNIT_HLD";
		final String unitPrmId = "SNX_UNIT_PRM";
		

        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                FlagType.findOrCreateFlagType(ctrHldId, ctrHldId, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.EQ);
                FlagType.findOrCreateFlagType(ctrPrmId, ctrPrmId, FlagPurposeEnum.PERMISSION, false, LogicalEntityEnum.EQ);
                FlagType.findOrCreateFlagType(unitHldId, unitHldId, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
                FlagType.findOrCreateFlagType(unitPrmId, unitPrmId, FlagPurposeEnum.PERMISSION, false, LogicalEntityEnum.UNIT);
            }
        });

        importSnxFromFile("snxTestUnitFlag.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull("Unit was not imported",ufv);
		Unit unit = ufv.getUfvUnit();
		UnitEquipment ctrUe = unit.getUnitPrimaryUe();
		EquipmentState eqs = ctrUe.getUeEquipmentState();
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		String[] ctrFlagIds = sm.getActiveFlagIds(eqs);
		assertTrue("expected ue hold flag", containsFlag(ctrFlagIds, ctrHldId));
		assertTrue("expected ue permission flag", containsFlag(ctrFlagIds, ctrPrmId));
		
		String[] unitsFlagIds = sm.getActiveFlagIds(unit);
		assertTrue("expected unit hold flag", containsFlag(unitsFlagIds, unitHldId));
		assertTrue("expected unit permission flag", containsFlag(unitsFlagIds, unitPrmId));
		
		endHibernate();		
	}

	
	/**
	 * Runs four imports against one container and tracks the unit hold flag across them. The first
	 * creates an EXPORT unit declared to arrive by truck and sets SNX_UNIT_HLD, the second must
	 * lift that hold, the third fills in outbound visit OTF675, line MAT and equipment type 4200,
	 * and re-importing the first file must set the hold again. Finally the equipment must be used
	 * by exactly one unit in the complex.
	 */
	public void testSnxHpuOnTheFly() {
		
		final String ctr1Id = "MAEU7542981";
		final String unitHldId = "SNX_UNIT_HLD";
		

        sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr1Id);
                FlagType.findOrCreateFlagType(unitHldId, unitHldId, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
            }
        });


        // The services manager is fetched outside any session and reused by each phase.
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

        importSnxFromFile("snxTestHpu-createOnTheFly01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		// 1st import creates the unit
		UnitFacilityVisit ufv = reloadUfvById(ctr1Id);
		assertNotNull("Unit was not imported",ufv);
		// The gkey is kept for the third phase, which reloads the facility visit by gkey.
		Serializable ufvGkey = ufv.getUfvGkey();
		Unit unit = ufv.getUfvUnit();
		
		String[] unitsFlagIds = sm.getActiveFlagIds(unit);
		assertTrue("expected unit hold flag", containsFlag(unitsFlagIds, unitHldId));
		assertEquals("wrong category",UnitCategoryEnum.EXPORT,unit.getUnitCategory());
		assertEquals("wrong arrive mode", LocTypeEnum.TRUCK, unit.getUnitDeclaredIbCv().getCvCarrierMode());
		
		endHibernate();
	
		// second import should veto the flag
		importSnxFromFile("snxTestHpu-createOnTheFly02.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv1 = reloadUfvById(ctr1Id);
		assertNotNull("Unit lost",ufv1);
		Unit unit1 = ufv1.getUfvUnit();
		
		String[] unitsFlagIds1 = sm.getActiveFlagIds(unit1);
		assertFalse("expected unit hold to be gone due to veto", containsFlag(unitsFlagIds1, unitHldId));
		
        endHibernate();
		
		// this import sets the outbound carrier, line operator and equipment type
		importSnxFromFile("snxTestHpu-createOnTheFly03.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
		
		final UnitFacilityVisit ufv2 = reloadUfv(ufvGkey);
		Unit unit2 = ufv2.getUfvUnit();
		
		assertEquals("outbound carrier was not upgraded", "OTF675", ufv2.getUfvIntendedObCv().getCvId());
		assertEquals("line op was not upgraded", "MAT", unit2.getUnitLineOperator().getBzuId());
		assertEquals("equipment type was not upgraded", "4200", unit2.getPrimaryEq().getEqEquipType().getEqtypId());
		
		endHibernate();
		
		
		// this final import should apply the flag
		importSnxFromFile("snxTestHpu-createOnTheFly01.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		
		
		UnitFacilityVisit ufv3 = reloadUfvById(ctr1Id);
		Unit unit3 = ufv3.getUfvUnit();
		String[] unitsFlagIds2 = sm.getActiveFlagIds(unit3);
		assertTrue("expected unit hold flag", containsFlag(unitsFlagIds2, unitHldId));
		
		// Not really unit-related, but it's most convenient to do this here...
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		Equipment eq = unit3.getUnitPrimaryUe().getUeEquipment();
		// findAllUnitsUsingEq over the whole complex must return one unit, so none of the four
		// imports created a second unit for the equipment.
		final Collection all = uf.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), eq);
		assertEquals("expected just one unit", 1, all.size());
		
		endHibernate();
	}

	/**
	 * Imports two files whose container ids differ only in the last character, TEST611199X and
	 * TEST6111999, and requires two distinct facility visits whose equipment check digits differ.
	 */
	public void testSnxUnitImpChangeInChkDigitWithOutChsAndAcry() {
		final String cvId = "MLI046";
		final String cvId2 = "HAL846A";
		final String lineMat = "MAT";

		final String ctr1 = "TEST611199X";
		final String ctr2 = "TEST6111999";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

					protected void doInTransaction() {
						purgeUnitsByEqId(ctr1);
						purgeUnitsByEqId(ctr2);
					}
				});

		// create the vessel visits
		startHibernateAtYard1111();
		// Both vessel visits are created before the imports; their objects are not kept.
		createTestVesselVisit("MLI046", "MAT");	
		createTestVesselVisit("HAL846A", "MAT");
		endHibernate();
		
		importSnxFromFile("snxTestUnitChkDigit01.xml", getTestUserContextAtYrd1111());
	
		importSnxFromFile("snxTestUnitChkDigit02.xml", getTestUserContextAtYrd1111());
		
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv1 = reloadUfvById(ctr1);
		UnitFacilityVisit ufv2 = reloadUfvById(ctr2);
		assertNotNull("unit TEST611199X not imported",ufv1);
		assertNotNull("unit TEST6111999 not imported",ufv2);
		// assertNotSame requires the two reloads to be different objects.
		assertNotSame(ufv1,ufv2);
		
		Unit unitOne = ufv1.getUfvUnit();
		Unit unitTwo = ufv2.getUfvUnit();
		
		String chkDigitOne = unitOne.getPrimaryEq().getEqIdCheckDigit();
		String chkDigitTwo = unitTwo.getPrimaryEq().getEqIdCheckDigit();
		
		Assert.assertNotEquals(chkDigitOne, chkDigitTwo);
		endHibernate();
	}
	
	
	/**
	 * Same two-file flow with MATU511197X and MATU5111979, but here both ids must resolve to one
	 * facility visit, and the stored check digit must not be 9.
	 */
	public void testSnxUnitImpChangeInChkDigitWithChsAndAcry() {
		final String cvId = "MLI046";
		final String cvId2 = "HAL846A";
		final String lineMat = "MAT";

		final String ctr1 = "MATU511197X";
		final String ctr2 = "MATU5111979";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

					protected void doInTransaction() {
						purgeUnitsByEqId(ctr1);
						purgeUnitsByEqId(ctr2);
					}
				});

		// create the vessel visits
		startHibernateAtYard1111();
		createTestVesselVisit("HAL846A", "MAT");
		Serializable vvGkey = createTestVesselVisit("MLI046", "MAT").getCvGkey();
		endHibernate();
		
		importSnxFromFile("snxTestUnitChkDigit03.xml", getTestUserContextAtYrd1111());
		importSnxFromFile("snxTestUnitChkDigit04.xml", getTestUserContextAtYrd1111());
		
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv1 = reloadUfvById(ctr1);
		UnitFacilityVisit ufv2 = reloadUfvById(ctr2);
		
		assertNotNull("unit MATU511197X not imported",ufv1);
		assertNotNull("unit MATU5111979 not imported",ufv2);
		// assertEquals, unlike assertNotSame in the previous test, requires the two reloads to be
		// equal.
		assertEquals(ufv1,ufv2);
		
		Unit unit = ufv2.getUfvUnit();
		
		Assert.assertNotEquals("9", unit.getPrimaryEq().getEqIdCheckDigit());
		endHibernate();
	}
	
	//This testcase verifies whether the check digit warning message is thrown while updating or creating a valid unit id or invalid equipment id

	public void testChkDigitWarningMsg() {
	final String ctr1 = "MATU2261930";

	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
		protected void doInTransaction() {
			purgeUnitsByEqId(ctr1);
		}
	});
	//Create a valid unit without check digit, it should throw a warning message
	importSnxFromFile("snxUnitChkDigitWarning01.xml", getTestUserContextAtYrd1111());
	
	//Try to update the given un valid unit id, it should throw a warning.
	MessageCollector mc = importSnxElement(loadDocumentFromClasspath("snxUnitChkDigitWarning02.xml"), getTestUserContextAtYrd1111());
	// The second file goes through importSnxElement to get its MessageCollector; at least one
	// WARNING level message is required, and errors are not checked.
	assertNotNull(mc);
	assertTrue(mc.containsMessageLevel(MessageLevel.WARNING));
	}

	/**
	 * Imports a unit with two observed placards and requires exactly those two, each with its own
	 * remark. Any placard with other text fails the test, so the count check and the loop together
	 * fix the set exactly.
	 */
	public void testUnitObservedPlacards() {
		final String ctr1 ="TUSU876548";
		final String placardText1 = "TPLCRD1";
		final String placardText2 = "TPLCRD2";
		final String cvId1 = "RJP011";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
				purgeUnitsByEqId(ctr1);
				// Equipment APMU275389 is deleted with carefulDelete when it exists, in the same
				// transaction as the unit purge.
				Equipment equip = Equipment.findEquipment("APMU275389");
				if (equip != null)
					ArgoUtils.carefulDelete(equip);					
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
				// Placards are only created when missing, so reruns reuse those already present.
				if (null == Placard.findPlacard(placardText1)) {
					Placard.createPlacard(placardText1,"test placard", 1234.0);
				}
				if (null == Placard.findPlacard(placardText2)) {
					Placard.createPlacard(placardText2,"test placard", 2345.0);
				}
				// Vessel visit RJP011 is created with line id POPEYE in the same transaction as
				// the placards.
				createTestVesselVisit("RJP011", "POPEYE");				
			}
		});

		importSnxFromFile("snxTestUnitObservedPlacard.xml", getTestUserContextAtYrd1111());

		startHibernateAtYard1111();
		UnitFacilityVisit ufv1 = reloadUfvById(ctr1);
		assertNotNull(ufv1);
		Unit unit = ufv1.getUfvUnit();
		assertNotNull(unit);

        exportUfv(ufv1);

		Set<ObservedPlacard> observedPlacards = unit.getUnitObservedPlacards();
		assertNotNull(observedPlacards);
		assertEquals("expected just two observed placards", 2, observedPlacards.size());
		// Set iteration order is not fixed, so each placard is matched by its text rather than by
		// position.
		for (ObservedPlacard obpc : observedPlacards) {
			Placard placard = obpc.getObsplacardPlacard();
			assertNotNull(placard);
			String placardText = placard.getPlacardText();
			if (placardText1.equals(placardText)) {
				assertEquals("wrong remarks value", "TEST REMARKS",obpc.getObsplacardRemark());
			} else if (placardText2.equals(placardText)) { 
				assertEquals("wrong remarks value", "TEST REMARKS 2",obpc.getObsplacardRemark());
			} else {
				assertFalse("Unknown ObservedPlacard is imported",true);
			}
		}
		endHibernate();

	}

    /**
     * The import must set the unit's exam status to ONSITE.
     */
    public void testSnxUnitContents() {
        final String ctr = "EXAM6723913";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr);
            }
        });
        importSnxFromFile("snxTestUnitContents01.xml",getTestUserContextAtYrd1111());

        startHibernateAtYard1111();

        UnitFacilityVisit ufv = reloadUfvById(ctr);
        assertNotNull(ufv);
        Unit unit = ufv.getUfvUnit();
        assertEquals("Exam Status not same",ExamEnum.ONSITE,unit.getUnitExam());

        endHibernate();
    }

    /**
     * Checks that the unit's power request time comes from the file rather than the current time.
     * Each session step runs as an invokeRunnable lambda followed by throwIfError.
     */
    public void testSnxUnitReeferReqd() {
        final String ctr = "RFCC1223344";
        final String cvId = "PAVV";
        final String lineMat = "MAT";


        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctr)).throwIfError();

        importSnxFromFile("snxTestUnitReeferReqdTime.xml", getTestUserContextAtYrd1111());

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = reloadUfvById(ctr);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            Assert.assertNotEquals("Reefer request Time is updated to current time ", unit.getUnitPowerRqstTime(), ArgoUtils.timeNow());
            // The stored time is compared through its toString text against the value expected
            // from the file.
            assertEquals("Reefer request Time is not equal to the SNX time", unit.getUnitPowerRqstTime().toString(), "2017-08-21 09:39:56.0");
        }).throwIfError();

    }



	
	/**
	 * Linear search with equals that returns on the first match and false for an empty array. The
	 * array and its elements must be non-null, since length and equals are called on them.
	 * Example: for {"SNX_CTR_HLD", "SNX_UNIT_PRM"} and "SNX_UNIT_PRM", index 0 does not match,
	 * index 1 does, and true is returned.
	 */
	private boolean containsFlag(String[] inFlagIds, String inFlagId) {
		for (int i = 0; i < inFlagIds.length; i++) {
			if (inFlagIds[i].equals(inFlagId)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes an attribute from the named child of inEntityElement, looking both up in that
	 * element's namespace, and does nothing when the attribute is absent. The child must exist:
	 * JDOM's getChild returns null for a missing child, and the getAttribute call would then throw
	 * NullPointerException.
	 */
	private void removeAttribute(String inElementName, String inAttributeName, Element inEntityElement) {
		Element childEl = inEntityElement.getChild(inElementName, inEntityElement.getNamespace());
		if (childEl.getAttribute(inAttributeName,inEntityElement.getNamespace()) == null) {
			return;					
		} else {
			childEl.removeAttribute(inAttributeName);
		}	
	}
	
	/**
	 * Exports the facility visit by gkey and logs the pretty-printed XML at INFO through
	 * forceLogAtInfo; nothing is asserted. Every caller calls it while a session is open.
	 */
	private void exportUfv(UnitFacilityVisit inUfv) {
		Element e =  exportEntityViaSnx("UnitFacilityVisit",new Serializable[]{inUfv.getUfvGkey()} );
		LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e,true));
	}
	
	/**
	 * Advances the iterator until an element's inAttrName attribute equals inAttrValue and returns
	 * that element, logging each element passed on the way; returns null when the iterator runs
	 * out. The iterator is consumed up to the match, every item is cast to a JDOM Element, and
	 * inAttrValue must be non-null because equals is called on it. An element lacking the
	 * attribute gives null from getAttributeValue and simply does not match.
	 */
	@Nullable
	private Element findElement(String inAttrName, String inAttrValue, Iterator inSnxElementItr) {
		while(inSnxElementItr.hasNext()) {
			Element unitElement = (Element) inSnxElementItr.next();
			
			LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(unitElement,true));
			if (inAttrValue.equals(unitElement.getAttributeValue(inAttrName))) {
				return unitElement;
			}
						
		}
		return null;
	}
	
	HazardItem _hazItem1;
	HazardItem _hazItem2;
	HazardItem _hazItem3;
	
	/**
	 * Set in testHazardousUnitItemsExport; since JUnit 3 builds a new instance for each test
	 * method, the values last only for that test.
	 */
	ImdgClass _imdg1;
	ImdgClass _imdg2;
	ImdgClass _imdg3;
	
	/**
	 * The Hazards entity built and attached to the test unit in testHazardousUnitItemsExport.
	 */
	Hazards    _testHazard;

    /**
     * Builds a yard unit in code, attaches a Hazards entity with three items of one IMDG class,
     * two with explicit UN and NA number types and one without, and exports the active facility
     * visit through an IEntityXmlExporter. The first hazard element must carry imdg, un and
     * haz-nbr-type attributes. The session is opened directly and all work runs in it.
     */
    public void testHazardousUnitItemsExport() {
        startHibernateAtYard1111();
        final String ctrId = "SNXU3234001";
        final String eqtypId = "2200";
        final String cvId = "SNXV01";

        purgeUnitsByEqId(ctrId);
        purgeCarrierVisit(cvId);

        // make a unit
        Equipment eq = null;
        try {
            eq = findOrCreateTestContainer(ctrId, eqtypId);
        } catch (BizViolation bizViolation) {
            failOnException("container creation failed!", bizViolation);
        }

        Yard yard = ContextHelper.getThreadYard();

        CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);

        Unit unit = null;
        try {
            // The unit is placed at yard slot B123.2, inbound on the new vessel visit and outbound
            // on the complex's generic vessel visit; the return stops the method if
            // failOnException does not throw.
            unit = createYardUnit(eq, yard, "B123.2", ibCv, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
        } catch (BizViolation bizViolation) {
            failOnException("yard unit creation failed!", bizViolation);
            return;
        }

        _entitySet = EntitySet.findOrCreateEntitySet("TEST",getOpr1());

        _testHazard = Hazards.createHazardsEntity();

        // Only _imdg1 is passed to addHazardItem below, so all three items share that class and
        // differ in UN number and number type.
        _imdg1 = ImdgClass.getEnum("1.1");
        _imdg2 = ImdgClass.getEnum("6.1");
        _imdg3 = ImdgClass.getEnum("4.1");

        _testHazard.addHazardItem(_imdg1,"1233",HazardsNumberTypeEnum.UN);
        _testHazard.addHazardItem(_imdg1,"1231",HazardsNumberTypeEnum.NA);
        _testHazard.addHazardItem(_imdg1,"1033");
        unit.attachHazards(_testHazard);

        IEntityXmlExporter unitExporter = SnxUtil.getSnxExporterForEntity("UnitFacilityVisit");
        // Unit.hydrate reloads the unit by gkey before export, and the exporter is keyed by the
        // gkey of the currently active facility visit.
        unit = Unit.hydrate(unit.getUnitGkey());
        unitExporter.setPrimaryKeys(new Serializable[]{unit.getUnitActiveUfvNowActive().getUfvGkey()});
        Iterator itr = unitExporter.getElementIterator();

        // findElement scans the exported elements for an id attribute equal to the container id.
        Element unitElement = findElement("id", ctrId, itr);
        assertNotNull(unitElement);


        Element hazardsElement = unitElement.getChild("hazards", unitElement.getNamespace());
        assertNotNull(hazardsElement);

        // getChild returns the first hazard element only, so only that one is checked for the
        // three attributes.
        Element hazardElement = hazardsElement.getChild("hazard", hazardsElement.getNamespace());
        assertNotNull(hazardElement);

        Attribute imdgAttribute = hazardElement.getAttribute("imdg");
        assertNotNull(imdgAttribute);

        Attribute unAttribute = hazardElement.getAttribute("un");
        assertNotNull(unAttribute);

        Attribute hazNumTypeAttribute = hazardElement.getAttribute("haz-nbr-type");
        assertNotNull(hazNumTypeAttribute);

        endHibernate();
    }
	
	/**
	 * Creates two vessel visits, sets both to CLOSED, then imports two files and requires each
	 * resulting facility visit to have its visible-in-Sparcs flag false. The flag is unboxed with
	 * booleanValue, so a null value fails too, with NullPointerException.
	 */
	public void testSnxUnitVisibleInsparcs() {

		final String ctrId1 = "KOTU001222";
		final String ctrId2 = "KOTU001333";

		final String vvId1 = "VVK001";
		final String vvId2 = "VVK002";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
			}
		});

		startHibernateAtYard1111();
		CarrierVisit ibCv = createTestVesselVisit(vvId1, "MAT");
		ibCv.setCvVisitPhase(CarrierVisitPhaseEnum.CLOSED);
		CarrierVisit obCv = createTestVesselVisit(vvId2, "MAT");
		obCv.setCvVisitPhase(CarrierVisitPhaseEnum.CLOSED);
		endHibernate();


		importSnxFromFile("snxTestUnitVisibleSparcs01.xml", getTestUserContextAtYrd1111());

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId1);
		assertNotNull(ufv);
		assertFalse(ufv.getUfvVisibleInSparcs().booleanValue());
		endHibernate();

		importSnxFromFile("snxTestUnitVisibleSparcs02.xml", getTestUserContextAtYrd1111());

		startHibernateAtYard1111();
		ufv = reloadUfvById(ctrId2);
		assertNotNull(ufv);
		assertFalse(ufv.getUfvVisibleInSparcs().booleanValue());
		endHibernate();
	}
	
	/**
	 * Imports reefer details for a container and requires the unit not to require power
	 * afterwards.
	 */
	public void testSnxUnitApplyRfrDetailsIfRfrElmtIsNotEmpty() {
		
		final String ctrId1 = "MATU001122";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);				
			}
		});
		
		importSnxFromFile("snxTestUnitReeferDetails.xml", getTestUserContextAtYrd1111());
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId1);
		assertNotNull(ufv);
		
		assertFalse(ufv.getUfvUnit().getUnitRequiresPower());
		endHibernate();		
		
		
	}
	
	/**
	 * Imports snxTestUnitWithMove through importSnxElement so its messages can be read: none may
	 * be MISSING_ATTRIBUTE, and the facility visit must still end up with a time of last move.
	 */
	public void testUnitMoveHistoryImportWithoutMoveTimeStamp() {

		final String ctr4 = "MATU2044701";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

					protected void doInTransaction() {
						purgeUnitsByEqId(ctr4);
					}
				});

		Document snxDoc = loadDocumentFromClasspath("snxTestUnitWithMove.xml");
		MessageCollector mc = importSnxElement(snxDoc, getTestUserContextAtYrd1111());		
		assertFalse(mc.containsMessage(ArgoPropertyKeys.MISSING_ATTRIBUTE));
		
		
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctr4);
		assertNotNull("Unit was not imported",ufv);

		assertNotNull(ufv.getUfvTimeOfLastMove());

		endHibernate();
	}
	
	/**
	 * After importing snxTestUnitMovePosition, the first field change of every UNIT_YARD_MOVE
	 * event must have a new value other than Y-YRD1111. Each such event needs at least one field
	 * change, because get(0) is read unconditionally.
	 */
	public void testImportedUnitShowsActualMovePosition() {

		final String ctr1 = "MMAU567611";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

					protected void doInTransaction() {
						purgeUnitsByEqId(ctr1);
					}
				});

		Document snxDoc = loadDocumentFromClasspath("snxTestUnitMovePosition.xml");
		MessageCollector mc = importSnxElement(snxDoc, getTestUserContextAtYrd1111());		
		assertFalse(mc.containsMessage(ArgoPropertyKeys.MISSING_ATTRIBUTE));		
		
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctr1);
		assertNotNull("Unit was not imported",ufv);

		assertNotNull(ufv.getUfvTimeOfLastMove());

		String currentYard = "Y-YRD1111";

		Unit unit = ufv.getUfvUnit();
		ServicesManager serviceManager = (ServicesManager)Roastery.getBean("servicesManager");
		List eventHistory = serviceManager.getEventHistory(unit);
		assertNotNull("could not reload UFV", ufv);
		eventHistory = serviceManager.getEventHistory(unit);
		Iterator itr = eventHistory.iterator();
		while(itr.hasNext()){
			Event event = (Event)_hibernateApi.load(Event.class,(Serializable)((IEvent)itr.next()).getEventGKey());
			if(event.getEventTypeId().equals(EventEnum.UNIT_YARD_MOVE.getId())){
				List eventFieldChange = event.getEventFieldChanges();

				ValueObject vao = (ValueObject)eventFieldChange.get(0);
				assertNotNull("Value Object is null", vao);

				String newYardPos = (String)vao.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);
				Assert.assertNotEquals("Actual Unit Yard Move Position is not updated", currentYard, newYardPos);
			}
		}

		endHibernate();
	}
	/**
	 * Two halves: a unit built in code with a 1.4G hazard item must export imdg 1.4G, and
	 * importing snxTestHazardExplosives must give MTURPOD2456 exactly one hazard item with an
	 * explosive class. ctrId1 comes from getUniqueId with prefix MNDB and is not purged first.
	 */
	public void testSnxUnitHzrdImdgExplosives() {
		final String ctrId1 = ArgoTestUtil.getUniqueId("MNDB", 5);
		final String ctrId2 = "MTURPOD2456";
		Serializable unitGkey=null;
		try {
			startHibernateAtYard1111();

			UnitFacilityVisit ufv = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
			Unit u = ufv.getUfvUnit();

			Hazards hazards = Hazards.createHazardsEntity();
			// addHazardItem takes the IMDG text and UN number here; the item is saved explicitly
			// before the hazards are attached to the unit.
			HazardItem hazardItem = hazards.addHazardItem("1.4G", "5");
            HibernateApi.getInstance().save(hazardItem);

			u.attachHazards(hazards);
			
			unitGkey = u.getUnitGkey();
			Element e =  exportEntityViaSnx("Unit",new Serializable[]{unitGkey} );
			LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e,true));

			Namespace ns = e.getNamespace();
			assertEquals(e.getChild("hazards",ns).getChild("hazard",ns).getAttributeValue("imdg"), "1.4G");


			endHibernate();
		}catch (BizViolation bizv) {
			LOGGER.error("Problem in adding hazard item",bizv);
			failOnException("Problem in adding hazard item", bizv);
		}

		importSnxFromFile("snxTestHazardExplosives.xml", getTestUserContextAtYrd1111());

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId2);
		assertNotNull(ufv);
		// The imported goods must have exactly one hazard item, and every item in the list must
		// carry an explosive class.
		List hzrdItems = ufv.getUfvUnit().getUnitGoods().getGdsHazards().getHzrdItems();
		assertEquals(1, hzrdItems.size());
		Iterator itemIterator = hzrdItems.iterator();
		while(itemIterator.hasNext()) {
			HazardItem item = (HazardItem)itemIterator.next();
			assertNotNull(item.getHzrdiExplosiveClass());
		}

		endHibernate();

	}
	
	/**
	 * Imports a unit on a train visit and checks that the first node under the exported facility
	 * visit element is equipment with tank-rails BOTTOM. Setup creates line CLE1 with BIC and
	 * SCAC, routing points SIN and OAK, equipment types 2200 and 4500 and train visit TR60304.
	 * Exceptions fail the test with a logged error; assertion failures are Errors and pass through
	 * that catch. The finally block purges the unit and the train visit in separate sessions
	 * whatever the outcome.
	 */
	public void testSnxMRTankRailsImportExport() {
		final String ctrID = "CLE11234800";
		final String lineId = "CLE1";
		final String trainVis = "TR60304";
        Serializable unitGkey = null;
		try {
			startHibernateAtYard1111();
			purgeUnitsByEqId(ctrID);

			LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
			line.setFieldValue(ArgoRefField.BZU_BIC,"CLE1");
			line.setFieldValue(ArgoRefField.BZU_SCAC,"CLE1");
			assertNotNull("LineOperator not found",line);

            RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
            RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            EquipType.findOrCreateEquipType("2200");
            EquipType.findOrCreateEquipType("4500");
			createTestTrainVisit(trainVis);

			endHibernate();

			startHibernateAtYard1111();
			// Here the import is called while a session is open, unlike most tests in this class.
			importSnxFromFile("snxTestUnitImportTankRails.xml", getTestUserContextAtYrd1111());
			UnitFacilityVisit ufv = reloadUfvById(ctrID);
			assertNotNull(ufv);
			TankRailTypeEnum tankRailTypeEnum = (TankRailTypeEnum)ufv.getUfvUnit().getFieldValue(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
			endHibernate();

			startHibernateAtYard1111();
			ufv = reloadUfvById(ctrID);
			assertNotNull(ufv);
			Element unitElement = exportEntityViaSnx("UnitFacilityVisit",new Serializable[]{ufv.getUfvGkey()});
			// getContent returns the element's direct content in document order, so index 0 is its
			// first child node.
			List<Element> contents = unitElement.getContent();
             Element content = contents.get(0);
			// Check if the expected element Equipment exists
			assertEquals("The expected content under <Unit> element must be <equipment> but is: " + content.getName(), "equipment", content.getName());

	     // Get the attribute named tankRails under Equipment
			Attribute attribute = content.getAttribute("tank-rails");

	     // Get the value of tankRails attribute
			String tankRailsValue = attribute.getValue();
			assertEquals("Expected tank-rails value is BOTTOM but is: " +tankRailsValue, "BOTTOM", tankRailsValue);

             endHibernate();
		}
		catch (Exception e){
			LOGGER.error("Problem in importing and exporting the XML",e);
			fail("Problem in importing and exporting the XML: " + e);
		}
        finally {
            // Cleanup uses two separate sessions, one for the unit purge and one for the train
            // visit purge.
            startHibernateAtYard1111();
            purgeUnitsByEqId(ctrID);
            endHibernate();

            startHibernateAtYard1111();
            purgeCarrierVisit(trainVis);
            endHibernate();
        }
	}
	
	/**
	 * Creates a yard unit for the container in code, imports damage items for it, and requires
	 * exactly one damage item with location Front, length, width and depth 2.0, quantity 2 and
	 * description test.
	 */
	public void testSnxUnitDamageItemAttributes(){
		
	final String ctrId = "MATU7880044";
	
	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    	protected void doInTransaction() {
            purgeUnitsByEqId(ctrId);
            }		            	
    	});

          try{
              startHibernateAtYard1111();
 	          // The unit is created in the yard before the import, so the damage file updates an
 	          // existing unit.
 	          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD); 
 	          endHibernate();
 	         }catch(BizViolation inBizViolation){
 	        	 LOGGER.error("Problem in creation of unit in yard",inBizViolation);
 	        	 failOnException("Problem in creation of unit in yard", inBizViolation);
             }
 	
           importSnxFromFile("snxTestEquipmentDamageItems.xml", getTestUserContextAtYrd1111());
           startHibernateAtYard1111();
        	
           UnitFacilityVisit ufv = reloadUfvById(ctrId);
           assertNotNull(ufv);
           Unit unit = ufv.getUfvUnit();
	
	      
           UnitEquipDamages equipDamages = null;
           try {
        	   equipDamages = unit.getDamages(unit.getPrimaryEq());
           } catch (BizViolation inBizViolation) {
        	   this.failOnException("problem getting damages", inBizViolation);
           }
         
          // verify the damage item attributes
           List<UnitEquipDamageItem> damageItem = equipDamages.getDmgsItems();
           assertEquals("wrong # of damage items", 1, damageItem.size());
           assertEquals("location  not updated through snx",damageItem.get(0).getDmgitemLocation(),"Front");
           assertEquals("length  not updated through snx",damageItem.get(0).getDmgitemLength(),Double.valueOf(2));
           assertEquals("width  not updated through snx",damageItem.get(0).getDmgitemWidth(),Double.valueOf(2));
           assertEquals("depth  not updated through snx",damageItem.get(0).getDmgitemDepth(),Double.valueOf(2));
           assertEquals("depth  not updated through snx",damageItem.get(0).getDmgitemQuantity(),Long.valueOf(2));
           assertEquals("notes  not updated through snx",damageItem.get(0).getDmgitemDescription(),"test");
		
           endHibernate();
          
}
	
	/**
	 * Attaches two hazard items with the same IMDG class 1.5L and UN number 5, differing only in
	 * proper name, and requires the export to keep both as two children of hazards instead of
	 * merging them. Each step runs in its own invokeRunnable session.
	 */
	public void testExportSnxUnitForDuplicateUnAndImdg() {

		final String ctr = "LAKC1223344";
		// A one-element array carries the unit gkey from the second lambda to the third, since
		// lambdas may only capture effectively final locals.
		final Serializable[] unitGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(
			() -> purgeUnitsByEqId(ctr)
		).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					UnitFacilityVisit ufv = makeUfv("LAKC1223344", UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unitGkey[0] = unit.getUnitGkey();

					try {
						Hazards h = Hazards.createHazardsEntity();
						// Both items are built with identical class and number; only the proper
						// name, set next, tells them apart.
						HazardItem hazardItem1 = h.addHazardItem("1.5L", "5");
						hazardItem1.setFieldValue(InventoryField.HZRDI_PROPER_NAME, "HAZ51");

						HazardItem hazardItem2 = h.addHazardItem("1.5L", "5");
						hazardItem2.setFieldValue(InventoryField.HZRDI_PROPER_NAME, "HAZ52");
						HibernateApi.getInstance().save(hazardItem1);
						HibernateApi.getInstance().save(hazardItem2);
						unit.attachHazards(h);



					} catch (BizViolation bizv) {
						LOGGER.error("Problem in adding hazard item", bizv);
						failOnException("Problem in adding hazard item", bizv);
					}
				}
		).throwIfError();

		sessionForYard1111().invokeRunnable(
			() -> {
				IEntityXmlExporter unitExporter = SnxUtil.getSnxExporterForEntity("UnitFacilityVisit");
				// The unit is hydrated by the saved gkey in this new session and exported through
				// its active facility visit.
				Unit unit = Unit.hydrate(unitGkey[0]);
				unitExporter.setPrimaryKeys(new Serializable[]{unit.getUnitActiveUfvNowActive().getUfvGkey()});
				Iterator itr = unitExporter.getElementIterator();

				Element unitElement = findElement("id", "LAKC1223344", itr);
				assertNotNull(unitElement);

				Element hazardsElement = unitElement.getChild("hazards");
				// getChildren counts every child element of hazards, so exactly two hazard
				// elements are expected.
				int hazCount = hazardsElement.getChildren().size();
				assertEquals(2, hazCount);
			}

		).throwIfError();
	}

    /**
     * Used for forced INFO logging of exported XML and for error logs written before
     * failOnException.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxUnitSaTestSuite.class);
    /**
     * Set to entity set TEST for operator getOpr1 in testHazardousUnitItemsExport.
     */
    private EntitySet _entitySet;
    /**
     * These three ids equal the special stows created in setUp and asserted in the import tests.
     */
    private static final String STOW_ID_1 = "SNXST1";
    private static final String STOW_ID_2 = "SNXST2";
    private static final String STOW_ID_3 = "SNXST3";
}
