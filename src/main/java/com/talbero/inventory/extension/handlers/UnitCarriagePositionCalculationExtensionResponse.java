package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionResponse;

/**
 * Unit Carriage Position Calculation Extension Response. The hook has setter and getter in order to return
 * calculated slot index.
 *
 */
public class UnitCarriagePositionCalculationExtensionResponse extends AbstractExtensionResponse {

    public Integer getUnitCarriagePositionIndex() {
        return _unitPositionIndex;
    }

    /**
     * Package-private so only handlers in this package fill it. It stays null until set, and a
     * null hook result is stored as is.
     */
    void setUnitCarrierPositionIndex(Integer inUnitPositionIndex) {
        _unitPositionIndex = inUnitPositionIndex;
    }

    private Integer _unitPositionIndex;
}
