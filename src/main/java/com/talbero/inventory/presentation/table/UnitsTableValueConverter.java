/*
 * Masks or abbreviates cells of the units table based on the column and the current user's
 * privileges. The move count column shows N/A without the view privilege, and a non-empty PIN
 * becomes asterisks unless the user may view or edit PINs. Twist-lock types become one-character
 * codes, and all other values go to the default converter.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.argo.business.atoms.WiTwistLockTypeEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.web.InventoryGuiMetafield;

import org.apache.commons.lang.StringUtils;

/**
 * Converts queried data with proper presentation Formats:
 * 1. Pin Value
 * 2. UFV Move Count
 * 3. Twist Lock Type
 *
 */

public class UnitsTableValueConverter extends DefaultValueConverter {

    private static final String TEXT_NOT_APPLICABLE_VALUE = "N/A";
    private static final String PIN_TEXT = "****";
    private static final String PRESENT_PLUS = "+";
    private static final String NOM45_STAR = "*";
    private static final String ABSENT_DASH = "-";
    private static final String AUTONOM45_V = "V";
    private static final String AUTO = "H";
    private static final String EMPTY = "";

    @Override
    public Object convert(Object inValue, MetafieldId inColumn, ValueHolder inValueHolder)
    {
        UserContext uc = FrameworkPresentationUtils.getUserContext();

        // The privilege is checked before the column, and N/A is returned even when the cell is
        // null.
        if (!InventoryPrivs.VIEW_UFV_MOVE_COUNT.isAllowed(uc) && InventoryGuiMetafield.UFV_MOVE_COUNT.equals(inColumn))
            return TEXT_NOT_APPLICABLE_VALUE;

        // The value is cast to String, and a null or empty PIN is not masked, so it reaches the
        // default converter unchanged.
        if (UnitField.UFV_RTG_PIN_NBR.equals(inColumn) &&
                !ArgoPrivs.PIN_EDIT.isAllowed(uc) &&
                !ArgoPrivs.PIN_VIEW.isAllowed(uc) &&
                !StringUtils.isEmpty((String) inValue)
                )
        {
            return PIN_TEXT;
        }

        // For example, PRESENT becomes "+", ABSENT "-" and NOTREQUIRED an empty string.
        if (MovesField.WI_TWIST_LOCK_TYPE.equals(inColumn))
        {
            if(WiTwistLockTypeEnum.NOTREQUIRED.equals(inValue))
                return EMPTY;
            else if(WiTwistLockTypeEnum.ABSENT.equals(inValue))
                return ABSENT_DASH;
            else if(WiTwistLockTypeEnum.PRESENT.equals(inValue))
                return PRESENT_PLUS;
            else if(WiTwistLockTypeEnum.AUTO.equals(inValue))
                return AUTO;
            else if (WiTwistLockTypeEnum.NOM45.equals(inValue))
                return NOM45_STAR;
            else if(WiTwistLockTypeEnum.AUTONOM45.equals(inValue))
                return AUTONOM45_V;
        }

        // Twist-lock values that match none of the six constants, including null, also fall
        // through to here.
        return super.convert(inValue, inColumn, inValueHolder);
    }

}
