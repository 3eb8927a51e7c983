/*
 * Lists the bills of lading assigned to one unit facility visit in a child table and lets the user
 * assign or unassign them. Rows come from the "invGetUnitBlGoodsBls" business request, keyed by
 * the master primary key. The table's Delete action is replaced by an unassign command, and an
 * inspect action is added. The create action opens a dialog built from AssignUnitBlFormView. Its
 * bill of lading list is filled from "invGetValidBillsOfLadingForUnit", and OK sends
 * "invAssignUnitBillOfLading". When that request returns no severe messages, the dialog is hidden
 * and a CustomQueryResultUiEvent is sent.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.CustomValuesLovKey;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.argo.ulc.server.application.controller.table.CustomQueryResultUiEvent;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.table.DefaultTableActionDescriptions;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.TableViewOption;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.ulc.server.extension.ULCHelp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.enabler.IEnabler;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A custom table view that displays the bills of lading assigned to the unit.
 */
public class UnitBillOfLadingChildTableViewController extends AbstractCustomQueryResultChildTableViewController {

  /**
   * The master entity is fixed to "UnitFacilityVisit", and the given field id names the master key
   * this child table is filtered by.
   */
  public UnitBillOfLadingChildTableViewController(String inTableVariformId, MetafieldId inUnitFacilityVisitKey) {
    super(inTableVariformId, inUnitFacilityVisitKey, "UnitFacilityVisit");
  }

  /**
   * Same as the other constructor, but first turns the string field id into a MetafieldId through
   * MetafieldIdFactory.
   */
  public UnitBillOfLadingChildTableViewController(String inTableVariformId, String inUnitFacilityVisitKey) {
    super(inTableVariformId, MetafieldIdFactory.valueOf(inUnitFacilityVisitKey), "UnitFacilityVisit");
  }


  /**
   * Runs the parent configuration first, then swaps Delete for the unassign command and adds
   * inspect. If no unassign command is registered, it logs and returns before any change, so
   * Delete stays and the inspect action is not added either.
   */
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);

    IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
    IUiEntityCommand command = commandRegistry.get(ArgoUserActions.CARGO_UNIT_UNASSIGN_BL);

    if (command == null) {
      LOGGER.error("No command registered for user action <" + ArgoUserActions.CARGO_UNIT_UNASSIGN_BL + ">");
      return;
    }

    // The same location list is used for both the removal and the addition, so the unassign action
    // takes exactly the button pane, context menu and keyboard shortcut slots that Delete had.
    TableLocation asButtonAndPopupAndShortcut = new TableLocation.TableLocationList().add(TableLocation.BUTTON_PANE).add(TableLocation.CONTEXT_MENU).add(TableLocation.KEYBOARD_SHORTCUT);
    removeActionElement(FrameworkUserActions.DELETE, asButtonAndPopupAndShortcut);
    // The Delete action's description is reused for the unassign action, derived with a constraint
    // relative to CREATE and TableViewOption.RIGHT.
    addActionElement(null, ArgoUserActions.CARGO_UNIT_UNASSIGN_BL, DefaultTableActionDescriptions.DELETE_DESCRIPTION.deriveWithConstraint(FrameworkUserActions.CREATE, TableViewOption.RIGHT), asButtonAndPopupAndShortcut, command);

    // Inspecting a bill of lading is offered from the context menu and on double click, but not as
    // a button.
    TableLocation blInspectLocations = new TableLocation.TableLocationList()
            .add(TableLocation.CONTEXT_MENU)
            .add(TableLocation.DOUBLE_CLICK);
    addRegisteredActionElement(ArgoUserActions.CARGO_INSPECT_BILL_OF_LADING, blInspectLocations);
  }

  /**
   * Builds a request carrying the current user context, passes the master primary key as the unit
   * facility visit key, and returns the raw response for the parent class to display.
   */
  protected BizResponse fetchTableData() {

    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    BizRequest req = new BizRequest(requestContext.getUserContext());

    req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), _masterPrimaryKey);

    return CrudDelegate.executeBizRequest(req, "invGetUnitBlGoodsBls");
  }

  /**
   * Creates a command that pops up the Assign Bill of Lading dialog.
   *
   * @return A <code>IEntityCommand</code>
   */
  @Override
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    // The overriding execute ignores the entity name and the selected keys. It always opens the
    // assign dialog for the outer controller's master key, so the assignment targets the unit
    // visit this table belongs to.
    return new ShowCreateFormCommand(inFormId) {
      @Override
      public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        ShowAssignUnitBlCommand batch = new ShowAssignUnitBlCommand();
        batch.execute(UnitBillOfLadingChildTableViewController.this.getMasterPrimaryKey());
      }

    };
  }

  /**
   * Holds no state: each execute builds a new form view and dialog and wires all listeners to that
   * one instance.
   */
  private static class ShowAssignUnitBlCommand {

    public void execute(final Serializable inUfvGkey) {
      final AssignUnitBlFormView view = new AssignUnitBlFormView();
      final ULCCarinaDialog dialog = ViewHelper.createDialog(ControllerHelper.getMainFrame(), view.getComponent(), InventoryPropertyKeys.UNIT_ASSIGN_BL, true);
      // Pressing Enter in the dialog triggers OK, which still goes through the null check on the
      // selected value.
      dialog.setDefaultButton(view.getOkButton());
      // The visit override fills the bill of lading widget's value list at dialog creation time,
      // with only the bills valid for this unit visit.
      view.getBlWidget().accept(new AbstractFormWidgetVisitor() {
        public void visit(AbstractLovFormWidget inFormWidget) {
          RequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
          UserContext userContext = requestContext.getUserContext();
          BizRequest request = new BizRequest(userContext);
          request.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), inUfvGkey);
          BizResponse response = CrudDelegate.executeBizRequest(request, "invGetValidBillsOfLadingForUnit");

          QueryResult result = response.getQueryResult();
          // The array is sized by the total count and filled from the first to the last result
          // index. With a total of 3, first 0 and last 2, slots 0 to 2 are filled. A slot whose
          // value holder is not a ValueObject is logged and stays null.
          ValueObject[] vos = new ValueObject[result.getTotalResultCount()];
          for (int i = result.getFirstResult(); i <= result.getLastResult(); i++) {
            try {
              vos[i] = (ValueObject) result.getValueHolder(i);
            } catch (ClassCastException e) {
              LOGGER.error("Wrong result type - expected valueObject, received " + result.getValueHolder(i).getClass());
            }
          }

          CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValuesLabelAndLabel", vos);
          inFormWidget.setLovKey(lovKey);
        }
      });

      //        If no value chosen for bill of lading, do not allow validation
      view.getOkButton().setEnabler((IEnabler) view.getBlWidget().getComponent());
      // On OK, the assignment is sent only when a bill of lading is selected. Its value is passed
      // as a string together with the unit visit key.
      view.getOkButton().addActionListener(new AbstractCarinaActionListener() {
        protected void safeActionPerformed(ActionEvent inEvent) {
          if (view.getBlWidget().getValue() != null) {
            RequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
            UserContext userContext = requestContext.getUserContext();
            BizRequest request = new BizRequest(userContext);
            request.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), inUfvGkey);
            request.setParameter(InventoryBizMetafield.BILL_OF_LADING_GKEY.getFieldId(), view.getBlWidget().getValue().toString());
            BizResponse response = CrudDelegate.executeBizRequest(request, "invAssignUnitBillOfLading");

            // Stop the command if validation errors are returned by the business function
            if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR)) {
              // The dialog closes only when no severe messages came back. The event is then sent
              // with this listener as its source, so listeners to custom query results learn that
              // the assignment changed.
              dialog.setVisible(false);
              CustomQueryResultUiEvent.sendEvent(this);
            }
          }
        }
      });

      view.getCancelButton().addActionListener(new AbstractCarinaActionListener() {
        protected void safeActionPerformed(ActionEvent inEvent) {
          // Cancel only hides the dialog and sends no request.
          dialog.setVisible(false);
        }
      });

      // Enable help on help button, if present
      ULCButton helpButton = view.getHelpButton();
      // The help topic "INV067" is attached only when the view produced a help button.
      if (helpButton != null) {
        ULCHelp help = HelpManager.getHelp();
        help.enableHelpOnButton(helpButton, "INV067");
      }

      // The dialog is shown last, after the list values, enabler and every listener are in place,
      // so it is fully wired once visible.
      dialog.setVisible(true);
    }
  }

  /**
   * Builds its widgets and layout lazily. `_component` stays null until the first getter call, and
   * since every public getter calls initIfNeeded, any getter builds everything once and later
   * calls return the same instances.
   */
  private static class AssignUnitBlFormView extends AbstractPanel {

    private ULCBorderLayoutPane _component;

    private IFormWidget _blWidget;
    private ULCCarinaButton _okButton;
    private ULCCarinaButton _cancelButton;
    private ULCCarinaButton _helpButton;

    public ULCComponent getComponent() {
      initIfNeeded();
      return _component;
    }

    private void initIfNeeded() {
      if (_component == null) {
        initComponents();
        layoutComponents();
      }
    }

    private void initComponents() {
      // The outer border layout pane uses no horizontal gap and a vertical gap of 10 between the
      // detail pane and the button row.
      _component = new ULCBorderLayoutPane(0, 10);

      _blWidget = ViewHelper.createDefaultWidget(InventoryGuiMetafield.BILL_OF_LADING_GKEY);
      _okButton = ViewHelper.createOkButton();
      _cancelButton = ViewHelper.createCancelButton();
      _helpButton = ViewHelper.createHelpButton();
    }

    private void layoutComponents() {

      ULCBoxPane detailPane = createDetailPane();
      ULCBorderLayoutPane buttonPane = createButtonPane();

      _component.add(detailPane, ULCBorderLayoutPane.CENTER);
      _component.add(buttonPane, ULCBorderLayoutPane.SOUTH);

    }

    private ULCBoxPane createDetailPane() {

      // A two-column box pane puts the widget's label in the first column and its input component
      // in the second.
      ULCBoxPane detailPane = new ULCBoxPane(2, 0);

      detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, _blWidget.getLabel());
      detailPane.add(ULCBoxPane.BOX_EXPAND_CENTER, _blWidget.getComponent());

      detailPane.add(3, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());

      return detailPane;
    }

    private ULCBorderLayoutPane createButtonPane() {
      ButtonView buttonView = new ButtonView(5);
      // The OK button is registered under the assign action, and the cancel and help buttons under
      // the framework actions, with 5 passed to ButtonView.
      buttonView.addButton(ArgoUserActions.CARGO_UNIT_ASSIGN_BL, _okButton);
      buttonView.addButton(FrameworkUserActions.CANCEL, _cancelButton);
      buttonView.addButton(FrameworkUserActions.HELP, _helpButton);

      ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
      // A filler in the center pushes the button view to the east side of the button row.
      buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
      buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
      return buttonPane;
    }


    public IFormWidget getBlWidget() {
      initIfNeeded();
      return _blWidget;
    }

    public ULCButton getOkButton() {
      initIfNeeded();
      return _okButton;
    }

    public ULCCarinaButton getCancelButton() {
      initIfNeeded();
      return _cancelButton;
    }

    public ULCCarinaButton getHelpButton() {
      initIfNeeded();
      return _helpButton;
    }
  }


  /**
   * Declared protected static so the nested static command class can log through it too.
   */
  protected static final Logger LOGGER = Logger.getLogger(UnitBillOfLadingChildTableViewController.class);

}
