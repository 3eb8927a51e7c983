/*
 * Lays out a find-unit dialog panel: a label, a text field for the full number of digits, a red
 * error label, and OK, Cancel and Help buttons. Every public getter calls initIfNeeded, so
 * whichever is called first builds and lays out all components exactly once. Callers attach
 * behaviour through the getters.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.canoo.ulc.community.textfield.application.ULCSelectOnFocusTextField;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.datatype.ULCCarinaStringDataType;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCTextField;
import com.ulcjava.base.application.util.Color;

public class FindUnitFormView extends AbstractPanel {

  /**
   * Stays null until first access and serves as the built-once flag for all other fields.
   */
  private ULCBorderLayoutPane _component;

  private ULCLabel _digitsEntryLabel;
  private ULCTextField _digitsEntryTextField;
  private ULCLabel _errorLabel;
  private ULCButton _okButton;
  private ULCCarinaButton _cancelButton;
  private ULCButton _helpButton;
  
  public ULCComponent getComponent() {
    initIfNeeded();
    return _component;
  }

  private void initIfNeeded() {
    // initComponents must run before layoutComponents, because layout adds the components it
    // creates.
    if (_component == null) {
      initComponents();
      layoutComponents();
    }
  }

  private void initComponents() {
    // No horizontal gap, and 10 pixels between the detail area and the button row.
    _component = new ULCBorderLayoutPane(0, 10);
    _digitsEntryLabel = new ULCLabel(ViewHelper.getTranslation(InventoryPropertyKeys.LABEL_FULL_NUM_OF_DIGITS));
    // A 13-column text field that selects its text when it gains focus.
    _digitsEntryTextField = new ULCSelectOnFocusTextField(13);
    _digitsEntryTextField.setDataType(new ULCCarinaStringDataType(30, 1));
    _errorLabel = new ULCLabel();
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
    // Three columns: the first row is label, 30-pixel filler and field; the error label and a
    // filler each span all three columns in the rows below.
    ULCBoxPane detailPane = new ULCBoxPane(3, 0);
    detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, _digitsEntryLabel);
    detailPane.add(ULCBoxPane.BOX_LEFT_CENTER, new ULCFiller(30, 0));//TO SEPARATE THE LABEL FROM THE FIELD
    detailPane.add(ULCBoxPane.BOX_EXPAND_CENTER, _digitsEntryTextField);
    detailPane.add(3, ULCBoxPane.BOX_EXPAND_EXPAND, _errorLabel);
    // The final filler takes the spare space and keeps the rows above at the top.
    detailPane.add(3, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
    return detailPane;
  }

  private ULCBorderLayoutPane createButtonPane() {
    // The buttons are registered under the EXECUTE, CANCEL and HELP actions.
    ButtonView buttonView = new ButtonView(5);
    buttonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
    buttonView.addButton(FrameworkUserActions.CANCEL, _cancelButton);
    buttonView.addButton(FrameworkUserActions.HELP, _helpButton);
    ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
    // The centre filler takes the width, so the buttons sit at the right edge.
    buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
    buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
    return buttonPane;
  }

  public ULCLabel getDigitsEntryLabel() {
    initIfNeeded();
    return _digitsEntryLabel;
  }

  /**
   * Returns the entry field, building the panel first if needed.
   */
  public ULCTextField getDigitsEntryTextField() {
    initIfNeeded();
    return _digitsEntryTextField;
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
