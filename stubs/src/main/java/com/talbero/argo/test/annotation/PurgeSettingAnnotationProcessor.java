package com.talbero.argo.test.annotation;

/** Stand-in for the host framework: applies and removes the purge settings of archive tests; the stand-in host purges by its defaults, so there is nothing to set. */
public class PurgeSettingAnnotationProcessor {

    private PurgeSettingAnnotationProcessor() {
    }

    public static void processSetUpAnnotations() {
    }

    public static void processTearDownAnnotations() {
    }
}
