/*
 * A unit row for a carriage. After the base reads the result set, it is forced to empty freight
 * and the storage category. After insert, it registers its unit gkey against its own gkey and id
 * when the context reports an accessory on the chassis. Its attach event is carriage mount.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CarriageUeRow extends UeRow {

    CarriageUeRow(ResultSet inResultSet) throws SQLException {
        super(inResultSet);
        setFreightKindEmty();
        setCategory(UnitCategoryEnum.STORAGE);
    }

    @Override
    protected void postInsert(IUeContext inUeContext) {
        // The base post-insert work runs before the carriage is cached.
        super.postInsert(inUeContext);
        if (inUeContext.hasAccessoryOnChs()) {
            cacheCarriageUnit(inUeContext);
        }
    }

    private void cacheCarriageUnit(IUeContext inUeContext) {
        inUeContext.cacheCarriageUnit(getUnitGkey(), new EntityIdentity(getGkey(), getId()));
    }

    @Override
    public Object getAttachEventTypeId() {
        return EventEnum.UNIT_CARRIAGE_MOUNT.getKey();
    }

}
