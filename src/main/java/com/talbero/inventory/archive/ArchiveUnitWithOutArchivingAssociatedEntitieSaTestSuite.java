/*
 * Turns unit archiving on and import delivery order archiving off, then checks that purging a unit
 * assigned to such an order archives the unit but not the order. setUp applies the settings in a
 * session for the complex and starts a timer; tearDown resets each setting to null and reports the
 * timer. The test creates the order, two vessel visits and an advised import unit, and assigns the
 * unit to the order. It back-dates the visit, runs the inventory purge bean, and counts the
 * archived visit and order rows.
 */
package com.talbero.inventory.archive;

import com.google.common.collect.Lists;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.TestArchiveSetting;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.IArchiveTestUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ArchiveUnitWithOutArchivingAssociatedEntitieSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Created in setUp and reported in tearDown, so tearDown relies on setUp having completed.
     */
    private CodeTimer _ct;

    public ArchiveUnitWithOutArchivingAssociatedEntitieSaTestSuite(String inS) {
        super(inS);
    }


    @Override
    protected void setUp() throws Exception {
        super.setUp();

        sessionForCpx11().invokeRunnable(() -> {
            // Collectors.toMap throws IllegalStateException on duplicate keys, so each Config may
            // appear only once in the settings list.
            Map<Config, Object> map = ARCHIVE_SETTING_CONFIG_LIST.stream()
                    .collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));
            map.forEach((inConfig, inValue) -> setSetting(inConfig, inValue));
            _ct = new CodeTimer(LOGGER, Level.ERROR);
        }).throwIfError();

    }

    @Override
    protected void tearDown() throws Exception {
        // The base tearDown runs first; the settings are reset afterwards in a separate session.
        super.tearDown();
        sessionForCpx11().invokeRunnable(() -> {
            Map<Config, Object> map = ARCHIVE_SETTING_CONFIG_LIST.stream()
                    .collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));
            // Each setting from the same list is set to null in tearDown instead of to its listed
            // value.
            map.forEach((inConfig, inValue) -> setSetting(inConfig, null));
            _ct.report("ArchiveUnitAssociatedWithImportDeliveryOrderSaTestSuite::execution completed");
        }).throwIfError();
    }


    public void testArchiveUnitWithOutIdo() {
        String ibCvId = getUniqueId("IBCv", 5);
        String obCvId = getUniqueId("OBCv", 5);
        final String idoId = getUniqueId("IDO", 5);
        final String ctrId = getUniqueId("IDOU", 7);

        // One-element arrays carry gkeys out of the lambdas, since locals captured by a lambda
        // must be effectively final.
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] unitGkey = new Serializable[1];
        Serializable[] idoGkey = new Serializable[1];


        sessionForYard1111().invokeRunnable(() -> {
            ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), idoId, getCpx11());
            assertNotNull(ido);
            idoGkey[0] = ido.getIdoGkey();

            //Create INBOUND and OUT-BOUND Visits.
            createTestVesselVisit(ibCvId, getTestLineOp1().getBzuId());
            createTestVesselVisit(obCvId, getTestLineOp1().getBzuId());

            //Create a unit with Active UFV
            unitGkey[0] = createUnit(ctrId, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S10_ADVISED);

            Unit unit = Unit.hydrate(unitGkey[0]);
            UnitFacilityVisit ufv = reloadUfvById(ctrId);
            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();

            //Update Line Operator
            unit.updateLineOperator(getTestLineOp1());
        }).throwIfError();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey[0]);
        request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrId);

        // The assignment receives only the order gkey and the container id as request parameters.
        TestUtils.assertTrueResponseSuccess(CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign"));

        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            assertNotNull(unit);
            // Confirms the unit is linked to the order before the purge, so a missing archived
            // order below reflects the archive setting and not a missing link.
            assertNotNull(unit.getUnitImportDeliveryOrder());
        }).throwIfError();


        // Back-dates the visit's create time so the purge's retention check for advised imports
        // treats it as eligible.
        Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes,
                new Serializable[]{ufvGkey[0]});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
        assertTrueResponseSuccess(response);

        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "inventoryPurgeManager");

        startHibernateAtYard1111();
        DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0])
        );
        // Exactly one archived visit must exist for the original visit gkey, showing that unit
        // archiving ran.
        assertEquals(1, _hibernateApi.findCountByDomainQuery(archiveDq));

        DomainQuery archiveIdoDq = QueryUtils.createDomainQuery("ArchiveImportDeliveryOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_IDO_ORIGINAL_GKEY, idoGkey[0])
        );
        // With ARCHIVE_IDOS_PRIOR_TO_PURGE set to false, no archived order may exist for the
        // order's gkey.
        assertFalse(String.format("Import delivery order with id %s is archived.", idoId),_hibernateApi.existsByDomainQuery(archiveIdoDq) );

    }

    /**
     * Passed as the value of the purge execution threads setting in the list below.
     */
    private static final Integer CONCURRENT_PURGE_THREADS = 6;

    private static final Integer EXECUTOR_THREAD_COUNT = 4;

    /**
     * Each entry pairs a Config with the value setUp applies; tearDown resets the same Configs to
     * null.
     */
    private static List<TestArchiveSetting> ARCHIVE_SETTING_CONFIG_LIST = Lists.newArrayList(
            new TestArchiveSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, Boolean.TRUE),
            new TestArchiveSetting(ArgoConfig.ARCHIVE_IDOS_PRIOR_TO_PURGE, Boolean.FALSE),
            new TestArchiveSetting(ArgoConfig.PURGE_EXECUTION_THREADS, CONCURRENT_PURGE_THREADS));

    private static final Logger LOGGER = Logger.getLogger(ArchiveUnitWithOutArchivingAssociatedEntitieSaTestSuite.class);
}
