/*
 * Tests the SNX unit-bundle import from start to finish. Each test first creates containers and
 * unit visits in one Hibernate session and closes it. It then imports a generated unit-bundle XML
 * string and opens a fresh session to check which payload units hang off the primary unit and
 * which events were recorded, or it checks the failure message key. The getBundleSnx and
 * stuffBundle helpers build that XML: a unit-bundle root with a unit-identity (id, type
 * CONTAINERIZED) and either a bundle element, used when no equipment carries an action, or a
 * bundle-update element. Units are read again by gkey or id after each import, so the assertions
 * see the state the import wrote.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class SnxUnitBundleImporterSaTestSuite extends AbstractInventoryTestCase {

    private static final String EQ_ROLE_PAYLOAD = "PAYLOAD";
    /**
     * Values for the action attribute of an equipment element: the tests show STORE attaching a
     * payload and DELETE detaching one.
     */
    private static final String BUNDLE_ACTION_STORE = "S";
    private static final String BUNDLE_ACTION_DELETE = "D";

    public SnxUnitBundleImporterSaTestSuite(String testName) {
        super(testName);
    }

    /**
     * JUnit 3 entry point that collects every public test* method of this class.
     */
    public static Test suite() {
        return new TestSuite(SnxUnitBundleImporterSaTestSuite.class);
    }

    /**
     * Runs three imports in a row against the same primary unit: a full bundle with payloadOne, a
     * full bundle with payloadTwo, then a delete of payloadOne; each step is checked in its own
     * session.
     */
    public void testUnitBundleImportAttachAndDetach() {
        String ctrId = getUniqueId("PRMU", 7);
        String payloadOne = getUniqueId("SONU", 7);
        String payloadTwo = getUniqueId("STNU", 7);
        Serializable unitGkey = null;
        try {
            startHibernateAtYard1111();
            // Every container id is created before any visit is made; all three get a visit in
            // state S40_YARD, which the incremental-update test shows an attach needs.
            findOrCreateBundleCtr(ctrId, payloadOne, payloadTwo);
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            // The primary unit's gkey is kept so that later sessions can hydrate the same unit
            // after each import.
            unitGkey = ufv.getUfvUnit().getUnitGkey();
            makeUfv(payloadOne, UfvTransitStateEnum.S40_YARD);
            makeUfv(payloadTwo, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            // Any BizViolation during setup fails the test at once; the finally block still ends
            // the session.
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        // A null action makes the helper emit a plain bundle element, with swipe written as true.
        String bndlSnx = getBundleSnx(ctrId, payloadOne, null);
        LogUtils.forceLogAtInfo(LOGGER, bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertTrueResponseSuccess(mc);

        //Checks the Payload added to unit
        startHibernateAtYard1111();
        Unit payLoadUnitOne = reloadUnitById(payloadOne);
        Unit unit = Unit.hydrate(unitGkey);
        assertTrue(unit.hasOneUnitInPayloadRole());
        assertTrue(unit.getPayloadUnits().contains(payLoadUnitOne));

      // The first attach is expected to leave UNIT_BUNDLE as the most recent bundle event on the
      // primary unit.
      Event recentEvent = getEventManager().getMostRecentEventByType(getEvnttyp(EventEnum.UNIT_BUNDLE), unit);
        assertEquals(EventEnum.UNIT_BUNDLE.getKey(), recentEvent.getEventTypeId());
        endHibernate();

        //Attach another one
        bndlSnx = getBundleSnx(ctrId, payloadTwo, null);
        LogUtils.forceLogAtInfo(LOGGER, bndlSnx);
        mc = importSnxAsString(bndlSnx);
        TestUtils.assertTrueResponseSuccess(mc);

        //Checks the Payload added to unit
        startHibernateAtYard1111();
        Unit payLoadUnitTwo = reloadUnitById(payloadTwo);
        unit = Unit.hydrate(unitGkey);
        assertTrue(unit.getPayloadUnits().contains(payLoadUnitTwo));
        // The second attach should record UNIT_BUNDLE_ADD on the primary unit and no UNIT_SWIPE
        // yet.
        boolean unitBndlAddIsRecorded =
                getEventManager().hasEventTypeBeenApplied(getEvnttyp(EventEnum.UNIT_BUNDLE_ADD), unit);
        boolean unitSwipeIsRecorded = getEventManager().hasEventTypeBeenApplied(getEvnttyp(EventEnum.UNIT_SWIPE), unit);
        assertTrue(unitBndlAddIsRecorded);
        assertFalse(unitSwipeIsRecorded);
        endHibernate();

        //Detach payload1 from unit
        bndlSnx = getBundleSnx(ctrId, payloadOne, "D");
        LogUtils.forceLogAtInfo(LOGGER, bndlSnx);
        mc = importSnxAsString(bndlSnx);
        TestUtils.assertTrueResponseSuccess(mc);

        //Checks the Payload detached from unit
        startHibernateAtYard1111();
        Unit payloadOneUnit = reloadUnitById(payloadOne);
        unit = Unit.hydrate(unitGkey);
        // Only payloadTwo should remain after the detach, so exactly one payload is expected; this
        // shows the second bundle import kept payloadOne instead of replacing it.
        assertTrue("Payload has not been detached from unit...", unit.hasOneUnitInPayloadRole());
        assertFalse("Payload has not been detached from unit...", unit.getPayloadUnits().contains(payloadOneUnit));
        // In this flow the detach is expected to record UNIT_SWIPE on the primary unit.
        unitSwipeIsRecorded = getEventManager().hasEventTypeBeenApplied(getEvnttyp(EventEnum.UNIT_SWIPE), unit);
        assertTrue(unitSwipeIsRecorded);
        endHibernate();
    }

    /**
     * Checks that one bundle-update message can detach one payload and attach another in a single
     * import.
     */
    public void testUnitBundleImportAttachAndDetachSameXml() {
        String ctrId = getUniqueId("PRMU", 7);
        String payloadOne = getUniqueId("SONU", 7);
        String payloadTwo = getUniqueId("STNU", 7);
        Serializable unitGkey = null;
        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(ctrId, payloadOne, payloadTwo);
            // Only payloadTwo gets its own yard visit. payloadOne is attached directly in setup,
            // which gives the message an existing bundle to change.
            makeUfv(payloadTwo, UfvTransitStateEnum.S40_YARD);
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            unit.attachPayload(Container.findContainer(payloadOne));
            unitGkey = unit.getUnitGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //Checks the Payload added to unit
        startHibernateAtYard1111();
        Unit payLoadUnitOne = reloadUnitById(payloadOne);
        Unit unit = Unit.hydrate(unitGkey);
        assertTrue(unit.hasOneUnitInPayloadRole());
        assertTrue(unit.getPayloadUnits().contains(payLoadUnitOne));
        endHibernate();

        //Detach payload one and attach payload two in the same message
        String bndlSnx = getBundleSnx(ctrId, payloadOne, payloadTwo, BUNDLE_ACTION_DELETE, BUNDLE_ACTION_STORE, true, true);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertTrueResponseSuccess(mc);

        //Checks the Payload added to unit from same XML
        startHibernateAtYard1111();
        Unit payloadOneUnit = reloadUnitById(payloadOne);
        Unit payloadTwoUnit = reloadUnitById(payloadTwo);
        unit = Unit.hydrate(unitGkey);
        // After the import exactly one payload is expected, and it must be payloadTwo, not
        // payloadOne.
        assertTrue("Payload has not been detached from unit...", unit.hasOneUnitInPayloadRole());
        assertFalse("Payload has not been detached from unit...", unit.getPayloadUnits().contains(payloadOneUnit));
        assertTrue("Payload has not been detached from unit...", unit.getPayloadUnits().contains(payloadTwoUnit));

        // Removing payloadOne in this combined message is expected to record UNIT_UNBUNDLE on the
        // primary unit.
        boolean unitUnbndlIsRecorded = getEventManager().hasEventTypeBeenApplied(getEvnttyp(EventEnum.UNIT_UNBUNDLE), unit);
        assertTrue(unitUnbndlIsRecorded);
        endHibernate();
    }

    /**
     * Only the primary unit gets a visit here; the two payload containers exist but have no yard
     * visit.
     */
    public void testUnitBundleImportIncrementalUpdate() {
        String primaryCtrId = getUniqueId("PRMU", 7);
        String swipeAllowed = getUniqueId("SWPU", 7);
        String noSwipeCtr = getUniqueId("NSPU", 7);
        Serializable unitGkey = null;
        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(primaryCtrId, swipeAllowed, noSwipeCtr);
            UnitFacilityVisit ufv = makeUfv(primaryCtrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //Attach with incremental update
        String bndlSnx = getBundleSnx(primaryCtrId, swipeAllowed, noSwipeCtr, BUNDLE_ACTION_STORE, BUNDLE_ACTION_STORE, true, false);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertResponseFailed(mc, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
    }

    /**
     * When swipe="N" for attaching unit to unit and payload already attached then message
     * should give an error saying the payload is in use and is not available
     */
    public void testUnitBundleImportAttachContainerAlreadyAttachedNoSwipeAllowed() {
        String primaryCtrOneId = getUniqueId("PRMU", 7);
        String payloadCtrId = getUniqueId("SWPU", 7);
        String primaryCtrTwoId = getUniqueId("NSPU", 7);
        Serializable unitGkey = null;
        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(primaryCtrOneId, payloadCtrId, primaryCtrTwoId);
            UnitFacilityVisit ufvOne = makeUfv(primaryCtrOneId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufvOne.getUfvUnit();
            // The payload is already attached to the first primary unit before the import targets
            // the second one.
            unit.attachPayload(Container.findContainer(payloadCtrId));
            unitGkey = unit.getUnitGkey();
            makeUfv(primaryCtrTwoId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //Attach single unit (unit-bundle)
        String bndlSnx = getBundleSnx(primaryCtrTwoId, payloadCtrId, BUNDLE_ACTION_STORE, false);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertResponseFailed(mc, InventoryPropertyKeys.UNITS__EQUIP_IN_USE);
    }


    /**
     * Covers a plain bundle with both payloads, a bundle-update that deletes both, and an action
     * value the importer must reject.
     */
    public void testBundleImportWithNoAction() {
        String primaryCtrId = getUniqueId("PRMU", 7);
        String payloadCtrOneId = getUniqueId("SWPU", 7);
        String payloadCtrTwoId = getUniqueId("NSPU", 7);
        Serializable unitGkey = null;
        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(primaryCtrId, payloadCtrOneId, payloadCtrTwoId);
            makeUfv(primaryCtrId, UfvTransitStateEnum.S40_YARD);
            makeUfv(payloadCtrOneId, UfvTransitStateEnum.S40_YARD);
            makeUfv(payloadCtrTwoId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //Attach both payloads with a full bundle (no action)
        String bndlSnx = getBundleSnx(primaryCtrId, payloadCtrOneId, payloadCtrTwoId, null, null, true, true);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(primaryCtrId);
        Unit payLoadUnitOne = reloadUnitById(payloadCtrOneId);
        Unit payLoadUnitTwo= reloadUnitById(payloadCtrTwoId);
        assertTrue(unit.getPayloadUnits().contains(payLoadUnitOne));
        assertTrue(unit.getPayloadUnits().contains(payLoadUnitTwo));
        endHibernate();

        //Performing delete on both now
        bndlSnx = getBundleSnx(primaryCtrId, payloadCtrOneId, payloadCtrTwoId, BUNDLE_ACTION_DELETE, BUNDLE_ACTION_DELETE, true, true);
        LOGGER.error(bndlSnx);
        mc = importSnxAsString(bndlSnx);
        TestUtils.assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        unit =  reloadUnitById(primaryCtrId);
        assertTrue(unit.hasNoneInPayloadRole());
        endHibernate();

        //Invalid action attribute
        bndlSnx = getBundleSnx(primaryCtrId, payloadCtrOneId, "SIVA", false);
        LOGGER.error(bndlSnx);
        mc = importSnxAsString(bndlSnx);
        TestUtils.assertResponseFailed(mc, ArgoPropertyKeys.VALIDATION_INVALID_VALUE_FOR_FIELD);
    }


    /**
     * Checks that a plain bundle message sets the payload list to exactly the listed equipment.
     * For example, it starts with payloads {pOne, pTwo, pThree}, sends {pTwo, pFour, pFive}, and
     * expects pTwo, pFour and pFive present and pOne and pThree gone.
     */
    public void testFullBundleMessage() {
        String ctrId = getUniqueId("PRMU", 7);
        String pOne = getUniqueId("ONEU", 7);
        String pTwo = getUniqueId("TWOU", 7);
        String pThree = getUniqueId("TREU", 7);
        String pFour = getUniqueId("FORU", 7);
        String pFive = getUniqueId("FIVU", 7);
        Serializable unitGkey = null;

        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(ctrId, pOne, pTwo, pThree, pFour, pFive);
            UnitFacilityVisit primaryUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = primaryUfv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
            // The first three payloads are attached in setup; pFour and pFive only get yard visits
            // so the import can attach them.
            unit.attachPayload(Container.findContainer(pOne));
            unit.attachPayload(Container.findContainer(pTwo));
            unit.attachPayload(Container.findContainer(pThree));
            makeUfv(pFour, UfvTransitStateEnum.S40_YARD);
            makeUfv(pFive, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        // The XML is built inline because the helpers take at most two payloads and always write a
        // swipe attribute. The two-argument stuffBundle writes only the equipment id.
        Element unitBundleElement = new Element("unit-bundle");
        Element unitIdentityElement = new Element("unit-identity");
        Element bundleElement = new Element("bundle");
        unitBundleElement.addContent(unitIdentityElement);
        unitBundleElement.addContent(bundleElement);

        XmlUtil.setAttribute(unitIdentityElement, "id", ctrId, null);
        XmlUtil.setOptionalAttribute(unitIdentityElement, "type", "CONTAINERIZED", null);
        stuffBundle(bundleElement, pTwo);
        stuffBundle(bundleElement, pFour);
        stuffBundle(bundleElement, pFive);
        String bndlSnx = XmlUtil.toString(unitBundleElement, true);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        // The payload collection is read once from the rehydrated unit, and every containment
        // check runs against it.
        Unit unit = Unit.hydrate(unitGkey);
        Collection<Unit> payloadUnits = unit.getPayloadUnits();

        Unit pOneU = reloadUnitById(pOne);
        Unit pTwoU = reloadUnitById(pTwo);
        Unit pTreU = reloadUnitById(pThree);
        Unit pForU = reloadUnitById(pFour);
        Unit pFivU = reloadUnitById(pFive);

        assertTrue(payloadUnits.contains(pTwoU));
        assertTrue(payloadUnits.contains(pForU));
        assertTrue(payloadUnits.contains(pFivU));
        assertFalse(payloadUnits.contains(pOneU));
        assertFalse(payloadUnits.contains(pTreU));

        endHibernate();
    }

    /**
     * The payload container exists but was never attached, so deleting it must fail with
     * UNITS_EQUIP_NOT_ATTACHED_TO_UNIT.
     */
    public void testDetachUnitNotInPayload() {
        String ctrId = getUniqueId("PRMU", 7);
        String payLoadId = getUniqueId("PLYU", 7);
        Serializable unitGkey = null;

        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(ctrId, payLoadId);
            UnitFacilityVisit primaryUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = primaryUfv.getUfvUnit();
            unitGkey = unit.getUnitGkey();

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        // Delete with swipe false, built through the four-argument helper.
        String bndlSnx = getBundleSnx(ctrId, payLoadId, BUNDLE_ACTION_DELETE, false);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertResponseFailed(mc, InventoryPropertyKeys.UNITS_EQUIP_NOT_ATTACHED_TO_UNIT);
    }

    /**
     * The same message is imported twice. First the primary container does not exist at all,
     * giving ERROR_EQUIP_DOES_NOT_EXIST. Then the container exists but has no unit, giving
     * ERROR_UNIT_NOT_FOUND_FOR_EQUIPMENT_ID_AND_CARRIER.
     */
    public void testUnitIdentityWithNoUnit() {
        String ctrId = getUniqueId("PRMU", 7);
        String payLoadId = getUniqueId("PLYU", 7);

        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(payLoadId);
            UnitFacilityVisit payloadUfv = makeUfv(payLoadId, UfvTransitStateEnum.S40_YARD);
            Unit payloadUnit = payloadUfv.getUfvUnit();

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        String bndlSnx = getBundleSnx(ctrId, payLoadId, BUNDLE_ACTION_DELETE, false);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertResponseFailed(mc, InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST);

        startHibernateAtYard1111();
        // Creates just the primary container, with no visit, between the two imports.
        findOrCreateBundleCtr(ctrId);
        endHibernate();

        mc = importSnxAsString(bndlSnx);
        TestUtils.assertResponseFailed(mc, InventoryPropertyKeys.ERROR_UNIT_NOT_FOUND_FOR_EQUIPMENT_ID_AND_CARRIER);
    }

    /**
     * The primary unit is in the yard, but no container is ever created for the payload id, so the
     * import must fail with EQUIPMENT_NOT_FOUND.
     */
    public void testUnitImportWithNonExistingPayload() {
        String primaryCtrId = getUniqueId("PRMU", 7);
        String nonExistPayload = getUniqueId("PLYU", 7);

        try {
            startHibernateAtYard1111();
            findOrCreateBundleCtr(primaryCtrId);
            makeUfv(primaryCtrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        String bndlSnx = getBundleSnx(primaryCtrId, nonExistPayload, BUNDLE_ACTION_DELETE, false);
        LOGGER.error(bndlSnx);
        MessageCollector mc = importSnxAsString(bndlSnx);
        TestUtils.assertResponseFailed(mc, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);
    }

    /**
     * Single-payload shortcut that always allows swipe.
     */
    private static String getBundleSnx(String inPrimaryUnit, String inPayload, String inAction) {
        return getBundleSnx(inPrimaryUnit, inPayload, inAction, true);
    }

    /**
     * Builds a message with one equipment: bundle-update when an action is given, plain bundle
     * when it is null. Asserts the serialized string is not null before returning it.
     */
    private static String getBundleSnx(String inPrimaryUnit, String inPayload, String inAction, boolean inSwipe) {
        Element unitBundleElement = new Element("unit-bundle");
        Element unitIdentityElement = new Element("unit-identity");
        Element bundleElement = null;
        if (inAction != null)
            bundleElement = new Element("bundle-update");
        else
            bundleElement = new Element("bundle");

        Element bundleEquipment = new Element("equipment");

        XmlUtil.setAttribute(unitIdentityElement, "id", inPrimaryUnit, null);
        XmlUtil.setOptionalAttribute(unitIdentityElement, "type", "CONTAINERIZED", null);
        stuffBundle(bundleElement, inPayload, inAction, inSwipe);
        unitBundleElement.addContent(unitIdentityElement);
        unitBundleElement.addContent(bundleElement);
        String bundleSnx = XmlUtil.toString(unitBundleElement, true);
        assertNotNull(bundleSnx);
        return bundleSnx;
    }

    /**
     * Builds a message with one or two equipment entries. The element is a plain bundle only when
     * both actions are null, so a single non-null action turns the whole message into
     * bundle-update.
     */
    private static String getBundleSnx(String inPrimaryUnit, String inPayloadOne, String inPayloadTwo, String inPayloadOneAction, String inPayloadTwoAction, boolean inSwipeOne, boolean inSwipeTwo) {
        Element unitBundleElement = new Element("unit-bundle");
        Element unitIdentityElement = new Element("unit-identity");
        Element bundleElement = null;
        if (inPayloadOneAction == null && inPayloadTwoAction == null)
            bundleElement = new Element("bundle");
        else
            bundleElement = new Element("bundle-update");
        // The children are attached before their attributes are set; this still works because the
        // same JDOM Element objects are serialized later.
        unitBundleElement.addContent(unitIdentityElement);
        unitBundleElement.addContent(bundleElement);

        XmlUtil.setAttribute(unitIdentityElement, "id", inPrimaryUnit, null);
        XmlUtil.setOptionalAttribute(unitIdentityElement, "type", "CONTAINERIZED", null);
        stuffBundle(bundleElement, inPayloadOne, inPayloadOneAction, inSwipeOne);
        // A null second payload is skipped, so this overload can also produce a single-equipment
        // message.
        if (inPayloadTwo != null) {
            stuffBundle(bundleElement, inPayloadTwo, inPayloadTwoAction, inSwipeTwo);
        }
        String bundleSnx = XmlUtil.toString(unitBundleElement, true);
        assertNotNull(bundleSnx);
        return bundleSnx;
    }

    /**
     * Adds an equipment element with only its id, so the importer gets no action or swipe
     * attribute for it.
     */
    private static void stuffBundle(Element inOutBundle, String inPayloadId) {
        Element bundleEquipment = new Element("equipment");
        XmlUtil.setAttribute(bundleEquipment, "id", inPayloadId, null);
        inOutBundle.addContent(bundleEquipment);
    }

    /**
     * Adds an equipment element with id and swipe; action is written only when non-null, which is
     * how the full-bundle cases omit it.
     */
    private static void stuffBundle(Element inOutBundle, String inPayloadId, String inAction, boolean inAllowSwipe) {
        Element bundleEquipment = new Element("equipment");
        XmlUtil.setAttribute(bundleEquipment, "id", inPayloadId, null);

        if (inAction != null)
            XmlUtil.setAttribute(bundleEquipment, "action", inAction, null);

        XmlUtil.setAttribute(bundleEquipment, "swipe", inAllowSwipe, null);
        inOutBundle.addContent(bundleEquipment);
    }

    /**
     * Creates or finds each container with the same fixed argument and asserts the result is not
     * null; calling it with no ids does nothing.
     */
    private void findOrCreateBundleCtr(String... inCtrNbrs) {
        for (String ctrNbr : inCtrNbrs) {
            assertNotNull("Container creaion failed...", findOrCreateTestCtr(ctrNbr, "2200"));
        }
    }


    private static final Logger LOGGER = Logger.getLogger(SnxUnitBundleImporterSaTestSuite.class);

}
