/*
 * Supplies the flag history form for a unit. It resolves the unit facility visit gkey from the
 * chain of commands that opened the form, maps that visit to its unit gkey, and uses the unit to
 * look up the logical entity behind impediment value objects. The flag action button opens the
 * variform registered for the current flag action as a dialog, passes on the selected values and
 * the base entity, then hides this form. The visit gkey is cached in a field, so later calls reuse
 * it once it is found.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.argo.presentation.controller.FlagHistoryFormController;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitFlagHistoryFormController extends FlagHistoryFormController {

  /**
   * Get all the arguments needed to construct the vao of entity.
   *
   * @param inEntityGkey the gkey of entity
   * @return vao of the given gkey.
   */
  public ValueObject getEntityImpedimentVao(Serializable inEntityGkey) {
    IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
    // Builds the impediment value object for the given gkey in the context of the unit's logical
    // entity, so the unit gkey, and with it the visit gkey, must resolve first; each call uses a
    // fresh message collector.
    return argoBizFacade.convertToImpedimentVao(FrameworkPresentationUtils.getUserContext(), MessageCollectorFactory.createMessageCollector(),
            inEntityGkey, getLogicalEntity());
  }


  /**
   * Gets the entity mapped against entity as in database.
   *
   * @return the LogicalEntity object mapped against entityName.
   */
  private LogicalEntity getLogicalEntity() {
    IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
    // Looks up the logical entity named Unit for the gkey of the unit that owns the resolved
    // visit.
    return argoBizFacade.getLogicalEntityByNameAndGkey(FrameworkPresentationUtils.getUserContext(),
            MessageCollectorFactory.createMessageCollector(), "Unit", getUnitGkey());
  }


  /**
   * Returns a listener that opens the variform corresponding to the current flag action.
   *
   * @return ICarinaEventListener
   */
  public ICarinaEventListener getFlagActionButtonListener() {
    return new AbstractCarinaEventListener() {
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        // The base entity gkey and name come from the request context and are handed to the new
        // dialog unchanged.
        Serializable baseKey = (Serializable) getRequestContext().getAttribute("baseEntityGkey");
        String baseEntityName = (String) getRequestContext().getAttribute("baseEntityName");
        // The variform id is chosen by the current flag action; for example RELEASE_HOLD opens
        // ARG058U.
        final VariformUiCommand command = new VariformUiCommand(FLAG_ACTION_VARIFORM_ID_MAP.get(getFlagAction()));
        command.setDestination(DestinationEnum.DIALOG);
        command.setAttribute("vaoFromTableModel", getImpedimentValues());
        command.setAttribute("baseEntityGkey", baseKey);
        command.setAttribute("baseEntityName", baseEntityName);
        command.setAttribute("entityPrimaryKeys", getPrimaryKeys());
        try {
          // Any failure while opening the dialog is rethrown wrapped as a BizFailure, so the hide
          // below only runs after a successful execute.
          command.execute(baseEntityName, getPrimaryKeys());
        } catch (Exception e) {
          throw BizFailure.wrap(e);
        }
        getFormUiProcessor().hideWindow(UnitFlagHistoryFormController.this);
      }
    };
  }

  // This map holds the flag actions and their respective variform ids.
  private static Map<FlagActionEnum, String> FLAG_ACTION_VARIFORM_ID_MAP = new HashMap<FlagActionEnum, String>() {{
    put(FlagActionEnum.RELEASE_HOLD, "ARG058U");
    put(FlagActionEnum.GRANT_PERMISSION, "UNIT_GRANT_PERMISSION");
    put(FlagActionEnum.CANCEL_PERMISSION, "UNIT_CANCEL_PERMISSION");
  }};

  /**
   * Cached visit gkey; a null result is not remembered, so the search below runs again on each
   * call until it finds a key.
   */
  private Serializable _ufvGkey;

  public Serializable getUfvGkey() {
    if (_ufvGkey != null) {
      return _ufvGkey;
    }
    // The form's own source list is only used when a parent exists and neither branch below
    // replaces it, for example a parent that is an attribute holder whose own parent is not a
    // command.
    List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
    Object parent = getAttribute("parent");
    if (parent != null) {
      if (parent instanceof VariformUiCommand) {
        VariformUiCommand parentCommand = (VariformUiCommand)parent;
        gkeys = (List<Serializable>) (parentCommand).getAttribute("source");
        // Prefers the first gkey of the parent command's source; a source of [42] gives 42.
        _ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;

        // With no key there, falls back to the source of the command that opened the parent
        // command.
        if (_ufvGkey == null) {
          Object inspectorCommand = ((VariformUiCommand)parent).getAttribute("parent");
          Object parentInspectorCommand = inspectorCommand;
          if (parentInspectorCommand != null && parentInspectorCommand instanceof VariformUiCommand) {
            gkeys = (List<Serializable>)((VariformUiCommand)parentInspectorCommand).getAttribute("source");
          }
        }
      } else if (parent instanceof IAttributeHolder) {
        Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
        if (parentParent != null && parentParent instanceof VariformUiCommand) {
          VariformUiCommand parentCommand = (VariformUiCommand)parentParent;
          gkeys = (List<Serializable>)parentCommand.getAttribute("source");
        }
      }
      // Takes the first entry of whichever list was chosen; a null or empty list gives null.
      _ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
    }

    Object sourceFormController = getAttribute("sourceFormController");
    // Last resort: the entity gkey of the form that launched this one.
    if (_ufvGkey == null && sourceFormController != null) {
      _ufvGkey = ((FormController)sourceFormController).getEntityGkey();
    }

    return _ufvGkey;
  }

  public Serializable getUnitGkey() {
    // Reads the unit gkey field of the unit facility visit found above.
    return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
  }
}
