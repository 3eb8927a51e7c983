/*
 * Resolves the unit facility visit gkey for the grant permission form before the base form
 * initializes, and names the visit's unit as the base parent entity. The gkey is sought in the
 * form's own source, then in the parent command chain, then in the launching form, and is cached
 * in a field.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.GrantPermissionFormController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

/**
 * Resolves the unit facility visit gkey before the form is initialized.
 */
public class UnitGrantPermissionFormController extends GrantPermissionFormController {

  @Override
  public boolean initForm() {
    // getUnitGkey reads the ufvGkey field directly, so it must be set here before the base form
    // initializes.
    ufvGkey = getUfvGkey();
    return super.initForm();
  }

  public Serializable getBaseParentGkey() {
    return getUnitGkey();
  }

  public String getBaseParentEntity() {
    return "Unit";
  }

  private Serializable getUfvGkey() {
    if (ufvGkey != null) {
      return ufvGkey;
    }
    List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
    ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;

    // A String key is not accepted as a visit gkey and starts the search of the parents; with no
    // parent and no launching form, a String from the own source is still kept.
    if (ufvGkey == null || ufvGkey instanceof String) {
      Object parent = getAttribute("parent");
      if (parent != null) {
        if (parent instanceof VariformUiCommand) {
          VariformUiCommand parentCommand = (VariformUiCommand) parent;
          gkeys = (List<Serializable>) parentCommand.getAttribute("source");
          ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;

          if (ufvGkey == null || ufvGkey instanceof String) {
            Object inspectorCommand = ((VariformUiCommand)parent).getAttribute("parent");
            Object parentInspectorCommand = inspectorCommand;
            if (parentInspectorCommand != null && parentInspectorCommand instanceof VariformUiCommand) {
              gkeys = (List<Serializable>) ((VariformUiCommand) parentInspectorCommand).getAttribute("source");
            }
          }
        } else if (parent instanceof IAttributeHolder) {
          // Cleared so that, when the holder's parent is not a command, the form's own source is
          // not reused and the result is null.
          gkeys = null;
          Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
          if (parentParent != null && parentParent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parentParent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
          }
        }
        // First entry of the chosen list, or null if it is null or empty; this overwrites any key
        // taken from the own source.
        ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
      }

      Object sourceFormController = getAttribute("sourceFormController");
      if (ufvGkey == null && sourceFormController != null) {
        // Reached only when the steps above left no key.
        ufvGkey = ((FormController)sourceFormController).getEntityGkey();
      }
    }
    return ufvGkey;
  }

  public Serializable getUnitGkey() {
    // Opened from the flag history, the form's keys are those of the flags; the history names the unit as its base entity.
    if (getAttribute("baseEntityGkey") != null && "Unit".equals(getAttribute("baseEntityName"))) {
      return (Serializable) getAttribute("baseEntityGkey");
    }
    // Maps the cached visit gkey to its unit through the unit gkey field of the visit.
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_GKEY);
  }

  private Serializable ufvGkey;
}
