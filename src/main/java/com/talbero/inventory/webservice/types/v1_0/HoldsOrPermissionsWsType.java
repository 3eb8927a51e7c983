/*
 * A serializable bean holding one array of hold-or-permission details; the getter returns the
 * stored array itself, and it stays null until the setter is called.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * The holds or permissions of a unit.
 */
public class HoldsOrPermissionsWsType implements java.io.Serializable {

    private HoldsOrPermissionsDetailsWsType[] holdsOrPermissionsDetails;

    public HoldsOrPermissionsDetailsWsType[] getHoldsOrPermissionsDetails() {
        return holdsOrPermissionsDetails;
    }

    public void setHoldsOrPermissionsDetails(HoldsOrPermissionsDetailsWsType[] inHoldsOrPermissionsDetails) {
        holdsOrPermissionsDetails = inHoldsOrPermissionsDetails;
    }
}
