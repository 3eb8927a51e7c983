/*
 * Slot icon for the scan view. It has a public constructor and no overload that takes a
 * work-instruction holder, so the base class always resolves the next work instruction itself.
 */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;

import java.awt.Rectangle;

public class ScanSlotIcon extends SlotIcon {

    public ScanSlotIcon(ValueObject inPosVao, IPositionable inPos, Rectangle inSlotRect, TimeFrame inTimeFrame,
                                    MetafieldId inDisplayByField, boolean inIsHangingUnit, int inOccupantCount, IModelRenderProvider inModelRenderer) {
        super(inPosVao, inPos, inSlotRect, inTimeFrame, inDisplayByField, inIsHangingUnit, inOccupantCount, inModelRenderer);
    }

    /**
     * Adds details straight through the renderer instead of through the base class groupings. It
     * leaves out container id, gross weight, bundle status and freight kind.
     */
    public void addDetails() {
        _renderer.addLength(this);
        _renderer.addPlanTriangle(this);
        _renderer.addPlanIndicatorIcon(this);
        _renderer.addHeightIcon(this);
        _renderer.addMultiOccupancyIndicator(this);
        _renderer.addMtyStatus(this);
        _renderer.addOogIcon(this);
        _renderer.addSpecialStowIcon(this);
        _renderer.addHazardousIcon(this);
        _renderer.addReeferIcon(this);
       _renderer.addSepcialAttributeElementIfExists(this);
    }

}
