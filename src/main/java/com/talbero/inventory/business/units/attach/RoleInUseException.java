/*
 * Defines an unchecked exception that carries one object, readable within the package.
 */
package com.talbero.inventory.business.units.attach;

public class RoleInUseException extends RuntimeException {

    /**
     * Typed as Object, so callers must cast it back.
     */
    Object _eq;
}
