/*
 * Applies ICU property updates from a web service request to a set of units and reports the
 * outcome through the message collector and the outgoing entity-update message. The child elements
 * of the properties element are validated once through the inventory facade, and the facade then
 * applies the validated collection to each unit gkey in turn. A failure on one unit becomes a
 * unit-level fail message. An empty validation result becomes a document-level warning, and any
 * other exception is registered in the collector. Afterwards, SEVERE messages in the collector are
 * copied into the message as document-level warnings.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.util.GenericWebServiceMessageUtils;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.util.UnitWebServiceMessageUtils;
import com.talbero.inventory.webservice.utils.InventoryWebServiceUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

/*
 * This class processes the ICU webservice messages.
 */
public class ICUWebServiceHandlerImpl extends UnitWebServiceHandler {
    private static final Logger LOGGER = Logger.getLogger(ICUWebServiceHandlerImpl.class);


    /**
     * Overriding the function to update all the ICU unit properties
     * @param inUserContext
     * @param inOutMessageCollector
     * @param inUfvGkeys
     * @param inProps
     * @param inOutMessage
     * @param inEvent
     */
    @Override
    public void applyPropertyUpdatesOnUnits(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable[] inUfvGkeys, Element inProps, EntityUpdateWebserviceMessage inOutMessage, Element inEvent) {
        try {
            IInventoryWsBizFacade invWsFacade = InventoryWebServiceUtils.getInventoryWsBizFacade();
            // This return leaves the method entirely, so it skips both the logging and the final
            // step that copies severe messages.
            if(inUfvGkeys == null || inUfvGkeys.length == 0 || inProps == null) {
                return;
            }
            LOGGER.info("processing webservice invocation for incremental container updates...");

            List propertyElements = inProps.getChildren();
            // Validation runs once for the whole batch, and every unit receives the same verified
            // collection. A null or empty result means no property passed, so no unit is touched
            // and only a warning is added.
            Collection verifiedProps = invWsFacade.validateAndPopulateProperties(inUserContext, propertyElements, inOutMessage, inOutMessageCollector);
            if(verifiedProps != null && !verifiedProps.isEmpty()) {
                // Each unit gets its own try so that one failing unit does not stop the rest. A
                // failure is reported against the unit's gkey.
                for (int i = 0; i < inUfvGkeys.length; i++) {
                    try {
                        // The facade is also passed to itself as an argument, together with the
                        // event element, for the per-unit update.
                        invWsFacade.applyIcuProperties(inUserContext, inOutMessageCollector, verifiedProps, invWsFacade, inUfvGkeys[i], inOutMessage, inEvent);
                    } catch(Exception e) {
                        LOGGER.warn("failed to apply ICU properties to unit " + inUfvGkeys[i], e);
                        //set fail status for the unit
                        UnitWebServiceMessageUtils.handleUnitFailedMessage(inOutMessageCollector, inOutMessage, String.valueOf(inUfvGkeys[i]), InventoryPropertyKeys.ERROR_UPDATING_UNIT, new Object[0]);
                    }
                }
            } else {
                //invalid input params: add a document level warning
                GenericWebServiceMessageUtils.handleDocumentLevelWarnMessage(inOutMessageCollector, inOutMessage,
                        InventoryPropertyKeys.INVALID_INPUT_PARAMETERS, new Object[0]);
            }
        } catch(Exception unitsException) {
            LOGGER.warn("failed to update units via ICU. There may be one or more exceptions during unit updates ", unitsException);
            // This catch covers the facade lookup, reading the children and validation, since
            // per-unit errors are already caught inside the loop.
            inOutMessageCollector.registerExceptions(unitsException);
        }

        // This step runs after both the success and the failure paths. It copies every SEVERE
        // message the collector holds, not only those raised in this call, each with its original
        // key and parameters.
        if(inOutMessageCollector.hasError()) {
            List list = inOutMessageCollector.getMessages(MessageLevel.SEVERE);
            for (int j = 0; j < list.size(); j++) {
                UserMessage message = (UserMessage) list.get(j);
                GenericWebServiceMessageUtils.handleDocumentLevelWarnMessage(inOutMessageCollector, inOutMessage, message.getMessageKey(), message.getParms());
            }
        }
    }

}
