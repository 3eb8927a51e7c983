package com.talbero.framework.ulc.util;

import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

/** Stand-in for the host framework: finds components in a desktop component tree. */
public class ULCFrameworkUtils {
    /** The first component (depth first, the root included) with that name, or null. */
    public static ULCComponent getFirstChildByName(ULCComponent inRoot, String inName) {
        if (inRoot == null || inName.equals(inRoot.getName())) {
            return inRoot;
        }
        if (inRoot instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inRoot).getComponents()) {
                ULCComponent found = getFirstChildByName(child, inName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
