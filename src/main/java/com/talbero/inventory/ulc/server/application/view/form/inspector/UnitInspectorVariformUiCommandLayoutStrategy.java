/*
 * Lays out the unit inspector: a row of header panels, a dropdown of unit actions grouped into
 * submenus, and a refresh that rebuilds the inspection and re-selects the current panel.
 * populateHeader reads the "include" children of the variform's "header" XML element and builds
 * each one through its command. configureHeaderTitle gives each header its translated title, and
 * gives the unit icon header a chassis or bundle title. populateMenus reads the "actionsMenu" and
 * "source" attributes, drops actions the user may not run, files the rest under five parent menus,
 * and adds a keystroke entry through addToActionsMenu. The header panel, the actions dropdown and
 * the inspections list are all inherited from the default inspector strategy.
 */
package com.talbero.inventory.ulc.server.application.view.form.inspector;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.view.form.inspector.DefaultArgoInspectorVariformUiCommandLayoutStrategy;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.util.VariformUtils;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.panel.SelectActionCommand;
import com.talbero.framework.ulc.server.application.util.CarinaUlcUtilities;
import com.talbero.framework.ulc.server.application.view.IconId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.security.authorization.IDecisionManager;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCMenu;
import com.ulcjava.base.application.ULCMenuItem;
import com.ulcjava.base.application.ULCPopupMenu;
import com.ulcjava.base.application.border.ULCCompoundBorder;
import com.ulcjava.base.application.border.ULCEmptyBorder;
import com.ulcjava.base.application.border.ULCTitledBorder;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.KeyStroke;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Inspector layout strategy for units, building on the default inspector strategy for header
 * building, menu building and refresh.
 */
public class UnitInspectorVariformUiCommandLayoutStrategy extends DefaultArgoInspectorVariformUiCommandLayoutStrategy {

    /**
     * Builds one header panel column per "include" element of the variform header.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void populateHeader() {
        // Only the first "header" child is read. With no header, or no include elements, the
        // header panel is left untouched.
        Element headerElement = getXmlElement().getChild("header");
        if (headerElement == null) {
            return;
        }
        List<Element> includeElements = headerElement.getChildren("include");
        if (includeElements == null || includeElements.isEmpty()) {
            return;
        }
        // Columns are sized to the count of include elements before any of them is built. The
        // column counter advances only for components that are placed, so a skipped include leaves
        // the last column empty rather than a gap. For example, with three includes where the
        // second gives no component, columns 0 and 1 are filled and column 2 stays empty.
        getHeaderPanel().setColumns(includeElements.size());

        int column = 0;
        for (Element element : includeElements) {
            // A null command from createIncludeCommand is skipped without using a column.
            IBaseCommand command = createIncludeCommand(element);
            if (command == null) {
                continue;
            }

            // Note that the order of these two lines is important.
            command.initAttributes(null);
            populateDefaultAttributesOnHeaderViews(command);

            // Components are created only after attributes are set up, with null passed as the
            // parent.
            ULCComponent cmp = (ULCComponent) command.createComponents(null);
            if (cmp == null) {
                // The command didn't execute.  Don't show an empty panel.
                continue;
            }

            // The raw "title" attribute may be null. For variform commands, configureHeaderTitle
            // replaces it with a translated title.
            String currentTitle = element.getAttributeValue("title");
            String title = configureHeaderTitle(command, currentTitle);
            // A titled header gets a titled border wrapped around 5 pixels of padding on every
            // side.
            if (title != null) {
                //If Header View has a title
                cmp.setBorder(new ULCCompoundBorder(
                        new ULCTitledBorder(title), new ULCEmptyBorder(5, 5, 5, 5)));
                // Only an unnamed component takes the title as its name, so a name set by the
                // command is kept.
                if (cmp.getName() == null) {
                    cmp.setName(title);
                }
            } else {
                //If Header View has no title
                cmp.setBorder(new ULCCompoundBorder(new ULCEmptyBorder(8, 5, 2, 5), new ULCTitledBorder(title)));
                if (cmp.getName() == null) {
                    // A variform command names its component after its variform id. For example,
                    // an id "ABC" gives the name "ABC.parent".
                    if (command instanceof VariformUiCommand) {
                        cmp.setName(((VariformUiCommand) command).getVariformId().concat(".parent"));
                    } else {
                        //give a default automation name.
                        cmp.setName(cmp.getClass().getName());
                    }
                }
            }
            // Each component goes on row 0 at the next free column and expands in both directions.
            getHeaderPanel().set(column, 0, ULCBoxPane.BOX_EXPAND_EXPAND, cmp);
            column++;
        }
    }

    /**
     * Uses a property key to show what type of equipment this is as the title of its panel
     * @param inCommand Command that creates the header view.
     * @param inCurrentTitle the current translation of the header view.
     * @return the title to show for the header view
     */
    @Nullable
    public String configureHeaderTitle(IBaseCommand inCommand, String inCurrentTitle) {
        // The incoming title is the default result. For a command that is not a VariformUiCommand,
        // the title attribute comes back unchanged, and it may be null.
        String outTitle = inCurrentTitle;
        if (inCommand instanceof VariformUiCommand) {
            VariformUiCommand headerCmd = (VariformUiCommand) inCommand;
            // The key is looked up from the inspector's own variform id, the header's variform id
            // and the current title, and its translation replaces the incoming title.
            PropertyKey titlePropertyKey = VariformUtils.getProopertyKeyForHeaderViewTitleBelongingToInspector(getRequestContext(), getVariformId(), headerCmd.getVariformId(), inCurrentTitle);
            outTitle = getRequestContext().getMessageTranslator().getMessage(titlePropertyKey);
            // Only the unit icon header gets a title that depends on the kind of equipment.
            if ("FORM_UNIT_ICON".equals(headerCmd.getVariformId())) {
                // The first source entry is taken as the UnitFacilityVisit key. Both field reads
                // below use it.
                Serializable ufvGkey = (Serializable) inCommand.getSource().get(0);
                MetafieldId equipClassId = UnitField.getQualifiedField(UnitField.UE_EQ_CLASS, "UnitFacilityVisit");
                EquipClassEnum equipClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, equipClassId);
                boolean isChassis = EquipClassEnum.CHASSIS.equals(equipClass);
                MetafieldId hasPayloadId = UnitField.getQualifiedField(InventoryBizMetafield.UNIT_HAS_PAYLOAD_EQUIPMENT, "UnitFacilityVisit");
                // Boolean.TRUE.equals treats a null or missing payload flag as "not a bundle".
                boolean isBundle = Boolean.TRUE.equals(FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, hasPayloadId));
                // Chassis is checked first, so a chassis that also carries payload gets the
                // chassis title. When neither applies, the translated title from above stays.
                if (isChassis) {
                    outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.CHASSIS);
                } else if (isBundle) {
                    outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.BUNDLE);
                }
            }
        }
        return outTitle;
    }


    /**
     * Rebuilds the current inspection in a fixed order: fields, then values, then header. After
     * that it re-selects the list row so its panel is shown again.
     */
    public void refreshCurrentInspection() {
        // Header views are disposed first and rebuilt last, so the new header panels are created
        // after the controller has refreshed the values.
        disposeAndClearHeaderViews();
        populateFields();
        getController().refreshValues();
        populateHeader();
        // The selected index is -1 when nothing is selected. The check below skips that case and
        // any index past the end of the model.
        int selectedIndex = getInspectionsList().getSelectedIndex();
        if (getInspectionsList().getModel() != null
                && getInspectionsList().getModel().getSize() > selectedIndex && selectedIndex >= 0) {
            // The selected list value is looked up as a translated label. A label missing from the
            // map gives null, and the selection is then left alone.
            String selectedVariformId = VARIFORM_PANEL_LABEL_MAP.get(getInspectionsList().getSelectedValue());
            // The above map does not have some tables and some forms.
            // The selection is reset only for panels of the above list (VARIFORM_PANEL_LABEL_MAP) that are not tables.
            boolean showingOneOfTheMappedVariforms = selectedVariformId != null;
            // Panels whose variform belongs to a table keep their selection.
            boolean buttonVariform = selectedVariformId != null && FrameworkPresentationUtils.doesVariformIdBelongToTable(selectedVariformId);
            // The reefer inspector keeps its selection as it is.
            boolean isArgoXRefListener = "INSPECTOR_REEFER".equals(selectedVariformId);
            if (showingOneOfTheMappedVariforms && !buttonVariform && !isArgoXRefListener) {
                // Clearing first makes setting the same index again a change of selection rather
                // than a repeat of the current one. The same row ends up selected.
                getInspectionsList().clearSelection();
                getInspectionsList().setSelectedIndex(selectedIndex);
            }
        }
    }

    /**
     * Fills the actions dropdown from the "actionsMenu" attribute, a map from names to commands.
     * Each command the user may run becomes a menu item under one of the Updates, Reefer,
     * Transactions, View or Admin parent menus.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void populateMenus() {
        // Without an "actionsMenu" attribute nothing is built, and the dropdown is not enabled
        // here.
        if (getAttributes().containsKey("actionsMenu")) {
            // The "source" list is shared by every menu item. Its first entry is used as the
            // primary key.
            List<Serializable> commandSources = (List<Serializable>) getAttributes().get("source");
            String entityName = null;
            if (getAttributes().containsKey("entityname")) {
                entityName = (String) getAttributes().get("entityname");
            }
            getActionsDropDownButton().setEnabled(true);
            Map<String, IBaseCommand> actions = (Map<String, IBaseCommand>) getAttributes().get("actionsMenu");
            int i = 0;
            String label;
            // The five parent menus start as null and are created only when their group gets its
            // first item. parentActions records the order in which they are created.
            ULCMenu updates = null;
            ULCMenu refer = null;
            ULCMenu transactions = null;
            ULCMenu admin = null;
            ULCMenu view = null;
            List<ULCMenu> parentActions = new ArrayList<ULCMenu>();

            // The parent menu labels are translated once per call, before the loop.
            String strUpdates = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_PARENT_MENU_UPDATES);
            String strRefer = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_PARENT_MENU_REEFER);
            String strTransactions = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_PARENT_MENU_TRANSACTIONS);
            String strView = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_PARENT_MENU_VIEW);
            String strAdmin = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_PARENT_MENU_ADMIN);

            // The primary key is passed to isActionPermitted for every action that has a user
            // action.
            final Serializable primaryKey = commandSources.get(0);
            UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();
            // The decision manager is fetched by bean name from the portal application context.
            IDecisionManager decManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");

            for (Map.Entry<String, IBaseCommand> entry : actions.entrySet()) {
                final IBaseCommand command = entry.getValue();
                // The command's label serves as both the item text and its component name.
                label = command.getLabel();
                String userActionStr = command.getUserAction();
                UserAction actionToCheck = UserAction.valueOf(userActionStr);
                // A command with a user action must pass both the security grant and
                // isActionPermitted. A skipped command gets no item, and its group gets no parent
                // menu unless another command fills it.
                if (userActionStr != null) {
                    // Check the security before adding the command.
                    if (!FrameworkPresentationUtils.isGrantedBySecurity(actionToCheck, null)) {
                        // The denial is logged at info level, and the loop moves on to the next
                        // action.
                        LOGGER.info("The user does not have permission to see the action referenced by variformId= " + getVariformId() +
                                " on the inspector referenced by variformId= " + getVariformId() + ". The action is secured by a user action.");
                        continue;
                    }
                    // The permission check also receives the user context, the decision manager,
                    // the entity name (null if that attribute is absent) and the primary key.
                    if (!isActionPermitted(userContext, decManager, actionToCheck, entityName, primaryKey)) {
                        continue;
                    }
                }
                final ULCMenuItem item = new ULCMenuItem(label);
                item.setName(label);
                // Every command receives the same source list before its item is wired.
                command.setSource(commandSources);
                item.addActionListener(new AbstractCarinaActionListener() {
                    // On click, a variform command is run through the command that makeReusable
                    // returns, after that command is given the same sources. Any other command is
                    // executed directly.
                    public void safeActionPerformed(ActionEvent inEvent) {
                        if (command instanceof VariformUiCommand) {
                            VariformUiCommand variformUiCommand = ((VariformUiCommand) command).makeReusable();
                            variformUiCommand.setSource(commandSources);
                            variformUiCommand.execute();
                        } else {
                            command.execute();
                        }
                    }
                });

                // Setting the menu for Updates parent menu
                if (ArgoUserActions.INV_UNIT_REROUTE.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_ADD_FLAG_ON_UNIT.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_OVERDIMENSIONS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_SET_DAMAGES.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_HAZARDS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_SEALS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_SHIPMENT_DETAILS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_STORAGE.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_OTHER_STUFF.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_SPARCS_STUFF.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_LINE_OPERATOR.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_DLVRYREQ.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_POS_ORIENTATION.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_VGM.getName().equals(userActionStr)) {
                    // Each group's menu is created exactly once. With an empty list it is created
                    // outright. Otherwise contains(updates) is false while updates is still null,
                    // so the first Updates action creates the menu and later ones reuse it. For
                    // example, a reroute followed by set damages gives one Updates menu holding
                    // two items.
                    if (!parentActions.isEmpty()) {
                        if (!parentActions.contains(updates)) {
                            updates = new ULCMenu(strUpdates);
                            updates.setName(strUpdates);
                            parentActions.add(updates);
                        }
                    } else {
                        updates = new ULCMenu(strUpdates);
                        updates.setName(strUpdates);
                        parentActions.add(updates);
                    }//End Updates
                    // The item goes into the Updates menu, which is created or found above.
                    updates.add(item);
                } else if (ArgoUserActions.INV_UPDATE_REEFER_REQUIREMENTS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_UPDATE_REEFER_POWER_STATE.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_ENTER_REEFER_RECORDING.getName().equals(userActionStr)) {
                    // Setting the menu for Reefers parent menu
                    if (!parentActions.isEmpty()) {
                        // Reefer actions follow the same create-once pattern as Updates.
                        if (!parentActions.contains(refer)) {
                            refer = new ULCMenu(strRefer);
                            refer.setName(strRefer);
                            parentActions.add(refer);
                        }
                    } else {
                        refer = new ULCMenu(strRefer);
                        refer.setName(strRefer);
                        parentActions.add(refer);
                    }//End Reefer
                    // The item goes into the Reefer menu.
                    refer.add(item);
                } else if (ArgoUserActions.INV_RECORD_EVENT_ON_UNIT.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_RECORD_GUARANTEE.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_RECORD_WAIVER.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_STRIP_UNIT.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_STUFF_UNIT.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_TRANSLOAD_UNIT.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_RETURN_TO_STORAGE.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_RESERVE_EQUIPMENT.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_CANCEL_RESERVATION.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_ASSIGN_ERO.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_OFF_HIRE_ON_HIRE.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_IFT.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_EXTRACT_EVENTS.getName().equals(userActionStr) ||
                        ArgoUserActions.INV_QUERY_UNIT_CHARGES.getName().equals(userActionStr) ||
                        ArgoUserActions.ARG_CREATE_NOTICE_REQUEST.getName().equals(userActionStr)) {
                    // Setting the menu for Transactions parent menu
                    if (!parentActions.isEmpty()) {
                        // Transaction actions follow the same create-once pattern.
                        if (!parentActions.contains(transactions)) {
                            transactions = new ULCMenu(strTransactions);
                            transactions.setName(strTransactions);
                            parentActions.add(transactions);
                        }
                    } else {
                        transactions = new ULCMenu(strTransactions);
                        transactions.setName(strTransactions);
                        parentActions.add(transactions);
                    }//End Transactions
                    // The item goes into the Transactions menu.
                    transactions.add(item);
                } else if (ArgoUserActions.INV_SCAN_YARD_POSITION.getName().equals(userActionStr) ||
                        ArgoUserActions.VIEW_GATE_APPOINTMENTS.getName().equals(userActionStr)) {
                    // Setting the menu for View parent Menu
                    if (!parentActions.isEmpty()) {
                        // View actions, meaning yard position scanning and gate appointments,
                        // follow the same pattern.
                        if (!parentActions.contains(view)) {
                            view = new ULCMenu(strView);
                            view.setName(strView);
                            parentActions.add(view);
                        }
                    } else {
                        view = new ULCMenu(strView);
                        view.setName(strView);
                        parentActions.add(view);
                    }//End View
                    // The item goes into the View menu.
                    view.add(item);
                } else {
                    // Setting the menu for all other actions (Admin parent menu)
                    if (!parentActions.isEmpty()) {
                        // Any user action name not listed in the four groups above lands in the
                        // Admin menu.
                        if (!parentActions.contains(admin)) {
                            admin = new ULCMenu(strAdmin);
                            admin.setName(strAdmin);
                            parentActions.add(admin);
                        }
                    } else {
                        admin = new ULCMenu(strAdmin);
                        admin.setName(strAdmin);
                        parentActions.add(admin);
                    }
                    // The item goes into the Admin menu.
                    admin.add(item);
                }// End Menu setup
            }// End for
            // Parent menus are added to the dropdown in the order they were first created, which
            // follows the iteration order of the actions map. For example, if a reefer action
            // comes before any update action, Reefer appears above Updates.
            for (ULCMenu parentAction : parentActions) {
                getActionsDropDownButton().getDropDownMenu().add(parentAction);
            }

            // The select action command wraps the dropdown's popup menu. It is wired to a
            // keystroke entry with no parent action, entity name or primary key.
            IEntityCommand command = SelectActionCommand.createEntityCommand(getActionsDropDownButton().getDropDownMenu());
            // Ctrl+S opens the actions menu
            addToActionsMenu(null, ArgoUserActions.INV_ACTION_KEYSTROKE, "keystroke", InventoryPropertyKeys.INV_ACTION_KEYSTROKE, null, CarinaUlcUtilities.getKeyStroke(83, 2), command, null, null);
        }
    }

    /**
     * Adds a single item straight to the actions popup, provided the user is granted the user
     * action. A click runs the given entity command with the given entity name and primary key.
     */
    protected void addToActionsMenu(UserAction inParentAction, UserAction inUserAction, String inName,
                                    PropertyKey inText, IconId inIconId, KeyStroke inKeyStroke, final IEntityCommand inCommand,
                                    final String inEntityName, final Serializable inPrimaryKey) {
        // The security check comes first. A denied action gets no item at all.
        boolean display = FrameworkPresentationUtils.isGrantedBySecurity(inUserAction, null);
        if (!display) {
            return; //We return right away since no entry should be added to this menu
        }
        ULCMenuItem menuItem = new ULCMenuItem();
        menuItem.setName(inName);
        menuItem.setText(ViewHelper.getTranslation(inText));
        // With no icon id, the item has no icon.
        menuItem.setIcon(inIconId != null ? inIconId.getIcon() : null);
        // The accelerator is set only when a keystroke is given.
        if (inKeyStroke != null) {
            menuItem.setAccelerator(inKeyStroke);
        }
        AbstractCarinaActionListener actionListener = new AbstractCarinaActionListener() {
            public void safeActionPerformed(ActionEvent inEvent) {
                // The command receives a one-element key array. For the keystroke entry built in
                // populateMenus, both the entity name and that single element are null.
                inCommand.execute(inEntityName, new Serializable[]{inPrimaryKey});
            }
        };
        menuItem.addActionListener(actionListener);
        // Check userAction and add to menu.
        ULCPopupMenu actionsMenu = getActionsDropDownButton().getDropDownMenu();
        // The comparison is by reference. The item is added only when no parent action is given or
        // the parent is the same object as the user action. populateMenus passes a null parent, so
        // there the item is added whenever security grants it.
        if (inUserAction == inParentAction || inParentAction == null) {
            actionsMenu.add(menuItem);
        }
    }


    /**
     * Maps translated panel labels to variform ids; refreshCurrentInspection uses it to find which
     * variform the selected list row shows. The keys are translated once, during class
     * initialisation, through an instance initializer of an anonymous HashMap subclass. If two
     * labels translate to the same text, the later put wins.
     */
    private static final Map<String, String> VARIFORM_PANEL_LABEL_MAP = new HashMap<String, String>() {{
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_ATTACHED_EQUIPMENT), "INV041");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_BILL_OF_LADING), "INV064");
        put(FrameworkPresentationUtils.getTranslation(PropertyKeyFactory.valueOf("CARGO_LOTS")), "CRG021U");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_GOODS), "FORM_CONTENTS");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_DAMAGE), "INV009");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_DATASOURCE), "TABLE_UNIT_DATA_SOURCE");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_UNIT_GOODS), "INV107");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_GUARANTEES), "INV115");
        put(FrameworkPresentationUtils.getTranslation(ArgoPropertyKeys.INSPECTOR_EVENT_HISTORY), "TABLE_UNIT_EVENT_HISTORY");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_MOVE_HISTORY), "INV081");
        put(FrameworkPresentationUtils.getTranslation(ArgoPropertyKeys.HOLDS_PERMS), "TABLE_UNIT_FLAG_HISTORY");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_ITINERARY), "FORM_UNIT_ITINERARY");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_LINE_STORAGE), "FORM_LINE_STORAGE");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_OBSERVED_PLACARD), "INV118");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_EQUIPMENT), "INSPECTOR_EQUIPMENT");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_REEFER), "INSPECTOR_REEFER");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_ROUTING), "ROUTING_INSPECTOR");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_STORAGE), "FORM_STORAGE");
        put(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_POWER), "FORM_PORTS");
    }};
    /**
     * Logger for actions hidden from the menu by security.
     */
    private static final Logger LOGGER = Logger.getLogger(UnitInspectorVariformUiCommandLayoutStrategy.class);
}
