package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@code IUeRow} instance for attachment of {@code AccessoryOnChs} to {@code master chs}.
 */
public class AccesoryOnChsUeRow extends UeRow {

    /**
     * A chassis accessory becomes an empty storage unit. Unlike the container variant, the master
     * is not set as the related unit.
     */
    AccesoryOnChsUeRow(final ResultSet inResultSet) throws SQLException {
        super(inResultSet);
        setFreightKindEmty(); // no freight kind for chs unit
        setCategory(UnitCategoryEnum.STORAGE);
    }

    @Override
    public Object getAttachEventTypeId() {
        return EventEnum.UNIT_CHS_ACCESSORY_MOUNT.getKey();
    }
}
