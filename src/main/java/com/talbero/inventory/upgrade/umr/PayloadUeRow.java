/*
 * A payload unit-equipment row that treats its master as the related unit and reports bundle
 * payload add as its attach event.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.EventEnum;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PayloadUeRow extends UeRow {
	PayloadUeRow(ResultSet inResultSet) throws SQLException {
		super(inResultSet);
		setMasterAsRelatedUnit();
	}

	@Override
	public Object getAttachEventTypeId() {
		return EventEnum.UNIT_BUNDLE_PAYLOAD_ADD.getKey();
	}
}
