/*
 * Archive test for import delivery orders, marked with two purge entity annotations and as an
 * IArchiveTestCase. The test creates an advised import visit and sets its unit's line operator. It
 * finds or creates a delivery order for that operator at complex 11. It then assigns the unit to
 * the order through a business request keyed by order key and container id. The overridden
 * prepareForPurge backdates the unit and visit through the base class, checks that the order now
 * has units, and sets the order's created time to its own retention cut-off. Tear-down purges the
 * order by its original key.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.argo.test.annotation.PurgeSettings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Import Delivery Order Archive Tests
 * 
 */
@PurgeSettings ({  @PurgeEntity("ARGOARCHIVE001"),@PurgeEntity("ARGOARCHIVE011")})
public class ArchiveImportDeliveryOrderSaTestSuite extends AbstractInventoryArchiveBaseTestCase
        implements IArchiveTestCase {

    public ArchiveImportDeliveryOrderSaTestSuite(String inName) {
        super(inName);
    }

    public static Test suite() {
        return new TestSuite(ArchiveImportDeliveryOrderSaTestSuite.class);
    }

    private Long _originalEntityGkey; // To assist with cleanup

    @Override
    public void tearDown() throws Exception {
        invokePurgeBean(getTestUserContextAtCpx11(), ImportDeliveryOrder.class, InventoryArchiveField.AR_IDO_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});
        super.tearDown();
    }

    public void testArchiveImportDeliveryOrder() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("IDOU");
        String IDO_ID = ArgoTestUtil.getUniqueId("IDOD", 5);
        _ufvGkey = createUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvGkey);
        Unit unit = ufv.getUfvUnit();

        // Assign IDO
        unit.updateLineOperator(getTestLineOp1());
        // The line operator is saved before the order is looked up under the same operator.
        _hibernateApi.save(unit);

        LogUtils.forceLogAtInfo(LOGGER, String.format("Creating unit %s and assigning to ido %s at complex %s.", unit, IDO_ID, getCpx11()));
        ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), IDO_ID, getCpx11());
        assertNotNull(ido);
        _originalEntityGkey = ido.getIdoGkey();
        // The session closes before the assign request, which runs as a separate call and must
        // succeed.
        endHibernate();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.setParameter(InventoryField.IDO_GKEY.toString(), _originalEntityGkey);
        request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), CTR_ID);
        TestUtils.assertTrueResponseSuccess(CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign"));

        // Runs last, after the assignment, so the order has units when prepareForPurge checks
        // them.
        prepareForPurge();
    }


    @Override
    public void prepareForPurge() {
        // The base call uses _ufvGkey and the advised-imports cut-off; the order gets a separate
        // cut-off from the delivery-order retention setting.
        super.prepareForPurge();

        Date cutOffDate = getValidDateForPurging(ArgoConfig.PURGE_IMPORT_DELIVERY_ORDER_DAYS_TO_RETAIN);

        // Set Up Archive Creation Time to an earlier date to ensure purging
        startHibernateAtYard1111();

        ImportDeliveryOrder ido = ImportDeliveryOrder.hydrate(_originalEntityGkey);
        // Fails if the assign request did not link the unit to the order.
        assertFalse(ido.getIdoUnits().isEmpty());

        ido.setFieldValue(InventoryField.IDO_CREATED, cutOffDate);
        endHibernate();
    }

    private static final Logger LOGGER = Logger.getLogger(ArchiveImportDeliveryOrderSaTestSuite.class);


}
