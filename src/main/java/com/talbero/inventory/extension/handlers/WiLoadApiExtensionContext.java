/*
 * Carries the inputs for a load work-instruction request to the rail and vessel load handlers. The
 * inputs are railcar id, position on car, door direction, container id and work queue name.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;

import org.jetbrains.annotations.NotNull;

public class WiLoadApiExtensionContext extends AbstractExtensionContext {
    private String _posOnCar;
    private String _railcarId;
    private String _doorDirection;
    private String _ctrId;
    private String _wqName;

    /**
     * Parameter order differs from field order: the position on car is the second argument, right
     * after the railcar id. Values are stored without null checks.
     */
    public WiLoadApiExtensionContext(@NotNull final UserContext inUserContext,
                                           String inRailcarId,
                                           String inPosOnCar,
                                           String inDoorDirection,
                                           String inCtrId,
                                           String inWqName) {
        super(inUserContext);
        _railcarId = inRailcarId;
        _doorDirection = inDoorDirection;
        _posOnCar = inPosOnCar;
        _ctrId = inCtrId;
        _wqName = inWqName;
    }

    public String getBriefDescription() {
        // Summary line for the request, built from the getters; null fields print as null.
        return "Creating wi for Railcar: " + getRailcarId() + ", ctr: " + getCtrId() + ", orientation: " + getDoorDirection() + ", pos: " + getPosOnCar()+ " and wq: " + getWqName();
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

    public String getPosOnCar() {
        return _posOnCar;
    }
}
