package com.talbero.inventory.util;

import com.talbero.argo.util.GenericWebServiceMessageUtils;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.UnitUpdateSubMessage;

/**
 * This class will hold handlers for the submessages of unit within a larger Web service call.
 */

public class UnitWebServiceMessageUtils {

    /**
     * Only static helpers live here, so the constructor is private to stop instances.
     */
    private UnitWebServiceMessageUtils() {
    	// Hide constructor for Util classes 
    }

    /**
     * This method is used to set submessage as successfull if unit is successfully updated.
     * @param inOutUpdateMessage
     * @param inUnitId
     */
    public static void handleUnitSuccessfullMessage(EntityUpdateWebserviceMessage inOutUpdateMessage,
                                                    String inUnitId,
                                                    PropertyKey inMsgsKey,
                                                    Object[] inMsgsParams) {
        // Wraps the unit id in a unit sub-message so the generic handler can record it on the
        // outer update message. Unlike the failure handlers, success takes no message collector.
        UnitUpdateSubMessage unitUpdateMessage = new UnitUpdateSubMessage(inUnitId);
        GenericWebServiceMessageUtils.handleEntitySuccessfullMessage(inOutUpdateMessage, unitUpdateMessage, inMsgsKey, inMsgsParams);
    }

    /**
     * This method is used to set the submessage as failure as unit is not found.
     * @param inOutMessageCollector
     * @param inOutUpdateMessage
     * @param inUnitId
     */
    public static void handleUnitNotFoundMessage(MessageCollector inOutMessageCollector,
                                                 EntityUpdateWebserviceMessage inOutUpdateMessage,
                                                 String inUnitId,
                                                 PropertyKey inMsgsKey,
                                                 Object[] inMsgsParams) {
        // Same wrapping as the success case; the collector is passed on so the not-found result
        // can also be reported there.
        UnitUpdateSubMessage unitUpdateMessage = new UnitUpdateSubMessage(inUnitId);
        GenericWebServiceMessageUtils.handleEntityNotFoundMessage(inOutMessageCollector, inOutUpdateMessage, unitUpdateMessage, inMsgsKey, inMsgsParams);
    }

    /**
     * This method is used to set submessage as failure if unit is failed to update.
     * @param inOutMessageCollector
     * @param inOutUpdateMessage
     * @param inUnitId
     */
    public static void handleUnitFailedMessage(MessageCollector inOutMessageCollector,
                                               EntityUpdateWebserviceMessage inOutUpdateMessage,
                                               String inUnitId,
                                               PropertyKey inMsgsKey,
                                               Object[] inMsgsParams) {
        // Same wrapping as the other handlers; only the generic handler called differs, which
        // marks this unit's entry as failed.
        UnitUpdateSubMessage unitUpdateMessage = new UnitUpdateSubMessage(inUnitId);
        GenericWebServiceMessageUtils.handleEntityFailedMessage(inOutMessageCollector, inOutUpdateMessage, unitUpdateMessage, inMsgsKey, inMsgsParams);
    }
}
