package com.talbero.inventory.webservice;

import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.util.UnitWebServiceMessageUtils;
import com.talbero.inventory.webservice.utils.InventoryWebServiceUtils;

import java.io.Serializable;
import java.util.Collection;

import org.jdom.Element;

/**
 * Processes the reefer monitoring web service messages: the reefer readings sent for units are applied as unit
 * property updates.
 */
public class ReeferMonitoringWebServiceHandlerImpl extends UnitWebServiceHandler {

    @Override
    public void applyPropertyUpdatesOnUnits(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable[] inUfvGkeys,
                                            Element inProps, EntityUpdateWebserviceMessage inOutMessage, Element inEvent) {
        if (inUfvGkeys == null || inUfvGkeys.length == 0 || inProps == null) {
            return;
        }
        IInventoryWsBizFacade invWsFacade = InventoryWebServiceUtils.getInventoryWsBizFacade();
        Collection verifiedProps = invWsFacade.validateAndPopulateProperties(inUserContext, inProps.getChildren(), inOutMessage, inOutMessageCollector);
        if (verifiedProps == null || verifiedProps.isEmpty()) {
            return;
        }
        for (Serializable ufvGkey : inUfvGkeys) {
            try {
                invWsFacade.applyIcuProperties(inUserContext, inOutMessageCollector, verifiedProps, invWsFacade, ufvGkey, inOutMessage, inEvent);
            } catch (Exception e) {
                UnitWebServiceMessageUtils.handleUnitFailedMessage(inOutMessageCollector, inOutMessage, String.valueOf(ufvGkey),
                                                                   InventoryPropertyKeys.ERROR_UPDATING_UNIT, new Object[0]);
            }
        }
    }
}
