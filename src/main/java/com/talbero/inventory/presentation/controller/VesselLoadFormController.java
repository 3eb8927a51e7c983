/*
 * Extends the unit-digits form for loading a unit onto a vessel. Its submit command sends the
 * invLoadToVessel request. On success it builds a message naming the unit, stow position, vessel
 * visit and whether a chassis went with it, then clears the unit and stow fields for the next
 * entry while keeping the attach-chassis choice.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;

import java.io.Serializable;

/**
 * Marine Load to Vessel <br/>
 *
 */
public class VesselLoadFormController extends DefaultShowUnitDigitsFormController {


  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new DefaultShowUnitDigitSubmitFormCommand(this, "invLoadToVessel") {
      protected void handleResponse(BizResponse inOutBizResponse) {
        super.handleResponse(inOutBizResponse);
        if (!inOutBizResponse.hasRequestFailed()) {
              QueryResult qr = inOutBizResponse.getQueryResult();
              VesselLoadFormController.this._ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
              Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
              Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_STOW_POS);
              Object visitRef = qr.getValue(0, InventoryBizMetafield.UNIT_LOAD_VESSEL);
              Boolean attachChassis = (Boolean)qr.getValue(0, InventoryBizMetafield.UNIT_ATTACH_CHASSIS);
              // The fourth message parameter is an empty string unless the response says a chassis
              // was attached; a null flag counts as not attached.
              Object isChassisAttached = "";
              if (attachChassis != null && attachChassis) isChassisAttached = "with chassis attached";
              Object[] parms = {eqId, slot, visitRef, isChassisAttached};
              setSuccessMsg(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_STOWED_TO_VESSEL, parms));
              VesselLoadFormController.this.assignField(InventoryBizMetafield.UNIT_DIGITS, null);
              VesselLoadFormController.this.assignField(InventoryBizMetafield.UNIT_STOW_POS, null);
              // The attach-chassis flag is written back rather than cleared, so the choice carries
              // over to the next unit.
              VesselLoadFormController.this.assignField(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, attachChassis);
              focusOnField(InventoryBizMetafield.UNIT_DIGITS);
          // After success the execute button is disabled and inspect is enabled only if a visit
          // gkey came back; on failure inspect is disabled.
          VesselLoadFormController.this.getButton(FrameworkUserActions.EXECUTE).getEnabler().setEnabledState(false);
          VesselLoadFormController.this._inspectButton.setEnabled(VesselLoadFormController.this._ufvKey != null);
        } else {
          VesselLoadFormController.this._inspectButton.setEnabled(false);
        }
      }
    };
  }
}
