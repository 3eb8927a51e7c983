package com.talbero.inventory.business.api;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * [A CARINA Element]
 *
 * This is just a place to land update methods for objects that will get called from the EC or other outside systems
 * that are not CARINA - they prefer to call an API or a Route.  It should be pretty much a pass-through with possibly
 * some sanity checking or logic flow.  Don't move or copy pasta code from the EC without a VERY good reason.
 * This PEA will be used to provide a basic structure for protecting inventory updates by using a standard approach and
 * localized to this element.  You can think of this as the InventoryGateway to handle operational and inventory
 * updates on the object model.
 *
 * You may need to add your own code or migrate code over if your codeext is calling deprecated codes in the EC
 *
 */

public interface IInventoryUpdateManager {


	/**
	 * Name under which the implementation is registered as a bean.
	 */
	public static final String BEAN_ID = "inventoryUpdateManager";


	Goods updateGoods(Unit inUnit, final String type, final String what, final Commodity commodity, String templatItd2Value, String valueToStoreInItd3) throws BizViolation;


	void updateSeals(UnitFacilityVisit inUnitFacilityVisit, String inSeal1, String inSeal2, String inSeal3, String inSeal4, boolean inForceOverwrite, boolean inIsIgnoreEmpty) throws BizViolation;


	void	updateContainerGenset(Unit inUnit,  final String modeOfTransport) throws BizViolation ;


	/**
	 * The second overload also accepts a next route POD. Both route arguments may be null.
	 */
	void bumpUnit(UnitFacilityVisit ufv, @Nullable String nextRouteString) throws BizViolation;

	void bumpUnit(UnitFacilityVisit inUfv, @Nullable String inNextRouteString, @Nullable String inNextRoutePod) throws BizViolation;


	Unit updatePinNbr(Unit inUnit, String inNewPin) throws BizViolation;


	/**
	 * The trucking company can be set from its key or from a FieldChange. Neither overload
	 * declares BizViolation.
	 */
	void updateTruckingCo(Unit inUpdateUnit, Serializable inTruckingCoGkey);


	void updateTruckingCo(Unit inUnit, FieldChange inFieldChange);


    /**
     * Takes the equipment by key along with a raw map of reefer field values. Messages go to the
     * supplied collector.
     */
    void updateReefer(UserContext inUserContext, MessageCollector inMsgs, Serializable inEqGkey, Map inReeferFieldValues) throws BizViolation;

}
