/*
 * Carries the inputs for a discharge work-instruction request from the caller to the rail and
 * vessel discharge handlers, which read them through the getters. The inputs are railcar id, yard
 * position, door direction, container id and work queue name.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;

import org.jetbrains.annotations.NotNull;

public class WiDischargeApiExtensionContext extends AbstractExtensionContext {
    private String _yardPos;
    private String _railcarId;
    private String _doorDirection;
    private String _ctrId;
    private String _wqName;

    /**
     * Arguments arrive as railcar, yard position, door direction, container, work queue. None is
     * checked for null, so a null value is stored and later passed to the script as it is.
     */
    public WiDischargeApiExtensionContext(@NotNull final UserContext inUserContext,
                                           String inRailcarId,
                                           String inYardPos,
                                           String inDoorDirection,
                                           String inCtrId,
                                           String inWqName) {
        super(inUserContext);
        _railcarId = inRailcarId;
        _doorDirection = inDoorDirection;
        _yardPos = inYardPos;
        _ctrId = inCtrId;
        _wqName = inWqName;
    }

    public String getBriefDescription() {
        // Builds a one-line summary from the getters; a null field appears as the text null.
        return "Creating wi for Railcar: " + getRailcarId() + ", ctr: " + getCtrId() + ", orientation: " + getDoorDirection() + ", pos: " + getYardPos()+ " and wq: " + getWqName();
    }

    public String getRailcarId() {
        return _railcarId;
    }

    public String getDoorDirection() {
        return _doorDirection;
    }

    public String getCtrId() {
        return _ctrId;
    }

    public String getWqName() {
        return _wqName;
    }

    public String getYardPos() {
        return _yardPos;
    }
}
