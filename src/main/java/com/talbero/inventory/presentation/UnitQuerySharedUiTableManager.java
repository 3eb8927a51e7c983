/*
 * Adjusts a unit table's security checks, refresh triggers and action enabling. The
 * initialize-move-count action is refused unless its privilege is licensed for the user's scope,
 * and every other action defers to the parent. The table also counts as affected by changes to
 * unit, visit, equipment state or goods entities. When rows are selected, each selected visit's
 * equipment, transit state, category and line operator are fetched to decide whether the damages,
 * service order and re-export actions are enabled.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.security.portal.SecurityBeanUtils;

import java.io.Serializable;
import java.util.List;

public class UnitQuerySharedUiTableManager extends DefaultSharedUiTableManager {

  /**
   * Checks if security is granted for the user based on the license and
   * privileges. If the privilege for initializing the UFV move count is not
   * licensed, that action is not granted.
   */
  @Override
  public boolean isGrantedBySecurity(UserAction inAction) {
    if (ArgoUserActions.INV_INITIALIZE_UFV_MOVE_COUNT.equals(inAction)) {
      // Licensing is checked first, so an unlicensed privilege blocks the action whatever the
      // user's role grants. A licensed one still goes through the normal check at the end.
      boolean isPrivilegeLicensed = SecurityBeanUtils.getLicenseManager().isPrivilegeLicensed(FrameworkPresentationUtils.getUserContext().getScopeCoordinate(), InventoryPrivs.INITIALIZE_UFV_MOVE_COUNT.getPrivilegeId(), false);
      if (!isPrivilegeLicensed) {
        return false;
      }
    }
    return super.isGrantedBySecurity(inAction);
  }

  @Override
  public boolean isAffectedByEntity(final String inEntityName) {
    // The parent's answer is widened with four entity names, so a change to any of those entities
    // also affects this table.
    return super.isAffectedByEntity(inEntityName) ||
        "Unit".equals(inEntityName)
        || "UnitFacilityVisit".equals(inEntityName)
        || "EquipmentState".equals(inEntityName)
        || "GoodsBase".equals(inEntityName);
  }



  @Override
      public void onSelectionChanged(List<Serializable> inSerializableList) {
    // A null or empty selection leaves the action states exactly as they were.
    if(inSerializableList != null && !inSerializableList.isEmpty()) {
                  // Damages and service order start enabled and can only be switched off.
                  // Re-export starts disabled and is switched on by a qualifying row.
                  Boolean isEnableInvSetDamagesAction = true;
                  Boolean isEnableInvCreateServiceOrderAction = true;
                  Boolean isEnableReExportAction = false;
                  MetafieldIdList invFields = new MetafieldIdList();
                  invFields.add(InventoryField.UFV_UNIT_EQUIPMENT);
                  invFields.add(InventoryField.UFV_TRANSIT_STATE);
                  invFields.add(UnitField.UFV_UNIT_CATEGORY);
                  invFields.add(UnitField.UFV_LINE_OPERATOR);
                  List<ValueHolder> currentSelection = getCurrentSelection();
                  for(ValueHolder valueHolder : currentSelection){
                      // Fetches the four fields listed above for the visit behind each selected
                      // row, one lookup per row.
                      ValueHolder vh = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", valueHolder.getEntityPrimaryKey(), invFields, true);
                      Serializable unitEqGkey = (Serializable) vh.getFieldValue(InventoryField.UFV_UNIT_EQUIPMENT);
                      UfvTransitStateEnum transitState = (UfvTransitStateEnum) vh.getFieldValue(InventoryField.UFV_TRANSIT_STATE);
                      UnitCategoryEnum unitCategory = (UnitCategoryEnum) vh.getFieldValue(UnitField.UFV_UNIT_CATEGORY);
                      Serializable ufvLineOp = (Serializable) vh.getFieldValue(UnitField.UFV_LINE_OPERATOR);
                      // A visit with no equipment disables all three actions. It also resets
                      // re-export to false, even if an earlier row had enabled it.
                      if(unitEqGkey == null) {
                          isEnableInvSetDamagesAction = false;
                          isEnableInvCreateServiceOrderAction = false;
                          isEnableReExportAction = false;
                      } else if(UfvTransitStateEnum.S40_YARD.equals(transitState) && UnitCategoryEnum.IMPORT.equals(unitCategory) && ufvLineOp != null) {
                          isEnableReExportAction = true;
                      }
                      // Service order turns false only together with the other flags, so after
                      // that nothing can change and the remaining rows are not fetched.
                      if(!isEnableInvCreateServiceOrderAction) {
                          break;
                      }
                  }
                  // The flags are applied once, after every row has been read or the loop has
                  // stopped early.
                  enableActionElements(ArgoUserActions.INV_SET_DAMAGES, isEnableInvSetDamagesAction);
                  enableActionElements(ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS, isEnableInvCreateServiceOrderAction);
                  enableActionElements(ArgoUserActions.INV_UNIT_REEXPORT, isEnableReExportAction);
              }
      }
}
