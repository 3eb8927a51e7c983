package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCButton;

/**
 * Subclass creates buttons for the unit inspector
 *
 */
public class UnitInspectorView extends ArgoInspectorView {
  public UnitInspectorView(String inFormId) {
    super(inFormId);
  }

  /**
   * Creates the "add to my list" button shown on the right-hand side.
   *
   * @return The created buttons.
   */
  protected ULCButton[] createCustomRightHandButtons() {
    // The button is kept in a field so getAddToMyListButton returns this same instance.
    _addToMyListButton = createButton("add-to-mylist", FrameworkIcons.NOTE_ADD_16x16_NORMAL, null, InventoryPropertyKeys.MY_LIST_ADD_INFO);
    return new ULCButton[]{
        _addToMyListButton
    };
  }

  /**
   * Returns null until createCustomRightHandButtons has run.
   */
  public ULCCarinaButton getAddToMyListButton() {
    return _addToMyListButton;
  }

  private ULCCarinaButton _addToMyListButton;
}
