package com.talbero.argo.util;

/** Stand-in for the host framework: runs custom Groovy code; the stand-in host has no Groovy engine and answers null. */
public class CustomGroovyInvoker {

    private CustomGroovyInvoker() {
    }

    public static Object invokeCustomGroovy(String inScript, Class[] inArgTypes, Object[] inArgs, String inClassName, String inMethodName) {
        return null;
    }
}
