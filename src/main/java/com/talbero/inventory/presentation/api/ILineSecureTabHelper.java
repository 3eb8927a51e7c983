/*
 * Removes or disables the tabs of a line form according to the current user's privileges, applied
 * only for the CREATE and UPDATE form actions; any other action leaves the form unchanged. On
 * CREATE, a missing VIEW privilege removes one of the four rule tabs and a missing EDIT privilege
 * disables it. On UPDATE, a missing EDIT privilege disables the booking rules tab but, for
 * storage, line storage and power rules, only the rule widget inside the tab. UPDATE also removes
 * the agent, port restriction, trucking company and gate restriction tabs when their VIEW
 * privilege is missing.
 */
package com.talbero.inventory.presentation.api;

import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.inventory.InventoryBizMetafield;

import org.jetbrains.annotations.Nullable;

/**
 * Provides the methods to disable and hide the tabs on line fdd
 * based on the privilege.
 */
public interface ILineSecureTabHelper {
  /**
   * Tab names passed to removeTab and setTabEnabled; each call refers to its tab through one of
   * these constants.
   */
  String AGENT_DETAILS_TAB = "AgentDetailsTab";
  String BOOKING_RULES_TAB = "BookingRulesTab";
  String STORAGE_RULES_TAB = "StorageRulesTab";
  String LINE_STORAGE_RULES_TAB = "LineStorageRulesTab";
  String POWER_RULES_TAB = "PowerRulesTab";
  String PORT_RESTRICTIONS_TAB = "PortRestrictionsTab";
  String TRUCKING_COMPANY_TAB = "TruckingCompanyTab";
  String GATE_RESTRICTIONS_TAB = "GateRestrictionsTab";

  /**
   * Secures the tabs based on the privileges provided.
   *
   * @param inFormController the form controller that needs to be secured.
   * @param inAction the current form action.
   */
  default void secureLineTabs(IFormController inFormController, FormAction inAction) {
    // Every privilege check below is made against this one user context.
    UserContext uc = FrameworkPresentationUtils.getUserContext();

    // On CREATE, each rule set checks VIEW then EDIT, and both checks run on their own, so a user
    // without either privilege gets both the removal and the disable call.
    if (FormAction.CREATE.equals(inAction)) {
      if (!ArgoPrivs.LINE_BOOKING_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(BOOKING_RULES_TAB);
      }
      if (!ArgoPrivs.LINE_BOOKING_RULES_EDIT.isAllowed(uc)) {
        inFormController.getFormUiProcessor().setTabEnabled(BOOKING_RULES_TAB, false);
      }

      if (!ArgoPrivs.LINE_STORAGE_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(STORAGE_RULES_TAB);
      }
      if (!ArgoPrivs.LINE_STORAGE_RULES_EDIT.isAllowed(uc)) {
        inFormController.getFormUiProcessor().setTabEnabled(STORAGE_RULES_TAB, false);
      }

      if (!ArgoPrivs.LINE_LINE_STORAGE_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(LINE_STORAGE_RULES_TAB);
      }
      if (!ArgoPrivs.LINE_LINE_STORAGE_RULES_EDIT.isAllowed(uc)) {
        inFormController.getFormUiProcessor().setTabEnabled(LINE_STORAGE_RULES_TAB, false);
      }

      if (!ArgoPrivs.LINE_POWER_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(POWER_RULES_TAB);
      }
      if (!ArgoPrivs.LINE_POWER_RULES_EDIT.isAllowed(uc)) {
        inFormController.getFormUiProcessor().setTabEnabled(POWER_RULES_TAB, false);
      }
    } else if (FormAction.UPDATE.equals(inAction)) {
      // Booking rules are disabled as a whole tab on UPDATE, while the three rule sets below
      // disable only their widget.
      if (!ArgoPrivs.LINE_BOOKING_RULES_EDIT.isAllowed(uc)) {
        inFormController.getFormUiProcessor().setTabEnabled(BOOKING_RULES_TAB, false);
      }
      if (!ArgoPrivs.LINE_BOOKING_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(BOOKING_RULES_TAB);
      }


      // Storage rules

      if (!ArgoPrivs.LINE_STORAGE_RULES_EDIT.isAllowed(uc)) {
        // On UPDATE, disabling the rule widget rather than the tab keeps the tab open for reading;
        // getFormWidget may return null, which disableWidgetIfExists ignores.
        disableWidgetIfExists(inFormController.getFormWidget(InventoryBizMetafield.LINE_STORAGE_RULE_DTO));
      }
      if (!ArgoPrivs.LINE_STORAGE_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(STORAGE_RULES_TAB);
      }

      //Line storage rules

      if (!ArgoPrivs.LINE_LINE_STORAGE_RULES_EDIT.isAllowed(uc)) {
        disableWidgetIfExists(inFormController.getFormWidget(InventoryBizMetafield.LINE_LINE_STORAGE_RULE_DTO));
      }
      if (!ArgoPrivs.LINE_LINE_STORAGE_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(LINE_STORAGE_RULES_TAB);
      }

      //Power rules
      if (!ArgoPrivs.LINE_POWER_RULES_EDIT.isAllowed(uc)) {
        disableWidgetIfExists(inFormController.getFormWidget(InventoryBizMetafield.LINE_POWER_RULE_DTO));
      }
      if (!ArgoPrivs.LINE_POWER_RULES_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(POWER_RULES_TAB);
      }

      // These four tabs are checked only on UPDATE; a CREATE form keeps them whatever the user's
      // privileges.
      if (!ArgoPrivs.LINE_AGENTS_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(AGENT_DETAILS_TAB);
      }
      if (!ArgoPrivs.LINE_PORT_RESTRICTIONS_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(PORT_RESTRICTIONS_TAB);
      }
      if (!ArgoPrivs.LINE_TRUCKING_COS_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(TRUCKING_COMPANY_TAB);
      }
      if (!ArgoPrivs.LINE_GATE_RESTRICTION_VIEW.isAllowed(uc)) {
        inFormController.getFormUiProcessor().removeTab(GATE_RESTRICTIONS_TAB);
      }
    }
  }


  /**
   * Disables the widget if one is given and does nothing for null, so callers can pass a form
   * lookup that may find no widget.
   */
  default void disableWidgetIfExists(@Nullable ICarinaWidget inFormWidget) {
    if (inFormWidget != null) {
      inFormWidget.setEnabled(false);
    }
  }

}
