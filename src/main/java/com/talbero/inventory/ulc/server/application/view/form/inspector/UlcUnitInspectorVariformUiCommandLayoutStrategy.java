/*
 * Lays out commands for unit inspectors. It supplies header titles, decides which variform
 * selections refresh the inspection, and adds a Ctrl+S entry to the actions drop-down when
 * security grants it. Before the menus are populated it also runs ISO-code-based UI actions. The
 * archive unit subclass overrides the title and is skipped by the ISO-code step.
 */
package com.talbero.inventory.ulc.server.application.view.form.inspector;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.view.form.inspector.DefaultArgoInspectorVariformUiCommandLayoutStrategy;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.panel.SelectActionCommand;
import com.talbero.framework.ulc.server.application.util.CarinaUlcUtilities;
import com.talbero.framework.ulc.server.application.view.IconId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.inspector.IUnitInspectorLayoutStrategyHelper;
import com.talbero.inventory.util.InventoryUtil;
import com.ulcjava.base.application.ULCMenuItem;
import com.ulcjava.base.application.ULCPopupMenu;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.KeyStroke;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @noinspection CloneableClassInSecureContext
 */
public class UlcUnitInspectorVariformUiCommandLayoutStrategy extends DefaultArgoInspectorVariformUiCommandLayoutStrategy implements IUnitInspectorLayoutStrategyHelper {


  @Nullable
  public String configureHeaderTitle(IBaseCommand inCommand, String inCurrentTitle) {
    // Delegates to computeUnitInspectorHeaderTitle and passes this strategy's own variform id, so
    // the title can depend on which inspector is showing.
    return computeUnitInspectorHeaderTitle(getRequestContext(), inCommand, getVariformId(), inCurrentTitle);
  }

  @Override
  protected boolean shouldRefreshInspection(@NotNull String inSelectedVariformId) {

    // INV041 always refreshes and the reefer and contents forms never do. Every other id falls
    // back to the parent's rule.
    if ("INV041".equals(inSelectedVariformId)) {
      return true;
    } else if ("INSPECTOR_REEFER".equals(inSelectedVariformId) || "FORM_CONTENTS".equals(inSelectedVariformId)) {
      return false;
    } else {
      return super.shouldRefreshInspection(inSelectedVariformId);
    }
  }

  protected void addSelectCommandAction() {
    // The command is bound to the drop-down's menu. The entity name and key passed below are null,
    // so it executes with a null name and a one-element array holding null.
    IEntityCommand command = SelectActionCommand.createEntityCommand(getActionsDropDownButton().getDropDownMenu());
    // Ctrl+S
    addToActionsMenu(null, ArgoUserActions.INV_ACTION_KEYSTROKE, "keystroke", InventoryPropertyKeys.INV_ACTION_KEYSTROKE, null, CarinaUlcUtilities.getKeyStroke(83, 2), command, null, null);
  }

  protected void addToActionsMenu(UserAction inParentAction, UserAction inUserAction, String inName, PropertyKey inText, IconId inIconId, KeyStroke inKeyStroke, final IEntityCommand inCommand, final String inEntityName, final Serializable inPrimaryKey) {
    // If the user is not granted the action, no menu item is created.
    boolean display = FrameworkPresentationUtils.isGrantedBySecurity(inUserAction, null);

    if (!display) {
      return;
    }

    ULCMenuItem menuItem = new ULCMenuItem();
    menuItem.setName(inName);
    menuItem.setText(ViewHelper.getTranslation(inText));
    menuItem.setIcon(inIconId != null ? inIconId.getIcon() : null);
    if (inKeyStroke != null) {
      menuItem.setAccelerator(inKeyStroke);
    }
    menuItem.addActionListener(new AbstractCarinaActionListener() {
      public void safeActionPerformed(ActionEvent inActionEvent) {
        // Executes with the entity name and key captured when the menu was built, the key wrapped
        // in a single-element array.
        inCommand.execute(inEntityName, new Serializable[]{inPrimaryKey});
      }
    });
    ULCPopupMenu actionsMenu = getActionsDropDownButton().getDropDownMenu();

    // The item is added only when there is no parent action or the parent equals the action
    // itself; otherwise it is built but not attached to the menu.
    if (inUserAction == inParentAction || inParentAction == null) {
      actionsMenu.add(menuItem);
    }
  }


  @Override
  public void populateMenus() {
    // Archive unit strategies skip this step. For every other strategy, the unit's equipment ISO
    // code and the "actionsMenu" command map go to InventoryUtil.performUiActions, which runs
    // before super.populateMenus().
    if (!(this instanceof ArchiveUnitInspectorVariformUiCommandLayoutStrategy)) {
      String isoCode = (String) FrameworkPresentationUtils.getEntityFieldValue((String) getAttribute("entityname"), getSource(), UnitField.UFV_UNIT_EQ_ISO_CODE);
      Map<String, IBaseCommand> actionCommands = (Map<String, IBaseCommand>) getAttributes().get("actionsMenu");
      InventoryUtil.performUiActions(isoCode, actionCommands);
    }
    super.populateMenus();
  }
}
