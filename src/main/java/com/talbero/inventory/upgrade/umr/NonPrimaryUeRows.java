/*
 * Upgrades unit-equipment rows in the carriage, accessory or payload roles that are still attached
 * to active, advised or departed units. Each row becomes a run of inserts (combo, goods, unit,
 * visit, yard visit, create, activate and attach events) followed by updates. The constructor
 * loads visit, yard, event-type and accessory-on-chassis caches, and every context shares them.
 * The query pass skips accessory-on-chassis rows, so upgrade then pushes those through the same
 * consumer before flushing.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

public class NonPrimaryUeRows extends UeRows {
	public NonPrimaryUeRows(JdbcTemplate inJt, int inBatchSize, BatchExecutor inBatchExecutor, ArgoPropertySourceUeGkeys inArgoPropertySourceUeGkeys, @Nullable Long... inUnitGkeys) {
		super(inJt, SELECT_NON_PRIMARY_UE_SQL, inBatchSize, inBatchExecutor, inArgoPropertySourceUeGkeys, inUnitGkeys);
        // This must run before upgrade() builds the insert statements, because statements such as
        // InsertUyv take their sequence from this provider when they are constructed.
        EntitySequenceProvider.getInstance().initializeNextGkeys(inJt);
		_ufvRows = new UfvRows(inJt, inUnitGkeys);
		_yardRows = new YardRows(inJt);
		_eventTypeRows = new EventTypeRows(inJt);
		_acryOnChsUeRows = new AcryOnChsUeRows(inJt, inUnitGkeys);
	}

	public void upgrade() {
		BatchConsumer<IUeContext> batchConsumer = null;
		// On SQL Server, inserts and updates go into one bundled batch, with the inserts first.
		// Other databases get the inserts plus a factory that builds a separate update batch tied
		// to the executor.
		if ( getDb().isDatabaseType(DatabaseType.SQLSERVER)) {
			batchConsumer = new BatchConsumer<>(createInsertStatementsBatch().add(createUpdateStatementsBatch()));
		} else {
			batchConsumer = new BatchConsumer<>(createInsertStatementsBatch(), new IBatchFactory<IUeContext>() {
				@Override
				public IExecutableBatch<IUeContext> createBatch() {
					IExecutableBatch<IUeContext> updateBatch = createUpdateStatementsBatch();
					updateBatch.setExecutor(getExecutor());
					return updateBatch;
				}
			});
		}
		upgrade(batchConsumer);
		// These rows bypass skipUpgrade, so the master-visit check is not applied to them. Each
		// one still gets a full context with all the caches.
		getAcryOnChsUeRows().stream().map(ueRow -> createUeContext(ueRow)).forEach(batchConsumer);
		// Flushes whatever the consumer still holds after both passes.
		batchConsumer.executePendingBatch();
	}


	private static DatabaseHelper getDb() {
		return (DatabaseHelper) Roastery.getBean("dbHelper");
	}

	private IBundledBatch<IUeContext> createUpdateStatementsBatch() {
		return new BundledBatch<IUeContext>(getBatchSize())
				.add(new UpdateUnitComboRowSql())
				.add(new UpdatePrimaryUnitCarriageRowSql())
				.add(new UpdateActiveUfvRowSql())
				.add(new UpdateUeGkey2UnitGkey())
		;
	}

	private IBundledBatch<IUeContext> createInsertStatementsBatch() {
		return new BundledBatch<IUeContext>(getBatchSize())
				.add(new InsertUnitCombo())
				.add(new InsertGoods())
				.add(new InsertUnit())
				.add(new InsertUfv())
				.add(new InsertUyv())
				.add(new UnitCreateInsertEvent())
				.add(new UnitActivateInsertEvent())
				.add(new UnitAttachInsertEvent())
		;
	}


	protected IUeContext createUeContext(UeRow inUeRow) {
		return new UeContext(inUeRow, _ufvRows, _yardRows, _eventTypeRows, _acryOnChsUeRows, getArgoPropertySourceUeGkeys());
	}

	/**
	 * Rows are dropped in two cases: accessory-on-chassis rows, which upgrade() handles
	 * separately, and rows with no master visit. findMasterUfvRow also stores the visit it finds
	 * on the row.
	 */
	protected boolean skipUpgrade(IUeContext inUeContext) {
		if (inUeContext.getUeRow().isAcryOnChs()) {
			return true;
		}
		UfvRow masterUfv = inUeContext.findMasterUfvRow();
		if (masterUfv == null) {
			return true;
		}
		return false;
	}

	protected String getDesc() {
		return "Start non-primary ue upgrade";
	}

	private UfvRows _ufvRows;
	private YardRows _yardRows;
	private EventTypeRows _eventTypeRows;
	private AcryOnChsUeRows _acryOnChsUeRows;

	/**
	 * Only attachments that are still in place (detach_time null) and have a non-primary role are
	 * selected. The column list matches the primary query.
	 */
	private static final String SELECT_NON_PRIMARY_UE_SQL = "SELECT u.id, e.gkey, unit_gkey, e.eq_gkey, e.eq_role, e.bad_nbr, e.is_folded, e.sparcs_damage_code, e.dmgs_gkey, e.is_reserved, e.placarded, e.eqs_gkey, e.condition_gkey, e.damage, "
			+ " e.arrive_order_item_gkey, e.depart_order_item_gkey, e.mnr_status_gkey, e.attach_time, u.visit_state, u.declrd_ib_cv, u.cv_gkey, u.category, u.complex_gkey, u.line_op, u.unit_combo, u.active_ufv, u.carriage_ue, u.freight_kind, eq.id_full, t.tare_weight_kg "
			+ "FROM inv_unit_equip e left join inv_unit u on u.gkey = e.unit_gkey "
			+ "left join ref_equipment eq on eq.gkey=e.eq_gkey "
			+ "left join ref_equip_type t on t.gkey=eq.eqtyp_gkey "
			+ "WHERE e.detach_time IS NULL AND u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED') "
			+ "AND e.eq_role in ('CARRIAGE', 'ACCESSORY', 'PAYLOAD')";

	public Collection<AccesoryOnChsUeRow> getAcryOnChsUeRows() {
		return _acryOnChsUeRows.getAcryOnChsUeRows();
	}
}
