package com.talbero.argo.util;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/** Stand-in for the host framework: custom Groovy code hooks. The stand-in host keeps no custom Groovy code. */
public class ArgoGroovyUtils {

    private ArgoGroovyUtils() {
    }

    /** The custom script of that class: none here, so callers take their built-in way. */
    public static String getGroovyScript(String inClassName) {
        return null;
    }

    /** Custom validation of the changes: there is no custom code to run here. */
    public static void validateChangesUsingCustomCode(Map<MetafieldId, Object> inArgs) {
    }
}
