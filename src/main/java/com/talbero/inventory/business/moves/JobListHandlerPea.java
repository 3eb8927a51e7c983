/*
 * Builds the job list for a CHE. Inside one persistence transaction it selects and orders work
 * instructions and fetches unit and UFV data for all of them in a single batch. It then turns each
 * instruction into a value object enriched with unit, work queue, CHE and TBD unit fields.
 * Filtering, sorting and a final field-change pass can each be taken over by a JobListValidator
 * extension through JobListMobileHelper; when none handles a stage, CheJobListFilter or
 * CheJobListSort is used. One map carries the parameters to these extension calls and is cleared
 * between stages, and business violations raised inside the transaction are rethrown only after
 * the field-change pass.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.portal.IJobListResult;
import com.talbero.inventory.portal.JobListResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;
import org.jetbrains.annotations.NotNull;

public class JobListHandlerPea extends BaseSessionPea implements IJobListHandler {
	/**
	 * Get the list for the specified Che and user.  Must be current work instructions.
	 *
	 * @param inUserContext -
	 * @param inCheMap      -
	 * @param inCarrierVisitId -
	 * @param inRequireMark -
	 * @param inIsVesselJobList
	 * @param inIncludeOnlyActivated - Flag to indicate that only activated work instructions should be included
	 * @return - Work instructions
	 */
	@Override
	public IJobListResult getJobList(@NotNull final UserContext inUserContext,
									 @NotNull Map inCheMap,
									 String inCarrierVisitId,
									 final boolean inRequireMark,
									 final boolean inIsVesselJobList, final boolean inIncludeOnlyActivated) throws BizViolation {
		List<ValueObject> currentJobList = new ArrayList<ValueObject>();
		// Shared parameter bag for the extension calls: getSortedWi fills it for filtering and
		// sorting, and it is cleared and refilled below for the field-change pass. It is final
		// because the transaction callback captures it.
		final Map<String, Object> jobListData = new HashMap<String, Object>();
		PersistenceTemplate<JobListResult> template = new PersistenceTemplate(inUserContext);
		//return as MessageCollector and throw for Business Violations
		MessageCollector msgCollector = template.invoke(new CarinaPersistenceCallback() {
			// The steps run in this order because each feeds the next: the sorted list decides
			// which keys the batch fetch uses, and both results are needed to build the value
			// objects. A BizViolation is not rethrown inside the transaction; it is registered on
			// the thread's message collector and logged.
			protected void doInTransaction() {
				MessageCollector threadMessageCollector = ContextHelper.getThreadMessageCollector();
				try {
					JobListResult result = new JobListResult();
					// Setting the empty result first leaves the template holding a result object
					// even if a later step throws a BizViolation.
					setResult(result);
					List<WorkInstruction> sortedWorkInstructions = getSortedWi(inUserContext,
							inCheMap, inCarrierVisitId, inRequireMark, inIsVesselJobList, inIncludeOnlyActivated,jobListData);
					Map<Serializable, ValueHolder> ufvUnits = getJobListUfv(inUserContext,
							inCheMap, inCarrierVisitId, inRequireMark, inIsVesselJobList,
							sortedWorkInstructions);
					result.setUfvUnits(ufvUnits);
					List<ValueObject> currentJobList = getCurrentJobList(inUserContext, inCheMap,
							inCarrierVisitId, inRequireMark, inIsVesselJobList, sortedWorkInstructions,
							ufvUnits);
					result.setCurrentJobList(currentJobList);
					setResult(result);
				}
				catch(BizViolation bv){
					threadMessageCollector.registerExceptions(bv);
					LOGGER.error(bv);
				}
			}
		});
		JobListResult result = template.getResult();
		currentJobList = result.getCurrentJobList();
        // Clearing drops the filter and sort parameters left by getSortedWi, whose JOB_LIST entry
        // held WorkInstruction objects, so the field-change extension sees only the finished value
        // objects under JOB_LIST.
        jobListData.clear();
 		jobListData.put("JOB_LIST", currentJobList);
		// Collected errors become a BizViolation after a field-change extension, if any, has seen
		// the list.
		if(JobListMobileHelper.doCustomFieldChanges(inUserContext, jobListData)){
			if(msgCollector != null && msgCollector.hasError()){
				throw CarinaUtils.convertToBizViolation(msgCollector);
			}
		} else if (msgCollector != null && msgCollector.hasError()) {
			throw CarinaUtils.convertToBizViolation(msgCollector);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("...calculated job list for %s, included %d work instructions",
					inCheMap.toString(), currentJobList.size()));
		}
		// This is the same list object read from the result, passed by reference in the map, so
		// any in-place changes the field-change extension made are what the caller receives.
		result.setCurrentJobList(currentJobList);
		return result;
	}

	/**
	 * Builds one value object per work instruction in the order of the sorted list, so the job
	 * list keeps that order. For each instruction it adds the to-position, twin or tandem
	 * partners, unit fields from the batch map, the from-position, work queue fields, the assigned
	 * CHE's short name, and either the whole unit record or the TBD unit's fields. The work queue,
	 * CHE and TBD unit are each loaded separately for every instruction.
	 */
	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	private List<ValueObject> getCurrentJobList(@NotNull UserContext inUserContext,
											@NotNull Map inCheMap,
											String inCarrierVisitId,
											boolean inRequireMark,
											boolean inIsVesselJobList,
											List<WorkInstruction> inSortedWorkInstructions,
											Map<Serializable, ValueHolder> inUfvUnits) {
		List<ValueObject> currentJobList = new ArrayList<ValueObject>();
		// Populate the work instruction value objects
				// Get the common values fields
				// - work queue metafields
				MetafieldIdList wqFields = new MetafieldIdList(WQ_METAFIELDS);

				// cheassignment metafields
				MetafieldIdList cheFields = new MetafieldIdList(CHE_METAFIELDS);

				MetafieldIdList tbdUnitFields = new MetafieldIdList(TBD_UNIT_METAFIELDS);
				
				for (WorkInstruction wi : inSortedWorkInstructions) {
					ValueObject wiVao = wi.getValueObject();
					// The batch map is keyed by work instruction primary key. An instruction with
					// no entry gets null here and skips every unit-based step below.
					ValueObject ufvUnit = (ValueObject) inUfvUnits.get(wi.getPrimaryKey());

					if( wi.getWiToPosition() != null ){
						wiVao.setFieldValue(InventoryBizMetafield.WI_TO_POS_SLOT,wi.getWiToPosition().getPosSlot() );
						wiVao.setFieldValue(InventoryBizMetafield.WI_TO_POS_NAME,wi.getWiToPosition().getPosName() );
					}

					// Partner units are listed only for instructions without a TbdUnit.
					if (wi.getWiTbdUnit() == null) {
						if (!(wi.isPartOfTandemSet())) {
							// A twin companion contributes its unit id only while it is not
							// COMPLETE, and only when the same batch map holds unit data for its
							// key.
							WorkInstruction twinWi = wi.getTwinLoadDischargeCompanion(true);
							if (twinWi !=null && !WiMoveStageEnum.COMPLETE.equals(twinWi.getWiMoveStage())) {
								ValueHolder twinUfvUnit = inUfvUnits.get(twinWi.getPrimaryKey());
								if (twinUfvUnit != null) {
									wiVao.setFieldValue(InventoryBizMetafield.WI_TWIN_TANDEM_SET, twinUfvUnit.getFieldValue(InventoryField.UNIT_ID));
								}
	                        }
						} else {
							Set<WorkInstruction> tandemSet = wi.getAllWorkInstructionsInTandemSet();
							if(tandemSet != null && !tandemSet.isEmpty()) {
								// Builds a comma-separated list of the tandem set's unit ids, then
								// drops the trailing comma. For units A and B the text grows to
								// "A,B," and is cut to "A,B". The order follows the set's
								// iteration order.
								String tandemCtr = "";
								for(WorkInstruction tandemWi : tandemSet) {
									tandemCtr = tandemCtr.concat(tandemWi.getWiUfv().getUfvUnit().getUnitId());
									tandemCtr = tandemCtr.concat(",");
								}
								wiVao.setFieldValue(InventoryBizMetafield.WI_TWIN_TANDEM_SET, tandemCtr.substring(0, tandemCtr.length()-1));
							}
						}
					}

					if (ufvUnit != null) {
						// The three special stow values are stored under the WI_UFV_ ids rather
						// than the unit ids they were read from.
						wiVao.setFieldValue(UnitField.UNIT_ID, ufvUnit.getFieldValue(UnitField.UNIT_ID));
						wiVao.setFieldValue(UnitField.UNIT_IS_OOG, ufvUnit.getFieldValue(UnitField.UNIT_IS_OOG));
						wiVao.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, ufvUnit.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG));
						wiVao.setFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID, ufvUnit.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID));
						wiVao.setFieldValue(UnitField.WI_UFV_UNIT_SPECIAL_STOW_ID, ufvUnit.getFieldValue(UnitField.UNIT_SPECIAL_STOW_ID));
						wiVao.setFieldValue(UnitField.WI_UFV_UNIT_SPECIAL_STOW_ID2, ufvUnit.getFieldValue(UnitField.UNIT_SPECIAL_STOW_ID2));
						wiVao.setFieldValue(UnitField.WI_UFV_UNIT_SPECIAL_STOW_ID3, ufvUnit.getFieldValue(UnitField.UNIT_SPECIAL_STOW_ID3));

						Object ufvGkey = ufvUnit.getFieldValue(InventoryField.UFV_GKEY);
						Object locPosition = ufvUnit.getFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION);
						// The from-position is set only when the unit record carries both a UFV
						// key and a last known position; both come from UFV_METAFIELDS.
						if (ufvGkey != null && locPosition != null) {
							setWiFromPositionSlot(inUfvUnits, wi, wiVao, ufvUnit, ufvGkey, (LocPosition) locPosition, inSortedWorkInstructions);
						}
					}

					ValueObject wqValues = null;
					ValueObject cheValues = null;
					ValueObject tbdUnitValues = null;

					// The queue is loaded by its primary key, and only the WQ_METAFIELDS values
					// are appended.
					WorkQueue wq = (WorkQueue) HibernateApi.getInstance().load(WorkQueue.class, wi.getWiWorkQueue().getPrimaryKey());
					if (wq != null) {
						wqValues = wq.getValueObject(wqFields);
						wiVao.appendValueObject(wqValues);
					}

					// If there is a workassignment add the che assigned to the wi
					if (wi.getWiItvWorkAssignment() != null) {
						// Add the CHE short name
						try {
							Serializable cheGkey = wi.getWiItvWorkAssignment().getWorkassignmentChe().getCheGkey();
							Che itv = (Che) HibernateApi.getInstance().load(Che.class, cheGkey);

							if (itv != null) {
								cheValues = itv.getValueObject(cheFields);
								wiVao.appendValueObject(cheValues);
							}
						} catch(ObjectNotFoundException inE) {
							LOGGER.warn("WorkAssignment object is not found for the workinstruction(GKey) "+wi.getWiGkey() +" for the reason : "+inE);
						}

					}

					// For a real unit the whole batch record is appended, including every UNIT_
					// and UFV_ field fetched. A TBD unit contributes only the TBD_UNIT_METAFIELDS
					// values.
					if (wi.getWiTbdUnit() == null) {
						if (ufvUnit != null) {
							wiVao.appendValueObject(ufvUnit);
						}
					} else {

						TbdUnit tbd = (TbdUnit) HibernateApi.getInstance().load(TbdUnit.class, wi.getWiTbdUnit().getTbduGkey());
						if (tbd != null) {
							tbdUnitValues = tbd.getValueObject(tbdUnitFields);
							EquipNominalLengthEnum equipNominalLengthEnum = tbd.getTbduEquipType().getEqtypNominalLength();
							// TBDU_EQUIP_TYPE is overwritten with the equipment type's nominal
							// length, so readers of that field get a length enum rather than the
							// type.
							tbdUnitValues.setFieldValue(InventoryField.TBDU_EQUIP_TYPE, equipNominalLengthEnum);
							wiVao.appendValueObject(tbdUnitValues);

						}
					}

					currentJobList.add(wiVao);
				}
		return currentJobList;
	}

	/**
	 * Fills the shared map with the CHE holder, an empty list under JOB_LIST and the request
	 * flags, then lets a custom extension filter or falls back to CheJobListFilter. Either filter
	 * must add instructions to that same list object in place, because this method reads its local
	 * list and not the map entry. An empty result returns a fresh empty list without sorting.
	 */
	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	private List<WorkInstruction> getSortedWi(@NotNull final UserContext inUserContext,
									 @NotNull  Map inCheMap,
									 String inCarrierVisitId,
									 final boolean inRequireMark,
									 final boolean inIsVesselJobList, final boolean inIncludeOnlyActivated, Map<String, Object> inOutJobListData) throws BizViolation {
		List<WorkInstruction> sortedWorkInstructions = new LinkedList<WorkInstruction>();
		inOutJobListData.put("CHE_HOLDER", inCheMap);
		inOutJobListData.put("JOB_LIST", sortedWorkInstructions);
		inOutJobListData.put("REQUIRE_MARK", inRequireMark);
		inOutJobListData.put("CARRIER_VISIT_ID", inCarrierVisitId);
		inOutJobListData.put("VESSEL_JOBLIST", inIsVesselJobList);
		if(!JobListMobileHelper.doCustomJobListFilter(inUserContext, inOutJobListData)){
			// filter job list, then sort it
			inOutJobListData.put("INCLUDE_ONLY_ACTIVATED_WQ", inIncludeOnlyActivated);
			IJobListFilter iJobListFilter = new CheJobListFilter();
			iJobListFilter.cheJobListFilter(inUserContext, inOutJobListData);
		}
		else{
			// When an extension handled the filtering, errors it left on the bound message
			// collector are thrown here as a BizViolation.
			MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
			if(mc!=null && mc.hasError()){
				throw CarinaUtils.convertToBizViolation(mc);
			}
		}

		if (sortedWorkInstructions == null || sortedWorkInstructions.isEmpty()) {
			return new LinkedList<WorkInstruction>();
		}else{
			// The map is reduced to JOB_LIST alone before the sort extension sees it. Sorting,
			// whether custom or built-in, must reorder this same list in place.
			inOutJobListData.clear();
			inOutJobListData.put("JOB_LIST", sortedWorkInstructions);
			if(!JobListMobileHelper.doCustomJobListSorting(inUserContext, inOutJobListData)){

				IJobListSorter iJobListSorter = new CheJobListSort();
				Collections.sort(sortedWorkInstructions, iJobListSorter);
			}
			else{
				MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
				if(mc!=null && mc.hasError()){
					throw CarinaUtils.convertToBizViolation(mc);
				}
			}
		}
		return sortedWorkInstructions;
	}


	/**
	 * Collects the primary keys of the sorted instructions into an array, in list order, and
	 * fetches unit and UFV data for all of them with one finder call using UNIT_METAFIELDS and
	 * UFV_METAFIELDS. The returned map is then looked up by work instruction primary key in
	 * getCurrentJobList.
	 */
	private Map<Serializable, ValueHolder> getJobListUfv(@NotNull UserContext inUserContext,
														 @NotNull Map inCheMap, String inCarrierVisitId,
														 boolean inRequireMark,
														 boolean inIsVesselJobList,
														 List<WorkInstruction> inSortedWi) {
		// Get all the UFVs for the work list in one go
		Serializable[] wiGkeys = new Serializable[inSortedWi.size()];
		int i = 0;

		for (WorkInstruction wi : inSortedWi) {
			wiGkeys[i++] = wi.getPrimaryKey();
		}

		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		Map<Serializable, ValueHolder> ufvUnits = uf.findUfvForWiMap(wiGkeys,UNIT_METAFIELDS, UFV_METAFIELDS);

		return ufvUnits;
	}

	/**
	 * Copies the slot and name of the given last known position into the FROM fields; the caller
	 * has already checked that the key and the position are non-null.
	 */
	private void setWiFromPositionSlot(Map<Serializable, ValueHolder> inUfvUnits,
									   WorkInstruction inWi,
									   ValueObject inWiVao,
									   ValueObject inUfvUnit,
									   Object inUfvGkey,
									   LocPosition inLocPosition, List<WorkInstruction> inSortedWorkInstructions) {
		LocPosition pos = null;

		if (inUfvGkey != null) {
			pos = inLocPosition;
			inWiVao.setFieldValue(InventoryBizMetafield.WI_FROM_POS_SLOT, pos.getPosSlot());
			inWiVao.setFieldValue(InventoryBizMetafield.WI_FROM_POS_NAME, pos.getPosName());
		}
	}

	private static final Logger LOGGER = Logger.getLogger(JobListHandlerPea.class);

	// These metafields are used by the search routines to get the data for the UFV
	public static final MetafieldId[] UFV_METAFIELDS = {
			InventoryField.UFV_GKEY,
			UnitField.UFV_POS_NAME
			, InventoryField.UFV_FLEX_STRING01
			, InventoryField.UFV_FLEX_STRING02
			, InventoryField.UFV_FLEX_STRING03
			, InventoryField.UFV_FLEX_STRING04
			, InventoryField.UFV_FLEX_STRING05
			, InventoryField.UFV_FLEX_STRING06
			, InventoryField.UFV_FLEX_STRING07
			, InventoryField.UFV_FLEX_STRING08
			, InventoryField.UFV_FLEX_STRING09
            , InventoryField.UFV_FLEX_STRING10
			,InventoryField.UFV_LAST_KNOWN_POSITION
			, UnitField.UFV_POS_LOC_TYPE
			, UnitField.UFV_EQUIP_TYPE
			, UnitField.UFV_UNIT_CATEGORY
			, UnitField.UFV_UNIT_GKEY
			, UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH
            , UnitField.UFV_IS_DIRECT_IB_TO_OB_MOVE
            , UnitField.UFV_IS_POWERED
            , UnitField.UFV_TRANSIT_STATE
			, InventoryField.UFV_IS_AUTO_CHE_SUITABLE
	};

	// These metafields are used by the search routines to get the data for the unit
	public static final MetafieldId[] UNIT_METAFIELDS = {
			UnitField.UNIT_ID
			,UnitField.UNIT_GKEY
			,UnitField.UNIT_FLEX_STRING01
			,UnitField.UNIT_FLEX_STRING02
			,UnitField.UNIT_FLEX_STRING03
			,UnitField.UNIT_FLEX_STRING04
			,UnitField.UNIT_FLEX_STRING05
			,UnitField.UNIT_FLEX_STRING06
			,UnitField.UNIT_FLEX_STRING07
			,UnitField.UNIT_FLEX_STRING08
			,UnitField.UNIT_FLEX_STRING09
			,UnitField.UNIT_FLEX_STRING10
			,UnitField.UNIT_FLEX_STRING11
			,UnitField.UNIT_FLEX_STRING12
			,UnitField.UNIT_FLEX_STRING13
			,UnitField.UNIT_FLEX_STRING14
			,UnitField.UNIT_FLEX_STRING15
			,UnitField.UNIT_CATEGORY
			,UnitField.UNIT_GDS_IS_HAZARDOUS
			,UnitField.UNIT_GOODS_AND_CTR_WT_KG
			,UnitField.UNIT_LINE_OPERATOR_ID
			,UnitField.UNIT_POD_ID
			,UnitField.UNIT_GDS_DESTINATION
			,UnitField.UNIT_IMDG_TYPES
			,UnitField.UNIT_IS_OOG
			,UnitField.UNIT_EQUIPMENT
			,UnitField.UNIT_STOPPED_VESSEL
			,InventoryCompoundField.UNIT_EQUIP_ISO_GROUP
			,UnitField.UNIT_PRIMARY_EQ_DAMAGE_SEVERITY
			,UnitField.UNIT_REQUIRES_POWER
			,UnitField.UNIT_STOPPED_RAIL
			,UnitField.UNIT_IMDG_TYPES
			, UnitField.UNIT_PRIMARY_EQTYPE_ID
			,UnitField.UNIT_CMDY_ID
			,UnitField.UNIT_GDS_TEMP_SET_POINT
			, UnitField.UNIT_FREIGHT_KIND
			,UnitField.UNIT_SPECIAL_STOW_ID
			,UnitField.UNIT_SPECIAL_STOW_ID2,
			UnitField.UNIT_SPECIAL_STOW_ID3};

	/**
	 * Fields read from a TbdUnit. TBDU_EQUIP_TYPE among them is replaced with the nominal length
	 * after loading.
	 */
	public static final MetafieldId[] TBD_UNIT_METAFIELDS = {
			InventoryField.TBDU_GKEY
			,InventoryField.TBDU_CATEGORY
			,InventoryField.TBDU_FLEX_STRING01
			,InventoryField.TBDU_FLEX_STRING02
			,InventoryField.TBDU_FLEX_STRING03
			,InventoryField.TBDU_FLEX_STRING04
			,InventoryField.TBDU_IS_HAZARDOUS
			,InventoryField.TBDU_GOODS_AND_CTR_WT_KG
			,UnitField.TBDU_LINE_OPERATOR_ID
			,UnitField.TBDU_POD1_ID
			,InventoryField.TBDU_IMDG_TYPES
			,InventoryField.TBDU_IS_OOG
			,InventoryField.TBDU_DAMAGE_SEVERITY
			,InventoryField.TBDU_REQUIRES_POWER
			,InventoryField.TBDU_FREIGHT_KIND
			,InventoryField.TBDU_EQUIP_TYPE
			,InventoryField.TBDU_STOW_FACTOR
            ,InventoryField.TBDU_IMDG_TYPES
	};

	/**
	 * Work queue fields appended to each instruction whose queue loads.
	 */
	public static final MetafieldId[] WQ_METAFIELDS = {
			MovesField.WQ_NAME
			, MovesField.WQ_ORDER
			, MovesField.WQ_NOTE
			, MovesField.WQ_TYPE
			, MovesField.WQ_DECK
			, MovesField.WQ_ROW
			, MovesField.WQ_CYCLE_COMPANION_PKEY
			, MovesField.WQ_DOUBLE_CYCLE_FROM_SEQUENCE
			, MovesField.WQ_DOUBLE_CYCLE_TO_SEQUENCE
	};

	public static final MetafieldId[] WA_METAFIELDS = {
			ArgoField.WORKASSIGNMENT_CHE
	};

	/**
	 * Only the short name of the assigned CHE is appended.
	 */
	public static final MetafieldId[] CHE_METAFIELDS = {ArgoField.CHE_SHORT_NAME};
	
}
