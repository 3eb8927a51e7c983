/*
 * Exercises SNX unit import against units in the yard by exporting a unit to XML, changing the
 * stored unit, then importing the XML and checking that equipment, transit state, agents or
 * equipment type follow the document. Every test first builds data inside a
 * CarinaPersistenceCallback transaction and copies generated keys out through one-element arrays.
 * It then opens and closes separate Hibernate sessions at yard 1111 to hydrate by gkey, export,
 * import and assert, so each check reads committed state. Most imports run between sessions, while
 * the agent test imports inside an open session. getNoOfParticulaEventRecorded supports the
 * equipment-type test by counting matching field changes in an event history.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 *  Tests for unit update SNX functions etc.
 */
public class SnxUnitUpdateSaTestSuite extends AbstractInventoryTestCase {

    /**
     * JUnit 3 name constructor; the name picks which test method this instance runs, and it is
     * handed straight to the inventory base test case.
     */
    public SnxUnitUpdateSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection, so every public void method whose name starts with test is
     * run, each on its own instance.
     */
    public static Test suite() {
        return new TestSuite(SnxUnitUpdateSaTestSuite.class);
    }

    /**
     * Checks that importing a unit snapshot taken before a chassis was attached removes that
     * chassis. Export happens inside the setup transaction before attachEquipment, so the XML
     * carries no CARRIAGE equipment while the stored unit does.
     */
    public void testSnxUnitImportChassisDismount() {

        // Unique ids with the given prefixes keep reruns from colliding with units or chassis left
        // by earlier runs.
        final String CTR_ID = ArgoTestUtil.getUniqueId("SNIU", 7);
        final String CHS_ID = ArgoTestUtil.getUniqueId("SCHU", 7);

        // Anonymous callbacks may only capture final locals, so these one-element arrays carry the
        // XML and the unit gkey out of doInTransaction into the later sessions.
        final String[] unitXml = new String[1]; // Unit exported as XML
        final Serializable[] unitGkey = new Serializable[1];

        // Create active unit with unit equipment and exp XML
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The chassis is found or created first so that attachEquipment further down
                    // can refer to it by CHS_ID.
                    findOrCreateTestChs(CHS_ID);

                    // The unit starts in S40_YARD, an active yard visit that the import later
                    // compares against.
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unit.setUnitForeignHostKey(CTR_ID);
                    unitGkey[0] = unit.getUnitGkey();

                    // Exported here, before the chassis is attached, which is what makes the
                    // document a chassis-free snapshot.
                    Element e = exportEntityViaSnx("Unit", unitGkey);
                    unitXml[0] = XmlUtil.toString(e, true);

                    getMngr().attachEquipment(unit, CHS_ID, EqUnitRoleEnum.CARRIAGE);

                } catch (BizViolation inBizViolation) {
                    // Any BizViolation raised during setup fails the test at once with the
                    // violation.
                    failOnException("", inBizViolation);
                }
            }
        });


        // Verify unit equipment
        startHibernateAtYard1111();
        // Hydrated by gkey in a fresh session, so the check reads what the setup transaction
        // committed.
        Unit unit = Unit.hydrate(unitGkey[0]);
        UnitEquipment chassis = unit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
        // Precondition for the import: the chassis is attached and not detached; without it the
        // later assertFalse would prove nothing.
        assertTrue( (chassis != null && chassis.hasNotBeenDetached()) );
        endHibernate();

        // The document lacks the CARRIAGE equipment, so importing it is expected to leave the unit
        // with no attached equipment.
        importSnxStringElement(unitXml[0]);

        startHibernateAtYard1111();
        unit = Unit.hydrate(unitGkey[0]);
        // hasAnyAttachedUe being false shows the import removed the carriage attached after the
        // export.
        assertFalse(unit.hasAnyAttachedUe());

        endHibernate();
    }

    /**
     * Checks that importing a loaded-unit document onto a yard unit carrying a chassis moves the
     * yard visit to loaded, drops the chassis from the unit and leaves the chassis as its own
     * active unit in the yard.
     */
    public void testSnxUnitImportLoadWithNoChassis() {

        final String CTR_ID = ArgoTestUtil.getUniqueId("SNIU", 7);
        final String CHS_ID = ArgoTestUtil.getUniqueId("SCHU", 7);
        final String CV_ID = ArgoTestUtil.getUniqueId("VVHU", 4);

        final String[] unitXml = new String[1]; // Unit exported as XML
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];

        // Create active unit with unit equipment and exp XML
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {

                    // Changing it to ACTIVE
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unitGkey[0] = unit.getUnitGkey();
                    unit.setUnitForeignHostKey(CTR_ID);

                    CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
                    // The carrier visit detail gkey, not the carrier visit gkey, is what
                    // loadUnitToVessel receives below.
                    cvGkey[0] = cv.getCvCvd().getCvdGkey();

                    // The vessel visit is arrived at the facility and then made the unit's
                    // intended outbound carrier, the setup the load call starts from.
                    cv.arriveToFacility(null);
                    getRerouteMngr().updateIntendedObCv(unit, cv);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Loading
        BizResponse loadResponse = loadUnitToVessel(cvGkey[0], CTR_ID, Boolean.valueOf(false));
        // The export below only means something on a unit the load has succeeded for, with false
        // passed as the load flag.
        assertTrueResponseSuccess(loadResponse);

        startHibernateAtYard1111();

        // Export happens after loading, so the document carries the loaded state.
        Element e = exportEntityViaSnx("Unit", unitGkey);
        unitXml[0] = XmlUtil.toString(e, true);

        LOGGER.error("\n" + unitXml[0]);

        // Unit has been loaded successfully.  Delete unit for SANDBOX
        purgeUnitsByEqId(CTR_ID);

        // The purge before this removes the loaded unit, so the unit made next is a new one with
        // the same container id.
        endHibernate();

        // Create unit on SANDBOX and check if carriage unit is created and properly
        // linked to unit
        final Serializable[] yrdUnitGkey = new Serializable[1];
        final Serializable[] yrdUfvGkey = new Serializable[1];

        // Second setup builds a fresh yard unit for the same container, with the same foreign host
        // key and a chassis attached, to receive the loaded document.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    findOrCreateTestChs(CHS_ID);

                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    yrdUfvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    yrdUnitGkey[0] = unit.getUnitGkey();
                    unit.setUnitForeignHostKey(CTR_ID);

                    // This chassis is what the import is expected to detach and leave in the yard
                    // as its own unit.
                    getMngr().attachEquipment(unit, CHS_ID, EqUnitRoleEnum.CARRIAGE);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // The assertions that follow expect this import to act on the new yard unit, read back by
        // its own gkeys.
        importSnxStringElement(unitXml[0]);
        startHibernateAtYard1111();

        Unit unit = Unit.hydrate(yrdUnitGkey[0]);
        //Unit equipments should have been deleted
        assertFalse(unit.hasAnyAttachedUe());

        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(yrdUfvGkey[0]);
        // S60_LOADED here shows the loaded state in the document was applied to the new visit.
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());

        // The detached chassis is looked up as an active unit via getCpx11; it must then have an
        // active visit in S40_YARD, not none and not loaded.
        Unit chsUnit = getFndr().findActiveUnit(getCpx11(), Chassis.findChassis(CHS_ID));
        assertNotNull(chsUnit);
        UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();
        assertNotNull(chsUfv);
        assertEquals("Detached chassis "+chsUnit+" is not placed in yard "+ chsUfv.getUfvTransitState(), UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());

        endHibernate();
    }

    /**
     * Tests if UnitAgent1 and 2 are being properly set on Unit using SNX document
     */
    public void testSnxUnitImportWithUnitAgents() {
        // Flow: remove leftovers, create two agents, create a yard unit with no agents, then send
        // a hand-built unit-property-update and check both agents landed on the unit.
        final String ctrId = ArgoTestUtil.getUniqueId("SNIU", 7);
        final Serializable[] unitGkey = new Serializable[1];

        // Kept in fields rather than final locals because the callbacks read them and the test
        // reassigns them after resolving the agents.
        _agentIdOne = getUniqueId("AGENT_ONE", 4);
        _agentIdTwo = getUniqueId("AGENT_TWO", 4);

        // clean up unit and agents
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // Cleanup runs first so a unit or agents left by an earlier run with the same ids
            // cannot affect the result; each id is looked up in the AGENT role before deletion.
            protected void doInTransaction() {
                // delete the unit
                purgeUnitsByEqId(ctrId);
                for (String agentId : new String[]{_agentIdOne, _agentIdTwo}) {
                    // delete the bzu
                    Agent agent = (Agent) ScopedBizUnit.findScopedBizUnit(agentId, BizRoleEnum.AGENT);
                    ArgoUtils.carefulDelete(agent);
                }
            }
        });

        // Create two agents for test
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                for (String agentId : new String[]{_agentIdOne, _agentIdTwo}) {
                    // findOrCreateAgent gets the id as both of its string arguments.
                    Agent.findOrCreateAgent(agentId, agentId);
                }
            }
        });
        // The invoke result collects the transaction's messages; success means both agents were
        // found or created.
        assertTrueResponseSuccess(mc);


        //Create a unit where Unit agent1 and 2 are not set
        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // unit agents are not set.. asserting that they are null
                    TestCase.assertNull(unit.getUnitAgent1());
                    TestCase.assertNull(unit.getUnitAgent2());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();
        /* the BZUs do not have unique_id so resolving the agent from BZU*/
        ScopedBizUnit sbz = ScopedBizUnit.findScopedBizUnit(_agentIdOne, BizRoleEnum.AGENT);
        // Agents are resolved through the scoped biz unit lookup, and the id is read back from the
        // resolved agent so the document carries the id stored for it.
        Agent agentOne = Agent.resolveAgentFromScopedBizUnit(sbz);
        assertNotNull("Agent1 is null", agentOne);
        _agentIdOne = agentOne.getBzuId();

        sbz = ScopedBizUnit.findScopedBizUnit(_agentIdTwo, BizRoleEnum.AGENT);
        Agent agentTwo = Agent.resolveAgentFromScopedBizUnit(sbz);
        //assert that Agent 2 is not null
        _agentIdTwo = agentTwo.getBzuId();
        assertNotNull("Agent2 is null", agentTwo);

        // The document is assembled by hand: one unit-property-update naming the unit by container
        // id in unit-identity and carrying agent1 and agent2 as attributes of contents.
        StringBuffer importXmlBuilder = new StringBuffer();

        //update document with agents
        importXmlBuilder.append("<snx> ");
        importXmlBuilder.append("<unit-property-update> \n");
        importXmlBuilder.append(" <unit-identity id=\"").append(ctrId).append("\" />");
        importXmlBuilder.append(" <contents agent1= \"").append(_agentIdOne)
                .append("\" agent2= \"").append(_agentIdTwo).append("\" /> ");
        importXmlBuilder.append("</unit-property-update> \n");
        importXmlBuilder.append("</snx> ");

        // Unlike the other tests, this import runs inside the open session, and the unit is then
        // found by container via getCpx11 rather than by gkey.
        importCompleteSnxAsString(importXmlBuilder.toString());
        Unit unit = getFndr().findActiveUnit(getCpx11(), Container.findContainer(ctrId));

        assertNotNull("Retrieved unit is null", unit);

        // assert that agents are updated on Unit
        assertEquals("Unit agent1 is not updated", unit.getUnitAgent1().getBzuId(), _agentIdOne);
        assertEquals("Unit agent2 is not updated", unit.getUnitAgent2().getBzuId(), _agentIdTwo);

        endHibernate();

    }

    /**
     * Checks that importing a loaded document with a carriage chassis reattaches the chassis and
     * restores the loaded state after the unit was moved back to the yard and dismounted.
     */
    public void testSnxUnitImportLoadWithChassis() {

        final String CTR_ID = ArgoTestUtil.getUniqueId("SNIU", 7);
        final String CHS_ID = ArgoTestUtil.getUniqueId("SCHU", 7);
        final String CV_ID = ArgoTestUtil.getUniqueId("VVHU", 4);

        final String[] unitXml = new String[1]; // Unit exported as XML
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];

        // Create active unit with unit equipment and exp XML
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    findOrCreateTestChs(CHS_ID);

                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unitGkey[0] = unit.getUnitGkey();

                    CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
                    cvGkey[0] = cv.getCvCvd().getCvdGkey();

                    cv.arriveToFacility(null);
                    // The chassis is attached before the load, so the load runs with a carriage in
                    // place, and true is passed as the load flag.
                    getMngr().attachEquipment(unit, CHS_ID, EqUnitRoleEnum.CARRIAGE);
                    getRerouteMngr().updateIntendedObCv(unit, cv);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Loading
        BizResponse loadResponse = loadUnitToVessel(cvGkey[0], CTR_ID, Boolean.valueOf(true));
        assertTrueResponseSuccess(loadResponse);

        startHibernateAtYard1111();
        Element e = exportEntityViaSnx("Unit", unitGkey);
        String tstr = XmlUtil.toString(e, true);
        // Adds validate="false" to each element whose role is CARRIAGE; the plain string replace
        // edits every occurrence of role="CARRIAGE" in the exported text.
        unitXml[0] = tstr.replace("role=\"CARRIAGE\"", "role=\"CARRIAGE\" validate=\"false\"");

        endHibernate();

        startHibernateAtYard1111();

        try {
            Unit unit = Unit.hydrate(unitGkey[0]);
            Complex complex = ContextHelper.getThreadComplex();
            // Rolls the unit back in its own session: the active visit is rectified to S40_YARD
            // with the complex's generic vessel visit inbound, generic truck visit outbound and no
            // slot, then the unit is dismounted, leaving the import something to restore.
            RectifyParms prms = new RectifyParms();
            prms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            prms.setIbCv(CarrierVisit.getGenericVesselVisit(complex));
            prms.setObCv(CarrierVisit.getGenericTruckVisit(complex));
            prms.setSlot(null);
            getMngr().rectifyUfv(unit.getUnitActiveUfv(), prms);
            unit.dismount();

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            // The finally ends the session even when failOnException is reached, so the import
            // that follows does not run inside a leftover session.
            endHibernate();
        }

        importSnxStringElement(unitXml[0]);

        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey[0]);
        assertNotNull(unit);
        UnitEquipment chassis = unit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
        // The carriage attached and not detached must come from the import, since the rollback
        // dismounted the unit.
        assertTrue( (chassis != null && chassis.hasNotBeenDetached()) );

        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive() ;
        assertNotNull(ufv);
        // S60_LOADED likewise comes from the document, because the rectify left the active visit
        // in S40_YARD.
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());

        endHibernate();
    }

    /**
     * Checks that importing a departed-unit document onto a new yard unit with the same container
     * id and foreign host key moves the new visit to S70_DEPARTED.
     */
    public void testSnxUnitImportForDepartedUnit() {

        final String CTR_ID = ArgoTestUtil.getUniqueId("SNIU", 7);
        final String CV_ID = ArgoTestUtil.getUniqueId("VVHU", 4);

        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];

        // Create active unit with unit equipment and exp XML
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {

                    // Changing it to ACTIVE
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unitGkey[0] = unit.getUnitGkey();

                    CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
                    cvGkey[0] = cv.getCvCvd().getCvdGkey();
                    cv.arriveToFacility(null);
                    getRerouteMngr().updateIntendedObCv(unit, cv);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Loading
        BizResponse loadResponse = loadUnitToVessel(cvGkey[0], CTR_ID, Boolean.valueOf(true));
        assertTrueResponseSuccess(loadResponse);

        // Now we'll Depart the Unit
        startHibernateAtYard1111();
        try {
            Unit unit = Unit.hydrate(unitGkey[0]);
            // Delivering the loaded unit out of getFcy111 gives the S70_DEPARTED state verified in
            // the next session.
            unit.deliverOutOfFacility(getFcy111());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        // Verify that the UFV is now departed
        startHibernateAtYard1111();
            UnitFacilityVisit depUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
        endHibernate();

        final String[] unitXml = new String[1]; // Unit exported as XML
        // Now we'll export this unit.
        startHibernateAtYard1111();
        Element e = exportEntityViaSnx("Unit", unitGkey);
        // The export's unique-key attribute holds the key the document uses for the unit; every
        // occurrence in the text is then replaced by the container id, matching the foreign host
        // key given to the new unit.
        String foreignHostKey = e.getAttributeValue("unique-key");
        unitXml[0] = XmlUtil.toString(e, true);
        unitXml[0] = unitXml[0].replaceAll(foreignHostKey, CTR_ID);

        // Unit has been loaded successfully.  Delete unit for SANDBOX
        purgeUnitsByEqId(CTR_ID);
        endHibernate();

            // Create unit on SANDBOX
        final Serializable[] newYrdUfvGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {

                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    newYrdUfvGkey[0] = ufv.getUfvGkey();
                    // Set through the UnitField metafield rather than the setter used elsewhere;
                    // the value equals the container id the rewritten document now carries.
                    ufv.getUfvUnit().setFieldValue(UnitField.UNIT_FOREIGN_HOST_KEY, CTR_ID);
                    // 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, computed in int, well below
                    // Integer.MAX_VALUE, then widened to long.
                    long oneDays = 1 * 24 * 60 * 60 * 1000; // 1 days
                    // With a current time of T, the time-in becomes T minus 86,400,000 ms, one day
                    // back.
                    Date oldDate = new Date(TimeUtils.getCurrentTimeMillis() - oneDays);
                    ufv.setUfvTimeIn(oldDate);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Importing the document for Departed unit from SN
        LOGGER.error("\n" + unitXml[0]);
        importSnxStringElement(unitXml[0]);

        startHibernateAtYard1111();
            // Now we'll see if the new UFV created is in Departed state as well.
            UnitFacilityVisit yrdUfv = UnitFacilityVisit.hydrate(newYrdUfvGkey[0]);
            // Asserted on the new visit's gkey, so the departure comes from the import and not
            // from the purged unit.
            assertEquals(UfvTransitStateEnum.S70_DEPARTED, yrdUfv.getUfvTransitState());
        endHibernate();
    }

    /**
     * Checks that two imports in order, first the active snapshot and then the departed one, first
     * recreate a yard unit and then move that same visit to departed.
     */
    public void testSnxUnitImportForActiveAndDepartedUnit() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("SNIU", 7);
        final String CV_ID = ArgoTestUtil.getUniqueId("VVHU", 4);

        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];

        final String[] departedUnitXml = new String[1]; // Departed Unit exported as XML
        final String[] activeUnitXml = new String[1];   // Active Unit exported as XML


        // Create active unit with unit equipment and exp XML
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {

                    // Changing it to ACTIVE
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unitGkey[0] = unit.getUnitGkey();

                    CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
                    cvGkey[0] = cv.getCvCvd().getCvdGkey();

                    cv.arriveToFacility(null);
                    getRerouteMngr().updateIntendedObCv(unit, cv);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();

            // Export the active unit and preserve it
            Element activeUnitElement = exportEntityViaSnx("Unit", unitGkey);
            // This snapshot is taken before the load, so it still shows the unit active in the
            // yard.
            activeUnitXml[0] = XmlUtil.toString(activeUnitElement, true);

            LOGGER.error(activeUnitXml[0]);

        endHibernate();

        // Loading
        BizResponse loadResponse = loadUnitToVessel(cvGkey[0], CTR_ID, Boolean.valueOf(false));
        assertTrueResponseSuccess(loadResponse);

        // Now we'll Depart the Unit
        startHibernateAtYard1111();
        try {
            Unit unit = Unit.hydrate(unitGkey[0]);
            unit.deliverOutOfFacility(getFcy111());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

            // Verify that the UFV is now departed
        startHibernateAtYard1111();
            UnitFacilityVisit depUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
        endHibernate();

            // Now we'll export this unit.
        startHibernateAtYard1111();
            Element depUnitElement = exportEntityViaSnx("Unit", unitGkey);
            String foreignHostKey = depUnitElement.getAttributeValue("unique-key");
            departedUnitXml[0] = XmlUtil.toString(depUnitElement, true);
            // Same key swap as in the departed test, so the departed document refers to the unit
            // by its container id.
            departedUnitXml[0] = departedUnitXml[0].replaceAll(foreignHostKey, CTR_ID);

            LOGGER.error(departedUnitXml[0]);

            // Delete this unit from SANDBOX
            purgeUnitsByEqId(CTR_ID);

        endHibernate();

            // Import Active unit from SN
        importSnxStringElement(activeUnitXml[0]);

        // Filled from the unit the active import creates, so the departed import can be checked on
        // that exact visit.
        final Serializable[] newYrdUfvGkey = new Serializable[1];

        // Now let's check this unit in SANDBOX
        startHibernateAtYard1111();
            // Found by container via getCpx11, since the import made a new unit whose gkey the
            // test does not hold.
            Unit activeUnit = getFndr().findActiveUnit(getCpx11(), Container.findContainer(CTR_ID));
            assertNotNull(activeUnit);
            UnitFacilityVisit yrdUfv = activeUnit.getUnitActiveUfvNowActive();
            assertNotNull(yrdUfv);
            // S40_YARD confirms the active snapshot recreated an active yard visit before the
            // departed document is applied.
            assertEquals(UfvTransitStateEnum.S40_YARD , yrdUfv.getUfvTransitState());
            newYrdUfvGkey[0] = yrdUfv.getUfvGkey();
        endHibernate();

            // Now let's Import the Departed unit from SN
        importSnxStringElement(departedUnitXml[0]);

        // Now let's check whether this active unit turns to departed.
        startHibernateAtYard1111();
            // The departed import depends on the active one having run first; without it there is
            // no yard visit gkey to check.
            yrdUfv = UnitFacilityVisit.hydrate(newYrdUfvGkey[0]);
            assertEquals(UfvTransitStateEnum.S70_DEPARTED, yrdUfv.getUfvTransitState());
        endHibernate();
    }

    /**
     * This test is to check whether Event is fired during a modification of containerTypeId by snx.
     *
     */
    public void testSnxUnitImportUpdateEquipType(){
        // The type change is made by text substitution on the exported document; the test then
        // checks the new type and that exactly one equipment-type field change was recorded across
        // the unit's property-update events.
        final String CTR_ID = ArgoTestUtil.getUniqueId("SNIU", 7);
        final String[] unitXml = new String[1]; // Unit exported as XML
        final Serializable[] unitGkey = new Serializable[1];

        // Create active unit with unit equipment and exp XML
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {

                    // Unlike makeUfv in the other tests, this helper takes the equipment type id
                    // 4200 explicitly, which the next session verifies.
                    UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(CTR_ID, "4200", UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unit.setUnitForeignHostKey(CTR_ID);
                    unitGkey[0] = unit.getUnitGkey();

                    Element e = exportEntityViaSnx("Unit", unitGkey);
                    unitXml[0] = XmlUtil.toString(e, true);
                }
                catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        //the unit has been created with equipmentTypeId "4200".

        // Verify the container type Id using the Gkey
        startHibernateAtYard1111();
            Unit unit = Unit.hydrate(unitGkey[0]);
            assertTrue("4200".equals(unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypId()));
        endHibernate();

        // replaceAll rewrites every match of 4200 in the text, so the document now names type
        // 2200.
        unitXml[0] = unitXml[0].replaceAll("4200", "2200");
        importSnxStringElement(unitXml[0]);
        LOGGER.error(unitXml[0]);


        //the unit updated with equipmentTypeId "2200".
        // Verify the container type Id using the Gkey
        startHibernateAtYard1111();
            unit = Unit.hydrate(unitGkey[0]);
            assertTrue("2200".equals(unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypId()));
            // hasEventTypeBeenRecorded only proves at least one UNIT_PROPERTY_UPDATE event exists
            // for the unit.
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PROPERTY_UPDATE, unit));
            //get the list of events.
            List evntList = getEventManager().getEventHistory(evnttyp(EventEnum.UNIT_PROPERTY_UPDATE), unit);
            // The count requires exactly one EQ_EQUIP_TYPE change summed over all
            // UNIT_PROPERTY_UPDATE events of the unit, not merely one event.
            assertTrue(evntList != null && getNoOfParticulaEventRecorded(evntList, ArgoRefField.EQ_EQUIP_TYPE)==1);
        endHibernate();

    }

     /**
      * Counts field changes, not events: it walks each event in the list and each of its field
      * changes, matching the change's metafield id string against inMetafieldId.getFieldId(). With
      * two events whose changes are [EQ_EQUIP_TYPE, another field] and [another field], the result
      * is 1; an empty list gives 0.
      */
     private int getNoOfParticulaEventRecorded(List inEvntList, MetafieldId inMetafieldId) {
        int result =0;
        for(int i=0; i< inEvntList.size() ; i++){
            Event event = (Event)inEvntList.get(i);
            Iterator<EventFieldChange> iterator = (event.getEvntFieldChanges()).iterator();
            while (iterator.hasNext()) {
                EventFieldChange eventFieldChange =  iterator.next();
                if(eventFieldChange.getEvntfcMetafieldId().equals(inMetafieldId.getFieldId())) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Instance fields let the anonymous callbacks read the agent ids while the test reassigns
     * them; JUnit 3 makes a new instance per test method, so values do not carry between tests.
     */
    private String _agentIdOne = null;
    private String _agentIdTwo = null;
    /**
     * Used to write the exported XML documents to the log.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxUnitUpdateSaTestSuite.class);
}
