package com.talbero.inventory.util;

import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

import java.text.NumberFormat;

import org.jetbrains.annotations.Nullable;

/**
 * Utility to format UI decoupled storage temperature. Formatting will be converted to <code>TemperatureUnitEnum</code> of user
 * <p/>
 * Decoupled storage temperature is displayed with one decimal place and sign (+ or -). Degree sign (&#176;) is added to the end.
 * Values very close to 0 are always displayed as 0.
 */
public class TempFormat {

    // Always exactly one decimal place
    private final static NumberFormat TEMPERATURE_FORMAT;

    static {
        // Uses the default locale at class load, so the decimal separator may be a comma.
        TEMPERATURE_FORMAT = NumberFormat.getNumberInstance();
        TEMPERATURE_FORMAT.setMaximumFractionDigits(1);
        TEMPERATURE_FORMAT.setMinimumFractionDigits(1);
    }

    private TempFormat() {
    }

    /**
     * Format in the user unit configured for the given metafield.
     */
    public static String get(MetafieldId inMetafieldId, Double inTempCValue) {
        return get(isCustomSettingF(inMetafieldId), inTempCValue);
    }

    /**
     * @param inShowF     Use Fahrenheit.
     * @param inTempCValue Temperature to Format
     * @return Formatted Temperature.
     */
    @Nullable
    public static String get(Boolean inShowF, Double inTempCValue) {
        // A null temperature gives null, not an empty string.
        if (inTempCValue == null) {
            return null;
        }

        double tempConverted;
        char units;
        // A null inShowF means Celsius.
        if (inShowF != null && inShowF) {
            // Example: 20.0 C becomes 68.0 and prints as "+68.0°F ".
            tempConverted = 1.8 * inTempCValue + 32;
            units = 'F';
        } else {
            tempConverted = inTempCValue;
            units = 'C';
        }

        StringBuffer s = new StringBuffer();
        // Values within 0.1 of zero print as "0.0" with no sign, so -0.05 never shows as "-0.0".
        // Positive values get an explicit '+', and negative ones get '-' from the formatter, as in
        // "-3.0°C ".
        if (Math.abs(tempConverted) < 0.1) {
            tempConverted = 0;
        } else if (tempConverted > 0) {
            s.append('+');
        }
        synchronized (TEMPERATURE_FORMAT) {
            s.append(TEMPERATURE_FORMAT.format(tempConverted));
        }
        s.append("°");
        s.append(units);
        // Every non-null result ends with a trailing space.
        s.append(" ");
        return s.toString();
    }

    /**
     * @param inMetafieldId Metafield ID
     * @return True if metafield is in Fahrenheit, false if in Celsius.
     */
    private static boolean isCustomSettingF(MetafieldId inMetafieldId) {
        // Reads the user unit from the current request's metafield dictionary, found by the id's
        // right-most node. Anything other than a configured F unit means Celsius.
        UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
        IMetafieldDictionary mfd = context.getIMetafieldDictionary();
        Metafield metafield = mfd.findMetafield(inMetafieldId.getMfidRightMostNode());
        if (metafield != null && metafield.getMeasured() != null) {
            Measured measure = metafield.getMeasured();
            if (measure.getUserUnit() != null && TemperatureUnitEnum.F.equals(measure.getUserUnit())) {
                return true;
            }
        }

        return false;
    }
}
