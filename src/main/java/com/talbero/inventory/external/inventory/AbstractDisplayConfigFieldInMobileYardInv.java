/*
 * Abstract extension callback whose config lookup answers null for any unit facility visit key it
 * is given.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;

import java.io.Serializable;

public class AbstractDisplayConfigFieldInMobileYardInv extends AbstractExtensionCallback implements EDisplayConfigFieldInMobileYardInv {

    @Override
    public String getConfigValue(Serializable inUfvGkey) {
        return null;
    }
}
