/*
 * Backs the release hold form for a unit. It resolves the unit facility visit gkey before the base
 * form initializes, derives the unit gkey from the base entity attributes or from that visit, and
 * builds the impediment value object for the form's entity, using the unit's logical entity when
 * one is found. The visit gkey is cached in a field once found.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.argo.presentation.controller.ReleaseHoldFormController;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitReleaseHoldFormController extends ReleaseHoldFormController {

  @Override
  public boolean initForm() {
    // Caches the visit gkey before the base form's initialization runs.
    ufvGkey = getUfvGkey();
    boolean successful = super.initForm();
    return successful;
  }


  /**
   * Get all the arguments needed to construct the vao of entity.
   *
   * @return vao of the given gkey.
   */
  public ValueObject getImpedimentValues() {
    IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
    ValueObject valueObject = null;

    UserContext context = FrameworkPresentationUtils.getUserContext();
    MessageCollector collector = MessageCollectorFactory.createMessageCollector();
    // Uses the form's entity gkey and, when that is null, the entityGkey attribute.
    Serializable entityGkey = getEntityGkey() == null ? (Serializable) getAttribute("entityGkey") : getEntityGkey();
    LogicalEntity logicalEntity = getLogicalEntity();
    // Without a logical entity for the unit, the overload that takes none is used.
    if (logicalEntity == null) {
      valueObject = argoBizFacade.convertToImpedimentVao(context, collector, entityGkey);
    } else {
      valueObject = argoBizFacade.convertToImpedimentVao(context, collector, entityGkey, logicalEntity);
    }
    return valueObject;
  }


  /**
   * Gets the entity mapped against entity as in database.
   *
   * @return the LogicalEntity object mapped against entityName.
   */
  private LogicalEntity getLogicalEntity() {
    IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
    // Looks up the logical entity named Unit for the resolved unit gkey.
    return argoBizFacade.getLogicalEntityByNameAndGkey(FrameworkPresentationUtils.getUserContext(),
            MessageCollectorFactory.createMessageCollector(), "Unit", getUnitGkey());
  }

  public Serializable getUfvGkey() {
    if (ufvGkey != null) {
      return ufvGkey;
    }
    // Starts empty, so the form's own source attribute is never read; a parent of neither type
    // below yields null.
    List<Serializable> gkeys = new ArrayList<Serializable>();
    Object parent = getAttribute("parent");
    if (parent != null) {
      if (parent instanceof VariformUiCommand) {
        VariformUiCommand parentCommand = (VariformUiCommand)parent;
        gkeys = (List<Serializable>)parentCommand.getAttribute("source");
        ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;

        // With no key in the parent's source, tries the source of the command that opened the
        // parent.
        if (ufvGkey == null) {
          Object inspectorCommand = ((VariformUiCommand)parent).getAttribute("parent");
          Object parentInspectorCommand = inspectorCommand;
          if (parentInspectorCommand != null && parentInspectorCommand instanceof VariformUiCommand) {
            gkeys = (List<Serializable>)((VariformUiCommand)parentInspectorCommand).getAttribute("source");
          }
        }
      } else if (parent instanceof IAttributeHolder) {
        Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
        if (parentParent != null && parentParent instanceof VariformUiCommand) {
          VariformUiCommand parentCommand = (VariformUiCommand) parentParent;
          gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        }
      }
      ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
    }

    Object sourceFormController = getAttribute("sourceFormController");
    if (ufvGkey == null && sourceFormController != null) {
      // Falls back to the entity gkey of the form that launched this one.
      ufvGkey = ((FormController)sourceFormController).getEntityGkey();
    }

    // Final fallback to the baseEntityGkey attribute, taken as it is.
    if (ufvGkey == null && getAttribute("baseEntityGkey") != null) {
      ufvGkey = (Serializable) getAttribute("baseEntityGkey");
    }
    return ufvGkey;
  }

  public Serializable getUnitGkey() {
    // When the base entity is named Unit, its gkey is already the unit gkey and no visit lookup is
    // needed; the separate null check on the name is implied by the equals.
    if (getAttribute("baseEntityGkey") != null && getAttribute("baseEntityName") != null
            && "Unit".equals(getAttribute("baseEntityName"))) {
      return (Serializable) getAttribute("baseEntityGkey");
    }
  // Otherwise reads the unit gkey field of the resolved visit.
  return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
  }

  private Serializable ufvGkey;
}
