/*
 * Cancels equipment reservations for the selected unit facility visits. One crud operation holding
 * their keys is sent to "invUnReserveEquipmentByUfvs", and severe messages are shown. After that,
 * an UPDATE entity event for the same keys is published in every case, even when the request
 * failed.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UnitCancelReservationCommand extends AbstractNoUiCommand {

  public static final String BEAN_ID = "unitCancelReservationCommand";

  public Object execute(@Nullable Map<String, Object> inArguments) {
    BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
    // No field changes are sent; the server action works from the keys alone.
    CrudOperation crud = new CrudOperation(null, 2,
            "UnitFacilityVisit", null, getSourceAsArray());
    request.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invUnReserveEquipmentByUfvs");
    // The return value is ignored, so the model update below also runs after a failure, once the
    // failure texts have been shown.
    FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
            FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    // The source keys are read a second time, and an empty FieldChanges is passed. Only the entity
    // name and the keys reach the event.
    updateModels(response, "UnitFacilityVisit", getSourceAsArray(), new FieldChanges());
    return null;
  }

  /**
   * Overridable hook. This version ignores the response and the changes, and publishes an UPDATE
   * event with this command as source so that views showing those keys can reload them.
   */
  protected void updateModels(final BizResponse inBizResponse,
                              final String inEntityName,
                              final Serializable[] inUpdatedKeys,
                              final FieldChanges inChanges) {
    CarinaEntityUIEvent entityEvent = new CarinaEntityUIEvent(this,
            FrameworkUserActions.UPDATE, inEntityName, inUpdatedKeys);
    FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(entityEvent);
  }

}
