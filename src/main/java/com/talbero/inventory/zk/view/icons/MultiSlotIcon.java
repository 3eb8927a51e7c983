/*
 * Slot icon for the multi-lift icon format. The class is public but its constructors are
 * package-private, so instances come from the factory methods in SlotIcon.
 */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;

import java.awt.Rectangle;

public class MultiSlotIcon extends SlotIcon {

    MultiSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit,  int inOccupantCount , IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit , inOccupantCount , inModelRenderer);
    }


    MultiSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit, ValueHolder inWIValueHolder, int inOccupantCount ,IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit , inWIValueHolder , inOccupantCount, inModelRenderer);
    }

    /**
     * Adds only the multi-lift group: equipment type, category, multi-lift icon, yard position and
     * gross weight. It adds no container id, planning or special details.
     */
    public void addDetails() {
        addMultiLiftDetails();
    }
}
