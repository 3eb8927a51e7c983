/*
 * Integration tests that check whether a chargeable unit event, the billing extract row for a unit
 * visit, picks up later changes to the unit or its line operator. Each test stores the
 * BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE setting from classpath XML, turns on a storage or
 * line-storage event, then stow-plans and discharges a new container to produce the event. It then
 * changes hazards, routing, freight kind or the line operator, and rehydrates the event by gkey in
 * a new session to compare its fields. Only gkeys cross the separate start/end Hibernate blocks,
 * and finally blocks undo the configuration.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.HazardFireCode;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Each test creates its own container and vessel visit ids, so runs do not depend on units left by
 * earlier runs.
 */
public class UnitEntityUpdateOnCueSaTestSuite extends AbstractInventoryTestCase {


 	private static final String UPDATE_TRUE = "update=\"true\"";
	private static final String UPDATE_FALSE = "update=\"false\"";

	public UnitEntityUpdateOnCueSaTestSuite(String name) {
		super(name);
	}

	/**
	 * JUnit 3 builds the suite by reflection from every public test method of this class.
	 */
	public static Test suite() {
		return new TestSuite(UnitEntityUpdateOnCueSaTestSuite.class);
	}

	/**
	 * Attaches a new Hazards entity to the discharged unit and expects both the unit and its
	 * LINE_STORAGE event to be flagged hazardous.
	 */
	public void testBillingExtractUpdateHazards() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("BHTU");
		String CV_ID = ArgoTestUtil.getUniqueId("CUVV", 4);

		startHibernateAtCpx11();

        // The entity-update extract setting is stored before any unit exists, so the later hazard
        // change goes through the configured extract update.
        setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());


        // The line operator's credit status is read here so the finally block can write the same
        // value back.
        CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
        endHibernate();

    // Everything after setup sits in try, so the event and setting are cleared even when an
    // assertion fails.
    try {

        setLineStorageCueCpx();

        // Stow-planning and then discharging the container creates the unit facility visit and the
        // LINE_STORAGE event checked below.
        BizResponse response = stowPlanContainer(CTR_ID, CV_ID);
        assertTrueResponseSuccess(response);
        Serializable ufvGkey = extractUfvGkeyFromResponse(response);

        BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(CV_ID, CTR_ID));
        assertTrueResponseSuccess(dischResponse);

        startHibernateAtYard1111();
		ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, CTR_ID, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
		assertNotNull("unfortunately CUE with id " + CTR_ID + " not found", cue);
		// Only the gkey is kept, because the event object belongs to the session closed on the
		// next line.
		Serializable cueGkey = cue.getBexuGkey();
		endHibernate();

		// The hazard change runs in its own transaction at the yard scope, and its messages come
		// back in a collector that must report success.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
            protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				Unit unit = ufv.getUfvUnit();
				Hazards hzrd = createHazard();
				TestCase.assertNotNull(hzrd);

				unit.attachHazards(hzrd);
			}
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtYard1111();
		// Both entities are reloaded in a fresh session, so the assertions read what the
		// transaction above committed.
		cue = ChargeableUnitEvent.hydrate(cueGkey);
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

		// check is haz is updated or not for unit
		boolean unitIsHazard = (ufv.getUfvUnit().getUnitIsHazard() != null && ufv.getUfvUnit().getUnitIsHazard());
		assertTrue("Unit is not hazardous " + ufv.getUfvUnit(), unitIsHazard);

		// check is haz is updated or not for cue
		boolean cueIsHazardous = (cue.getBexuIsHazardous() != null && cue.getBexuIsHazardous());
		assertTrue("Cue is not hazardous " + cue, cueIsHazardous);

		endHibernate();

    } finally {
        nullifyLineStorageCueCpx();
        nullifyConfigSettings(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);

        startHibernateAtCpx11();
        // Puts back the credit status read before the try.
        getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
        endHibernate();

        }
    }

    /**
     * Changes the unit's POL through a routing update and then changes freight kind through a
     * physical-status update, rechecking the event's POL after each.
     */
    public void testBillingExtractUpdateRouting() {

        final String CTR_ID = ArgoTestUtil.getUniqueId("BHTU");
        String CV_ID = ArgoTestUtil.getUniqueId("CUVV", 4);

        startHibernateAtCpx11();

        setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());

        CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
        endHibernate();

        try {

            setLineStorageCueCpx();

            BizResponse response = stowPlanContainer(CTR_ID, CV_ID);
            assertTrueResponseSuccess(response);
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(CV_ID, CTR_ID));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, CTR_ID, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
            assertNotNull("unfortunately CUE with id " + CTR_ID + " not found", cue);
            Serializable cueGkey = cue.getBexuGkey();

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            Unit unit = ufv.getUfvUnit();


            // Baseline: before any change, the event's POL holds the point id of the unit's
            // routing POL.
            assertEquals(unit.getUnitRouting().getRtgPOL().getPointId(), cue.getBexuPol1());
            // Freight kind is set to BBK here so that the later physical-status update back to FCL
            // is a real change.
            unit.updateFreightKind(FreightKindEnum.BBK);
            RoutingPoint rp = getRoutingPoint4();
            Serializable rpGkey = rp.getPointGkey();
            endHibernate();

            FieldChanges changes = new FieldChanges();
            // The new POL is passed as the routing point's gkey, read while the session was open.
            changes.setFieldChange(UnitField.UFV_POL, rpGkey);

            BizResponse updateResponse = updateRouting(new Serializable[]{ufvGkey}, changes);
            assertTrueResponseSuccess(updateResponse);


            // check whether POL is updated in the cue or not
            startHibernateAtYard1111();
            cue = ChargeableUnitEvent.hydrate(cueGkey);
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            assertNotSame(ufv.getUfvUnit().getUnitRouting().getRtgPOL(), cue.getBexuPol1());
            endHibernate();

            changes = new FieldChanges();
            // A second update on a field other than routing, after which the POL comparison is
            // repeated.
            changes.setFieldChange(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.FCL);

            updateResponse = updatePhysicalStatus(new Serializable[]{ufvGkey}, changes);
            assertTrueResponseSuccess(updateResponse);

            // check whether POL is updated in the cue or not
            startHibernateAtYard1111();
            cue = ChargeableUnitEvent.hydrate(cueGkey);
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            assertNotSame(ufv.getUfvUnit().getUnitRouting().getRtgPOL(), cue.getBexuPol1());
            endHibernate();

        } finally {
            nullifyLineStorageCueCpx();
            startHibernateAtCpx11();
            getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
            endHibernate();
        }
    }

    /**
     * Renames a line operator assigned to the unit and expects the operator, inbound carrier line
     * and outbound carrier line ids on the event all to show the new name.
     */
    public void testBillingLineOperatorFieldExtract() {

        final String CTR_ID = ArgoTestUtil.getUniqueId("BHTU");
        String CV_ID = ArgoTestUtil.getUniqueId("CUVV", 4);
        final String LINE_ID = ArgoTestUtil.getUniqueId("OLN", 4);
        final String LINE_ID_TWO = ArgoTestUtil.getUniqueId("SLN", 4);

        startHibernateAtCpx11();

        setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());
        endHibernate();

        try {

            setLineStorageCueCpx();

            startHibernateAtCpx11();
            // The operator is created at complex scope, and only its gkey is used for the later
            // CRUD update.
            LineOperator lineOperator = LineOperator.findOrCreateLineOperator(LINE_ID);
            Serializable testLineGkey = lineOperator.getBzuGkey();
            endHibernate();

            BizResponse response = stowPlanContainer(CTR_ID, CV_ID);
            assertTrueResponseSuccess(response);
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(CV_ID, CTR_ID));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, CTR_ID, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
            assertNotNull("unfortunately CUE with id " + CTR_ID + " not found", cue);
            Serializable cueGkey = cue.getBexuGkey();

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            Unit unit = ufv.getUfvUnit();


            // Assigning the operator to the unit is what ties the event's line fields to the
            // operator being renamed.
            unit.updateLineOperator(lineOperator);
            endHibernate();

            FieldChanges changes = new FieldChanges();
            // The change carries both the old id and the new id of the operator.
            changes.setFieldChange(ArgoRefField.BZU_ID, LINE_ID, LINE_ID_TWO);

            // The rename goes through the generic CRUD update on the LineOperator entity as the
            // yard test user, not through the unit.
            BizResponse lineChngRsp = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "LineOperator", testLineGkey, changes);
            assertTrueResponseSuccess(lineChngRsp);
            // Short pause before the event is read back.
            sleep(1);

            // check whether line operator details are updated in the cue or not
            startHibernateAtYard1111();
            cue = ChargeableUnitEvent.hydrate(cueGkey);
            // A single rename must show up in all three line-id columns of the event.
            assertEquals(LINE_ID_TWO, cue.getBexuLineOperatorId());
            assertEquals(LINE_ID_TWO, cue.getBexuObCarrierLineId());
            assertEquals(LINE_ID_TWO, cue.getBexuIbCarrierLineId());
            endHibernate();

        } finally {
            nullifyLineStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);
        }
    }

    /**
     * Sets POD, POL and OPL in one routing update and expects the event's STORAGE row to hold the
     * three new point ids.
     */
    public void testUnitRoutingFieldsInCueExtract() {

        final String CTR_ID = ArgoTestUtil.getUniqueId("BHTU");
        String CV_ID = ArgoTestUtil.getUniqueId("XV", 6);
        final String POD = "SUR";
        final String POL = "SOL";
        final String OPL = "SPL";

        startHibernateAtCpx11();

        setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());
        endHibernate();

        // This test uses the STORAGE event type rather than LINE_STORAGE, and it is cleared in the
        // finally block.
        setStorageCueCpx();

        try {

            BizResponse response = stowPlanContainer(CTR_ID, CV_ID);
            assertTrueResponseSuccess(response);
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(CV_ID, CTR_ID));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, CTR_ID, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("unfortunately CUE with id " + CTR_ID + " not found", cue);
            Serializable cueGkey = cue.getBexuGkey();

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            Unit unit = ufv.getUfvUnit();
            // Each point is looked up or created from a short id plus a longer code, and the event
            // is later compared against the short ids.
            RoutingPoint newPod = RoutingPoint.findOrCreateRoutingPoint("SUR", "INSUR");
            RoutingPoint newOpl = RoutingPoint.findOrCreateRoutingPoint("SPL", "INSPL");
            RoutingPoint newPol = RoutingPoint.findOrCreateRoutingPoint("SOL", "INSOL");

            FieldChanges changes = new FieldChanges();

            // POD is given as a gkey while POL and OPL are given as the routing point entities.
            changes.setFieldChange(UnitField.UFV_POD, newPod.getPointGkey());
            changes.setFieldChange(UnitField.UFV_POL, newPol);
            changes.setFieldChange(UnitField.UFV_OPL, newOpl);

            endHibernate();

            response = updateRouting(new Serializable[]{ufvGkey}, changes);
            assertTrueResponseSuccess(response);
            sleep(1);

            startHibernateAtYard1111();
            // The unit is reloaded by container id in a new session to confirm the routing update
            // set POD before the event is checked.
            unit = reloadUnitById(CTR_ID);

            assertEquals(newPod, unit.getUnitRouting().getRtgPOD1());

            endHibernate();

            // check whether routing changes are updated in the cue or not
            startHibernateAtYard1111();
            cue = ChargeableUnitEvent.hydrate(cueGkey);
            // The event holds routing points as plain id strings, not as point entities.
            assertEquals("SUR", cue.getBexuPod1());
            assertEquals("SOL", cue.getBexuPol1());
            assertEquals("SPL", cue.getBexuOpl());
            endHibernate();

        } finally {

            nullifyStorageCueCpx();
            startHibernateAtCpx11();
            // This test clears the setting by writing null instead of calling
            // nullifyConfigSettings.
            setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
            endHibernate();

        }

    }

	/**
	 * Builds and saves a Hazards entity with one UN 1 item and a worst fire code; the saves need
	 * an open transaction, so it is called inside the callback. If a BizViolation is thrown, it is
	 * only logged and the entity is returned with whatever was set before the failure.
	 */
	private Hazards createHazard() {

		Hazards hazards = Hazards.createHazardsEntity();
		HazardItem hzi;
		try {
			hzi = hazards.addHazardItem("1","UN");
			hzi.setFieldValue(InventoryField.HZRDI_QUANTITY,new Long(3));
			hzi.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE,"TYPE");
			hzi.setFieldValue(InventoryField.HZRDI_PROPER_NAME,"ANL");
			hzi.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE,"510-267");
			hzi.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.I);
			hzi.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.TRUE);
			hzi.setFieldValue(InventoryField.HZRDI_WEIGHT, 500.0);
			HibernateApi.getInstance().save(hzi);
			// The fire code is looked up or created for IMDG class IMDG_11 and set as the entity's
			// worst fire code.
			HazardFireCode hzrdFireCode = HazardFireCode.findOrCreate(ImdgClass.IMDG_11,"11","11","S","test firecode");
			hazards.setFieldValue(InventoryField.HZRD_WORST_FIRE_CODE, hzrdFireCode);
			_hibernateApi.save(hazards);
		} catch (BizViolation bizv) {
			LOGGER.error("Problem in adding hazard item",bizv);
		}
		return hazards;
	}

	/**
	 * Used only to log a BizViolation from createHazard.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitEntityUpdateOnCueSaTestSuite.class);


}
