/*
 * Default slot icon, built for any icon format not matched as equipment id, sequence or
 * multi-lift, including a null format.
 */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;

import java.awt.Rectangle;

class StandardSlotIcon extends SlotIcon{

    StandardSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit,  int inOccupantCount , IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit , inOccupantCount , inModelRenderer);
    }


    /**
     * Used when the caller already holds the next work-instruction values, so no facade lookup
     * happens for them.
     */
    StandardSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit, ValueHolder inWIValueHolder, int inOccupantCount, IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit , inWIValueHolder , inOccupantCount , inModelRenderer);
    }

    /**
     * Adds the full standard set from the base class: pod, equipment type, height, gross weight
     * with argument 0, occupancy, and the planning, category and special details.
     */
    public void addDetails() {
        addStandardDetails();
    }
}
