/*
 * Repoints service events and property sources from a unit-equipment gkey to a unit gkey. The same
 * arguments are queued into two update statements, which execute in array order.
 */
package com.talbero.inventory.upgrade.umr;

public class Ue2UnitUpdateSqlsBatch implements IBatchMultipleSql {
	@Override
	public long add(Object... inArgs) {
		_updateSrvEventBatch.add(inArgs);
		_updateArgoPropertySourcesBatch.add(inArgs);
		return 0;
	}

	@Override
	public void execute() {
		for (IBatchSql batchSql : getBatchSqls()) {
			batchSql.execute();
		}
	}

	@Override
	public IBatchSql[] getBatchSqls() {
		return _updateUegkey2UnitgkeyBatch;

	}

	private IBatchSql _updateSrvEventBatch = new UpdateBatchSql("UPDATE srv_event SET related_entity_gkey = ?, related_entity_class= 'Unit' WHERE related_entity_gkey = ? AND related_entity_class='UnitEquipment'");
	private IBatchSql _updateArgoPropertySourcesBatch = new UpdateBatchSql("UPDATE argo_property_source SET applied_to_entity='Unit', applied_to_gkey=? WHERE applied_to_entity='UnitEquipment' AND applied_to_gkey=?");
	private IBatchSql[] _updateUegkey2UnitgkeyBatch = new IBatchSql[]{
			_updateSrvEventBatch,
			_updateArgoPropertySourcesBatch,
	};

}
