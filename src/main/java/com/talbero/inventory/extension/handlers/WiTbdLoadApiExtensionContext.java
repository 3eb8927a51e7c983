/*
 * Carries the inputs for a load request that names its item by a Serializable key instead of a
 * container id. The other inputs are railcar id, position on car, door direction and work queue
 * name.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.framework.portal.UserContext;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class WiTbdLoadApiExtensionContext extends AbstractExtensionContext {
    private String _posOnCar;
    private String _railcarId;
    private String _doorDirection;
    private Serializable _tbdGkey;
    private String _wqName;

    /**
     * The fourth argument is the key, kept as Serializable so any key type passes through; no
     * argument is checked for null.
     */
    public WiTbdLoadApiExtensionContext(@NotNull final UserContext inUserContext,
                                           String inRailcarId,
                                           String inPosOnCar,
                                           String inDoorDirection,
                                           Serializable inTbdGkey,
                                           String inWqName) {
        super(inUserContext);
        _railcarId = inRailcarId;
        _doorDirection = inDoorDirection;
        _posOnCar = inPosOnCar;
        _tbdGkey = inTbdGkey;
        _wqName = inWqName;
    }

    public String getBriefDescription() {
        // The key is printed through its string form, and null fields print as null.
        return "Creating wi for Railcar: " + getRailcarId() + ", tbdGkey: " + getTbdGkey() + ", orientation: " + getDoorDirection() + ", pos: " + getPosOnCar()+ " and wq: " + getWqName();
    }

    public String getRailcarId() {
        return _railcarId;
    }

    public String getDoorDirection() {
        return _doorDirection;
    }

    public Serializable getTbdGkey() {
        return _tbdGkey;
    }

    public String getWqName() {
        return _wqName;
    }

    public String getPosOnCar() {
        return _posOnCar;
    }
}
