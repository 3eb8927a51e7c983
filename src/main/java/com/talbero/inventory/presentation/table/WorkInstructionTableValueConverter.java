/*
 * Supplies icons for work instruction table cells. The WI icon column gets a picture chosen from
 * the row's twin and tandem fields, and the two active-alarm columns show a warning icon when
 * their value is Boolean.TRUE. Every other column, and any alarm flag that is false or null, goes
 * to the default converter. The icon choice reads the whole row through the value holder and
 * ignores the cell value.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.argo.presentation.view.ArgoIcons;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.web.InventoryGuiMetafield;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class WorkInstructionTableValueConverter extends DefaultValueConverter {

    private static final Logger LOGGER = Logger.getLogger(WorkInstructionTableValueConverter.class);

    /**
     * Returns the work instruction icon, or the warning icon for an active alarm.
     */
    @Nullable
    @Override
    public Object convert(Object inValue, MetafieldId inColumn, @Nullable ValueHolder inValueHolder) {
        // The icon ignores inValue and comes from the row's holder; a null holder gives null.
        if (InventoryGuiMetafield.WI_ICON.equals(inColumn)) {
            final Object icon = getWiIcon(inValueHolder);
            return icon;
        }
        if ((UnitField.UFV_HAS_ACTIVE_ALARM.equals(inColumn) || MovesField.WI_HAS_ACTIVE_ALARM.equals(inColumn))
            && Boolean.TRUE.equals(inValue)) {
			return ArgoIcons.WARNING_16x16_NORMAL.getIcon();
		}
        return super.convert(inValue, inColumn, inValueHolder);
    }

    @Nullable
    protected Object getWiIcon(final ValueHolder inWiValueHolder) {
        if (inWiValueHolder == null) {
            return null;
        }
        // NEXT and PREV pick top and bottom images respectively, each checking tandem first and
        // then intended carry; null flags count as false through BooleanUtils.isTrue. For example,
        // NEXT with tandem-with-previous false and intended carry true gives
        // "images/twin_carry_top.png".
        final TwinWithEnum twinWithEnum = (TwinWithEnum) inWiValueHolder.getFieldValue(MovesField.WI_TWIN_WITH);
        String imagePath;
        if (TwinWithEnum.NEXT.equals(twinWithEnum)) {
            if (BooleanUtils.isTrue((Boolean) inWiValueHolder.getFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS))) {
                imagePath = "images/quad_lift.png";
            } else if (BooleanUtils.isTrue((Boolean) inWiValueHolder.getFieldValue(MovesField.WI_TWIN_INTENDED_CARRY))) {
                imagePath = "images/twin_carry_top.png";
            } else {
                imagePath = "images/twin_lift_top.png";
            }
        } else if (TwinWithEnum.PREV.equals(twinWithEnum)) {
            if (BooleanUtils.isTrue((Boolean) inWiValueHolder.getFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT))) {
                imagePath = "images/quad_lift.png";
            } else if (BooleanUtils.isTrue((Boolean) inWiValueHolder.getFieldValue(MovesField.WI_TWIN_INTENDED_CARRY))) {
                imagePath = "images/twin_carry_bottom.png";
            } else {
                imagePath = "images/twin_lift_bottom.png";
            }
        } else {
            // Not twinned: tandem-with-previous is checked first, so a row with both tandem flags
            // set gets tandem_left_bottom.
            if (BooleanUtils.isTrue((Boolean) inWiValueHolder.getFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS))) {
                imagePath = "images/tandem_left_bottom.png";
            } else if (BooleanUtils.isTrue((Boolean) inWiValueHolder.getFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT))) {
                imagePath = "images/tandem_left_top.png";
            } else {
                imagePath = "images/single_lift.png";
            }
        }
        // If no icon can be obtained for the path, an error is logged and null is returned.
        final IconId iconId = IconId.getInstance(imagePath);
        if (iconId != null) {
            return iconId.getIcon();
        } else {
            LOGGER.error("Could not derive the Icon for image path[" + imagePath + "]");
            return null;
        }
    }
}
