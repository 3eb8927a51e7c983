/*
 * Builds the icon strip for a unit facility visit row: equipment icons for the unit's combo,
 * followed by damage and out-of-gauge decorations. getIcons stores the row in _originalValues, and
 * every helper reads fields through getFieldValue, which falls back to an entity lookup when the
 * row lacks a value. So the helpers only work after getIcons has stored the row. The combo list
 * comes from the inventory business facade by unit key. getConsolidatedContainerIcon splits it
 * into chassis carriage, container payload, bundles and accessories, and icons are appended in
 * that order before the decorations.
 */
package com.talbero.inventory.presentation.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.view.IIconGenerator;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitIconGenerator implements IIconGenerator {
	/**
	 * Row passed to the latest getIcons call. All field reads in this class go through it.
	 */
	private ValueHolder _originalValues;

	@NotNull
	public List<IconId> getIcons(@NotNull final MetafieldId inMetafieldId, @Nullable final ValueHolder inValue) {
		// This must be assigned before the first getFieldValue call, since that method reads this
		// field.
		_originalValues = inValue;
		_pictId = (Long) getFieldValue(UnitField.UFV_UNIT_EQS_EQTYP_PICT_ID);
		// With no picture id, the combo is never fetched and no decorations are added.
		if (_pictId == null) {
			return Collections.emptyList();
		}

		return getContainerIcon(_pictId);
	}

	private List<IconId> getContainerIcon(Long inPictId) {
		List<IconId> iconIdList = new ArrayList<IconId>();
		// This list is never null; it is empty when there is no request context or no unit key. An
		// empty combo skips both branches below and yields only the decorations.
		List<ValueHolder> equipTypesInCombo = getEquipTypeInCombo();
		iconIdList = getConsolidatedContainerIcon(equipTypesInCombo);
		return iconIdList;
	}

	private List<IconId> getConsolidatedContainerIcon(List<ValueHolder> inComboContents) {
		List<IconId> iconIdList = new ArrayList<>();
		boolean isAccessoryInCombo = false;
		// Do nothing if there is no combo
		if (inComboContents == null) {
			return iconIdList;
		}

		//Shortcut quick processing for a single unit load
		if (inComboContents.size() == 1) {
			// A single entry takes this path without bundle or accessory handling. For example, a
			// lone non-chassis entry that is not a bundle is counted as one container and shown as
			// "eq_<pictId>.png".
			List<IconId> equipmentIcon = getEquipmentIcon(inComboContents.subList(0, 1));
			iconIdList.addAll(equipmentIcon);
			iconIdList.addAll(getUnitIconDecorations());
			return iconIdList;
		}

		EquipClassEnum equipmentClass;

		IconId bundledEquipmentIcon = null;

		List<ValueHolder> carriageEquipment = new ArrayList<>();
		List<ValueHolder> payloadEquipment = new ArrayList<>();
		// Classes other than chassis, container and accessory are ignored here. If several bundles
		// are present, the last one seen sets bundledEquipmentIcon.
		for (ValueHolder equipmentType : inComboContents) {
			equipmentClass = (EquipClassEnum) equipmentType.getFieldValue(ArgoRefField.EQTYP_CLASS);
			if (EquipClassEnum.CHASSIS.equals(equipmentClass)) {
				// The cast unboxes the bundle flag, so every chassis and container entry must
				// carry a non-null value.
				if ((Boolean) equipmentType.getFieldValue(InventoryField.UNIT_IS_BUNDLE)) {
					bundledEquipmentIcon = IconId.getInstance(getImagePath("eq_bundled_chassis_40.png"));
				} else {
					carriageEquipment.add(equipmentType);
				}
			} else if (EquipClassEnum.CONTAINER.equals(equipmentClass)) {
				if ((Boolean) equipmentType.getFieldValue(InventoryField.UNIT_IS_BUNDLE)) {
					bundledEquipmentIcon = IconId.getInstance(getImagePath("eq_20_bundle.png"));
				} else {
					payloadEquipment.add(equipmentType);
				}
			} else if (EquipClassEnum.ACCESSORY.equals(equipmentClass)) {
				isAccessoryInCombo = true;
			}
		}
		List<IconId> carriageIcon = getEquipmentIcon(carriageEquipment);
		iconIdList.addAll(carriageIcon);

		List<IconId> payloadIcons = getEquipmentIcon(payloadEquipment);
		// When loose containers and a bundle are both present, one flat-rack icon replaces both.
		// For example, two loose containers plus a bundled container give the carriage icons and
		// then "eq_container_flatracks.png".
		if (!payloadIcons.isEmpty() && bundledEquipmentIcon != null) {
			iconIdList.add(IconId.getInstance(getImagePath("eq_container_flatracks.png")));
		} else {
			iconIdList.addAll(payloadIcons);

			if (bundledEquipmentIcon != null) {
				iconIdList.add(bundledEquipmentIcon);
			}
		}

		// At most one accessory icon is added, however many accessories the combo holds.
		if (isAccessoryInCombo) {
			IconId accessoryIconId = IconId.getInstance(getImagePath("eq_accessory.png"));
			iconIdList.add(accessoryIconId);
		}
		//DECORATIONS
		iconIdList.addAll(getUnitIconDecorations());

		return iconIdList;
	}

	/**
	 * @return the conditions (damage and/or OOG) as decorations to the unit icon
	 */
	private List<IconId> getUnitIconDecorations() {
		List<IconId> unitDecorationsIconList = new ArrayList<>();
		List<IconId> consolidatedOOGIconsForCombo = getOOGIcons();
		boolean isAccessoryInCombo = false;
		// Only a MAJOR severity on the visit's primary equipment shows the damage icon; other
		// severities show nothing.
		boolean isDamagedEquipmentInCombo = hasDamages();

		if (isDamagedEquipmentInCombo) {
			IconId damagesIconId = IconId.getInstance(getImagePath("eq_damages.png"));
			unitDecorationsIconList.add(damagesIconId);
		}

		unitDecorationsIconList.addAll(consolidatedOOGIconsForCombo);

		return unitDecorationsIconList;
	}

	private List<IconId> getOOGIcons() {
		List<IconId> iconIdList = new ArrayList<>();
		// One icon for each side with a positive out-of-gauge distance, always in the order back,
		// front, left, right, top.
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
	private static List<IconId> getEquipmentIcon(List<ValueHolder> inEquipmentList) {

		// Each chassis adds its own icon. Non-chassis entries that are not bundles are only
		// counted, and a single icon is chosen after the loop from that count.
		List<IconId> payloadIcons = new ArrayList<IconId>();
		EquipBasicLengthEnum basicLength;
		EquipClassEnum equipClass;
		int containerCount = 0;
		Long pictId = null;

		for (ValueHolder equipmentType : inEquipmentList) {
			basicLength = (EquipBasicLengthEnum) equipmentType.getFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH);
			equipClass = (EquipClassEnum) equipmentType.getFieldValue(ArgoRefField.EQTYP_CLASS);
			if (EquipClassEnum.CHASSIS.equals(equipClass)) {
				// The null check lets an unset flag count as false instead of failing on unboxing.
				// A bomb cart and a cassette take precedence over the plain 20 or 40 chassis
				// image.
				if (equipmentType.getFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART) != null && (Boolean) equipmentType.getFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART)) {
					if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
						payloadIcons.add(IconId.getInstance(getImagePath("eq_bombcart_40.png")));
					} else {
						payloadIcons.add(IconId.getInstance(getImagePath("eq_bombcart_40.png")));
					}
				} else if (equipmentType.getFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE) != null && (Boolean) equipmentType.getFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE)) {
					if (EquipBasicLengthEnum.BASIC20.equals(basicLength)) {
						payloadIcons.add(IconId.getInstance(getImagePath("eq_bare_cassette_40.png")));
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
			} else {
				// Unlike the chassis flags, the bundle flag here is unboxed without a null check.
				if (!(Boolean) equipmentType.getFieldValue(InventoryField.UNIT_IS_BUNDLE)) {
					pictId = (Long) equipmentType.getFieldValue(ArgoRefField.EQTYP_PICT_ID);
					containerCount++;
				}
			}
		}

		// A count of 1 uses the picture id of that container. A count of 2 gives the two-unit
		// image, and any count of 3 or more, for example 4, gives the three-unit image.
		if (containerCount > 0) {
			if (containerCount == 1) {
				payloadIcons.add(IconId.getInstance(getImagePath("eq_" + pictId + ".png")));
			} else if (containerCount == 2) {
				payloadIcons.add(IconId.getInstance(getImagePath("eq_two_units.png")));
			} else {
				payloadIcons.add(IconId.getInstance(getImagePath("eq_three_units_unmounted.png")));
			}
		}

		return payloadIcons;
	}

	private boolean isChassis() {
		EquipClassEnum eqClass = (EquipClassEnum) getFieldValue(UnitField.UE_EQ_CLASS);
		return EquipClassEnum.CHASSIS.equals(eqClass);
	}

	@Nullable
	private Object getFieldValue(MetafieldId inMetafieldId) {
		// The field is first qualified against the visit entity. If that gives null, or no row is
		// stored, the method returns null.
		inMetafieldId = UnitField.getQualifiedField(inMetafieldId, "UnitFacilityVisit");
		Object value = null;
		if (inMetafieldId != null && _originalValues != null) {
			value = _originalValues.getFieldValue(inMetafieldId);

			// An empty row value triggers a stored-entity lookup, but only when the row carries a
			// primary key.
			if (value == null && _originalValues.getEntityPrimaryKey() != null) {
				value = FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _originalValues.getEntityPrimaryKey(),
															  inMetafieldId);
			}
		}
		return value;
	}

	private boolean isOogTop() {
		Long cm = (Long) getFieldValue(UnitField.UFV_OOG_TOP_CM);
		// Zero, a negative value or an absent value all mean no overhang on this side. This rule
		// is shared by all five side checks.
		return cm != null && cm > 0L;
	}

	private boolean isOogLeft() {
		Long cm = (Long) getFieldValue(UnitField.UFV_OOG_LEFT_CM);
		return cm != null && cm > 0L;
	}

	private boolean isOogRight() {
		Long cm = (Long) getFieldValue(UnitField.UFV_OOG_RIGHT_CM);
		return cm != null && cm > 0L;
	}

	private boolean isOogFront() {
		Long cm = (Long) getFieldValue(UnitField.UFV_OOG_FRONT_CM);
		return cm != null && cm > 0L;
	}

	private boolean isOogBack() {
		Long cm = (Long) getFieldValue(UnitField.UFV_OOG_BACK_CM);
		return cm != null && cm > 0L;
	}

	private boolean hasDamages() {
		boolean result = false;
		EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) getFieldValue(UnitField.UFV_PRIMARY_EQ_DAMAGE_SEVERITY);
		// Only MAJOR counts as damaged.
		if (damageState != null && EqDamageSeverityEnum.MAJOR.equals(damageState)) {
			result = true;
		}
		return result;
	}

	private boolean hasCarriage() {
		Object carriageUE = getFieldValue(UnitField.UFV_UNIT_CARRIAGE_UE);
		return carriageUE != null;
	}

	private boolean hasContainer() {
		return getFieldValue(UnitField.UFV_PRIMARY_UE) != null;
	}

	private boolean isChassisDamaged() {
		boolean result = false;
		// The carriage field holds the key of the carriage unit, whose own damage severity is
		// loaded from the "Unit" entity and tested for MAJOR.
		if (getFieldValue(UnitField.UFV_UNIT_CARRIAGE_UE) != null) {
			Serializable chassisGKey = (Serializable) getFieldValue(UnitField.UFV_UNIT_CARRIAGE_UE);
			if (chassisGKey != null) {
				Object value = FrameworkPresentationUtils.getEntityFieldValue("Unit", chassisGKey,
																 UnitField.UE_DAMAGE_SEVERITY);
				EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) value;
				if (damageState != null && EqDamageSeverityEnum.MAJOR.equals(damageState)) {
					result = true;
				}
			}
		}
		return result;
	}

	private static String getImagePath(final String inImageFileName) {
		// For example, "eq_damages.png" becomes "/images/equipment/eq_damages.png".
		return "/images/equipment/" + inImageFileName;
	}


	private List<ValueHolder> getEquipTypeInCombo() {
		RequestContext requestContext = PresentationContextUtils.getRequestContext();
		List<ValueHolder> equipList = new ArrayList<ValueHolder>();
		if (requestContext != null) {
			IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
			// The unit key is read through getFieldValue, so it may come from the row or from the
			// stored visit.
			Long unitGkey = (Long) getFieldValue(UnitField.UFV_UNIT_GKEY);

			if (unitGkey != null) {
				equipList.addAll(invBizFacade.getEquipmentInCombo(requestContext.getUserContext(), unitGkey, false));
			}
		}

		return equipList;

	}

	private Long _pictId = 2000L;

}
