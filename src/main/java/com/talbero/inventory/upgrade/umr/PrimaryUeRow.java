/*
 * Unit-equipment row for the primary role, whose attach event is the unit mount event; column
 * reading stays in UeRow.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.EventEnum;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PrimaryUeRow extends UeRow {
    PrimaryUeRow(ResultSet inResultSet) throws SQLException {
        super(inResultSet);
    }

    @Override
    public Object getAttachEventTypeId() {
        return EventEnum.UNIT_MOUNT.getKey();
    }
}
