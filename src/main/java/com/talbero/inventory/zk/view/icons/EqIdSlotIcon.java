/*
 * Slot icon for the equipment-id icon format. It passes every constructor input unchanged to the
 * base class and only decides which detail elements the renderer adds.
 */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;

import java.awt.Rectangle;

class EqIdSlotIcon extends SlotIcon {

    EqIdSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit, int inOccupantCount, IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inOccupantCount, inModelRenderer);
    }


    /**
     * Unlike the other constructor, this one takes the next work-instruction holder from the
     * caller, so the base class does not look it up through the facade.
     */
    EqIdSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit, ValueHolder inWIValueHolder, int inOccupantCount ,IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inWIValueHolder , inOccupantCount , inModelRenderer);

    }


    /**
     * The renderer receives the calls in this order. Gross weight is added with argument 1, where
     * the standard set passes 0. The container id and the special details come last.
     */
    public void addDetails() {
        _renderer.addHeightIcon(this);
        _renderer.addGrossWt(this, 1);
        _renderer.addMultiOccupancyIndicator(this);
        _renderer.addSequence(this);
        addStandardContainerIdDetails();
        addStandardSpecialDetails();
    }

}
