/*
 * Shows a non-modal-style dialog with a text area where the user types or pastes numbers, then
 * hands the split-up text to a subclass. execute() builds the private view, wraps it in a dialog
 * and wires OK, Cancel and Help before showing it. On OK the text is split on spaces, commas, tabs
 * and line breaks and passed to processEnteredTokens, which subclasses implement. The dialog is
 * only hidden afterwards in both button paths. The view builds its widgets lazily, on the first
 * call to any getter.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.ulc.server.extension.ULCHelp;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCScrollPane;
import com.ulcjava.base.application.ULCTextArea;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.Color;

/**
 *         Carries out add-to-my-list on a set of numbers, that the user types or pastes into text area
 */
public abstract class AbstractShowTokensEntryFormCommand implements ICommand{

  /**
   * The prompt key only sets the label text above the text area; the dialog title is fixed by
   * execute.
   */
  public AbstractShowTokensEntryFormCommand(PropertyKey inPromptPropertyKey) {

    _promptPropertyKey = inPromptPropertyKey;
  }

  /**
   * Replaced on every execute call, so it refers to the most recently opened dialog.
   */
  private ULCCarinaDialog _dialog;
  private PropertyKey _promptPropertyKey;

  public void execute() {

      PromptForTokensFormView view = new PromptForTokensFormView(_promptPropertyKey);
      // Starts the caret at the top of the empty text area.
      view.getNumbersEntryField().setCaretPosition(0);

      _dialog = ViewHelper.createDialog(
          ControllerHelper.getMainFrame(),
          view.getComponent(),
          ViewHelper.getTranslation(InventoryPropertyKeys.DIALOG_ADD_TO_UNITS_MY_LIST),
          false);
      // The listeners capture this local rather than the field, so a later execute that replaces
      // _dialog does not redirect an earlier dialog's buttons.
      final ULCCarinaDialog dialog = _dialog;
      // Making OK the default button lets Enter submit the text, which sends it through the
      // listener below.
      _dialog.setDefaultButton(view.getOkButton());

      view.getOkButton().addActionListener(new AbstractCarinaActionListener() {

          protected void safeActionPerformed(ActionEvent inEvent) {

              String enteredText = view.getNumbersEntryField().getText();

              if (enteredText != null) {

                  // The class matches one character, so "12,, 34" gives "12", two empty strings
                  // and "34"; trailing separators are dropped by String.split, and subclasses must
                  // cope with the empty entries.
                  String[] tokens = enteredText.split("[ ,\t\r\n]");
                    processEnteredTokens(tokens);
              }
              // Runs whether or not text was entered, after processing has finished.
              dialog.setVisible(false);
          }
      });

      view.getCancelButton().addActionListener(new AbstractCarinaActionListener() {

          protected void safeActionPerformed(ActionEvent inEvent) {

              dialog.setVisible(false);

          }
      });

      // On-line help
      ULCHelp help = HelpManager.getHelp();
      help.enableHelpOnButton(view.getHelpButton(), "INV104");

      // Shown last, once every listener is attached, so no click can arrive before its handler
      // exists.
      _dialog.setVisible(true);

  }

    /**
     * Receives the raw split tokens, possibly containing empty strings, and is called on the OK
     * action before the dialog hides.
     */
    public abstract void processEnteredTokens(String[] inToks);


    /**
     * Holds the dialog's widgets; none exist until a getter triggers initIfNeeded.
     */
    private static class PromptForTokensFormView extends AbstractPanel {

        private ULCBorderLayoutPane _component;

        private ULCLabel _numbersEntryLabel;
        private ULCTextArea _numbersEntryField;
        private ULCLabel _errorLabel;

        private ULCButton _okButton;
        private ULCCarinaButton _cancelButton;
        private ULCButton _helpButton;

        private PropertyKey _promptPropertyKey;

        PromptForTokensFormView (PropertyKey inPromptPropertyKey) {

            _promptPropertyKey = inPromptPropertyKey;
        }

        public ULCComponent getComponent() {

            initIfNeeded();
            return _component;
        }

        /**
         * The null check on _component guards both steps, so widgets are created and laid out once
         * however many getters run.
         */
        private void initIfNeeded() {

            if (_component == null) {

                initComponents();
                layoutComponents();
            }
        }

        private void initComponents() {

            // Border layout with 6-pixel horizontal and vertical gaps between its regions.
            _component = new ULCBorderLayoutPane(6, 6);
            _numbersEntryLabel = new ULCLabel(ViewHelper.getTranslation(_promptPropertyKey));
            // 20 rows by 40 columns.
            _numbersEntryField = new ULCTextArea(20, 40);        //20 lines
            _errorLabel = new ULCLabel(" ");
            _errorLabel.setForeground(Color.red);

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

            // One column and four rows, filled by the four adds below in top-to-bottom order.
            ULCBoxPane detailPane = new ULCBoxPane(1, 4);

            detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, _numbersEntryLabel);
            // The text area sits in a scroll pane so input longer than its 20 visible rows stays
            // reachable.
            ULCScrollPane numbersEntryScrollField = new ULCScrollPane(_numbersEntryField);
            detailPane.add(ULCBoxPane.BOX_EXPAND_CENTER, numbersEntryScrollField);
            detailPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, _errorLabel);
            detailPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
            return detailPane;
        }


        private ULCBorderLayoutPane createButtonPane() {

            ButtonView buttonView = new ButtonView(5);
            buttonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
            buttonView.addButton(FrameworkUserActions.CANCEL, _cancelButton);
            buttonView.addButton(FrameworkUserActions.HELP, _helpButton);

            ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
            // The filler takes the centre, pushing the button row to the right edge.
            buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
            buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);


            return buttonPane;

        }

        public ULCLabel getNumbersEntryLabel() {
            initIfNeeded();
            return _numbersEntryLabel;
        }

        public ULCTextArea getNumbersEntryField() {
            initIfNeeded();
            return _numbersEntryField;
        }

        public ULCLabel getErrorLabel() {
            initIfNeeded();
            return _errorLabel;
        }
        public ULCButton getOkButton() {
            initIfNeeded();
            return _okButton;
        }

        public ULCCarinaButton getCancelButton() {
            initIfNeeded();
            return _cancelButton;
        }

        public ULCButton getHelpButton() {
            initIfNeeded();
            return _helpButton;
        }
    }
}
