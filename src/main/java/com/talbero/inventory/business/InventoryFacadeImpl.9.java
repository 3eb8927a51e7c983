package com.talbero.inventory.business;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.BiBizMetafield;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Container;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.InventoryStatistics;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

	private static final Logger LOGGER;

	@Override
	public void transloadUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The result carries the source unit id and its facility visit key
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		// Only the first CRUD operation in the request is processed.
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();

		Serializable primaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);

		String toCtrId = (String) InventoryCargoUtils
				.getRequiredField(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, changes);
		Container ctr = Container.findContainer(toCtrId);
		if (ctr == null) {
			// The transload target must already exist as a container. An unknown id fails before
			// any visit is loaded.
			throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, toCtrId);
		}

		Map additionalUpdates = (Map)
				InventoryCargoUtils.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);

		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		// The id is read before the transload, so the result names the source unit.
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		tm.transloadUnit(ufv, ctr);
	}

	/*
	 * 	Unit Refresh: advises each selected unit facility visit back to the facility
	 *   and reports how many visits were processed.
	 */
	@Override
	public void resurrectUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);
		List ufvList = Arrays.asList(ufvs);

		for (Iterator iterator = ufvList.iterator(); iterator.hasNext();) {
			UnitFacilityVisit ufv = (UnitFacilityVisit) iterator.next();
			ufv.adviseBackToFacility();
		}

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);

		// The count is the number of selected visits. For example, refreshing 3 visits reports 3.
		Object[] parms = {new Long(ufvs.length)};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_REFRESH_SUCCESS, "", parms);
	}

	/*
	 * 	Detaches the selected unit from its master unit. The master is taken from the request
	 *   parameters; depending on the two roles, the selected unit and the master may be swapped
	 *   before detaching.
	 */
	@Override
	public void detachEquipment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The guard keeps the request from being turned into a string when info logging is off.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("detachAccessory: inRequest = " + inRequest);
		}

		Serializable masterUnitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());

		Unit masterUnit = null;
		if (masterUnitGkey != null) {
			masterUnit = Unit.hydrate(masterUnitGkey);
		}

		// get unit to detach off the Accessory View
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		// Only the first selected primary key is used. Any further selections are ignored.
		Serializable unitGkey = (Serializable) crudOperation.getPrimaryKeys()[0];

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);

		Unit unitToDetach;

		unitToDetach = Unit.hydrate(unitGkey);
		if (masterUnit != null && swapUnitParms(unitToDetach.getUnitEqRole(), masterUnit.getUnitEqRole())) {
			unitToDetach = masterUnit;
			// After the swap, the selected unit is loaded again as the master and the former
			// master becomes the unit that is detached. A carriage and payload pair is swapped
			// whichever side is selected.
			masterUnit = Unit.hydrate(unitGkey);
		}
		// The master is null when the request carries no unit gkey parameter. In that case no swap
		// is tried and null is passed on.
		unitToDetach.detachFromInventory(masterUnit);
	}

	// True when the master's role means the selected unit should be the master instead
	private boolean swapUnitParms(final EqUnitRoleEnum inUnitRole, final EqUnitRoleEnum inFromUnitRole) {
		// The first argument is the selected unit's role and the second is the master's. The units
		// are swapped when the master is an accessory (plain or on chassis) and the selected unit
		// is carriage, primary or payload. They are also swapped when the master is carriage and
		// the selected unit is primary or payload, or when the master is payload and the selected
		// unit is primary or carriage. Every other pair, including a null role, returns false.
		boolean acryRole = EqUnitRoleEnum.ACCESSORY.equals(inFromUnitRole) || EqUnitRoleEnum.ACCESSORY_ON_CHS
				.equals(inFromUnitRole);
		if (acryRole) {
			return EqUnitRoleEnum.CARRIAGE.equals(inUnitRole) || EqUnitRoleEnum.PRIMARY.equals(inUnitRole) || EqUnitRoleEnum.PAYLOAD
					.equals(inUnitRole);
		} else {
			boolean chsRole = EqUnitRoleEnum.CARRIAGE.equals(inFromUnitRole);
			if (chsRole) {
				return EqUnitRoleEnum.PRIMARY.equals(inUnitRole) || EqUnitRoleEnum.PAYLOAD.equals(inUnitRole);
			} else {
				boolean payloadRole = EqUnitRoleEnum.PAYLOAD.equals(inFromUnitRole);
				if (payloadRole) {
					return EqUnitRoleEnum.PRIMARY.equals(inUnitRole) || EqUnitRoleEnum.CARRIAGE.equals(inUnitRole);
				}
			}
		}
		return false;
	}

	@Override
	public void stripUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The result carries the source unit id and its facility visit key
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();
		Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();
		Serializable primaryKey = null;

		// Keys of the selected rows take precedence, and only the first one is used. The primary
		// key field change is required only when no row was selected.
		if (primaryKeys != null && primaryKeys.length > 0) {
			primaryKey = primaryKeys[0];
		} else {
			primaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);
		}

		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_NOTE, changes);

		Boolean keepGoods = (Boolean) InventoryCargoUtils
				.getOptionalField(InventoryBizMetafield.STRIP_KEEP_GOODS, changes);
		String goodsId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_GOODS_ID, changes);
		Map additionalUpdates = (Map) InventoryCargoUtils
				.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		// The id is read before the transload manager runs, so the result names the source unit.
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		// A missing keep-goods flag counts as false. The null check must come first because
		// comparing to true unboxes the Boolean.
		boolean shouldKeepGoods = (keepGoods != null && keepGoods == true);
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		tm.stripUnit(ufv, additionalUpdates, shouldKeepGoods, goodsId, note, false, changes);
	}

	@Override
	public void stuffUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The result carries the source unit id and its facility visit key
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();

		Serializable primaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);

		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_NOTE, changes);
		String goodsId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STUFF_GOODS_ID, changes);
		Map additionalUpdates = (Map) InventoryCargoUtils
				.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		// Goods are kept only when a goods id was supplied. There is no separate keep flag for
		// stuffing.
		boolean shouldKeepGoods = goodsId != null;
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		UnitFacilityVisit stuffedUfv = tm
				.stuffUnit(ufv, additionalUpdates, shouldKeepGoods, goodsId, note, null, false, changes);
		// This runs after stuffing so that the weight lands on the unit of the stuffed visit
		// rather than the visit loaded from the request.
		updateGrossWt(changes, stuffedUfv);
		//We have stuffed the unit, now lets proceed with departure order assignment.
		assignDepartureOrder(changes, stuffedUfv.getPrimaryKey(), true);
	}

	private void updateGrossWt(final FieldChanges inChanges, final UnitFacilityVisit inStuffedUfv) throws BizViolation {
		FieldChanges ctrWtFcs = new FieldChanges(); // for event record
		Double ctrWtKg = null;
		if (inChanges.hasFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG)) {
			FieldChange fc = (FieldChange) inChanges.getFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG);
			ctrWtKg = (Double) fc.getNewValue();
			// The weight change is moved out of the shared changes into a set of its own. This way
			// the property-update event records only the weight, and later reads of the shared
			// changes no longer see it.
			inChanges.removeFieldChange(fc.getMetafieldId());
			ctrWtFcs.setFieldChange(fc);
		}
		Unit unit = inStuffedUfv.getUfvUnit();
		if (ctrWtKg != null) {
			unit.updateGoodsAndCtrWtKg(ctrWtKg);
			unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, ctrWtFcs, null);
		}
	}

	private void assignDepartureOrder(final FieldChanges inChanges, final Serializable inUfvKey, final boolean inIsUnitStuff)
			throws BizViolation {
		String orderKey =
				(String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING, inChanges);
		// When no export booking was chosen, no departure order is assigned and the stuff still
		// stands.
		if (orderKey == null) {
			return;
		}
		Long orderItemKey = (Long) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.EQO_ITEM, inChanges);
		// The booking key arrives as a string and must be numeric. A value like "1042" becomes
		// 1042L, and a non-numeric value throws NumberFormatException.
		Long orderGkey = new Long(orderKey);
		IArgoEquipmentOrderManager equipOrdMgr =
				(IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
		EqBaseOrder eqo = (EqBaseOrder) _hibernateApi.load(EqBaseOrder.class, orderGkey);
		// Rail orders go through rail assignment, which never receives the stuff flag. Every other
		// subtype goes through export booking assignment and is told whether this came from a
		// stuff.
		if (EquipmentOrderSubTypeEnum.RAIL.equals(eqo.getEqboSubType())) {
			equipOrdMgr
					.assignRailOrderByUfvs(orderGkey, orderItemKey, new Serializable[]{inUfvKey}, Boolean.TRUE);
		} else {
			equipOrdMgr.assignExportBookingByUfvs(orderGkey, orderItemKey, new Serializable[]{inUfvKey}, Boolean.TRUE, inIsUnitStuff);
		}
	}

	@Override
	public void stuffBreakbulk(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The result carries the source unit id and its facility visit key
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();
		Serializable primaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);
		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_NOTE, changes);
		String emptyId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STUFF_EMPTY_ID, changes);
		Map additionalUpdates = (Map) InventoryCargoUtils
				.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		// The empty id is optional and is passed through even when it is null.
		UnitFacilityVisit stuffedUfv = tm.stuffBreakbulk(ufv, additionalUpdates, emptyId, note);
		assignDepartureOrder(changes, stuffedUfv.getPrimaryKey(), true);
	}

	@Override
	public void getUnitBlGoodsBls(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Serializable ufvKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());

		final UnitFacilityVisit visit = (UnitFacilityVisit) HibernateApi.getInstance().get(
				HiberCache.entityName2EntityClass("UnitFacilityVisit"), ufvKey);

		Unit unit = visit.getUfvUnit();
		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		Collection allBLs = inventoryCargoMgr.getBlGoodsBls(unit);
		List blVaoList = InventoryCargoUtils.createVosForBlGoodsBls(allBLs);
		inOutResponse.setQueryResult(new QueryResultImpl(blVaoList));
	}

	@Override
	public void getValidBillsOfLadingForUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Serializable ufvKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());

		final UnitFacilityVisit visit = (UnitFacilityVisit) HibernateApi.getInstance().get(
				HiberCache.entityName2EntityClass("UnitFacilityVisit"), ufvKey);

		Unit unit = visit.getUfvUnit();
		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		Collection allBLs = inventoryCargoMgr.getValidBillsOfLadingForUnit(unit);
		List blVaoList = InventoryCargoUtils.createVosForBillsOfLading(allBLs);
		inOutResponse.setQueryResult(new QueryResultImpl(blVaoList));
	}

	@Override
	public void assignUnitBillOfLading(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Serializable ufvKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());
		Serializable blKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.BILL_OF_LADING_GKEY.getFieldId());

		final UnitFacilityVisit visit = (UnitFacilityVisit) HibernateApi.getInstance().get(
				HiberCache.entityName2EntityClass("UnitFacilityVisit"), ufvKey);
		Unit unit = visit.getUfvUnit();

		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		if (inventoryCargoMgr != null) {
			inventoryCargoMgr.assignUnitBillOfLading(unit, blKey);
		}
	}

	@Override
	public InventoryCargoManager getInventoryCargoManager() {
		// This throws instead of returning null, so callers can use the manager without checking
		// it.
		InventoryCargoManager icm = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
		if (icm == null) {
			throw BizFailure.create("Internal Error: failed to get Inventory cargo manager ");
		}
		return icm;
	}

	@Override
	public void extractEvents(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Serializable[] ufvGkeys = (Serializable[]) crudOperation.getPrimaryKeys();

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);

		// The CRUD result is added before this check. The check runs before extraction, so no
		// events are extracted while the billing job is running.
		if (isExtractBillingJobRunning()) {
			throw  BizViolation
					.create(InventoryPropertyKeys.BACKGROUND_JOB_ALREADY_RUNNING_EXTRACT_NOT_ALLOWED, null);
		}
		
		UnitEventExtractor uee = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
		int extractCount = uee.extractUnitEvents(ufvGkeys);

		// The first value is the count returned by the extractor and the second is the number of
		// selected visits. For example, 7 extracted from 3 visits gives {7, 3}.
		Object[] parms = {new Long(extractCount), new Long(ufvGkeys.length)};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_EXTRACT_SUCCESS, "", parms);

	}

	@Override
	public void calcStatisticMovesPerDay(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");

		Map getParams = inRequest.getParameters();
		BentoNode node = (BentoNode) getParams.get(BiBizMetafield.BENTO_CRITERIA);
		// The criteria node must be present in the parameters, and it must carry the days-ago
		// value.
		int daysAgo = node.getInteger(InventoryBizMetafield.GADGET_MOVES_PER_DAY_DAYS_AGO.getFieldId());
		Map map = stats.calcMovesPerDay(daysAgo);

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}

	@Override
	public void calcStatisticThroughput(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");

		// Throughput always covers the last 20 weeks, whatever the request holds.
		int WEEKS_BACK_20 = 20;
		Map map = stats.calcThroughputPerWeek(WEEKS_BACK_20);

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}

	@Override
	public void calcStatisticUnitsInYardByCategory(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		Map map = stats.calcUnitsInFacilityByCategory();

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}
	
	@Override
	public void calcStatisticImportDwell(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		Map map = stats.calcImportDwell();

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}
	
	@Override
	public void calcStatisticFacilityTeus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		final InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		final Map map = stats.calcFacilityTeus();

		final ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}
	
	@Override
	public void calcUnitsOnBoardCarrierByLineLengthCategory(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {

		Long cvdGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
		VisitDetails cvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, cvdGkey);
		// Statistics are keyed by the carrier visit behind the visit details, not by the details
		// key itself.
		Serializable cvGkey = cvd.getCvdCv().getCvGkey();
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		Map lineMap = stats.calcUnitsOnBoardCarrierByLineLengthCategory(cvGkey);

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, lineMap);
		inOutResponse.setResult(vao);
	}
}
