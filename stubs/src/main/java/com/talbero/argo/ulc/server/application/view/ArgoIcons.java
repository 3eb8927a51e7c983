package com.talbero.argo.ulc.server.application.view;

/** Stand-in for the host framework: TODO. */
public class ArgoIcons {
}
