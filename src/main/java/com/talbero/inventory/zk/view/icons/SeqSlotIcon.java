/*
 * Slot icon for the sequence icon format. It needs the narrower crane-application renderer and
 * casts the shared renderer to it so it can add sequence-specific equipment type details.
 */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.ICraneAppModelRenderProvider;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;

import java.awt.Rectangle;

class SeqSlotIcon extends SlotIcon {

    SeqSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit, int inOccupantCount, IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inOccupantCount, inModelRenderer);
    }


    SeqSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                        MetafieldId inDisplayByField, boolean inIsHangingUnit, ValueHolder inWIValueHolder, int inOccupantCount, IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inWIValueHolder, inOccupantCount, inModelRenderer);
    }


    public void addDetails() {
        // The assert runs only when assertions are enabled. Otherwise a renderer of another type
        // fails at the cast below with a ClassCastException.
        assert(_renderer instanceof ICraneAppModelRenderProvider);
        ICraneAppModelRenderProvider renderer = (ICraneAppModelRenderProvider) _renderer;
        renderer.addSequence(this);
        // With two or more occupants, the multi-occupancy indicator replaces the sequence
        // equipment type. A count of 0 (which the simpler factory overload always passes) or 1
        // takes the else branch.
        if (getOccupantCount() > 1) {
            renderer.addMultiOccupancyIndicator(this);
        } else {
            renderer.addSeqEqtypeId(this);
        }
        addStandardContainerIdDetails();
        addStandardSpecialDetails();
    }

}
