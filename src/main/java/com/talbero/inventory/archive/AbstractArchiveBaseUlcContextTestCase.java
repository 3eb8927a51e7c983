/*
 * Gives ULC-context archive tests an inventory test helper for Hibernate sessions and user
 * contexts. Set-up and tear-down run the purge-setting annotation processing only when the
 * concrete test class implements IArchiveTestCase. Each time, that processing runs inside a
 * Hibernate session opened with the ULC request's user context and closed right after. The helper
 * is created per instance, and the Hibernate and user-context calls here delegate to it.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeSettingAnnotationProcessor;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.ulc.server.context.UlcContextSaTestBase;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;

import org.testng.annotations.BeforeMethod;

public abstract class AbstractArchiveBaseUlcContextTestCase extends UlcContextSaTestBase {



    public AbstractArchiveBaseUlcContextTestCase(String inName) {
        super(inName);
    }

    @Override
    @BeforeMethod
    protected void setUp() throws Exception {
        super.setUp();
        // The check uses the runtime class, so a subclass opts in just by implementing the
        // interface.
        if (IArchiveTestCase.class.isAssignableFrom(getClass())) {
            _inventoryTestCase.startHibernateWithUser(getUlcRequestContext().getUserContext());
            PurgeSettingAnnotationProcessor.processSetUpAnnotations();
            endHibernate();
        }
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Tear-down processing runs after super.tearDown(), the reverse of the set-up order.
        if (IArchiveTestCase.class.isAssignableFrom(this.getClass())) {
            _inventoryTestCase.startHibernateWithUser(getUlcRequestContext().getUserContext());
            PurgeSettingAnnotationProcessor.processTearDownAnnotations();
            endHibernate();
        }
    }

    public void doCustomValidation(HibernatingEntity entity) {
        //No base argo validation required
    }

    protected UserContext createUserContext() {
        return getAuthenticatedUserContext("admin", "admin", getTestUserContextAtYrd1111().getScopeCoordinate());
    }

    public RequestContext getUlcRequestContext() {
        return super.getRequestContext();
    }


    public UserContext getTestUserContextAtYrd1111() {
        return _inventoryTestCase.getTestUserContextAtYrd1111();
    }

    protected void endHibernate() {
        _inventoryTestCase.endHibernate();
    }


    /**
     * Each test instance gets its own helper, created at field initialisation before the
     * constructor body runs.
     */
    protected AbstractInventoryTestCase _inventoryTestCase = new InventoryTestCase("Archive Testing Inspector");

    protected static class InventoryTestCase extends  AbstractInventoryTestCase {
        InventoryTestCase(String inName) {
            super(inName);
        }
    }

}
