package com.talbero.argo.presentation;

/** Stand-in for the host framework: the argo delegate (declared; its members are still to be written). */
public class ArgoDelegate {
}
