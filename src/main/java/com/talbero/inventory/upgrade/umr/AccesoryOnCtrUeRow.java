package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@code IUeRow} instance for attachment of {@code AccessoryOnCtr} to {@code master container}.
 */
public class AccesoryOnCtrUeRow  extends UeRow {

    AccesoryOnCtrUeRow(final ResultSet inResultSet) throws SQLException {
        super(inResultSet);
        setFreightKindEmty(); // no freight kind for ctr unit
        // The master container is recorded as the related unit, which the chassis variant does not
        // do.
        setMasterAsRelatedUnit();
        setCategory(UnitCategoryEnum.STORAGE);
    }

    @Override
    public Object getAttachEventTypeId() {
        return EventEnum.UNIT_CTR_ACCESSORY_MOUNT.getKey();
    }
}
