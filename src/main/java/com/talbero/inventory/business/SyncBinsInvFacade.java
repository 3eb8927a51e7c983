/*
 * Recomputes the bin and tier on stored positions from their slot names, for unit facility visits
 * (last known and arrival positions) and for work instructions (their position). Both entry points
 * split the key list into batches of BATCH_SIZE and run each batch in its own transaction through
 * PersistenceTemplate. A Counter shared between the outer loop and the transaction callback
 * carries the start index of the next batch. Failures on single items are logged and do not stop
 * the batch, and errors reported by a transaction are copied into the caller's MessageCollector. A
 * position is changed only when its location type and location gkey equal the ones passed in.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.portal.ISyncBinsInvFacade;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SyncBinsInvFacade implements ISyncBinsInvFacade {

	/**
	 * The bin is fetched in every batch's transaction; if it is missing, the whole run ends with a
	 * warning and no UFV is touched. A null or empty key list only writes a debug line.
	 */
	@Override
	public void doSyncBinsOnUfvs(@NotNull final UserContext inUserContext, @NotNull final MessageCollector inMessageCollector,
								 @NotNull final LocTypeEnum inLocTypeEnum, @NotNull final Serializable inPosLocGkey,
								 @Nullable final String inLocationName, @NotNull final List<Serializable> inKeysForUfvsNeedingBin,
								 @NotNull final Serializable inAbstractBinGkey) {
		LogUtils.forceLogAtDebug(LOGGER, "start to do sync bins on UFVs for gkeys " + inKeysForUfvsNeedingBin);
		if (inKeysForUfvsNeedingBin != null && !inKeysForUfvsNeedingBin.isEmpty()) {
			final HibernateApi hibernateApi = HibernateApi.getInstance();
			// The anonymous callback can capture only final locals, so the index it moves forward
			// lives in this mutable holder.
			final Counter count = new Counter(0);
			final int total = inKeysForUfvsNeedingBin.size();

			final PersistenceTemplate persistenceTemplate = new PersistenceTemplate(inUserContext);
			// The loop ends when _index reaches or passes total.
			while (count._index < total) {
				// Kept so that the check after the transaction can tell whether the callback
				// advanced the index.
				final int batchStart = count._index;
				final MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit ufv = null;
						final AbstractBin abstractBin = (AbstractBin) hibernateApi.get(AbstractBin.class, inAbstractBinGkey);
						if (abstractBin == null) {
							LOGGER.warn(String.format("bin is null for binModelGkey(%s) ", inAbstractBinGkey));
							// no bin to sync against, stop processing the remaining batches
							count._index = total;
							return;
						}
						// The upper bound caps the last batch at the list size; with 2000 keys the
						// batches are 0–949, 950–1899 and 1900–1999.
						for (int i = count._index; i < Math.min(count._index + BATCH_SIZE, inKeysForUfvsNeedingBin.size()); i++) {
							try {
								ufv = (UnitFacilityVisit) hibernateApi
										.get(UnitFacilityVisit.class, inKeysForUfvsNeedingBin.get(i));
								if (ufv != null) {
									final LocPosition ufvLastKnownPosition = ufv.getUfvLastKnownPosition();
									updateLocPositionForUfv(ufvLastKnownPosition, inLocTypeEnum, inPosLocGkey, abstractBin, ufv);

									final LocPosition ufvArrivePosition = ufv.getUfvArrivePosition();
									updateLocPositionForUfv(ufvArrivePosition, inLocTypeEnum, inPosLocGkey, abstractBin, ufv);
								}
							} catch (Exception inE) {
								LOGGER.warn(String.format(" Exception raised for syncBinsOnUFVs: location name = %s", inLocationName) + inE);
							}
						}
						// Always adds a full batch, so the index can pass total; with 2000 keys it
						// goes 950, 1900, 2850, and the while condition still ends the loop.
						count._index = count._index + BATCH_SIZE;
						if (count._index < total) {
							if (count._index % BATCH_SIZE <= BATCH_SIZE) {
								LOGGER.warn(String.format("syncBinsOnUFVs: location name = %s : %d  out of %s completed.", inLocationName, count._index, total));
							}
						} else {
							// Reports total rather than the index, which may have passed it on the
							// last batch.
							LOGGER.warn(String.format("syncBinsOnUFVs: location name = %s : %s  out of %s completed.", inLocationName, total, total));
						}
					}
				});
				// Each transaction returns its own collector, so errors from every batch are
				// merged into the caller's collector one by one.
				if (messageCollector.hasError()) {
					LOGGER.error(String.format("syncBinsOnUFVs: location name = %s : Encountered error while trying to do the syncing: %s ", inLocationName, messageCollector.toString()));
					MessageCollectorUtils.appendMessages(inMessageCollector, messageCollector);
				}
				// A batch whose transaction ended before moving the index is skipped.
				if (count._index == batchStart) {
					// Without this step, a callback that ended before its increment would have the
					// same batch run again on the next pass.
					count._index = batchStart + BATCH_SIZE;
				}
			}
			LogUtils.forceLogAtDebug(LOGGER, "finish to do sync bins on UFVs for gkeys" + inKeysForUfvsNeedingBin);
		} else {
			LOGGER.debug("inKeysForUfvsNeedingBin is either null or it's size is zero.");
		}
	}

	/**
	 * Batches the same way as doSyncBinsOnUfvs but uses HibernateApi.load for the bin and each WI,
	 * and updates only the WI's position.
	 */
	@Override
	public void doSyncWIsOnSlotNames(@NotNull final UserContext inUserContext, @NotNull final MessageCollector inMessageCollector,
									 @NotNull final LocTypeEnum inLocTypeEnum, @NotNull final Serializable inPosLocGkey,
									 final String inClassName, final List<Serializable> inKeysForWiNeedingBin,
									 @NotNull final Serializable inAbstractBinGkey) {
		LogUtils.forceLogAtDebug(LOGGER, "start to do sync bins on WIs for gkeys " + inKeysForWiNeedingBin);
		if (inKeysForWiNeedingBin != null && !inKeysForWiNeedingBin.isEmpty()) {
			final PersistenceTemplate persistenceTemplate = new PersistenceTemplate(inUserContext);
			final HibernateApi hibernateApi = HibernateApi.getInstance();
			final Counter count = new Counter(0);
			final int total = inKeysForWiNeedingBin.size();

			while (count._index < total) {
				final int batchStart = count._index;
				final MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						final AbstractBin abstractBin = (AbstractBin) hibernateApi.load(AbstractBin.class, inAbstractBinGkey);
						for (int i = count._index; i < Math.min(count._index + BATCH_SIZE, inKeysForWiNeedingBin.size()); i++) {
							try {
								final WorkInstruction wi = (WorkInstruction) hibernateApi.load(WorkInstruction.class, inKeysForWiNeedingBin.get(i));
								if (wi != null) {
									final LocPosition wiPosition = wi.getWiPosition();
									updateLocPositionForWi(wiPosition, inLocTypeEnum, inPosLocGkey, abstractBin, wi);
								}
							} catch (Exception inEx) {
								LOGGER.warn("Exception encountered while updating WorkInstruction, ignoring WI update", inEx);
							}
						}
						count._index = count._index + BATCH_SIZE;
						if (count._index < total) {
							if (count._index % BATCH_SIZE <= BATCH_SIZE) {
								LOGGER.warn("syncWIsOnSlotNames: = '" + inClassName + "': " + count._index + " out of " + total + " completed.");
							}
						} else {
							LOGGER.warn("syncWIsOnSlotNames: = '" + inClassName + "': " + total + " out of " + total + " completed.");
						}
					}
				});
				if (messageCollector.hasError()) {
					LOGGER.error("syncWIsOnSlotNames: = '" + inClassName + "': Encountered error while trying to do the syncing: " + messageCollector.toString());
					MessageCollectorUtils.appendMessages(inMessageCollector, messageCollector);
				}
				// A batch whose transaction ended before moving the index is skipped.
				if (count._index == batchStart) {
					count._index = batchStart + BATCH_SIZE;
				}
			}
			LogUtils.forceLogAtDebug(LOGGER, "finish to do sync bins on WIs for gkeys " + inKeysForWiNeedingBin);
		} else {
			LOGGER.debug("inKeysForUfvsNeedingBin is either null or it's size is zero.");
		}
	}

	/**
	 * Walks from the WI to its yard visit, facility visit and unit, and names the deepest object
	 * it reaches; a WI with no yard visit is named by the WI itself.
	 */
	private String getMessageFromWi(@NotNull WorkInstruction inWorkInstruction, String inExMessage) {
		UnitYardVisit uyv = inWorkInstruction.getWiUyv();
		if (uyv == null) {
			return String.format("workinstruction(%s) : (%s)", inWorkInstruction, inExMessage);
		}
		UnitFacilityVisit ufv = uyv.getUyvUfv();
		if (ufv == null) {
			return String.format("unit yard visit (%s) : (%s)", uyv, inExMessage);
		}
		return getMessageFromUfv(ufv, inExMessage);
	}

	/**
	 * Prefers the unit id; if the unit or its id is null, it falls back to the facility visit or
	 * the unit's own string form.
	 */
	private String getMessageFromUfv(@NotNull UnitFacilityVisit inUfv, String inExMessage) {
		Unit unit = inUfv.getUfvUnit();
		if (unit == null) {
			return String.format("unit facility visit (%s) : (%s)", inUfv, inExMessage);
		}
		String unitId = unit.getUnitId();
		if (unitId == null) {
			return String.format("unit (%s) : (%s)", unit, inExMessage);
		}
		return String.format("unit id (%s) : (%s)", unitId, inExMessage);
	}


	/**
	 * Any exception from the update is logged with a unit-based label, so one bad position does
	 * not reach the batch loop.
	 */
	private void updateLocPositionForUfv(LocPosition inLocPosition, @NotNull LocTypeEnum inLocTypeEnum, @NotNull Serializable inPosLocGkey,
	                                     @NotNull AbstractBin inAbstractBin, @NotNull UnitFacilityVisit inUnitFacilityVisit) {
		try {
			String message = String.format("The UnitFacilityVisit(%s)", inUnitFacilityVisit);
			updateLocPosition(inLocPosition, inLocTypeEnum, inPosLocGkey, inAbstractBin, message);
		} catch (Exception e) {
			LOGGER.warn(getMessageFromUfv(inUnitFacilityVisit, e.toString()));
			// clear position bin if error encountered
			if (inLocPosition != null) {
				inLocPosition.setPosBin(null);
			}
		}
	}

	/**
	 * Mirrors updateLocPositionForUfv for a WI's position, labelling failures through
	 * getMessageFromWi.
	 */
	private void updateLocPositionForWi(LocPosition inLocPosition, @NotNull LocTypeEnum inLocTypeEnum, @NotNull Serializable inPosLocGkey,
	                                    @NotNull AbstractBin inAbstractBin, @NotNull WorkInstruction inWi) {
		try {
			String message = String.format("The WorkInstruction(%s)", inWi);
			updateLocPosition(inLocPosition, inLocTypeEnum, inPosLocGkey, inAbstractBin, message);
		} catch (Exception e) {
			LOGGER.warn(getMessageFromWi(inWi, e.toString()));
			// clear position bin if error encountered
			if (inLocPosition != null) {
				inLocPosition.setPosBin(null);
			}
		}
	}

	//update the position's bin from its slot name if its location matches
	private void updateLocPosition(LocPosition inLocPosition, LocTypeEnum inLocTypeEnum, Serializable inPosLocGkey, AbstractBin inAbstractBin, String inMessage) {
		// A null position is skipped, as is one whose location type or location gkey differs from
		// the one being synced.
		if (inLocPosition != null && inLocPosition.getPosLocType().equals(inLocTypeEnum) && inLocPosition.getPosLocGkey().equals(inPosLocGkey)) {
			// Bin and tier are both rebuilt from the position's own slot string.
			inLocPosition.updateBinAndTierFromAncestorAndUserSlotName(inLocTypeEnum, inLocPosition.getPosSlot());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("(%s) loc position(%s)'s bin was updated from(%s) to(%s).", inMessage, inLocPosition, inLocPosition.getPosBin(), inAbstractBin));
			}
		}
	}

	/**
	 * Mutable so that both the outer while loop and the transaction callback read and write the
	 * same index.
	 */
	private class Counter {
		public int _index;

		Counter(final int inIndex) {
			_index = inIndex;
		}
	}

	/**
	 * Number of keys handled per transaction.
	 */
	private static final int BATCH_SIZE = 950;
	private static final Logger LOGGER = Logger.getLogger(SyncBinsInvFacade.class);
}
