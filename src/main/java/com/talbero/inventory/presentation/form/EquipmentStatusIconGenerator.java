/*
 * Builds the icon list shown for an equipment state: one base icon from the equipment type's
 * picture id, plus a damage icon when damage severity is MAJOR. Chassis get an icon chosen by the
 * bomb cart and cassette flags and by whether the basic length is BASIC20. Other equipment classes
 * get an icon path built from the picture id. Every field is read through getFieldValue, which
 * first looks in the holder passed to getIcons and otherwise loads the field from the
 * EquipmentState entity by the holder's primary key. getIcons stores the holder and picture id in
 * instance fields, so each call overwrites what the previous one left.
 */
package com.talbero.inventory.presentation.form;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.IIconGenerator;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EquipmentStatusIconGenerator implements IIconGenerator {

  private ValueHolder _originalValues;

  /* (non-Javadoc)
    * @see com.talbero.framework.presentation.view.IIconGenerator#getIcons(com.talbero.framework.metafields.MetafieldId, com.talbero.framework.util.ValueHolder)
    */
  public List<IconId> getIcons(MetafieldId inMetafieldId, ValueHolder inValue) {
    _originalValues = inValue;

    _pictId = (Long) getFieldValue(UnitField.EQS_EQ_EQTYPE_PICT_ID);
    if (_pictId == null) {
      // Without a picture id no icons are returned at all, not even the damage icon.
      return Collections.emptyList();
    }
    List<IconId> iconIdList = new ArrayList<IconId>();

    if (isChassis()) {
      iconIdList.add(getChassisIcon(_pictId));
    } else {
      iconIdList.add(getContainerIcon(_pictId));
    }
    // The damage entry is appended after the base icon entry, so when present it is second in the
    // list.
    if (getFieldValue(InventoryBizMetafield.EQS_DAMAGE_SEVERITY) != null && (EqDamageSeverityEnum.MAJOR.equals(getFieldValue(InventoryBizMetafield.EQS_DAMAGE_SEVERITY)))) {
      iconIdList.add(getDamagedIcon());
    }
    return iconIdList;
  }

  private IconId getDamagedIcon() {
    // Builds /images/equipment/eq_damages.png; if that yields no icon id, the container path for
    // picture id 2000 (/images/equipment/eq_2000.png) is used instead.
    StringBuffer basePath = getBasepath();
    basePath.append("/eq_");
    IconId iconId = IconId.getInstance(getIcon(basePath, "damages"));
    return iconId == null ? getContainerIcon(2000L) : iconId;
  }


  private Object getFieldValue(MetafieldId inMetafieldId) {
    // Qualifies the field against EquipmentState before reading, so callers pass ids that are not
    // yet qualified.
    inMetafieldId = UnitField.getQualifiedField(inMetafieldId, "EquipmentState");
    Object value = null;
    if (_originalValues != null) {
      value = _originalValues.getFieldValue(inMetafieldId);
    }
    // Fetches from the entity only when the holder lacks the field or holds null for it; with no
    // holder the result is null.
    if (value == null && _originalValues != null) {
      value = FrameworkPresentationUtils.getEntityFieldValue("EquipmentState", _originalValues.getEntityPrimaryKey(), inMetafieldId);
    }
    return value;
  }

  private MetafieldId mapField(MetafieldId inFieldId) {

    return inFieldId;
  }

  private IconId getContainerIcon(Long inPictId) {
    // Example: picture id 42 gives /images/equipment/eq_42.png.
    return getIcon(inPictId, "/eq_");
  }

  private IconId getChassisIcon(Long inPictId) {
    IconId chsIcon = null;
    // Any basic length other than BASIC20, including null, selects the 40 variant in each branch
    // below.
    EquipBasicLengthEnum basicLength = (EquipBasicLengthEnum) getFieldValue(EQS_EQTYPE_BASIC_LENGTH);
    EquipClassEnum equipClass = (EquipClassEnum) getFieldValue(UnitField.EQS_EQ_CLASS);
    // The bomb cart flag is checked before the cassette flag, so a type with both set gets a bomb
    // cart icon.
    if ((boolean) getFieldValue(EQS_EQTYPE_IS_CHASSIS_BOMB_CART)) {
      if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
        chsIcon = IconId.getInstance(getIcon(getBasepath(), "/eq_bombcart_20"));
      } else {
        chsIcon = IconId.getInstance(getIcon(getBasepath(), "/eq_bombcart_40"));
      }
    } else if ((boolean) getFieldValue(EQS_EQTYPE_IS_CHASSIS_CASSETTE)) {
      if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
        chsIcon = IconId.getInstance(getIcon(getBasepath(), "/eq_bare_cassette_20"));
      } else {
        chsIcon = IconId.getInstance(getIcon(getBasepath(), "/eq_bare_cassette_40"));
      }
    } else {
      if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
        chsIcon = IconId.getInstance(getIcon(getBasepath(), "/eq_chassis_20"));
      } else {
        chsIcon = IconId.getInstance(getIcon(getBasepath(), "/eq_chassis_40"));
      }
    }
    // If the chosen path yields no icon id, falls back to /images/equipment/chs_default.png.
    if (chsIcon == null) {
      chsIcon = IconId.getInstance(getIcon(getBasepath(), "/chs_default"));
    }
    return chsIcon;
  }

  /**
   * Returns a new buffer on each call, because callers append to it.
   */
  private StringBuffer getBasepath() {

    StringBuffer basePath = new StringBuffer();
    basePath.append("/images");
    basePath.append("/equipment");
    return basePath;
  }

  private String getIcon(StringBuffer inBasePath, String inPictIdStr) {
    // Concatenation takes the buffer's text; the caller's buffer is left unchanged.
    return inBasePath + inPictIdStr + ".png";
  }

  private IconId getIcon(Long inPictId, String inType) {
    StringBuffer basePath = getBasepath();
    basePath.append(inType);
    // A null picture id passes null to IconId.getInstance instead of building a path.
    IconId iconId = IconId.getInstance(inPictId == null ? null : getIcon(basePath, inPictId.toString()));
    return iconId;
  }

  private boolean isChassis() {
    EquipClassEnum eqClass = (EquipClassEnum) getFieldValue(UnitField.EQS_EQ_CLASS);
    return EquipClassEnum.CHASSIS.equals(eqClass);
  }

  private Long _pictId;

  /**
   * These compound ids reach equipment-type attributes through the state's equipment relation;
   * getFieldValue then qualifies them to EquipmentState.
   */
  public final static MetafieldId EQS_EQTYPE_IS_CHASSIS_BOMB_CART = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, UnitField.EQ_EQTYPE_IS_CHASSIS_BOMB_CART);
  public final static MetafieldId EQS_EQTYPE_BASIC_LENGTH = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, UnitField.EQ_BASIC_LENGTH);
  public final static MetafieldId EQS_EQTYPE_IS_CHASSIS_CASSETTE = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.EQS_EQUIPMENT, UnitField.EQ_EQTYPE_IS_CHASSIS_CASSETTE);
}
