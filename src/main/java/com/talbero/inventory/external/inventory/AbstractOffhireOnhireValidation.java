package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.OffhireOnhireValidator;

import java.util.Map;

/**
 * In this extension, sites can customize how off-hire On-hire unit validations are applied to the process.
 * Validation errors are registered in the bound message collector.
 */
@SuppressWarnings("unused")
public abstract class AbstractOffhireOnhireValidation extends AbstractExtensionCallback implements EOffhireOnhireValidation {

    /**
     * Set by validateAll and null until then. It is also null if the map lacks the key, so
     * validateHolds does nothing in either case.
     */
    private OffhireOnhireValidator _validator;

    /**
     * Runs the built-in holds validation of the current validator, if any, and registers a violation
     * in the bound message collector.
     */
    @Override
    public void validateHolds() {
        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector mc = parms.getMessageCollector();
        if (_validator == null) {
            return;
        }
        try {
            _validator.validateHolds();
        } catch (BizViolation bv) {
            // With no bound collector, the violation is rethrown unchecked instead of being
            // dropped.
            if (mc != null) {
                mc.registerExceptions(bv);
            } else {
                throw BizFailure.wrap(bv);
            }
        }
    }

    /**
     * Stores the validator from the parameters and runs the holds validation.
     * @param inParametersMap : { OFF_HIRE_ON_HIRE_VALIDATOR : OffhireOnhireValidator}
     */
    @Override
    public void validateAll(Map inParametersMap) {
        // The value under "OFF_HIRE_ON_HIRE_VALIDATOR" must be an OffhireOnhireValidator or the
        // cast throws. A missing key turns the holds check into a no-op.
        _validator = (OffhireOnhireValidator) inParametersMap.get("OFF_HIRE_ON_HIRE_VALIDATOR");
        validateHolds();
    }

    protected OffhireOnhireValidator getValidator() {
        return _validator;
    }
}
