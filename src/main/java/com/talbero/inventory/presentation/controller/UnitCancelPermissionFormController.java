/*
 * Opens the cancel-permission form for a unit by resolving a UnitFacilityVisit gkey and reporting
 * the visit's unit as the base parent. initForm calls getUfvGkey, which caches the gkey in
 * _ufvGkey after checking the parent command, that command's own parent, and finally the source
 * form controller. getBaseParentGkey and getUnitGkey then read the unit gkey from that cached
 * visit, unless a unit base entity is given directly.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.CancelPermissionFormController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitCancelPermissionFormController extends CancelPermissionFormController {

  /**
   * Cached visit gkey, filled by getUfvGkey during initForm and read directly by getUnitGkey, so
   * getUnitGkey depends on initForm having run first.
   */
  private Serializable _ufvGkey;

  @Override
  public boolean initForm() {
    getUfvGkey();

    return super.initForm();
  }

  public Serializable getBaseParentGkey() {
    return getUnitGkey();
  }

  public String getBaseParentEntity() {
    return "Unit";
  }

  private Serializable getUfvGkey() {
    // Once a gkey is resolved, it is not looked up again.
    if (_ufvGkey != null) {
      return _ufvGkey;
    }

    List<Serializable> gkeys = new ArrayList<Serializable>();
    _ufvGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;

    if (_ufvGkey == null) {
      Object parent = getAttribute("parent");
      if (parent != null) {
        if (parent instanceof VariformUiCommand) {
          VariformUiCommand parentCommand = (VariformUiCommand) parent;
          gkeys = (List) parentCommand.getAttribute("source");
          _ufvGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;

          // When the source is missing, fall back to the source of the
          // parent command's own parent command.
          if (_ufvGkey == null) {
            Object parentInspectorCommand = parentCommand.getAttribute("parent");
            if (parentInspectorCommand != null && parentInspectorCommand instanceof VariformUiCommand) {
              gkeys = (List) ((VariformUiCommand) parentInspectorCommand).getAttribute("source");
            }
          }
        } else if (parent instanceof IAttributeHolder) {
          Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
          if (parentParent != null && parentParent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parentParent;
            gkeys = (List) parentCommand.getAttribute("source");
          }
        }

        // Recomputed from whichever list gkeys now holds, so a source found on a grandparent
        // command above is picked up here.
        _ufvGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
      }

      // The last fallback is the source form's own entity gkey.
      Object sourceFormController = getAttribute("sourceFormController");
      if (_ufvGkey == null && sourceFormController != null) {
        _ufvGkey = ((FormController) sourceFormController).getEntityGkey();
      }

    }

    if (_ufvGkey == null) {
    }

    return _ufvGkey;
  }

  public Serializable getUnitGkey() {
    // Opened from the flag history, the form's keys are those of the flags; the history names the unit as its base entity.
    if (getAttribute("baseEntityGkey") != null && "Unit".equals(getAttribute("baseEntityName"))) {
      return (Serializable) getAttribute("baseEntityGkey");
    }
    // Otherwise the unit gkey is read from the cached visit, which is null until initForm has
    // resolved it.
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, UnitField.UFV_UNIT_GKEY);
  }
}
