/*
 * Contract that returns one String configuration value for the given Serializable key.
 */
package com.talbero.inventory.external.inventory;

import java.io.Serializable;

public interface EDisplayConfigFieldInMobileYardInv {

    String getConfigValue(Serializable inUfvGkey);
}
