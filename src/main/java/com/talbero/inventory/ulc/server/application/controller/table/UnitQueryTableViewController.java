/*
 * Configures the action set of unit query and work instruction tables. Unit actions from
 * InventoryUiEntityCommandProvider are grouped under parent entries in the select-action menu,
 * with each parent added once and only for granted actions. It adds the SNX export, a keystroke
 * that opens the select-action drop down, and list actions in the display menu. Depending on the
 * variform id, it also adds the work instruction delete or the move count initializer. Value
 * converters are chained on the table model to mask the move count and PIN columns for users
 * without the matching privileges.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.presentation.table.DelegatingValueConverter;
import com.talbero.framework.presentation.table.IValueConverter;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.panel.SelectActionCommand;
import com.talbero.framework.ulc.server.application.controller.table.ITableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.util.CarinaUlcUtilities;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.TableViewOption;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCDropDownButton;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.ulc.server.application.controller.InventoryUiEntityCommandProvider;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.portal.SecurityBeanUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Controller for UnitQuery and WorkInstruction tables, provides support for list control and context menu grouping.
 *
 */
public class UnitQueryTableViewController extends AbstractUnitTableViewController {

  public UnitQueryTableViewController ( String inTableVariformId ) {
    super( inTableVariformId );
  }

  protected void configureTableView( IMetafieldTableView inTableView ) {
    super.configureTableView( inTableView );

    // Remove double-click update and view; the facility visit is inspected from the context menu instead
    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
    // This first list holds only the context menu and is used just for the inspect unit visit
    // action that replaces double-click update and view.
    tableLocations.add( TableLocation.CONTEXT_MENU );

    removeActionElement( FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK );
    removeActionElement( FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK );

    addRegisteredActionElement( ArgoUserActions.INV_INSPECT_UFV, tableLocations );

    // drop down
    tableLocations = new TableLocation.TableLocationList();
    // From here on this single list of context menu, drop-down button pane and keyboard shortcut
    // is shared by every action added below.
    tableLocations.add( TableLocation.CONTEXT_MENU );
    tableLocations.add( TableLocation.DROP_DOWN_BUTTON_PANE );
    tableLocations.add( TableLocation.KEYBOARD_SHORTCUT );

    // The SNX export is removed from its default spots so it can be re-added below under the admin
    // parent menu, and only for exportable entities.
    removeActionElement( ArgoUserActions.ARG_EXPORT_SNX, tableLocations );

    // Add the new separated actions to the context menu
    List unitActions = InventoryUiEntityCommandProvider.getUnitActions( );
    // Records the parent entries already added so each parent menu appears once. For two granted
    // actions A and B under parent P, P is added on A, skipped on B, and both children land under
    // P.
    List<UserAction> parentActions = new ArrayList<UserAction>( );
    for ( Iterator iterator = unitActions.iterator(); iterator.hasNext(); ) {
      UserAction[] userAction = ( UserAction[] ) iterator.next();
      if ( userAction[1] != null ) {
        // need to check security bypass by comparing user action against privilege id
        boolean isGranted = isGrantedBySecurity( userAction[0] );
        if ( isGranted ) {
          if ( !parentActions.isEmpty() ) {
            if ( !parentActions.contains( userAction[1] ) ) {
              addRegisteredActionElement( FrameworkUserActions.SELECT_ACTION, userAction[1], tableLocations, true );
              parentActions.add( userAction[1] );
            }
          } else {
            addRegisteredActionElement( FrameworkUserActions.SELECT_ACTION, userAction[1], tableLocations, true );
            parentActions.add( userAction[1] );
          }
          // The child is placed under its parent entry. This happens for every granted child, even
          // when the parent was added earlier.
          addRegisteredActionElement( userAction[1], userAction[0], tableLocations, false );
        }
      } else {
        // Actions without a parent menu are added directly
        addRegisteredActionElement( userAction[0], tableLocations );
      }
    }

    // The entity id may be null, in which case no export entry is added.
    EntityId entityId = getTable().getEntityId();
    if ( entityId != null && SnxUtil.isEntitySnxExportable( entityId.getEntityName() ) ) {
      addRegisteredActionElement( ArgoUserActions.INV_PARENT_MENU_ADMIN, ArgoUserActions.ARG_EXPORT_SNX, tableLocations, false );
    }

    if ( getTableDefinition().isAllowed( ArgoUserActions.INV_ACTION_KEYSTROKE ) ) {

      // The select-action element in the drop-down pane is read back as a drop-down button. Its
      // menu backs the keystroke command, so the shortcut opens the same menu the button shows.
      ULCDropDownButton element = ( ULCDropDownButton ) ( Object ) getActionElement(
              FrameworkUserActions.SELECT_ACTION, TableLocation.DROP_DOWN_BUTTON_PANE );
      IEntityCommand entityCommand = SelectActionCommand.createEntityCommand( element.getDropDownMenu() );
      addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.INV_ACTION_KEYSTROKE, ACTION_KEYSTROKE_DESCRIPTION,
              new TableLocation.TableLocationList().add( TableLocation.DROP_DOWN_BUTTON_PANE ).add( TableLocation.KEYBOARD_SHORTCUT ), entityCommand);
    }

    // The work instruction delete action is offered only on the "INV029" variform.
    if( isWorkInstructionView() ) {
      addRegisteredActionElement(ArgoUserActions.INV_WI_DELETE,tableLocations);
    }

    // The list actions are shown in the display menu
    addToDisplayMenu( ArgoUserActions.INV_LIST_SELECTED );
    addToDisplayMenu( ArgoUserActions.INV_MY_LIST_ADD_SELECTED );
    // A divider separates the select-display entries from the list actions just added.
    addDividerToPullDownMenu( FrameworkUserActions.SELECT_DISPLAY, ArgoUserActions.INV_LIST_SELECTED );

    UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
    // The move count initializer is offered only on the "INV007" variform, and only when the move
    // count privilege is licensed for the user's scope.
    if ( isUnitsView() ) {
      ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
      boolean isLicensed = licenseManager.isPrivilegeLicensed( uc.getScopeCoordinate(), InventoryPrivs.VIEW_UFV_MOVE_COUNT.getPrivilegeId(), false );

      if ( isLicensed ) {
        addRegisteredActionElement( ArgoUserActions.INV_INITIALIZE_UFV_MOVE_COUNT, tableLocations );
      }
    }

    // Converters are chained because each setValueConverter call replaces the previous one. When
    // the move count mask is installed, it becomes the base for the PIN mask, so both apply. A
    // user lacking all three privileges sees "N/A" for any move count cell and "****" for any
    // non-empty PIN.
    IValueConverter baseConverter = new DefaultValueConverter();
    if ( !InventoryPrivs.VIEW_UFV_MOVE_COUNT.isAllowed( uc ) ) {
      IValueConverter valueConverter = new DelegatingValueConverter( baseConverter ) {
        public Object convert( Object inValue, MetafieldId inColumn, ValueHolder inValueHolder ) {
          if ( InventoryGuiMetafield.UFV_MOVE_COUNT.equals( inColumn ) ) {
            return TEXT_NOT_APPLICABLE_VALUE;
          }
          return super.convert( inValue, inColumn, inValueHolder );
        }
      };

      inTableView.getTable().getMetafieldTableModel().setValueConverter( valueConverter );
      baseConverter = valueConverter;
    }

    if ( !ArgoPrivs.PIN_EDIT.isAllowed( uc ) && !ArgoPrivs.PIN_VIEW.isAllowed( uc ) ) {
      IValueConverter valueConverter = new DelegatingValueConverter( baseConverter ) {
        public Object convert( Object inValue, MetafieldId inColumn, ValueHolder inValueHolder ) {
          // Only non-empty PIN values are masked. Null or empty values pass to the delegate
          // unchanged.
          if ( UnitField.UFV_RTG_PIN_NBR.equals( inColumn ) && !StringUtils.isEmpty( ( String ) inValue ) ) {
            return PIN_TEXT;
          }
          return super.convert( inValue, inColumn, inValueHolder );
        }
      };

      inTableView.getTable().getMetafieldTableModel().setValueConverter( valueConverter );
    }

  }

  private boolean isWorkInstructionView() {
    return "INV029".equals( getTable().getVariformId() );
  }

  private boolean isUnitsView() {
    return "INV007".equals( getTable().getVariformId() );
  }

  public boolean isAffectedByEntity( String inEntityName ) {
    // The table also reacts to changes in unit, unit facility visit, equipment state and goods
    // entities, on top of the parent's own list.
    return super.isAffectedByEntity( inEntityName ) ||
            "Unit".equals( inEntityName ) ||
            "UnitFacilityVisit".equals( inEntityName ) ||
            "EquipmentState".equals( inEntityName ) ||
            "GoodsBase".equals( inEntityName );
  }

  protected MetafieldId getClipboardCopyMetafieldId() {
    // Copying rows to the clipboard takes the unit id reached through the facility visit's unit.
    return MetafieldIdFactory.valueOf( "ufvUnit.unitId" );
  }

  @Override
  protected String getPopupMenuGroupCategory() {
    return "unit";
  }

  // Ctrl+S opens the select-action drop down
  public static final ITableActionDescription ACTION_KEYSTROKE_DESCRIPTION =
          new TableActionDescription( "select-action", InventoryPropertyKeys.INV_ACTION_KEYSTROKE, null, null, null,
                                      CarinaUlcUtilities.getKeyStroke( 83, 2 ),
                                      TableViewOption.TRAILING );

  /**
   * Shown in place of the move count for users without the move count view privilege.
   */
  private static final String TEXT_NOT_APPLICABLE_VALUE = "N/A";
  /**
   * Shown in place of a non-empty PIN for users who have neither the PIN edit nor the PIN view
   * privilege.
   */
  private static final String PIN_TEXT = "****";

}
