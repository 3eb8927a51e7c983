package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.util.TransitStateQueryUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * Finds units by their relationships to orders, order items, equipment and
 * bills of lading.
 */
public class UnitFinderPea
		extends BaseSessionPea
		implements UnitFinder {

	/**
	 * Returns the unit with the highest gkey, other than inCurrentUnit, whose primary equipment is
	 * inEquipment, or null if there is none. Gkey order stands in for "newest" here, so the result
	 * depends on gkeys rising over time.
	 */
	@Override
	@Nullable
	public Unit findNewestPreviousUnit(Equipment inEquipment, Unit inCurrentUnit) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
		                           .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inEquipment.getPrimaryKey()))
		                           .addDqPredicate(PredicateFactory.ne(UnitField.UNIT_GKEY, inCurrentUnit.getPrimaryKey()))
		                           .addDqOrdering(Ordering.desc(UnitField.UNIT_GKEY));
		// Only the first key is used, so the total row count is not needed.
		dq.setRequireTotalCount(false);
		Serializable[] unitGkey = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
		if (unitGkey != null && unitGkey.length != 0) {
			return (Unit) _hibernateApi.load(Unit.class, unitGkey[0]);
		}
		return null;
	}


	/**
	 * Delegates to findNewestPreviousUnit, so the match is on the unit's primary equipment only.
	 */
	@Override
	@Nullable
	public UnitEquipment findNewestPreviousUeUsingEqInAnyRole(Equipment inEquipment, Unit inCurrentUnit) {
		return findNewestPreviousUnit(inEquipment, inCurrentUnit);
	}

	/**
	 * ERO orders are matched on the unit's arrival order and all other subtypes on its departure
	 * order. A null order or an order without a gkey gives an empty list.
	 */
	@Override
	public Collection findUnitsForOrder(final EqBaseOrder inEqBaseOrder) {
		List unitList = new ArrayList();

		if ((inEqBaseOrder != null) && (inEqBaseOrder.getEqboGkey() != null)) {
			final MetafieldId orderField;

			if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrder.getEqboSubType())) {
				orderField = UnitField.UNIT_ARRIVAL_ORDER;
			} else {
				orderField = UnitField.UNIT_DEPARTURE_ORDER;
			}
			DomainQuery dq =
					QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(orderField, inEqBaseOrder.getEqboGkey()));
			unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
		}
		return unitList;
	}


	/**
	 * Matches only ACTIVE or ADVISED units that carry this equipment as primary and this order as
	 * departure order. Returns null when the order or its gkey is null.
	 */
	@Override
	public Unit findUnitByDeliveryOrder(final Equipment inPrimaryEq, final EqBaseOrder inEqBaseOrder) {
		Unit unit = null;
		if ((inEqBaseOrder != null) && (inEqBaseOrder.getEqboGkey() != null)) {
			UnitVisitStateEnum[] visitStatesAllowed = new UnitVisitStateEnum[]{UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED};
			DomainQuery dq = QueryUtils.createDomainQuery("Unit")
			                           .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inPrimaryEq.getEqGkey()))
			                           .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey()))
			                           .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, visitStatesAllowed));
			unit = (Unit) _hibernateApi.getUniqueEntityByDomainQuery(dq);
		}
		return unit;
	}

	/**
	 * Finds Units for the passed-in Order Item.
	 *
	 * @param inEqBaseOrderItem the Order Item
	 *
	 * @return Returns a Collection of Unit objects.
	 */
	@Override
	public Collection<Unit> findUnitsForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {

		if ((inEqBaseOrderItem != null) && (inEqBaseOrderItem.getEqboiGkey() != null)) {
			return _hibernateApi.findEntitiesByDomainQuery(findUnitsForOrderItemDq(inEqBaseOrderItem));
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * The item and its order must be non-null, since neither is checked here. ERO items match the
	 * arrival order item and all others the departure order item.
	 */
	@Override
	public DomainQuery findUnitsForOrderItemDq(EqBaseOrderItem inEqBaseOrderItem) {
		final MetafieldId orderItemField;
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrderItem.getEqboiOrder().getEqboSubType())) {
			orderItemField = UnitField.UNIT_ARRIVAL_ORDER_ITEM;
		} else {
			orderItemField = UnitField.UNIT_DEPARTURE_ORDER_ITEM;
		}

		return QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(orderItemField, inEqBaseOrderItem.getEqboiGkey()));
	}

	/**
	 * Counts facility visits rather than distinct units, leaving out those in the advised, inbound
	 * or retired transit states. A null bill of lading gives 0.
	 */
	@Override
	public int findUnitsForBL(final String inBillOfLanding) {
		int result = 0;
		if (inBillOfLanding == null) {
			return result;
		}

		final Object[] states = new Object[]{
				UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND,
				UfvTransitStateEnum.S99_RETIRED
		};

		final DomainQuery dq =
				QueryUtils.createDomainQuery("UnitFacilityVisit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_GDS_BL_NBR, inBillOfLanding)).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, states)));

		result = _hibernateApi.findCountByDomainQuery(dq);
		return result;
	}

	/**
	 * Same count as findUnitsForBL, narrowed by line operator and inbound carrier visit only when
	 * each is non-null.
	 */
	@Override
	public int findBLUnitsForLineAndCv(final String inBillOfLanding, final ScopedBizUnit inBlLineOperator, final CarrierVisit inBlCarrierVisit) {
		int result = 0;
		if (inBillOfLanding == null) {
			return result;
		}

		final Object[] states = new Object[]{
				UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND,
				UfvTransitStateEnum.S99_RETIRED
		};
		final DomainQuery dq =
				QueryUtils.createDomainQuery("UnitFacilityVisit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_GDS_BL_NBR, inBillOfLanding)).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, states)));
		if (inBlLineOperator != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_LINE_OPERATOR, inBlLineOperator.getBzuGkey()));
		}
		if (inBlCarrierVisit != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inBlCarrierVisit.getCvGkey()));
		}

		result = _hibernateApi.findCountByDomainQuery(dq);
		return result;
	}


	/**
	 * inEqBaseOrder must be non-null. ERO orders keep only empty units on the arrival order, and
	 * other orders keep export or transship units on the departure order.
	 */
	@Override
	public Collection findUnitsAdvisedForOrder(final EqBaseOrder inEqBaseOrder) {
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE,
						          new Object[]{
								          UnitVisitStateEnum.ADVISED, UnitVisitStateEnum.ACTIVE
						          }
				          ));
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrder.getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,
					new Object[]{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
					}
			));
		}
		// The outer join keeps units with no active visit, which an inner join on the active visit
		// would drop before the null test could match them. With it, each result row becomes an
		// array, so the loop below unwraps element 0.
		dq.addDqPredicate(createAdvisedTranstiStatePredicate()).setFullLeftOuterJoin(true);
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);

		// with the left outer join each row is an array whose first element is the unit
		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;

	}

	/**
	 * Unlike findUnitsAdvisedForOrder, there is no visit-state filter, and domestic units are
	 * included for non-ERO orders.
	 */
	@Override
	public Collection findUnitsAdvisedOrReceivedForOrder(EqBaseOrder inEqBaseOrder) {

		Junction truckOrNullActiveUfv = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(UnitField.UNIT_ACTIVE_UFV))
				.add(PredicateFactory.eq(UnitField.UNIT_CURRENT_POS_TYPE, LocTypeEnum.TRUCK));
		Junction departedReturnToShipper = PredicateFactoryBase.conjunction()
				.add(PredicateFactory.eq(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
				.add(PredicateFactory.eq(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.RETURN))
				.add(truckOrNullActiveUfv);
		// A null dray status makes the NOT below unknown in SQL, so the explicit isNull keeps
		// those units. For example, a departed unit with dray status RETURN that is on a truck is
		// excluded, while the same unit with no dray status is kept.
		Junction dis = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(InventoryField.UNIT_DRAY_STATUS))
				.add(PredicateFactoryBase.not(departedReturnToShipper));
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrder.getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER,inEqBaseOrder.getEqboGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_FREIGHT_KIND,new Object[]
					{
							FreightKindEnum.MTY
					}));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER,inEqBaseOrder.getEqboGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,new Object[]
					{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP ,UnitCategoryEnum.DOMESTIC
					}));
		}
		// The outer join turns rows into arrays whose first element is the unit.
		dq.addDqPredicate(dis).setFullLeftOuterJoin(true);
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);

		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;
	}

	/**
	 * Same filter as findUnitsAdvisedOrReceivedForOrder, but matched on the order item fields.
	 */
	@Override
	public Collection findUnitsAdvisedOrReceivedForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {

		Junction truckOrNullActiveUfv = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(UnitField.UNIT_ACTIVE_UFV))
				.add(PredicateFactory.eq(UnitField.UNIT_CURRENT_POS_TYPE, LocTypeEnum.TRUCK));
		Junction departedReturnToShipper = PredicateFactoryBase.conjunction()
				.add(PredicateFactory.eq(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
				.add(PredicateFactory.eq(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.RETURN))
				.add(truckOrNullActiveUfv);
		Junction dis = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(InventoryField.UNIT_DRAY_STATUS))
				.add(PredicateFactoryBase.not(departedReturnToShipper));
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrderItem.getEqboiOrder().getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER_ITEM,inEqBaseOrderItem.getEqboiGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_FREIGHT_KIND,new Object[]
					{
							FreightKindEnum.MTY
					}));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM,inEqBaseOrderItem.getEqboiGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,new Object[]
					{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP ,UnitCategoryEnum.DOMESTIC
					}));
		}
		dq.addDqPredicate(dis).setFullLeftOuterJoin(true);

		List result = _hibernateApi.findEntitiesByDomainQuery(dq);

		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;
	}

	/**
	 * Same filter as findUnitsAdvisedForOrder, but matched on the order item fields. The item's
	 * order must be non-null.
	 */
	@Override
	public Collection findUnitsAdvisedForOrderItem(final EqBaseOrderItem inEqBaseOrderItem) {
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE,
						          new Object[]{
								          UnitVisitStateEnum.ADVISED, UnitVisitStateEnum.ACTIVE
						          }
				          ));
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrderItem.getEqboiOrder().getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey())).addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey())).addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,
					new Object[]{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
					}
			));
		}
		dq.addDqPredicate(createAdvisedTranstiStatePredicate()).setFullLeftOuterJoin(true);
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);
		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;

	}


	/**
	 * Keeps a unit when it has no active visit, or when its current visit is in one of the advised
	 * or inbound transit states.
	 */
	private static Disjunction createAdvisedTranstiStatePredicate() {
		Disjunction disjunction = PredicateFactoryBase.disjunction();
		disjunction.add(PredicateFactory.isNull(UnitField.UNIT_ACTIVE_UFV));
		disjunction.add(PredicateFactory.in(UnitField.UNIT_CURRENT_UFV_TRANSIT_STATE, TransitStateQueryUtil.ADVISED_INBOUND_ARRAY));
		return disjunction;
	}

	/**
	 * Expects the order item's query to return array rows with the unit first, as the outer-joined
	 * queries here do.
	 */
	@Override
	public Collection findUnitsReceivedForOrderItem(final EqBaseOrderItem inEqBaseOrderItem) {
		DomainQuery dq = inEqBaseOrderItem.getUnitsReceivedForOrderItemDQ();
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);
		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);

		}
		return strippedResult;
	}

	/**
	 * This finder finds any Unit that is reserved or delivered for the passed-in order,
	 * excluding export and transship units.
	 */
	@Override
	public Collection findUnitsReservedOrDeliveredForOrder(final EqBaseOrder inEqBaseOrder) {
		// Always matches the departure order, whatever the order subtype, and applies no
		// visit-state filter, so departed units are included.
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
						          new Object[]{
								          UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
						          }
				          )));
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	/**
	 * This finder finds any Unit that is reserved or delivered for the passed-in order item,
	 * excluding export and transship units.
	 */
	@Override
	public Collection findUnitsReservedOrDeliveredForOrderItem(final EqBaseOrderItem inEqBaseOrderItem) {
		return findUnitsReservedOrDeliveredForOrderItem(inEqBaseOrderItem, null);
	}

	/**
	 * A null equipment class leaves the class filter out.
	 */
	@Override
	public Collection findUnitsReservedOrDeliveredForOrderItem(final EqBaseOrderItem inEqBaseOrderItem, EquipClassEnum inEquipClassEnum) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		if (inEquipClassEnum != null) {
			dq.addDqPredicate(PredicateFactory.eq(InventoryCompoundField.UNIT_PRIMARY_EQ_CLASS, inEquipClassEnum));
		}
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey()));
		dq.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
				new Object[]{
						UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
				}
		)));
		return _hibernateApi.findEntitiesByDomainQuery(dq);

	}


	@Override
	public Collection<Unit> findUnitsReservedForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {

		return _hibernateApi.findEntitiesByDomainQuery(findUnitsReservedDq(inEqBaseOrderItem));
	}

	@Override
	public int findUnitsReservedCount(EqBaseOrderItem inEqBaseOrderItem) {

		return _hibernateApi.findCountByDomainQuery(findUnitsReservedDq(inEqBaseOrderItem));
	}

	/**
	 * The list and count methods both use this query, so they always agree. Only units in
	 * Unit.LIVE_STATES are included.
	 */
	@Override
	public DomainQuery findUnitsReservedDq(EqBaseOrderItem inEqBaseOrderItem) {

		return QueryUtils.createDomainQuery("Unit")
		                 .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey()))
		                 .addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
				                 new Object[]{
						                 UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
				                 })))
		                 .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));

	}

	/**
	 * Returns primary keys only. It uses the same filters as findUnitsReservedDq, but at order
	 * level.
	 */
	@Override
	public Serializable[] findUnitsReservedForOrder(EqBaseOrder inEqBaseOrder) {
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
						          new Object[]{
								          UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
						          }
				          ))).addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));
		return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
	}

}
