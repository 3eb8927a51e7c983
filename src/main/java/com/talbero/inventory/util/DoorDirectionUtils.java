package com.talbero.inventory.util;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;

/**
 * This will maintain a set of handy and useful utility methods regarding door-direction related stuff
 * and the ones which can be reused at multiple places accross the application.
 */
public final class DoorDirectionUtils {

    /**
     * Private constructor to prohibit instantiation.
     */
    private DoorDirectionUtils() {
    }

    /**
     * Returns the opposite door-direction corresponding to the one passed as parameter.
     *
     * @param inDoorDir
     * @return {@link DoorDirectionEnum}
     */
    public static DoorDirectionEnum getOppositeDoorDirection(DoorDirectionEnum inDoorDir) {
        // ANY is its own opposite. A null input raises no exception because equals is called on
        // the constant; it falls through to UNKNOWN.
        if (DoorDirectionEnum.ANY.equals(inDoorDir)) {
            return DoorDirectionEnum.ANY;
        } else if (DoorDirectionEnum.AFT.equals(inDoorDir)) {
            return DoorDirectionEnum.FWD;
        } else if (DoorDirectionEnum.FWD.equals(inDoorDir)) {
            return DoorDirectionEnum.AFT;
        } else if (DoorDirectionEnum.EAST.equals(inDoorDir)) {
            return DoorDirectionEnum.WEST;
        } else if (DoorDirectionEnum.WEST.equals(inDoorDir)) {
            return DoorDirectionEnum.EAST;
        } else if (DoorDirectionEnum.NORTH.equals(inDoorDir)) {
            return DoorDirectionEnum.SOUTH;
        } else if (DoorDirectionEnum.SOUTH.equals(inDoorDir)) {
            return DoorDirectionEnum.NORTH;
        } else {
            // Reached for UNKNOWN itself, for null, and for any value not listed above.
            return DoorDirectionEnum.UNKNOWN;
        }
    }

    /**
     * Returns the corresponding door-direction corresponding to the passed parameter.
     *
     * @param inCompassDir
     * @return {@link DoorDirectionEnum}
     */
    public static DoorDirectionEnum getDoorDirFromCompassDir(CompassDirectionEnum inCompassDir) {
        // Each compass direction maps to the door direction of the same name. Null or any other
        // compass value gives UNKNOWN.
        if (CompassDirectionEnum.EAST.equals(inCompassDir)) {
            return DoorDirectionEnum.EAST;
        } else if (CompassDirectionEnum.NORTH.equals(inCompassDir)) {
            return DoorDirectionEnum.NORTH;
        } else if (CompassDirectionEnum.SOUTH.equals(inCompassDir)) {
            return DoorDirectionEnum.SOUTH;
        } else if (CompassDirectionEnum.WEST.equals(inCompassDir)) {
            return DoorDirectionEnum.WEST;
        } else {
            return DoorDirectionEnum.UNKNOWN;
        }
    }

    /**
     * Returns the opposite door-direction corresponding to the passed parameter.
     *
     * @param inCompassDir
     * @return {@link DoorDirectionEnum}
     */
    public static DoorDirectionEnum getOppositeDoorDirFromCompassDir(CompassDirectionEnum inCompassDir) {
        // Same result as getDoorDirFromCompassDir followed by getOppositeDoorDirection, so NORTH
        // gives SOUTH. Unlisted or null input gives UNKNOWN.
        if (CompassDirectionEnum.EAST.equals(inCompassDir)) {
            return DoorDirectionEnum.WEST;
        } else if (CompassDirectionEnum.NORTH.equals(inCompassDir)) {
            return DoorDirectionEnum.SOUTH;
        } else if (CompassDirectionEnum.SOUTH.equals(inCompassDir)) {
            return DoorDirectionEnum.NORTH;
        } else if (CompassDirectionEnum.WEST.equals(inCompassDir)) {
            return DoorDirectionEnum.EAST;
        } else {
            return DoorDirectionEnum.UNKNOWN;
        }
    }
}
