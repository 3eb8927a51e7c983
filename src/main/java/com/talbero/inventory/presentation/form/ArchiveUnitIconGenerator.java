/*
 * Chooses the equipment icons shown for an archived unit facility visit row. getIcons stores the
 * row in _originalValues, and every field read below goes through it. getContainerIcon then picks
 * a path: a break-bulk unit gets a single cubes icon, while any other unit has the equipment in
 * its combo fetched from the inventory facade and turned into icons. A single piece of equipment
 * gets its own icon; several pieces are split into carriage (chassis) and payload (containers),
 * and bundles and accessories are shown by their own icons. Both combo paths end with decoration
 * icons for major damage and for each side that is out of gauge.
 */
package com.talbero.inventory.presentation.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.view.IIconGenerator;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Icon generator returns the appropriated icons for the archive unit in question.
 *
 */

public class ArchiveUnitIconGenerator implements IIconGenerator {

  private ValueObject _eqValues;
  /**
   * Holds the row passed to the latest getIcons call; getFieldValue reads from it, so each call
   * overwrites it before any helper runs, and the helpers see only that row.
   */
  private ValueHolder _originalValues;

  /*
   * (non-Javadoc)
   * @see com.talbero.framework.presentation.view.IIconGenerator#getIcons(com.talbero.framework.metafields.MetafieldId,
   * com.talbero.framework.util.ValueHolder)
   */
  @Override
  @NotNull
  public List<IconId> getIcons(@NotNull MetafieldId inMetafieldId, @Nullable ValueHolder inValue) {
    _originalValues = inValue;
    return getContainerIcon();
  }

  /**
   * Break-bulk returns at once, so such units get no damage or out-of-gauge decorations.
   */
  private List<IconId> getContainerIcon() {
    List<IconId> iconIdList = new ArrayList<IconId>();
    if (isBreakBulk()) {
      IconId bulkIconId = IconId.getInstance(getImagePath("cubes_24X24.png"));
      iconIdList.add(bulkIconId);
      return iconIdList;
    }
    List<ValueHolder> equipTypesInCombo = getEquipTypeInCombo();
    return getConsolidatedContainerIcon(equipTypesInCombo);
  }

  /**
   * Lays out the combo's icons in a fixed order: carriage icons, then payload or bundle icons,
   * then the accessory icon, then the decorations.
   */
  private List<IconId> getConsolidatedContainerIcon(List<ValueHolder> inComboContents) {
    List<IconId> iconIdList = new ArrayList<IconId>();
    boolean isAccessoryInCombo = false;
    IconId bundledEquipmentIcon = null;
    // A null list yields no icons at all. An empty list falls through to the multi-equipment path
    // below, where both lists stay empty and only the decorations are returned.
    if (inComboContents == null) {
      return iconIdList;
    }
    // A lone piece of equipment is drawn as it is, whatever its class; if it is a bundle,
    // getEquipmentIcon skips it and only the decorations remain.
    if (inComboContents.size() == 1) {
      List<IconId> equipmentIcon = getEquipmentIcon(inComboContents.subList(0, 1));
      iconIdList.addAll(equipmentIcon);
      iconIdList.addAll(getUnitIconDecorations());
      return iconIdList;
    }
    // Carriage holds plain chassis and payload holds plain containers; entries of any other class
    // fall into neither list and are not drawn here.
    List<ValueHolder> carriageEquipment = new ArrayList<ValueHolder>();
    List<ValueHolder> payloadEquipment = new ArrayList<ValueHolder>();
    for (ValueHolder equipmentType : inComboContents) {
      EquipClassEnum equipmentClass = (EquipClassEnum) equipmentType.getFieldValue(ArgoRefField.EQTYP_CLASS);
      if (EquipClassEnum.CHASSIS.equals(equipmentClass)) {
        // Bundled chassis are not drawn one by one; they set the single bundle icon, and if
        // several bundles are present, the last one read decides which picture is used.
        if ((Boolean) equipmentType.getFieldValue(InventoryArchiveField.AR_UNIT_IS_BUNDLE)) {
          bundledEquipmentIcon = IconId.getInstance(getImagePath("eq_bundled_chassis_40.png"));
        } else {
          carriageEquipment.add(equipmentType);
        }
      } else if (EquipClassEnum.CONTAINER.equals(equipmentClass)) {
        if ((Boolean) equipmentType.getFieldValue(InventoryArchiveField.AR_UNIT_IS_BUNDLE)) {
          bundledEquipmentIcon = IconId.getInstance(getImagePath("eq_20_bundle.png"));
        } else {
          payloadEquipment.add(equipmentType);
        }
      } else if (EquipClassEnum.ACCESSORY.equals(equipmentClass)) {
        // Accessories get no icon per item; a single accessory icon is added after the rest,
        // however many accessories there are.
        isAccessoryInCombo = true;
      }
    }
    List<IconId> carriageIcon = getEquipmentIcon(carriageEquipment);
    iconIdList.addAll(carriageIcon);

    List<IconId> payloadIcons = getEquipmentIcon(payloadEquipment);
    // When containers sit with a bundle, one flatrack picture replaces both the container icons
    // and the bundle icon; without payload, the bundle icon follows any carriage icons on its own.
    if (!payloadIcons.isEmpty() && bundledEquipmentIcon != null) {
      iconIdList.add(IconId.getInstance(getImagePath("eq_container_flatracks.png")));
    } else {
      iconIdList.addAll(payloadIcons);
      if (bundledEquipmentIcon != null) {
        iconIdList.add(bundledEquipmentIcon);
      }
    }

    if (isAccessoryInCombo) {
      IconId accessoryIconId = IconId.getInstance(getImagePath("eq_accessory.png"));
      iconIdList.add(accessoryIconId);
    }
    iconIdList.addAll(getUnitIconDecorations());
    return iconIdList;
  }

  private List<IconId> getUnitIconDecorations() {
    List<IconId> unitDecorationsIconList = new ArrayList<IconId>();
    List<IconId> consolidatedOOGIconsForCombo = getOOGIcons();
    boolean isAccessoryInCombo = false;
    // The damage icon comes first, followed by the out-of-gauge icons in back, front, left, right,
    // top order.
    boolean isDamagedEquipmentInCombo = hasDamages();
    if (isDamagedEquipmentInCombo) {
      IconId damagesIconId = IconId.getInstance(getImagePath("eq_damages.png"));
      unitDecorationsIconList.add(damagesIconId);
    }
    unitDecorationsIconList.addAll(consolidatedOOGIconsForCombo);
    return unitDecorationsIconList;
  }


  private List<IconId> getOOGIcons() {
    List<IconId> iconIdList = new ArrayList<IconId>();
    // Each side is checked on its own, so a unit that overhangs at the back and the top gets two
    // icons.
    if (isOogBack()) {
      IconId oogIconId = IconId.getInstance(getImagePath("oog_back.png"));
      iconIdList.add(oogIconId);
    }
    if (isOogFront()) {
      IconId oogIconId = IconId.getInstance(getImagePath("oog_front.png"));
      iconIdList.add(oogIconId);
    }
    if (isOogLeft()) {
      IconId oogIconId = IconId.getInstance(getImagePath("oog_left.png"));
      iconIdList.add(oogIconId);
    }
    if (isOogRight()) {
      IconId oogIconId = IconId.getInstance(getImagePath("oog_right.png"));
      iconIdList.add(oogIconId);
    }
    if (isOogTop()) {
      IconId oogIconId = IconId.getInstance(getImagePath("oog_top.png"));
      iconIdList.add(oogIconId);
    }
    return iconIdList;
  }

  @Nullable
  private List<IconId> getEquipmentIcon(List<ValueHolder> inEquipmentList) {
    List<IconId> payloadIcons = new ArrayList<IconId>();
    Long pictId = null;
    int containerCount = 0;
    for (ValueHolder equipmentType : inEquipmentList) {
      EquipBasicLengthEnum basicLength = (EquipBasicLengthEnum) equipmentType.getFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH);
      EquipClassEnum equipClass = (EquipClassEnum) equipmentType.getFieldValue(ArgoRefField.EQTYP_CLASS);

      if (EquipClassEnum.CHASSIS.equals(equipClass)) {
        if (Boolean.TRUE.equals(equipmentType.getFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART))) {
          if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
            payloadIcons.add(IconId.getInstance(getImagePath("eq_bombcart_20.png")));
          } else {
            payloadIcons.add(IconId.getInstance(getImagePath("eq_bombcart_40.png")));
          }
        } else if (Boolean.TRUE.equals(equipmentType.getFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE))) {
          if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
            payloadIcons.add(IconId.getInstance(getImagePath("eq_bare_cassette_20.png")));
          } else {
            payloadIcons.add(IconId.getInstance(getImagePath("eq_bare_cassette_40.png")));
          }
        } else {
          if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
            payloadIcons.add(IconId.getInstance(getImagePath("eq_chassis_20.png")));
          } else {
            payloadIcons.add(IconId.getInstance(getImagePath("eq_chassis_40.png")));
          }
        }
      } else if (((Boolean) equipmentType.getFieldValue(InventoryArchiveField.AR_UNIT_IS_BUNDLE))){
        continue;
      } else {
        // Only the picture id of the last counted entry is kept, and it is used only when exactly
        // one entry is counted.
        pictId = (Long) equipmentType.getFieldValue(ArgoRefField.EQTYP_PICT_ID);
        containerCount++;
      }
    }
    // A single entry gives its own picture file: for example, picture id 12 gives
    // "/images/equipment/eq_12.png", falling back to _pictId when the id is null. Two entries give
    // the two-units icon, and three or more give the three-units icon.
    if (containerCount > 0) {
      if (containerCount == 1) {
        payloadIcons.add(IconId.getInstance(getImagePath("eq_" + (pictId != null ? pictId : _pictId) + ".png")));
      } else if (containerCount == 2) {
        payloadIcons.add(IconId.getInstance(getImagePath("eq_two_units.png")));
      } else {
        payloadIcons.add(IconId.getInstance(getImagePath("eq_three_units_unmounted.png")));
      }
    }
    return payloadIcons;
  }

  private boolean isChassis() {
    EquipClassEnum eqClass = (EquipClassEnum) _eqValues.getFieldValue(ArgoRefField.EQ_CLASS);
    return EquipClassEnum.CHASSIS.equals(eqClass);
  }

  @Nullable
  private Object getFieldValue(MetafieldId inMetafieldId) {

    // Fields are first qualified against the facility visit entity; a null result means the field
    // cannot be read, and null is returned.
    inMetafieldId = ArchiveUnitField.getQualifiedField(inMetafieldId, "ArchiveUnitFacilityVisit");

    Object value = null;
    if (inMetafieldId != null && _originalValues != null) {
      value = _originalValues.getFieldValue(inMetafieldId);
      // A value missing from the row is fetched from the stored entity by primary key, so fields
      // not loaded in the view still resolve.
      if (value == null && _originalValues.getEntityPrimaryKey() != null) {
        value = FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit", _originalValues
            .getEntityPrimaryKey(), inMetafieldId);
      }
    }
    return value;
  }

  private boolean isOogTop() {
    Long cm = (Long) getFieldValue(AR_UFV_OOG_TOP_CM);
    // An overhang that is zero, negative or missing means the unit is not out of gauge on that
    // side; the other four checks follow the same rule.
    return (cm != null && cm > 0L);
  }

  private boolean isOogLeft() {
    Long cm = (Long) getFieldValue(AR_UFV_OOG_LEFT_CM);
    return (cm != null && cm > 0L);
  }

  private boolean isOogRight() {
    Long cm = (Long) getFieldValue(AR_UFV_OOG_RIGHT_CM);
    return (cm != null && cm > 0L);
  }

  private boolean isOogFront() {
    Long cm = (Long) getFieldValue(AR_UFV_OOG_FRONT_CM);
    return (cm != null && cm > 0L);
  }

  private boolean isOogBack() {
    Long cm = (Long) getFieldValue(AR_UFV_OOG_BACK_CM);
    return (cm != null && cm > 0L);
  }

  private boolean hasDamages() {
    EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) getFieldValue(AR_UFV_EQ_DAMAGE_SEVERITY);
    //Get the damage info from Equipment when Archive don't have any.
    if (damageState == null) {
      // When the archive has no severity, the unit's equipment is read through the facade, where
      // the severity is held as a string and is converted to the enum; an empty string leaves it
      // null.
      UserContext uc = FrameworkPresentationUtils.getUserContext();
      IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
      Long arUnitGkey = (Long) getFieldValue(AR_UFV_UNIT_GKEY);
      ValueHolder missingFieldsVao = inventoryBizFacade.readUnUpgradedPrimaryUnitEquip(uc, MessageCollectorFactory.createMessageCollector(),
          arUnitGkey);
      String damageStateStr = (String) missingFieldsVao.getFieldValue(AR_UFV_EQ_DAMAGE_SEVERITY);
      if (StringUtils.isNotEmpty(damageStateStr)) {
        damageState = EqDamageSeverityEnum.getEnum(damageStateStr);
      }
    }
    // Only MAJOR severity counts as damaged; any other severity, or none at all, gives no damage
    // icon.
    return (damageState != null && EqDamageSeverityEnum.MAJOR.equals(damageState));
  }


  /**
   * The picture id used in the single-container file name when the equipment type has none of its
   * own.
   */
  private Long _pictId = 2000L;

  /**
   * All equipment images live under one folder, and the file name is appended exactly as given.
   */
  private static String getImagePath(String inImageFileName) {
    return "/images/equipment/" + inImageFileName;
  }

  private List<ValueHolder> getEquipTypeInCombo() {
    RequestContext requestContext = PresentationContextUtils.getRequestContext();
    List<ValueHolder> equipList = new ArrayList<ValueHolder>();
    // Without a request context or a unit key, the list stays empty, which leads through the
    // multi-equipment path to only the decoration icons being shown.
    if (requestContext != null) {
      IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
      Long arUnitGkey = (Long) getFieldValue(AR_UFV_UNIT_GKEY);
      if (arUnitGkey != null) {
        equipList.addAll(invBizFacade.getEquipmentInCombo(requestContext.getUserContext(), arUnitGkey, true));
      }
    }
    return equipList;
  }

  private boolean isBreakBulk() {
    FreightKindEnum freightKind = (FreightKindEnum) getFieldValue(AR_UFV_FREIGHT_KIND);
    // A null freight kind counts as not break-bulk, because the constant is the one compared
    // against it.
    return FreightKindEnum.BBK.equals(freightKind);
  }


  /**
   * Each of these ids reaches a field of the archived unit from the facility visit through the
   * unit link, and getFieldValue qualifies them before reading.
   */
  public static final MetafieldId AR_UFV_OOG_BACK_CM = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_OOG_BACK_CM);
  public static final MetafieldId AR_UFV_OOG_FRONT_CM = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_OOG_FRONT_CM);
  public static final MetafieldId AR_UFV_OOG_LEFT_CM = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_OOG_LEFT_CM);
  public static final MetafieldId AR_UFV_OOG_RIGHT_CM = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_OOG_RIGHT_CM);
  public static final MetafieldId AR_UFV_OOG_TOP_CM = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_OOG_TOP_CM);
  public static final MetafieldId AR_UFV_EQ_DAMAGE_SEVERITY = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_DAMAGE_SEVERITY);
  public static final MetafieldId AR_UFV_FREIGHT_KIND = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_FREIGHT_KIND);
  public static final MetafieldId AR_UFV_UNIT_GKEY = MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_UNIT,
      ArchiveUnitField.AR_UNIT_GKEY);

}
