/*
 * Base controller for archived unit visit forms. It finds the archived unit facility visit gkey
 * once and reads related values from that visit. getArchiveUfvGkey tries the form's own source
 * attribute, then its parent chain, then a source form controller, and caches the first key it
 * finds. The field getters, such as getHazardsGkey, read fields of that visit through the cached
 * key. initForm resolves the key before the base initialisation, so field reads made during it can
 * see the key.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

public class ArchiveUnitBaseFormController extends FormController {

  /**
   * Cached visit gkey. It stays null until resolution succeeds, so a failed lookup is tried again
   * on the next call.
   */
  private Serializable _arUfvGkey;


  public boolean initForm() {
    getArchiveUfvGkey();
    return super.initForm();
  }

  /**
   * Returns the gkey of the ArchiveUnitFacilityVisit linked with the inspector controller.
   *
   * @return the UFV gkey
   */
  public Serializable getArchiveUfvGkey() {
    if (_arUfvGkey != null) {
      return _arUfvGkey;
    }

    // The source attribute is expected to hold a list of gkeys, and only the first element is
    // used; a null or empty list yields no key.
    List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
    _arUfvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;

    if (_arUfvGkey == null) {

      Object parent = getAttribute("parent");
      if (parent != null) {
        // For a command parent, its own source is tried first, then the source of that command's
        // parent command. The grandparent's list is only stored in gkeys and becomes a key at the
        // shared assignment below.
        if (parent instanceof VariformUiCommand) {
          VariformUiCommand ufvInspectCommand = (VariformUiCommand) parent;
          gkeys = (List<Serializable>) ufvInspectCommand.getAttribute("source");
          _arUfvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;

          if (_arUfvGkey == null) {
            Object parentInspectorCommand = ((VariformUiCommand) parent).getAttribute("parent");
            if (parentInspectorCommand != null && parentInspectorCommand instanceof VariformUiCommand) {
              gkeys = (List<Serializable>) ((VariformUiCommand) parentInspectorCommand).getAttribute("source");
            }
          }
        }
        //If the parent is not a VariformUiCommand, then it is a IAttributeHolder.
        // We need to check if it has a parent set to its parent attribute and that parent is a VariformUiCommand.
        // If yes, we can further get set its attribute to the gkeys variable to proceed ahead
        else if (parent instanceof IAttributeHolder) {
          Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
          if (parentParent != null && parentParent instanceof VariformUiCommand) {
            VariformUiCommand ufvInspectCommand = (VariformUiCommand) parentParent;
            gkeys = (List<Serializable>) ufvInspectCommand.getAttribute("source");
          }
        }
        // Takes the first gkey from whichever list the branches above left in gkeys. If neither
        // branch matched, gkeys still holds the form's own null or empty list, so the key stays
        // null.
        _arUfvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
      }
      Object sourceFormController = getAttribute("sourceFormController");
      // Last resort: the entity gkey of a source form controller, used only when no list yielded a
      // key.
      if (_arUfvGkey == null && sourceFormController != null) {
        _arUfvGkey = ((FormController) sourceFormController).getEntityGkey();
      }
    }

    return _arUfvGkey;
  }

  public Serializable getArchiveUnitGkey() {
    return getUfvFieldValue(InventoryArchiveField.AR_UFV_UNIT);
  }

  public Serializable getArchiveGdsGkey() {
    return getUfvFieldValue(ArchiveUnitField.AR_UFV_GOODS);
  }

  public Serializable getHazardsGkey() {
    return getUfvFieldValue(MetafieldIdFactory.getCompoundMetafieldId(
        ArchiveUnitField.AR_UFV_GOODS, InventoryArchiveField.AR_GDS_ARCHIVE_HAZARDS));
  }

  public Serializable getEqsGkey() {
    return getUfvFieldValue(UnitField.UFV_PRIMARY_EQS_GKEY);
  }

  /**
   * Reads through the cached field rather than through getArchiveUfvGkey, so these getters need
   * the key to be resolved first, as initForm does.
   */
  private Serializable getUfvFieldValue(MetafieldId inFieldId) {
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit", _arUfvGkey, inFieldId);
  }
}
