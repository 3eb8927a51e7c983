/*
 * Holds the work instruction an API script created; it is set only when the script returned a
 * non-null one, alongside OK status.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.inventory.business.moves.WorkInstruction;

public class WiApiExtensionResponse extends AbstractExtensionResponse {

    private WorkInstruction _wi;

    public WorkInstruction getWi() {
        return _wi;
    }

    public void setWi(WorkInstruction inWi) {
        _wi = inWi;
    }
}
