/*
 * Integration tests for chargeable unit events (CUEs): each test builds a storage CUE, exports it
 * through SNX, changes or purges the stored data and re-imports the XML to check what the import
 * restores. Each test first sets up a line operator with an agent-keyed storage rule, then creates
 * the CUE by stow-planning a container onto a vessel visit and discharging it. After that it sets
 * the visit's time in and agent, then marks the unit as needing power. Work is split into separate
 * Hibernate sessions opened with startHibernateAtYard1111 and closed with endHibernate, so later
 * steps read committed data. Setting the storage CUE complex is always paired with
 * nullifyStorageCueCpx in a finally block or in tearDown.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.SnxTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Runs against the yard 1111 context; all three tests share the helpers below and the two
 * constants, so changing those constants affects every scenario.
 */
public class SnxChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {
    /**
     * Used both as the line operator id for the storage rule setup and as the unit's line in the
     * stow plan, which ties the unit to that rule.
     */
    private static final String MAT = "MAT";
    /**
     * createCueByStowDischarge makes this equipment type a temperature-controlled container before
     * the stow.
     */
    private static final String EQ_TYPE_ID = "23M1";


    public SnxChargeableUnitEventSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Clears the storage CUE complex after each test, so a test that fails before its own cleanup
     * does not leave it set for the next one.
     */
    @Override
    protected void tearDown() throws Exception {
        nullifyStorageCueCpx();
    }

    /**
     * Builds a JUnit 3 suite from every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite(SnxChargeableUnitEventSaTestSuite.class);
    }

    /**
     * Exports a storage CUE via SNX while it is cancelled, sets it back to draft and re-imports the export,
     * expecting the imported status to be cancelled again.
     */
    public void testSnxExportImportForChargableUnitEvent() {

        // The unique ids keep repeated runs from colliding with containers, visits or agents that
        // earlier runs left in the database.
        String ctrId = ArgoTestUtil.getUniqueId("BLXU", 7);
        String vslVstId = ArgoTestUtil.getUniqueId("BLVL", 4);
        String agntId = ArgoTestUtil.getUniqueId("AGNT", 4);

        String strgRulId = ArgoTestUtil.getUniqueId("STRL"); //storage rule id (gtpStorageRuleId)

        // Zero free days in the rule.
        createLineOperatorAndSetRuleDto(agntId, strgRulId, MAT, 0);     //create line and it's corresponding storage rule & dto

        Date timeIn = getEffectiveDate(-4);


        // Helper commits its own sessions, so the CUE is already persisted when it returns its
        // primary key.
        Long extractGkey = createCueByStowDischarge(ctrId, vslVstId, MAT, EQ_TYPE_ID);     //will create the entities


        // The UFV is reached through the CUE's UFV key; its gkey is kept so the visit can be
        // hydrated again in a later session.
        startHibernateAtYard1111();


        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());

        Serializable ufvGkey = ufv.getUfvGkey();

        //set time in so there is time for a storage cue
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);

        //set agent to the ufv so the cue will have them
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit.findScopedBizUnit(agntId, BizRoleEnum.AGENT));
        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());

        // Commits time in and agent before the power update reads them.
        endHibernate();

        startHibernateAtYard1111();

        Unit unit = getFndr().findActiveUnit(getCpx11(), Container.findContainer(ctrId));
        assertNotNull(unit);

        // Marking the unit unpowered but requiring power mirrors the helper; it sets up the power
        // state that the later updateOnPowerStatus call changes.
        unit.setUnitIsPowered(Boolean.FALSE);
        unit.updateRequiresPower(Boolean.TRUE);

        Serializable unitGkey = unit.getUnitGkey();

        // Only gkeys cross session boundaries; entities are hydrated again in each new session.
        endHibernate();  //to have committed after

        Serializable cueGkey = null;
        String cueExportAsString = null;

        try {
            startHibernateAtYard1111();

            unit = Unit.hydrate(unitGkey);
            // Runs in its own session after the committed power flags; the storage CUE is then
            // looked up for the same facility and visit.
            unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);

            ufv = UnitFacilityVisit.hydrate(ufvGkey);

            ChargeableUnitEvent storageCue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), ufv, ChargeableUnitEventTypeEnum.STORAGE);

            assertNotNull("Storage event not created!", storageCue);

            cueGkey = storageCue.getBexuGkey();

            // The CUE must be a storage service with quantity 1.0 and status QUEUED; a
            // reefer-service CUE would fail these checks.
            assertTrue(storageCue.isInventoryStorageService());
            assertFalse(storageCue.isInventoryReeferService());
            assertTrue(ctrId.equals(storageCue.getServiceEntityId()));
            assertEquals(Double.valueOf(1.0), Double.valueOf(storageCue.getNullSafeQuantity()));
            assertNotNull(storageCue.getServiceExtractQuantityUnit());
            assertEquals(Double.valueOf(1.0), storageCue.getServiceExtractQuantity());

            assertEquals(ChargeableUnitEventTypeEnum.STORAGE.getKey(), storageCue.getServiceId());
            assertEquals(ArgoExtractField.BEXU_STATUS, storageCue.getStatusFieldId());
            assertEquals("QUEUED", storageCue.getStatus());

            // Cancelling before the export puts status CANCELLED into the XML; setting DRAFT
            // afterwards makes the stored row differ, so the final check shows the import really
            // applied the status.
            storageCue.setStatusCancelled();

            cueExportAsString = exportCueAsString(cueGkey);

            storageCue.setStatusDraft();

            assertEquals("DRAFT", storageCue.getStatus());

        } catch (BizViolation inBizViolation) {
            // Turns a business violation into a test failure that carries the message; the finally
            // still closes the session.
            failOnException(inBizViolation.getMessage(), inBizViolation);
        } finally {
            endHibernate();
        }

        // Import runs outside any open session, after the DRAFT change has been committed.
        importSnxStringElement(cueExportAsString);

        startHibernateAtYard1111();

        ChargeableUnitEvent storageCue = ChargeableUnitEvent.hydrate(cueGkey);
        // CANCELLED here can only come from the imported XML, since DRAFT was the last committed
        // state.
        assertEquals("CANCELLED", storageCue.getStatus());


        endHibernate();


    }

    public void testSnxCueWithMinProperties() {
        String ctrId = ArgoTestUtil.getUniqueId("BLXU", 7);
        String vslVstId = ArgoTestUtil.getUniqueId("BLVL", 4);
        String agntId = ArgoTestUtil.getUniqueId("AGNT", 4);

        String strgRulId = ArgoTestUtil.getUniqueId("STRL"); //storage rule id (gtpStorageRuleId)

        createLineOperatorAndSetRuleDto(agntId, strgRulId, MAT, 0);     //create line and it's corresponding storage rule & dto

        Date timeIn = getEffectiveDate(-4);

        // The storage CUE complex is set for the whole test and cleared in the finally, even when
        // an assertion fails.
        setStorageCueCpx();

        try {  //to assure storage cue cpx always null afterwards

            Long extractGkey = createCueByStowDischarge(ctrId, vslVstId, MAT, EQ_TYPE_ID);     //will create the entities

            startHibernateAtYard1111();

            ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());

            Serializable ufvGkey = ufv.getUfvGkey();

            //set time in so there is time for a storage cue
            ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);

            //set agent to the ufv so the cue will have them
            Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit.findScopedBizUnit(agntId, BizRoleEnum.AGENT));
            ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());

            // Committing here lets the next session see the UFV time in and agent.
            endHibernate();  //to have committed before next

            startHibernateAtYard1111();

            Unit unit = getFndr().findActiveUnit(getCpx11(), Container.findContainer(ctrId));
            assertNotNull(unit);

            unit.setUnitIsPowered(Boolean.FALSE);
            unit.updateRequiresPower(Boolean.TRUE);

            // The visit is taken from the unit and used in the next session only to find the
            // storage CUE.
            ufv = unit.getUnitActiveUfvNowActive();

            assertNotNull(ufv);

            endHibernate(); //to have committed before next

            startHibernateAtYard1111();

            ChargeableUnitEvent storageCue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), ufv, ChargeableUnitEventTypeEnum.STORAGE);

            assertNotNull(storageCue);

            // All four conditions together are meant to match just this CUE after the purge and
            // re-import: equipment id, visit gkey, facility and STORAGE event type.
            PredicateIntf predicate = PredicateFactory.conjunction()
                    .add(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, storageCue.getBexuEqId()))
                    .add(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufvGkey))
                    .add(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, getFcy111().getFcyGkey()))
                    .add(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, ChargeableUnitEventTypeEnum.STORAGE.getKey()));

            // Passes the CUE and the lookup predicate to the minimal-properties import check while
            // the session is still open.
            verifySnxImportWithMinProperties(storageCue, predicate);

            endHibernate();

        } finally {
            nullifyStorageCueCpx();
        }
    }

    public void testCueImportWithGuarantee() {

        // Declared final because the persistence callback below reads it, as it does ctrId.
        final String gnteId = ArgoTestUtil.getUniqueId("GNTE", 7);
        String ctrId = ArgoTestUtil.getUniqueId("CUGU", 7);
        String vslVstId = ArgoTestUtil.getUniqueId("BLVL", 4);
        String agntId = ArgoTestUtil.getUniqueId("AGNT", 4);

        String strgRulId = ArgoTestUtil.getUniqueId("STRL"); //storage rule id (gtpStorageRuleId)

        createLineOperatorAndSetRuleDto(agntId, strgRulId, MAT, 0);     //create line and it's corresponding storage rule & dto

        Date timeIn = getEffectiveDate(-4);


        Long extractGkey = createCueByStowDischarge(ctrId, vslVstId, MAT, EQ_TYPE_ID);     //will create the entities


        // Everything that follows depends on the CUE key returned by the helper.
        if (extractGkey != null) {

            startHibernateAtYard1111();


            ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());

            // The returned key is not used; only the two field updates below matter in this
            // session.
            ufv.getUfvGkey();

            //set time in so there is time for a storage cue
            ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);

            //set agent to the ufv so the cue will have them
            Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit.findScopedBizUnit(agntId, BizRoleEnum.AGENT));
            ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());

            endHibernate();


            startHibernateAtYard1111();

            // Looked up by container id in a fresh session rather than through the earlier UFV
            // object, which belongs to the closed session.
            ufv = reloadUfvById(ctrId);
            assertNotNull(ufv);

            ChargeableUnitEvent storageCue = findByUfvGkeyAndEventType(ufv.getUfvGkey(), ctrId,
                    ChargeableUnitEventTypeEnum.STORAGE.getKey());

            assertNotNull("Storage cue not created", storageCue);

            final Long storageCueGkey = storageCue.getBexuGkey();

            endHibernate();

            // A one-element array lets the anonymous callback hand the new guarantee's gkey back
            // out, since captured locals cannot be reassigned.
            final Serializable[] gnteGkey = new Serializable[1];

            /**
             * Create Guarantee on Storage CUE
             */
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                // Runs in its own transaction, so the guarantee is committed before the next
                // session checks the CUE's guarantee set.
                protected void doInTransaction() {
                    Guarantee gnte = new Guarantee();
                    gnte.setGnteGuaranteeId(gnteId);
                    gnte.setGnteAppliedToClass(BillingExtractEntityEnum.INV);
                    gnte.setGnteAppliedToNaturalKey(ctrId);
                    // The guarantee is linked to the CUE by the CUE's primary key and class INV,
                    // with the container id as natural key.
                    gnte.setGnteAppliedToPrimaryKey(storageCueGkey);
                    gnte.setGnteGuaranteeType(GuaranteeTypeEnum.WAIVER);
                    gnte.setGntePaymentType(PaymentTypeEnum.CREDIT);
                    SnxChargeableUnitEventSaTestSuite.this._hibernateApi.save(gnte);
                    gnteGkey[0] = gnte.getGnteGkey();
                }
            });

            startHibernateAtYard1111();

            storageCue = ChargeableUnitEvent.hydrate(storageCueGkey);

            Set<Guarantee> cueGnteSet = storageCue.getBexuGuarantees();
            assertTrue(cueGnteSet != null && !cueGnteSet.isEmpty());

            Guarantee gnte = Guarantee.load(gnteGkey[0]);

            assertNull(gnte.getGnteExternalCountryName());
            assertNull(gnte.getGnteExternalStateName());
            // The newly saved guarantee is expected to give false here.
            assertFalse(Guarantee.getListOfGuaranteesForMatchedRelatedGuaranteeGkey(gnte));


            storageCue = (ChargeableUnitEvent) _hibernateApi.load(ChargeableUnitEvent.class, storageCue.getBexuGkey());

            List<Serializable> cueGkeys = new ArrayList<Serializable>();
            cueGkeys.add(storageCue.getBexuGkey());
            // A second path to the same link: querying guarantees by a list holding the one CUE
            // key and class INV must return a non-empty list.
            List<Guarantee> gntes = Guarantee.getGuaranteeListForCUEs(cueGkeys, BillingExtractEntityEnum.INV);

            assertNotNull(gntes);
            assertTrue(!gntes.isEmpty());

            // The export is taken while the guarantee exists, so the XML carries a guarantees
            // element that is stripped or edited below.
            String cueXmlWithGuarantees = exportCueAsString(storageCue.getBexuGkey());

            endHibernate();


            /**
             * Remove Guarantee from XML to test cue creation via SNX
             */
            String cueXmlWithNoGuarantees = null;
            InputStream is = new ByteArrayInputStream(cueXmlWithGuarantees.getBytes());

            try {
                // Both SAX features turn off resolution of external general and parameter
                // entities, so parsing the exported text does not load outside content.
                SAXBuilder builder = new SAXBuilder();
                // do not resolve external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(is);
                Element rootElement = doc.getRootElement();

                // JDOM's getChild returns null when no such child exists; the detach call would
                // then throw, and the catch turns that into a BizFailure.
                Element guaranteesE = rootElement.getChild("guarantees");
                guaranteesE.detach();

                cueXmlWithNoGuarantees = XmlUtil.toString(rootElement, true);

            } catch (Exception e) {
                // Any parse or edit error ends the test as a BizFailure carrying the original
                // exception text.
                throw BizFailure.create("could not build JDOM Tree from file content: " + e);
            } finally {
                try {
                    // Closing a byte-array stream is not expected to fail, so the IOException is
                    // ignored.
                    is.close();
                } catch (IOException e) {
                    //exception ignored
                }
            }


            /**
             * Import SNX without Guarantees
             */
            importSnxStringElement(cueXmlWithNoGuarantees);

            startHibernateAtYard1111();

            // Built once and reused after the second import; a unique lookup by container id and
            // STORAGE type expects exactly one CUE.
            DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                    .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, ctrId))
                    .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, ChargeableUnitEventTypeEnum.STORAGE.getKey()));
            storageCue = (ChargeableUnitEvent) _hibernateApi.getUniqueEntityByDomainQuery(dq);

            assertNotNull(storageCue);


            cueGnteSet = storageCue.getBexuGuarantees();
            // The set must hold exactly one element, the original guarantee, found both by
            // guarantee id and by CUE key plus id.
            assertTrue(cueGnteSet != null && !cueGnteSet.isEmpty() && cueGnteSet.size() == 1);

            Guarantee guarantee = Guarantee.findGuaranteeByGuaranteeId(gnteId);
            assertEquals(guarantee, cueGnteSet.iterator().next());

            Guarantee gnteByCue = Guarantee.findGuaranteeForCueAndGuaranteeId(storageCue.getBexuGkey(), BillingExtractEntityEnum.INV, gnteId);
            assertEquals(guarantee, gnteByCue);

            endHibernate();


            /**
             * Change Id for Guarantee and see if it works.
             */
            String newGnteId = ArgoTestUtil.getUniqueId("NGNT", 7);
            // replaceAll treats the old id as a regular expression and changes every occurrence in
            // the XML, not only inside the guarantees element.
            cueXmlWithGuarantees = cueXmlWithGuarantees.replaceAll(gnteId, newGnteId); //replace the guarantee id with a newly generated id

            /**
             *  Import the guarantee with New ID, it should work.
             */
            importSnxStringElement(cueXmlWithGuarantees);

            startHibernateAtYard1111();

            storageCue = (ChargeableUnitEvent) _hibernateApi.getUniqueEntityByDomainQuery(dq);
            assertNotNull(storageCue);


            cueGnteSet = storageCue.getBexuGuarantees();
            // After importing the renamed guarantee, the CUE must again hold exactly one
            // guarantee, now the one with the new id.
            assertTrue(cueGnteSet != null && !cueGnteSet.isEmpty() && cueGnteSet.size() == 1);

            guarantee = Guarantee.findGuaranteeByGuaranteeId(newGnteId);
            assertEquals(guarantee, cueGnteSet.iterator().next());

            gnteByCue = Guarantee.findGuaranteeForCueAndGuaranteeId(storageCue.getBexuGkey(), BillingExtractEntityEnum.INV, newGnteId);
            assertEquals(guarantee, gnteByCue);


            endHibernate();

        }
    }


    /**
     * Returns the gkey of the storage CUE created for the discharged container; any failed
     * assertion propagates, and the finally still clears the storage CUE complex.
     */
    private Long createCueByStowDischarge(String inCtrId, String inCvId, String inLineId, String inEqTypId) {
        // Create Cue

        Long extractGkey = null;
        try {

            setStorageCueCpx();

            startHibernateAtCpx11();

            // The equipment type is created if needed and made a temperature-controlled container,
            // then committed before the stow uses it.
            EquipType reeferEquipType = EquipType.findOrCreateEquipType(inEqTypId);

            reeferEquipType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);
            reeferEquipType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CONTAINER);

            reeferEquipType.getEqtypGkey();

            endHibernate();

            // The default stow plan changes get this line operator and equipment type, so the unit
            // picks up the line's storage rule and the type set above.
            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(inCtrId, inCvId, inLineId);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineId);
            stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, inEqTypId);

            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);

            // The UFV key from the stow response is used below to find the CUE that the discharge
            // produced.
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(inCvId, inCtrId));
            assertTrueResponseSuccess(dischResponse);


            startHibernateAtYard1111();

            Unit unit = getFndr().findActiveUnit(getCpx11(), Container.findContainer(inCtrId));
            assertNotNull(unit);

            // Power flags are committed in their own session before the CUE lookup in the next
            // one.
            unit.setUnitIsPowered(Boolean.FALSE);
            unit.updateRequiresPower(Boolean.TRUE);

            endHibernate();  //to have committed before next

            startHibernateAtYard1111();

            // Looks up the STORAGE CUE by visit key and container id, passing Boolean.TRUE as the
            // extra flag.
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, inCtrId, ChargeableUnitEventTypeEnum.STORAGE.getKey(), Boolean.TRUE);

            assertNotNull("unfortunately CUE with id " + inCtrId + " not found ", cue);

            extractGkey = cue.getBexuGkey();

            endHibernate();

        } finally {

            nullifyStorageCueCpx();
        }
        return extractGkey;
    }

    /**
     * Creates or finds the agent, a storage calendar and rule with the given id, and the line
     * operator in one transaction, then sets the line's storage rule DTO. The one-element arrays
     * carry gkeys out of the anonymous callback; only the line gkey is returned.
     */
    private Serializable createLineOperatorAndSetRuleDto(String inMappingBizUnitId, final String inStorageRuleId, final String inLineId, final int inFreeDaysAllowed) {
        final Serializable[] lineGkey = new Serializable[1];
        final Serializable[] agentGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The mapping id serves as both the agent's id and its name.
                Agent agent = Agent.findOrCreateAgent(inMappingBizUnitId, inMappingBizUnitId);
                agentGkey[0] = agent.getBzuGkey();

                ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, inStorageRuleId, "Test Storage Calendar", false);
                StorageRule storageRule = StorageRule.findOrCreateStorageRule(inStorageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, "YARD_IN", "YARD_OUT", calendar);
                TestCase.assertNotNull(storageRule);

                LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(inLineId);
                lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, inLineId);
                // The line gets a per-unit guarantee limit of 12000.0 and credit status OAC.
                lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, Double.valueOf(12000.0));
                lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

                lineGkey[0] = lineOperator1.getBzuGkey();

                // No sibling predicate is passed, so the rule is a single agent condition.
                ValueHolder storageRuleDto = createRule(UnitField.UFV_AGENT1, agent, inStorageRuleId, storageRule.getSruleGkey(), inFreeDaysAllowed, null);
                lineOperator1.setLineStorageRuleDto(storageRuleDto);
            }
        });
        return lineGkey[0];
    }

    /**
     * Builds an entity-mapping predicate value object: UFV_AGENT1 equal to the agent's gkey, not
     * negated, shown by the agent id, with no sub-predicate. Its mapped values are the storage
     * rule key and the free days, each paired with a display string. For example, 0 free days
     * gives value 0 and text "0". The sibling becomes the next predicate, which allows chaining.
     */
    private ValueHolder createRule(MetafieldId inMetafieldId, Agent inAgent, String inSruleId, Long inSruleGkey, int inAmountOfFreeDays, ValueHolder inSibling) {
        ValueObject vao = new ValueObject("EntityMappingPredicate");
        FieldValue fv1 = new FieldValue(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, inSruleGkey, inSruleId);
        FieldValue fv2 = new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, inAmountOfFreeDays, String.valueOf(inAmountOfFreeDays));

        FieldValue[] fv = new FieldValue[]{
                fv1,
                fv2
        };

        vao.setFieldValue(ArgoField.EMAPP_METAFIELD, inMetafieldId);
        vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
        vao.setFieldValue(ArgoField.EMAPP_VALUE, inAgent.getBzuGkey());
        vao.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.FALSE);
        vao.setFieldValue(ArgoField.EMAPP_UI_VALUE, inAgent.getBzuId());
        vao.setFieldValue(ArgoField.EMAPP_NEXT_PREDICATE, inSibling);
        vao.setFieldValue(ArgoField.EMAPP_SUB_PREDICATE, null);

        vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, fv);


        return vao;
    }


    /**
     * Exports one CUE by primary key through SNX and serializes the element to text; callers
     * invoke it inside an open session.
     */
    private String exportCueAsString(Serializable inCueGkey) {
        Element e = exportEntityViaSnx("ChargeableUnitEvent", new Serializable[]{inCueGkey});
        return XmlUtil.toString(e, true);
    }


    /**
     * Snapshots the entity's values, exports it in one session, runs the purge callback in its own
     * transaction and then imports the XML. It then finds the reloaded entity with the given
     * predicate, which should match just one row. The property comparison runs only when
     * requested, so callers can skip it for fields the import does not restore.
     */
    public void verifySnxImport(
            Entity inEntity,
            final PredicateIntf inPredicate,
            boolean inAssertPropertyEquals,
            final CarinaPersistenceCallback inPurgeCallback) {
        ValueObject oldVao = SnxTestCase.getEntityValueObject(inEntity);

        startHibernateAtYard1111();
        String xml = getSnxExportAsString(inEntity.getEntityName(), new Serializable[]{inEntity.getPrimaryKey()});
        endHibernate();
        sessionForYard1111().invoke(inPurgeCallback);

        importSnxStringElement(xml);

        // Verify new loaded object:
        startHibernateAtYard1111();

        // The entity name is converted through HiberCache before building the domain query.
        String entityName = HiberCache.getEntityNameFromClassName(inEntity.getEntityName());
        DomainQuery dq = QueryUtils.createDomainQuery(entityName).addDqPredicate(inPredicate);
        Entity entity = _hibernateApi.getUniqueEntityByDomainQuery(dq);
        // Assert equals of the entity:
        if (inAssertPropertyEquals) {
            SNX_TEST_CASE.assertSnxPropertyEquals(entityName, oldVao, SnxTestCase.getEntityValueObject(entity));
        }
        endHibernate();

    }


}
