package com.talbero.argo.business.bento;

/** Stand-in for the host framework: ArgoBentoUtils. */
public class ArgoBentoUtils {
}
