/*
 * Converts a weight given as text, with a unit name, into kilograms, using the inherited
 * safeGetDouble for parsing. IVerifiedGrossMassHelper calls it when posting EDI weights.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryPropertyKeys;

import org.apache.log4j.Logger;

public interface IWeightConverterHelper extends IGetSafeDouble {
    default Double convertWeightToKg(EdiPostingContext inEdiPostingContext, String inSourceValue, String inSourceUnit, MetafieldId inField) {
        try {
            Double sourceValue = safeGetDouble(inSourceValue, inField);
            // A null from safeGetDouble ends the conversion with null, before any unit lookup.
            if (sourceValue == null) {
                return null;
            }

            MeasurementUnit sourceUnit =
                    UnitUtils.lookupUnit(inSourceUnit, MassUnitEnum.getEnumList(), MassUnitEnum.KILOGRAMS);
            // If no unit is found, the number is returned unchanged, as if it were already in
            // kilograms.
            if(sourceUnit == null){
                LOGGER.warn("null source unit, conversion not possible. return source value");
                return sourceValue;
            }
            return UnitUtils.convertTo(sourceValue, sourceUnit, MassUnitEnum.KILOGRAMS);
        } catch (UnitUtils.UnknownUnitException inE) {
            inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null,
                    inSourceUnit, inField, inE.getMessage()
            ));
            return null;
        }
    }

    public static final Logger LOGGER = Logger.getLogger(IWeightConverterHelper.class);

}
