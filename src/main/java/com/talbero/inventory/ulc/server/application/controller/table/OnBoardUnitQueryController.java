/*
 * Configures a unit query table that a variform UI command opens. The inherited setup runs first;
 * this class then moves actions between the context menu, double-click, drop-down pane and
 * keyboard shortcut. It adds unit actions grouped under parent menus, adds export under an admin
 * menu for exportable entities, and binds a keystroke to the select-action drop-down. Outside
 * configuration, getEntityGkey reads the first source key from the parent command, and
 * isAffectedByEntity widens the set of entity changes that concern this table.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.panel.SelectActionCommand;
import com.talbero.framework.ulc.server.application.controller.table.ITableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.util.CarinaUlcUtilities;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.TableViewOption;
import com.talbero.framework.ulc.server.extension.ULCDropDownButton;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.InventoryUiEntityCommandProvider;

import java.awt.event.InputEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnBoardUnitQueryController extends ArgoVariformUiCommandTableViewController {

  /**
   * Ctrl+S, shown trailing; the cast turns the character into the key code. The description is
   * used only when the table definition allows INV_ACTION_KEYSTROKE.
   */
  public static final ITableActionDescription ACTION_KEYSTROKE_DESCRIPTION = new TableActionDescription(
      "select-action", InventoryPropertyKeys.INV_ACTION_KEYSTROKE, null,
      null, null, CarinaUlcUtilities.getKeyStroke((int)'S', InputEvent.CTRL_MASK), TableViewOption.TRAILING);


  public OnBoardUnitQueryController(String inTableVariformId) {
    super(inTableVariformId);
  }

  /**
   * This method is used to configure a table.  If using the ID approach, the table would be initially
   * loaded by the ID.
   * @param inTableView the table view.
   */
  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    // The parent runs first, so the removals below act on the actions it has already set up.
    super.configureTableView(inTableView);

    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();

    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DOUBLE_CLICK);

    //Since we didn't reference this option before, we need to remove the update option that was put there automatically
    removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
    removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);

    // Taken together with the next line, inspect ends up on the context menu only: it is added to
    // both locations and then taken off double-click.
    addRegisteredActionElement(ArgoUserActions.INV_INSPECT_UFV, tableLocations);
    removeActionElement(ArgoUserActions.INV_INSPECT_UFV, TableLocation.DOUBLE_CLICK);
    // A fresh list is built here; reusing the earlier one would carry DOUBLE_CLICK into the export
    // and unit actions.
    tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
    tableLocations.add(TableLocation.KEYBOARD_SHORTCUT);
    // Export is cleared from all three locations, so it comes back only under the admin menu
    // below, and only for an exportable entity.
    removeActionElement(ArgoUserActions.ARG_EXPORT_SNX,tableLocations);
    configureUserActions(tableLocations);
    EntityId entityId = getTable().getEntityId();
    // With no entity id, no export action is added at all.
    if (entityId!=null && SnxUtil.isEntitySnxExportable(entityId.getEntityName())){
      addRegisteredActionElement(ArgoUserActions.INV_PARENT_MENU_ADMIN, ArgoUserActions.ARG_EXPORT_SNX,tableLocations, false);
    }
    // The drop-down menu of the select-action button becomes the command for the keystroke, so
    // this expects that element to be a ULCDropDownButton in the drop-down pane.
    if (getTableDefinition().isAllowed(ArgoUserActions.INV_ACTION_KEYSTROKE)) {
      ULCDropDownButton element = (ULCDropDownButton) getActionElement(FrameworkUserActions.SELECT_ACTION,
                                                                       TableLocation.DROP_DOWN_BUTTON_PANE);
      // Command for the action

      IEntityCommand entityCommand = SelectActionCommand.createEntityCommand(element.getDropDownMenu());

      // TableLocationList.add returns the list, which is what allows the chained locations passed
      // here.
      addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.INV_ACTION_KEYSTROKE, //Key
                       ACTION_KEYSTROKE_DESCRIPTION, // Description
                       //Table Location
                       new TableLocation.TableLocationList().add(TableLocation.DROP_DOWN_BUTTON_PANE).add(TableLocation.KEYBOARD_SHORTCUT),
                       entityCommand); // Command
    }
    addToDisplayMenu(ArgoUserActions.INV_LIST_SELECTED);
    addToDisplayMenu(ArgoUserActions.INV_MY_LIST_ADD_SELECTED);
    // Puts a divider at the INV_LIST_SELECTED entry of the display pull-down.
    addDividerToPullDownMenu(FrameworkUserActions.SELECT_DISPLAY, ArgoUserActions.INV_LIST_SELECTED);
  }

  /**
   * Each provider entry is a UserAction pair: index 0 is the action and index 1 is its parent menu
   * or null. For example, granted entries (A, P), (B, P), (C, null) register P under SELECT_ACTION
   * once, then A and B under P, then C on its own. The parentActions list makes sure each parent
   * is added only once.
   */
  protected void configureUserActions(TableLocation.TableLocationList inTableLocations) {
    List unitActions = InventoryUiEntityCommandProvider.getUnitActions();
    List<UserAction> parentActions = new ArrayList<UserAction>();
    for (Object unitAction : unitActions) {
      UserAction[] userAction = (UserAction[]) unitAction;
      if(userAction[1]!=null){
        // An ungranted child is skipped, and so is its parent unless another granted child adds
        // it.
        boolean isGranted =  isGrantedBySecurity(userAction[0]);
        if(isGranted){
          if(!parentActions.isEmpty()){
            if(!parentActions.contains(userAction[1])){
              addRegisteredActionElement(FrameworkUserActions.SELECT_ACTION,userAction[1],inTableLocations,true);
              parentActions.add(userAction[1]);
            }
          }else{
            addRegisteredActionElement(FrameworkUserActions.SELECT_ACTION,userAction[1],inTableLocations,true);
            parentActions.add(userAction[1]);
          }
          // The child is added after its parent, so the parent menu already exists.
          addRegisteredActionElement(userAction[1],userAction[0], inTableLocations, false);

        }
      }else{
        addRegisteredActionElement(userAction[0],inTableLocations);
      }

    }
  }

  /**
   * Returns null when there is no VariformUiCommand parent, or when its source list is null or
   * empty. Otherwise it returns only the first key of that list.
   */
  public Serializable getEntityGkey() {
    Serializable entityGkey = null;
    Object parent = getAttribute("parent");
    if (parent != null && parent instanceof VariformUiCommand) {
      VariformUiCommand command = (VariformUiCommand)parent;
      List<Serializable> gkeys = (List)command.getAttribute("source");
      entityGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
    }
    return entityGkey;
  }

  protected String getPopupMenuGroupCategory() {
    return "unit";
  }


  /**
   * Besides the entities the parent checks, changes to units, visits, equipment state and goods
   * also affect this table.
   */
  public boolean isAffectedByEntity(String inEntityName) {
        return super.isAffectedByEntity(inEntityName) || "Unit".equals(inEntityName)  || "UnitFacilityVisit".equals(inEntityName)
        || "EquipmentState".equals(inEntityName) || "GoodsBase".equals(inEntityName);
    }

    @Override
    protected MetafieldId getClipboardCopyMetafieldId() {
        // A clipboard copy takes the unit id, reached through the ufvUnit path.
        return MetafieldIdFactory.valueOf("ufvUnit.unitId");
    }

    protected Serializable _cvGkey;
}
