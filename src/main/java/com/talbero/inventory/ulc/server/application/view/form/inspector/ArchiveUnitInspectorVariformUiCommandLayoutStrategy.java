/*
 * Sets header titles for archive unit inspector views. The title is first translated from the
 * property key that VariformUtils picks for the inspector and header variform. For the
 * FORM_ARUFV_ICON header it is then replaced by a Chassis, Accessory or Bundle label. That label
 * comes from the equipment class and the payload-equipment flag that the inspector controller on
 * the parent command holds.
 */
package com.talbero.inventory.ulc.server.application.view.form.inspector;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.variforms.util.VariformUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.presentation.inspector.ArchiveUnitInspectorController;

import org.jetbrains.annotations.Nullable;

public class ArchiveUnitInspectorVariformUiCommandLayoutStrategy extends UlcUnitInspectorVariformUiCommandLayoutStrategy {


  @Nullable
  @Override
  public String configureHeaderTitle(IBaseCommand inCommand, String inCurrentTitle) {
    String outTitle = inCurrentTitle;
    // A command that is not a VariformUiCommand keeps the title passed in, unchanged.
    if (inCommand instanceof VariformUiCommand) {
      VariformUiCommand headerCmd = (VariformUiCommand) inCommand;
      PropertyKey titlePropertyKey = VariformUtils.getProopertyKeyForHeaderViewTitleBelongingToInspector(getRequestContext(), getVariformId(), headerCmd.getVariformId(), inCurrentTitle);
      outTitle = getRequestContext().getMessageTranslator().getMessage(titlePropertyKey);
      if ("FORM_ARUFV_ICON".equals(headerCmd.getVariformId())) {

        // The controller is read from the parent command's "controller" attribute, and the cast
        // requires that parent to be a VariformUiCommand. With no controller, the translated title
        // stays.
        ArchiveUnitInspectorController inspector = (ArchiveUnitInspectorController) ((VariformUiCommand) inCommand.getParent()).getAttribute("controller");
        if (inspector != null) {

          EquipClassEnum eqClass = (EquipClassEnum) inspector.getFieldValueBelongingToEntity("Equipment", ArgoRefField.EQ_CLASS);

          boolean isChassis = (EquipClassEnum.CHASSIS.equals(eqClass));

          boolean isAccessory = (EquipClassEnum.ACCESSORY.equals(eqClass));

          //Check the archive unit facility visit for an archive unit carrying payload equipment
          MetafieldId qualifiedField = ArchiveUnitField.getQualifiedField(InventoryBizMetafield.AR_UNIT_HAS_PAYLOAD_EQUIPMENT, "ArchiveUnitFacilityVisit");
          // Only a stored Boolean.TRUE counts as a bundle; null or false does not.
          boolean isBundle = Boolean.TRUE.equals(inspector.getFieldValueBelongingToEntity("ArchiveUnitFacilityVisit", qualifiedField));

          // Chassis wins over accessory, and accessory wins over bundle. A chassis whose facility
          // visit also carries payload equipment therefore gets the Chassis title. When none of
          // the three applies, the translated title stays.
          if (isChassis) {
            outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.CHASSIS);
          } else if (isAccessory) {
            outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.ACCESSORY);
          } else if (isBundle) {
            outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.BUNDLE);
          }
        }
      }
    }
    return outTitle;
  }

}
