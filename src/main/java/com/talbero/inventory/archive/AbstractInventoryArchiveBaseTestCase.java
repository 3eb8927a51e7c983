/*
 * Backdates units and their facility visits so that archive purges will select them. Each visit
 * key is handled in turn. First the unit's last state change time is set to the cut-off inside a
 * Hibernate session at yard 1111. Then the visit's create time is updated through an
 * "invUpdateDetails" business request, whose response must succeed.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.test.TestUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * This is a base for inventory archive testing.
 *
 */
public class AbstractInventoryArchiveBaseTestCase extends AbstractArchiveBaseTestCase {

    /**
     * Visit key used by the overloads that take no keys; subclasses set it when they create a
     * visit.
     */
    protected Long _ufvGkey;

    public AbstractInventoryArchiveBaseTestCase(String inName) {
        super(inName);
    }

    public void prepareForPurge() {
        // The cut-off comes from the advised-imports retention setting.
        Date cutOffDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
        prepareForPurge(cutOffDate);
    }

    public void prepareForPurge(Date cutOffDate) {
        prepareForPurge(cutOffDate, _ufvGkey);
    }

    public void prepareForPurge(Date cutOffDate, Long... ufvGkeys) {
        // A null or empty key list leaves everything unchanged.
        if (ufvGkeys != null && ufvGkeys.length > 0) {
            Arrays.stream(ufvGkeys).forEach(k -> {
                this.startHibernateAtYard1111();
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(k);
                Unit unit = ufv.getUfvUnit();
                unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, cutOffDate);
                // The session is closed before the business request, which is sent as a separate
                // call.
                endHibernate();

                FieldChanges changes = new FieldChanges();
                changes.setFieldChange(InventoryField.UFV_CREATE_TIME, cutOffDate);
                CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{k});
                BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
                request.addCrudOperation(crud);
                BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
                TestUtils.assertTrueResponseSuccess(response);
            });
        }
    }
}
