/*
 * Opens a create-service-order form for a set of unit keys given at construction. Executing it
 * builds a create-form command whose view shows six service-order fields above a message pane. Its
 * submit command sends all form data plus the unit keys to the given posting logic. The view
 * factory's message pane stores its HTML pane in a shared field, and the submit command's
 * getMsgPane returns that field. So the pane must exist (layout done) before messages go through
 * getMsgPane.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.Map;

@Deprecated
public class ShowCreateServiceOrderCommand implements ICommand{

    private String _postingLogicApiName;
    /**
     * Unit keys sent with every submit under the request parameter "UfvGkeys"; the constructor
     * stores the caller's array reference.
     */
    private Serializable[] _ufvGkeys;
    private String _formId;
    /**
     * Written by createMessagePane each time it runs, so it always points at the most recently
     * built HTML pane.
     */
    ULCHtmlPane _htmlPane;
    /**
     * Shared width for the spacer and the HTML message pane, so both line up at the same width.
     */
    public static final int WIDTH=300;
    
    public ShowCreateServiceOrderCommand(Serializable[] inUnitGkeys, String inFormId,
                                       String inPostingLogicApiName) {
          _ufvGkeys = inUnitGkeys;
          _postingLogicApiName = inPostingLogicApiName;
          _formId = inFormId;
      }

  public void execute() {
    ShowCreateFormCommand command = createFormCommand(_formId);
    // The create-form command is built fresh on each execute and run with a null first argument
    // and an empty key array.
    command.execute(null, new Serializable[0]);
  }

  private ShowCreateFormCommand createFormCommand(final String inFormId) {
    return new ShowCreateFormCommand(inFormId, true) {

      protected ValueHolder fetchDefaultValues(Form inForm) {
        // Only delegates to the superclass, so default values come from the standard create-form
        // behaviour.
        return super.fetchDefaultValues(inForm);
      }
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new ShowCreateServiceOrderDataCommand(inMetafieldFormView);
      }

      protected IMetafieldFormViewFactory createFormViewFactory(final Form inForm, final FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction) {

          protected ULCContainer createMessagePane() {
            // A spacer of WIDTH by 10 goes in before the HTML pane, leaving a gap above the
            // message text.
            ULCBoxPane msgPane = new ULCBoxPane(2, 1);
            msgPane.add(2, ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(WIDTH,10));
            _htmlPane = new ULCHtmlPane();
            _htmlPane.setPreferredSize(new Dimension(WIDTH,60));
            // Making the HTML pane non-opaque lets the surrounding panel's background show behind
            // the message.
            _htmlPane.setOpaque(false);
            msgPane.add(ULCBoxPane.BOX_EXPAND_TOP,_htmlPane);
            ULCBorderLayoutPane panel = new ULCBorderLayoutPane();
            // Placing the box pane at NORTH of a border layout keeps the messages pinned to the
            // top of whatever space the panel gets.
            panel.add(msgPane, ULCBorderLayoutPane.NORTH);
            return panel;
          }
          
          protected ILayoutStrategy createLayout() {
            return new NullSafeLayoutStrategy() {
              protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                MultipleFieldLayoutPanel topPanel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                topPanel.setTitle(ArgoPropertyKeys.CREATE_SERVICE_ORDER);
                // Fields are added in this order, so the form shows number, billing party, line,
                // completion date, notes and event types from top to bottom.
                topPanel.addFieldAndLabel(InventoryBizMetafield.SRVO_NBR);
                topPanel.addFieldAndLabel(InventoryBizMetafield.SRVO_BILLING_PARTY);
                topPanel.addFieldAndLabel(InventoryBizMetafield.SRVO_LINE);
                topPanel.addFieldAndLabel(InventoryBizMetafield.SRVO_COMPLETION_DATE);
                topPanel.addFieldAndLabel(InventoryBizMetafield.SRVO_NOTES);
                topPanel.addFieldAndLabel(InventoryBizMetafield.SRVO_EVNT_TYPE_ARRAY);
                // Calling createMessagePane here is what assigns _htmlPane, so the message pane
                // exists once layout has run.
                ULCContainer container = createMessagePane();
                TopBottomLayoutPanel outerPanel = new TopBottomLayoutPanel();
                outerPanel.setTopPanel(topPanel);
                outerPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));
                return outerPanel.getComponent();
              }
            };
          }
        };
      }
    };
  }

  /**
   * An inner class, so it reads the enclosing command's posting logic name, unit keys and HTML
   * pane directly.
   */
  class ShowCreateServiceOrderDataCommand extends AbstractDirectSubmitFormDataCommand {

        ShowCreateServiceOrderDataCommand(IMetafieldFormView inMetafieldFormView) {
          super(_postingLogicApiName, inMetafieldFormView, false);
          // With all form data sent, every field goes in the request, not only those the user
          // changed.
          setSendAllFormData(true);
        }

        protected void augmentRequest(BizRequest inBizRequest) {
         // The unit keys travel as a request parameter alongside the form fields, so the posting
         // logic can link the new order to those units.
         inBizRequest.setParameter("UfvGkeys", _ufvGkeys);

        }

        protected void handleResponse(BizResponse inResponse) {
          if (inResponse.hasRequestFailed()) {
            setErrorMsg(extractErrorMessage(inResponse));
            focusOnField(extractFailedField(inResponse));
          } else {
            setSuccessMsg(ViewHelper.getTranslation(FrameworkUiPropertyKeys.LABEL__CREATE_SUCCESSFUL));
            // After a successful create, number, billing party, line and event types are cleared;
            // completion date and notes stay as entered for the next order.
            MetafieldId metafield = InventoryBizMetafield.SRVO_NBR;
            assignField(metafield,null);
            metafield = InventoryBizMetafield.SRVO_BILLING_PARTY;
            assignField(metafield,null);
            metafield = InventoryBizMetafield.SRVO_LINE;
            assignField(metafield,null);
            metafield = InventoryBizMetafield.SRVO_EVNT_TYPE_ARRAY;
            assignField(metafield,null);
            // Focus returns to the order number so the next order can be typed straight away.
            focusOnField(InventoryBizMetafield.SRVO_NBR);
            IMetafieldFormView view = getView();
            ULCButton executeButton = view.getButton(FrameworkUserActions.EXECUTE);
            // The execute button is looked up on the view and re-enabled only when the view has
            // one.
            if (executeButton != null) {
              executeButton.setEnabled(true);
            }
          }
        }

      protected ULCHtmlPane getMsgPane() {
      	// Returns the pane stored by the factory's createMessagePane; before layout has built it,
      	// this is null.
      	return _htmlPane;
      }
  }



}
