package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 *
 * [A Carina Element]
 *
 * Can be used for any magical names or values that hold great importance for PEAs, but might be too weird to have in
 * a PEA
 *
 */
public class EquipmentFinderPea extends BaseSessionPea implements IEquipmentFinder {

	/**
	 * Gets the EquipType for a Bombcart.
	 *
	 * @return <EquipType> The Equipment Model that is considered to be a Bombcart
	 */
	@Override
	public EquipType findEquipmentTypeForBombcart() {
		// Only EquipType rows flagged as chassis bomb carts are considered, and the filter below
		// keeps only active ones.
		DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
				.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART, Boolean.TRUE));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		List<EquipType> equipTypeList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// Exactly one match is required. Zero matches and several matches both log a warning and
		// return null, so callers must handle null.
		if (equipTypeList != null && equipTypeList.size() == 1) {
			return equipTypeList.get(0);
		} else {
			LOGGER.warn("Could not find a unique EquipmentType for Bombcart. Returning null.");
			return null;
		}
	}

	private static final Logger LOGGER = LogManager.getLogger(EquipmentFinderPea.class);
}
