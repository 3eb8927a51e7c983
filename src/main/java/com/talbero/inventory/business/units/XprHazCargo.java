/*
 * Exposes one IMDG hazard item through the XPS hazard-cargo accessor, reading every value from the
 * wrapped HazardItem when asked. Keys and ids that lead through the item's yard visit give null
 * when that visit is absent or the walk to it fails. Numeric and enum values are converted to the
 * Long, Character or String forms the accessor expects. getHazcargoStrings packs the free-text
 * fields into one fixed-position array.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.xps.mediators.IXpeHazCargoAccessor;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Placard;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class XprHazCargo implements IXpeHazCargoAccessor {

    public XprHazCargo(HazardItem inHazItem) {
        _haz = inHazItem;
    }

    public Long getHazcargoGkey() {
        return _haz.getHzrdiGkey();
    }

    public Long getHazcargoPkey() {
        return null;
    }

    public Date getHazcargoUpdateTime() {
        return null;
    }

    public Long getHazcargoContainerKey() {
        // The yard visit comes from the item's XPM-facing accessor; when there is none, no
        // container key is reported.
        UnitYardVisit uyv = _haz.getHzrdiUyvForXpm();
        if (uyv != null) {
            // Any exception while reading the gkey is caught and reported as null rather than
            // passed on.
            try {
                return uyv.getUyvGkey();
            } catch (Exception npe) {
                return null;
            }
        }
        return null;
    }

    public Long getHazcargoUnNumber() {
        // A UN number that does not parse as a long gives null instead of an exception.
        try {
            return new Long(_haz.getHzrdiUNnum());

        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    public String getHazcargoImdgCode() {
        return _haz.getHzrdiImdgCode().getName();
    }

    public Boolean getHazcargoLimitedQuantity() {
        return _haz.getHzrdiLtdQty();
    }

    public String getHazcargoContainerSubKey() {
        return null;
    }

    public Character getHazcargoExplosiveClass() {
        // A missing or empty explosive class becomes a single space; otherwise only its first
        // character is sent, so "1.4S" would give '1'.
        return (_haz.getHzrdiExplosiveClass() == null || _haz.getHzrdiExplosiveClass().isEmpty()) ? ' ' : _haz.getHzrdiExplosiveClass().charAt(0);
    }

    public String getHazcargoContainerId() {
        UnitYardVisit uyv = _haz.getHzrdiUyvForXpm();
        if (uyv != null) {
            try {
                // Walks yard visit, facility visit and unit to the unit id; an exception at any
                // step, such as a null link, gives null.
                return uyv.getUyvUfv().getUfvUnit().getUnitId();
            } catch (Exception npe) {
                return null;
            }
        }
        return null;
    }

    public String getHazcargoDeckRestrictions() {
        return _haz.getHzrdiDeckRestrictions();
    }

    public String getHazcargoMarinePollutants() {
        // Renders the marine pollutant flag as "Y" or "N".
        return _haz.getHzrdiMarinePollutants() ? "Y" : "N";
    }

    @Nullable
    public String getHazcargoOtherImo1() {
        // Sends the secondary IMO class key, or null when none is set.
        if (_haz.getHzrdiSecondaryIMO1() == null) {
            return null;
        } else {
            return _haz.getHzrdiSecondaryIMO1().getKey();
        }
    }

    @Nullable
    public String getHazcargoOtherImo2() {
        if (_haz.getHzrdiSecondaryIMO2() == null) {
            return null;
        } else {
            return _haz.getHzrdiSecondaryIMO2().getKey();
        }
    }

    public String getHazcargoDcLargeRefNumber() {
        return _haz.getHzrdiDcLgRef();
    }

    public String getHazcargoTransportTemperature() {
        return null;
    }

    /**
     * Returns all the string fields off a haz item.
     */
    public String[] getHazcargoStrings() {
        // The array always has 18 slots in a fixed order; a field that is null, or whose source is
        // null before conversion, leaves its slot null.
        String[] hazStrings = new String[18];
        hazStrings[0] = _haz.getHzrdiPageNumber();
        if (_haz.getHzrdiFlashPoint() != null) {
            hazStrings[1] = _haz.getHzrdiFlashPoint().toString();  // This could be a double. Convert to string.
        }
        hazStrings[2] = _haz.getHzrdiTechName();
        hazStrings[3] = _haz.getHzrdiProperName();   // shp
        hazStrings[4] = _haz.getHzrdiNotes();
        hazStrings[5] = _haz.getHzrdiEMSNumber();
        hazStrings[6] = _haz.getHzrdiMFAG();
        if (_haz.getHzrdiPackingGroup() != null) {
            hazStrings[7] = _haz.getHzrdiPackingGroup().getKey();
        }
        hazStrings[8] = _haz.getHzrdiHazIdUpper();
        hazStrings[9] = _haz.getHzrdiSubstanceLower();
        // Placards are in a set; take the text of up to 3 of them.
        Set placardSet = _haz.getHzrdiPlacardSet();
        if (placardSet != null) {
            // Placard text fills slots 10 to 12; the loop stops at 13, so with five placards only
            // the first three the iterator yields are sent, and fewer placards leave the rest
            // null.
            int i = 10;
            for (Iterator iterator = placardSet.iterator(); i <= 12 && iterator.hasNext(); ) {
                HazardItemPlacard hzrdiplacard = (HazardItemPlacard) iterator.next();
                Placard placard = hzrdiplacard.getHzrdipPlacard();
                hazStrings[i++] = placard.getPlacardText();
            }
        }
        // Weight and quantity are converted with toString only when present.
        if (_haz.getHzrdiWeight() != null) {
            hazStrings[13] = _haz.getHzrdiWeight().toString();
        }
        hazStrings[14] = _haz.getHzrdiPlannerRef();
        if (_haz.getHzrdiQuantity() != null) {
            hazStrings[15] = _haz.getHzrdiQuantity().toString();
        }
        hazStrings[16] = _haz.getHzrdiMoveMethod();
        hazStrings[17] = _haz.getHzrdiDcLgRef();
        return hazStrings;
    }

    private HazardItem _haz;
}
