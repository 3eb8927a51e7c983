/*
 * Integration tests that push "Container AG Update" messages through a yard's bento message
 * processor and check the allocation-group links stored for a unit's facility visit. A second test
 * checks that upgrade action 360003 fills in a yard that was cleared on such a link. setUp
 * switches yard 1111's import state to READY, rebuilds the message context and attaches mock
 * listeners; tearDown restores AWAIT_MANUAL_IMPORT and rebuilds the context again. The tests share
 * state through the _uyvGkey and _agNPkey fields, which the message builders read, so each message
 * must be built after those keys are assigned. Each test purges its unit's links before it starts
 * and again at the end.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.N4ScopeAware;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InvField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.upgrade.InventoryUpgradeAction360003;
import com.talbero.xpscache.business.api.IScopeAware;
import com.talbero.xpscache.xpsmessage.IBentoMessageProcessor;
import com.talbero.xpscache.xpsmessage.IXpsMessageContext;
import com.talbero.xpscache.xpsmessage.IXpsMessageContextFactory;
import com.talbero.xpscache.xpsmessage.MockDomainModelUpdateListener;
import com.talbero.xpscache.xpsmessage.MockJournalObjectUpdateListener;
import com.talbero.xpscache.xpsmessage.XpsMessageContext;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class UfvAllocationGroupMediatorSaTestSuite extends AbstractInventoryTestCase {

    private static DatabaseHelper _dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");

    /**
     * Gkey of the unit yard visit created by a test; both message builders write it as "uyvGkey",
     * so it must be set before either builder runs.
     */
    private long _uyvGkey;

    /**
     * Primary keys of the test allocation groups, set explicitly to 1001 through 1005; the first
     * message names groups 1 and 2, the second names groups 3 to 5, and cleanup deletes by these
     * keys.
     */
    private long _ag1Pkey;
    private long _ag2Pkey;
    private long _ag3Pkey;
    private long _ag4Pkey;
    private long _ag5Pkey;

    // Message context and mock listeners used to simulate updates
    private IXpsMessageContext _context;
    /**
     * The domain-model mock writes into an ObjectOutputStream over an in-memory buffer built in
     * setUp, and tearDown clears it.
     */
    private MockDomainModelUpdateListener _domainModelUpdateListener;
    private MockJournalObjectUpdateListener _journalObjectUpdateListener;

    /**
     * Both message builders force this logger to DEBUG so that the message text is always logged.
     */
    private static final Logger LOGGER = Logger.getLogger(UfvAllocationGroupMediatorSaTestSuite.class);

    /**
     * Constructor for this Test Case Object.
     *
     * @param inS
     */
    public UfvAllocationGroupMediatorSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Order matters: the import state is changed and committed in its own transaction first, and
     * the context is then reloaded so it is built from the yard in its READY state.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();

        // A one-element array lets the anonymous callback pass the yard gkey back out, because
        // locals captured by an inner class must be effectively final.
        final Long[] yardGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                yard.getYrdXpsImportState();
                yard.setYrdXpsImportState(XpsImportStateEnum.READY);
                yardGkey[0] = yard.getYrdGkey();
            }
        });

// Yard Import State Switch
        loadContext(yardGkey[0]);

        startHibernateAtYard1111();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Constructing the ObjectOutputStream writes its stream header into the buffer straight
        // away.
        _domainModelUpdateListener = new MockDomainModelUpdateListener(oos);
        ((XpsMessageContext) getContext()).setDomainModelUpdateListener(_domainModelUpdateListener);

        _journalObjectUpdateListener = new MockJournalObjectUpdateListener();
        ((XpsMessageContext) getContext()).setJournalObjectListener(_journalObjectUpdateListener);
        endHibernate();

    }

    /**
     * Reverses setUp: the yard goes back to AWAIT_MANUAL_IMPORT, and the context is then reloaded
     * from the yard key held by the current context.
     */
    @Override
    public void tearDown() throws Exception {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                // Put it back to Await Manual Import
                yard.setYrdXpsImportState(XpsImportStateEnum.AWAIT_MANUAL_IMPORT);

            }
        });

// Yard Import State Switch
        loadContext((Long) _context.getYardPrimaryKey());
        // If setUp failed before the listener was created, this field is still null and tearDown
        // throws here.
        _domainModelUpdateListener.clear();
        super.tearDown();
    }


    /**
     * Sends two messages for one inbound unit: the first names groups 1 and 2 and should leave 2
     * links, and the second names groups 3, 4 and 5 and should leave 3 links, not 2 + 3 = 5, so a
     * later message is expected to replace the earlier set.
     */
    public void testReceivingContainerAGUpdate() throws BizViolation {
        startHibernateAtYard1111();
        // Clears leftovers from an earlier run in a separate session, so stale links cannot
        // inflate the counts asserted below.
        purgeUfvAllocationGroupForUnit(_equipmentId1);
        InventoryTestUtils.purgeUnitsByEqId(_equipmentId1);
        endHibernate();

        // start master test
        startHibernateAtYard1111();

        CarrierVisit vesselVisit = createTestVesselVisit("TTFV01", "MAT");

        Yard yard = ContextHelper.getThreadYard();
        Container ctr = InventoryTestUtils.findOrCreateTestContainer(_equipmentId1, "2200");

        UnitFacilityVisit ufv1 = InventoryTestUtils.findOrCreateUfvIncomingByVessel(ctr, vesselVisit, "123456", null);
        RectifyParms params = new RectifyParms();
        params.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
        params.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
        // Rectifying to ACTIVE and S20_INBOUND is what the next line relies on to find a yard
        // visit for yard 1111, whose gkey the messages then carry.
        ufv1.rectify(params);

        UnitYardVisit uyv1 = ufv1.getUyvForYard(getYrd1111());
        _uyvGkey = uyv1.getUyvGkey();

        // Each group gets an explicit primary key and the test vessel visit's id as its vessel
        // reference, and is saved before the message that names it is processed.
        AllocationGroup ag1 = new AllocationGroup(yard);
        ag1.updateAgPkey(1001L);
        ag1.updateAgVesselRef(vesselVisit.getCvId());
        HibernateApi.getInstance().save(ag1);
        _ag1Pkey = ag1.getAgPkey();

        AllocationGroup ag2 = new AllocationGroup(yard);
        ag2.updateAgPkey(1002L);
        ag2.updateAgVesselRef(vesselVisit.getCvId());
        HibernateApi.getInstance().save(ag2);
        _ag2Pkey = ag2.getAgPkey();

        AllocationGroup ag3 = new AllocationGroup(yard);
        ag3.updateAgPkey(1003L);
        ag3.updateAgVesselRef(vesselVisit.getCvId());
        HibernateApi.getInstance().save(ag3);
        _ag3Pkey = ag3.getAgPkey();

        AllocationGroup ag4 = new AllocationGroup(yard);
        ag4.updateAgPkey(1004L);
        ag4.updateAgVesselRef(vesselVisit.getCvId());
        HibernateApi.getInstance().save(ag4);
        _ag4Pkey = ag4.getAgPkey();

        AllocationGroup ag5 = new AllocationGroup(yard);
        ag5.updateAgPkey(1005L);
        ag5.updateAgVesselRef(vesselVisit.getCvId());
        HibernateApi.getInstance().save(ag5);
        _ag5Pkey = ag5.getAgPkey();

        BentoNode bentoNode = getTestContainerAGBentoNodeStub1();

        startHibernateAtYard1111();
        // The context is fetched in this session for the yard reloaded by gkey, and the message is
        // processed as the context's system user.
        IXpsMessageContextFactory contextFactory = (IXpsMessageContextFactory) Roastery.getBean("xpsMessageContextFactory");
        IXpsMessageContext xpsMessageContext = contextFactory.getXpsMessageContextForYard(Yard.loadByGkey(yard.getYrdGkey()));
        IBentoMessageProcessor bentoMessageProcessor = xpsMessageContext.getBentoMessageProcessor();
        MessageCollector lastKnownErrors = bentoMessageProcessor.processBento(xpsMessageContext.getSystemUserContext(), bentoNode);
        endHibernate();

        startHibernateAtYard1111();
        List<UfvAllocationGroup> ufvAGList = UfvAllocationGroup.findUfvAGsForUfv(ufv1.getUfvGkey());
        assertFalse(ufvAGList.isEmpty());
        // Groups 1 and 2 from the first message give exactly 2 links.
        assertTrue(ufvAGList.size() == 2);
        UfvAllocationGroup recordResult = ufvAGList.get(0);
        endHibernate();

        BentoNode bentoNode2 = getTestContainerAGBentoNodeStub2();

        startHibernateAtYard1111();
        // Reuses the processor and context obtained in the earlier session.
        lastKnownErrors = bentoMessageProcessor.processBento(xpsMessageContext.getSystemUserContext(), bentoNode2);
        endHibernate();

        startHibernateAtYard1111();
        ufvAGList = UfvAllocationGroup.findUfvAGsForUfv(ufv1.getUfvGkey());
        assertFalse(ufvAGList.isEmpty());
        // After the second message only groups 3, 4 and 5 are linked, giving 3.
        assertTrue(ufvAGList.size() == 3);
        endHibernate();

        startHibernateAtYard1111();
        // The unit's links are deleted first, then each of the five groups by its key.
        purgeUfvAllocationGroupForUnit(_equipmentId1);
        purgeAGForPkey(_ag1Pkey);
        purgeAGForPkey(_ag2Pkey);
        purgeAGForPkey(_ag3Pkey);
        purgeAGForPkey(_ag4Pkey);
        purgeAGForPkey(_ag5Pkey);
        endHibernate();
    }

    // Builds a container AG update message for the first two allocation groups
    private BentoNode getTestContainerAGBentoNodeStub1() {
        BentoNode bentoNode = new BentoNode("Container AG Update");
        bentoNode.addString("id", String.valueOf(20017));
        bentoNode.addLong("uyvGkey", _uyvGkey);
        BentoNode ags = bentoNode.addNewChildNode("AGs");
        BentoNode ag1 = ags.addNewChildNode("AG");
        ag1.addLong("agPkey", _ag1Pkey);
        BentoNode ag2 = ags.addNewChildNode("AG");
        ag2.addLong("agPkey", _ag2Pkey);

        LOGGER.setLevel(Level.DEBUG);
        LOGGER.debug(bentoNode.writeToBentoTextString());
        return bentoNode;
    }

    /**
     * Same layout as the first message, but it lists groups 3, 4 and 5.
     */
    private BentoNode getTestContainerAGBentoNodeStub2() {
        BentoNode bentoNode = new BentoNode("Container AG Update");
        bentoNode.addString("id", String.valueOf(20017));
        bentoNode.addLong("uyvGkey", _uyvGkey);
        BentoNode ags = bentoNode.addNewChildNode("AGs");
        BentoNode ag1 = ags.addNewChildNode("AG");
        ag1.addLong("agPkey", _ag3Pkey);
        BentoNode ag2 = ags.addNewChildNode("AG");
        ag2.addLong("agPkey", _ag4Pkey);
        BentoNode ag3 = ags.addNewChildNode("AG");
        ag3.addLong("agPkey", _ag5Pkey);

        LOGGER.setLevel(Level.DEBUG);
        LOGGER.debug(bentoNode.writeToBentoTextString());
        return bentoNode;
    }

    /**
     * Bulk-deletes every AllocationGroup whose AG_PKEY equals the given key; no rows match if the
     * key is not present.
     */
    private void purgeAGForPkey(Serializable inAGPkey) {
        DomainQuery delAGByGkey = QueryUtils.createDomainQuery("AllocationGroup")
                .addDqPredicate(PredicateFactory.eq(InvField.AG_PKEY, inAGPkey));
        HibernateApi.getInstance().deleteByDomainQuery(delAGByGkey);
    }

    /**
     * Finds the unit's active facility visit by unit digits and bulk-deletes its links; a
     * BizViolation from the lookup is only logged, so cleanup carries on.
     */
    private void purgeUfvAllocationGroupForUnit(String inUnitId) {
        try {
            UnitFacilityVisit ufv = getUnitManager().findActiveUfvForUnitDigits(inUnitId);
            DomainQuery delUfvAGsByUnitId = QueryUtils.createDomainQuery("UfvAllocationGroup")
                    .addDqPredicate(PredicateFactory.eq(InvField.UFVAG_UFV, ufv.getUfvGkey()));
            HibernateApi.getInstance().deleteByDomainQuery(delUfvAGsByUnitId);
            // Flushing sends the delete to the database before later work in the same session,
            // such as purging the unit itself.
            HibernateApi.getInstance().flush();
        } catch (BizViolation inBizViolation) {
            LOGGER.error("deletion of UFV Allocation Groups for " + inUnitId + " failed!");
        }
    }

    /**
     * Loads or reloads the context corresponding to the specified
     * yard gkey.
     *
     * @param inYardGkey the yard gkey, used to load the context
     */
    protected final void loadContext(Long inYardGkey) {
        IXpsMessageContextFactory contextFactory = (IXpsMessageContextFactory) Roastery.getBean("xpsMessageContextFactory");
        contextFactory.reload();
        IScopeAware scopeAware = (IScopeAware) Roastery.getBean("scopeAware");
        ((N4ScopeAware) scopeAware).loadCoordinates();

        _context = contextFactory.getXpsMessageContextForYard(inYardGkey);
    }

    /**
     * Retrieves the test case's context.
     *
     * @return the context for the test case
     */
    public IXpsMessageContext getContext() {
        // Null until setUp has called loadContext.
        return _context;
    }

    /**
     * Equipment id used by both tests for the test container and for every purge.
     */
    private String _equipmentId1 = "TESTUFV02";

    /**
     * Creates one link, clears its yard, runs upgrade action 360003 for that visit only, and
     * expects the link's yard to match the visit's yard visit again.
     */
    public void testInventoryUpgradeAction360003() {
        // Arrays carry the visit and yard keys between callbacks, which each run in their own
        // transaction.
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] yardGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUfvAllocationGroupForUnit(_equipmentId1);
                InventoryTestUtils.purgeUnitsByEqId(_equipmentId1);
            }
        });
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    try {
                        Container ctr = null;
                        CarrierVisit vesselVisit = createTestVesselVisit("TTFV01", "MAT");
                        ctr = InventoryTestUtils.findOrCreateTestContainer(_equipmentId1, "2200");
                        Yard yard = ContextHelper.getThreadYard();
                        assertNotNull(yard);
                        yardGkey[0] = yard.getYrdGkey();
                        UnitFacilityVisit ufv1 = InventoryTestUtils.findOrCreateUfvIncomingByVessel(ctr, vesselVisit, "123456", null);
                        assertNotNull(ufv1);
                        ufvGkey[0] = ufv1.getUfvGkey();
                        RectifyParms params = new RectifyParms();
                        params.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
                        params.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                        ufv1.rectify(params);

                        UnitYardVisit uyv1 = ufv1.getUyvForYard(getYrd1111());
                        _uyvGkey = uyv1.getUyvGkey();
                        assert (yard != null);
                        AllocationGroup ag1 = new AllocationGroup(yard);
                        ag1.updateAgPkey(1001L);
                        ag1.updateAgVesselRef(vesselVisit.getCvId());
                        HibernateApi.getInstance().save(ag1);
                        _ag1Pkey = ag1.getAgPkey();
                    } catch (BizViolation inBizViolation) {
                        // A BizViolation while building the fixtures fails the test.
                        failOnException("", inBizViolation);
                    }
                }
            });

            // Built after the fixture transaction has committed, so _uyvGkey and _ag1Pkey are
            // already assigned.
            final BentoNode bentoNode = getTestContainerAGBentoNodeStub1();
// process the bento message
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    IXpsMessageContextFactory contextFactory = (IXpsMessageContextFactory) Roastery.getBean("xpsMessageContextFactory");
                    // The yard is reloaded by gkey because entities from the earlier transaction
                    // are not used in this one.
                    IXpsMessageContext xpsMessageContext = contextFactory.getXpsMessageContextForYard(Yard.loadByGkey(yardGkey[0]));
                    IBentoMessageProcessor bentoMessageProcessor = xpsMessageContext.getBentoMessageProcessor();
                    bentoMessageProcessor.processBento(xpsMessageContext.getSystemUserContext(), bentoNode);
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    List<UfvAllocationGroup> ufvAGList = UfvAllocationGroup.findUfvAGsForUfv(ufvGkey[0]);
                    assertFalse(ufvAGList.isEmpty());
                    // Only group 1 is saved in this test; the message also lists _ag2Pkey, which
                    // this test leaves unset, and exactly one link is expected.
                    assertTrue(ufvAGList.size() == 1);
                    UfvAllocationGroup recordResult = ufvAGList.get(0);
                    // Setting the yard field to 0 is expected to read back as no yard, which is
                    // the state the upgrade action must repair.
                    recordResult.setFieldValue(InvField.UFVAG_YARD, 0);
                    assertNull(recordResult.getUfvagYard());
                    recordResult.getUfvagGkey();
                }
            });

            getTestContainerAGBentoNodeStub2();
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
                    JdbcTemplate jt = new JdbcTemplate(dbHelper.getDataSource());
                    InventoryUpgradeAction360003 ua = (InventoryUpgradeAction360003) Roastery.getBean("inventoryUpgradeAction360003");
                    // The upgrade runs over plain JDBC on the helper's data source and is limited
                    // to this visit's key.
                    ua.update(jt, ufvGkey[0]);
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey[0]);
                    DomainQuery dq = QueryUtils.createDomainQuery("UfvAllocationGroup").addDqPredicate(PredicateFactory.eq(InvField.UFVAG_UFV, ufvGkey[0]));
                    // The unique-result query expects exactly one link for the visit.
                    UfvAllocationGroup ufvAg = (UfvAllocationGroup) _hibernateApi.getUniqueEntityByDomainQuery(dq);
                    assertNotNull(ufvAg);
                    UnitYardVisit uyv = (UnitYardVisit) ufv1.getUfvUyvList().get(0);
                    // The first yard visit in the list supplies the yard the repaired link must
                    // carry.
                    assertEquals(ufvAg.getUfvagYard(), uyv.getUyvYard());

                }
            });

        } catch (
                Exception inBizViolation)

        {
            // Any exception, including assertion-unrelated failures inside the callbacks, is
            // reported as a test failure.
            failOnException("", inBizViolation);
        } finally

        {
            // Cleanup runs in a new session whether the test passed or failed, deleting the links
            // and group 1.
            startHibernateAtYard1111();
            purgeUfvAllocationGroupForUnit(_equipmentId1);
            purgeAGForPkey(_ag1Pkey);
            endHibernate();
        }

    }
}
