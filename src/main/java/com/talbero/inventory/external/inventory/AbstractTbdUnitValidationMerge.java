package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.units.TbdUnitLoadValidator;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base implemenation of the TBD validation interface.  Using this class means that TBD validation works just the same
 * for vessel and rail loads.
 */
public abstract class AbstractTbdUnitValidationMerge extends AbstractExtensionCallback implements ETbdUnitValidationMerge {

    /**
     * @param inValidator
     * @param inArgs
     * @see com.talbero.inventory.business.units.TbdUnitLoadValidator
     */
    @Override
    public void performVesselLoadValidations(TbdUnitLoadValidator inValidator, Map inArgs) {
        // Vessel and rail loads share one routine, so overriding only one of these two methods
        // changes only that kind of load.
        performStandardLoadValidations(inValidator, inArgs);
    }

    /**
     * @param inValidator
     * @param inArgs
     */
    @Override
    public void performRailLoadValidations(TbdUnitLoadValidator inValidator, Map inArgs) {
        performStandardLoadValidations(inValidator, inArgs);
    }

    /**
     * The args map is read only when there is no collector, and then only for the "TRIGGER" key
     * that picks the log message.
     */
    private void performStandardLoadValidations(TbdUnitLoadValidator inValidator, Map inArgs) {
        try {
            inValidator.doBuiltInValidations();
        } catch (BizViolation bv) {
            // Record to exceptions and continue
            TransactionParms parms = TransactionParms.getBoundParms();
            // A violation goes to the bound collector when present, otherwise it is logged at info
            // level; it is never rethrown.
            MessageCollector mc = parms.getMessageCollector();
            if (mc != null) {
                mc.registerExceptions(bv);
            } else {
                String trigger = (String) inArgs.get("TRIGGER");
                // Any trigger other than "RAIL_LOAD", null included, is logged as a vessel load.
                if ("RAIL_LOAD".equals(trigger)) {
                    LOGGER.info("Encountered BizViolation in performRailLoadValidation:", bv);
                } else {
                    LOGGER.info("Encountered BizViolation in performVesselLoadValidation:", bv);
                }
            }
        }
    }

    /**
     * @return true to validate vessel loads at the carry underway stage
     */
    @Override
    public boolean performValidationToVesselLoadAtCarryUnderwayStage() {
        // True by default, so vessel load validation also runs at the carry underway stage.
        return true;
    }

    /**
     * Property key for TBD validation extension errors; subclasses can override it.
     */
    protected PropertyKey getErrorKey() {
        return InventoryPropertyKeys.HC_TBD_VALIDATION_XTNSION_ERROR;
    }

    /**
     * Declared last but static, so it is set when the class loads, before any method uses it.
     */
    public static final Logger LOGGER = Logger.getLogger(AbstractTbdUnitValidationMerge.class);

}
