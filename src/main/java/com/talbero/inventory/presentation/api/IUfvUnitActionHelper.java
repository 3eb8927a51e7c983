/*
 * Maps a user action name to the command that carries it out for a unit facility visit.
 * deriveBaseCommandByUserAction refills the shared USER_ACTION_COMMAND_MAP through
 * initializeUserActionMap, reads the command id for the action, then resolves that id against the
 * request's bean factory. An id with a bean definition yields that bean, and any other id becomes
 * a form command opened as a dialog. An action with no entry, or whose bean is not an
 * IBaseCommand, ends in a BizViolation.
 */
package com.talbero.inventory.presentation.api;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.providers.FormProvider;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.UnitReturnToStorageCommand;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface IUfvUnitActionHelper {

    /**
     * As an interface field this map is implicitly static and final, so one instance is shared by
     * every implementer and every request. Keys are user action names and values are command ids,
     * each used either as a bean id or as a form id.
     */
    Map<String, String> USER_ACTION_COMMAND_MAP = Collections.synchronizedMap(new HashMap<String, String>(52));

    /**
     * Returns the command for inUserAction or throws, so the caller never receives null; the
     * result is either a bean taken from the request context or a newly built VariformUiCommand.
     */
    default IBaseCommand deriveBaseCommandByUserAction(String inUserAction, RequestContext inRequestContext) throws BizViolation {
        IBaseCommand baseCommand = null;
        // Refilling before the lookup means the pairs listed in initializeUserActionMap replace
        // any value put under the same key elsewhere, while keys not listed there are left as they
        // are.
        initializeUserActionMap();
        String commandId = USER_ACTION_COMMAND_MAP.get(inUserAction);
        FormProvider formProvider = (FormProvider) inRequestContext.getBean("Forms");
        if (commandId != null) {
            // Whether an id is a bean or a form is decided here, not by the map. For
            // INV_UNIT_DELETE the id unitDeleteCommand is fetched as a bean if the factory defines
            // it. For INV_UNIT_REROUTE the id INV016, if no bean has that name, becomes
            // VariformUiCommand("INV016") opened as a dialog.
            if (inRequestContext.getListableBeanFactory().containsBeanDefinition(commandId)) {
                Object object = inRequestContext.getBean(commandId);
                // A bean that is not an IBaseCommand leaves baseCommand null, so it reaches the
                // violation below instead of failing on a cast.
                if (object instanceof IBaseCommand) {
                    baseCommand = (IBaseCommand) object;
                }
            } else {
                // Any id without a bean definition is taken as a form id and shown in a dialog.
                baseCommand = new VariformUiCommand(commandId);
                baseCommand.setDestination(DestinationEnum.DIALOG);
            }
        }
        // Reached with null either for an action missing from the map or for a bean that is not a
        // command; inUserAction is passed as the message argument.
        if (baseCommand == null) {
            throw BizViolation.create(InventoryPropertyKeys.VARIFORM_NOT_CONFIGURED_FOR_USER_ACTION, null, inUserAction);
        }
        return baseCommand;
    }

    /**
     * Each pair is written with put, which replaces an existing value, so calling this on every
     * lookup leaves the same mapping each time.
     */
    default void initializeUserActionMap() {
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UNIT_REROUTE.getName(), "INV016");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_ADD_FLAG_ON_UNIT.getName(), "FORM_ADD_FLAG_FOR_UNIT");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS.getName(), "INV019");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_OVERDIMENSIONS.getName(), "INV020");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_SET_DAMAGES.getName(), "FORM_UPDATE_DAMAGES");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_HAZARDS.getName(), "INV031");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_SEALS.getName(), "INV021");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_SHIPMENT_DETAILS.getName(), "INV027");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_STORAGE.getName(), "INV075");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_OTHER_STUFF.getName(), "INV015");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_SPARCS_STUFF.getName(), "INV028");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR.getName(), "INV049");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_LINE_OPERATOR.getName(), "INV123");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_DLVRYREQ.getName(), "FORM_UNIT_UPDATE_DELIVERY_REQUIREMENTS");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_POS_ORIENTATION.getName(), "UPDATE_UFV_POS_ORIENTATION");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_POS_SLOT_ON_CARRIAGE.getName(), "UPDATE_UFV_POS_SLOT_ON_CARRIAGE");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_UFV_RAIL_CONE_STATUS.getName(), "FORM_UPDATE_RAIL_CONE_STATUS");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_VGM.getName(), "INV_FORM_UPDATE_VGM");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.VIEW_GATE_APPOINTMENTS.getName(), "TABLE_UNIT_VIEW_GATE_APPOINTMENTS");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_REEFER_REQUIREMENTS.getName(), "INV013");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_REEFER_POWER_STATE.getName(), "INV014");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_ENTER_REEFER_RECORDING.getName(), "FORM_REEFER_RECORD");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RECORD_EVENT_ON_UNIT.getName(), "FORM_RECORD_WORK_INSTRUCTION_UNIT_EVENT");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RECORD_GUARANTEE.getName(), "INV_FORM_RECORD_GUARANTEE");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RECORD_WAIVER.getName(), "INV_FORM_RECORD_WAIVER");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS.getName(), "INV127");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_STRIP_UNIT.getName(), "INV060");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_STUFF_UNIT.getName(), "INV061");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_TRANSLOAD_UNIT.getName(), "INV037");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RESERVE_EQUIPMENT.getName(), "INV053");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_OFF_HIRE_ON_HIRE.getName(), "INV112");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_IFT.getName(), "INV125");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_QUERY_UNIT_CHARGES.getName(), "INV120");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.ARG_CREATE_NOTICE_REQUEST.getName(), "UNIT_NOTICE_REQUEST_FORM");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UNIT_RECTIFY.getName(), "INV050");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RENUMBER_UNIT.getName(), "INV038");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RETURN_TO_YARD.getName(), "INV139");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UPDATE_VISIBILITY_IN_SPARCS.getName(), "INV052");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_CORRECT_MEASURED_WEIGHTS.getName(), "INV101");
        // This key is a literal string rather than the name of an ArgoUserActions constant, so
        // callers must pass exactly this text.
        USER_ACTION_COMMAND_MAP.put("INV_FIX_DISCH_MISIDENTIFICATION", "FORM_FIX_DISCH_MISIDENTIFICATION");
        // The id is read from the BEAN_ID constant of UnitReturnToStorageCommand instead of a
        // literal. It still resolves to a bean only if the factory holds a definition under that
        // name.
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RETURN_TO_STORAGE.getName(), UnitReturnToStorageCommand.BEAN_ID);
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_CANCEL_RESERVATION.getName(), "unitCancelReservationCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING.getName(), "assignExportBookingUnitFormCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_ASSIGN_ERO.getName(), "assignEROUnitFormCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_EXTRACT_EVENTS.getName(), "unitEventsExtractCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UNIT_REFRESH.getName(), "unitRefreshCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UNIT_DEPART.getName(), "unitDepartCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_CANCEL_ADVISED_UNIT.getName(), "cancelAdvisedCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_RESURRECT_UNIT.getName(), "unitResurrectCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_UNIT_DELETE.getName(), "unitDeleteCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.ARG_EXPORT_SNX.getName(), "exportSnxCommand");
        USER_ACTION_COMMAND_MAP.put(ArgoUserActions.INV_INSPECT_UFV.getName(), "INSPECTOR_UNIT");
    }
}
