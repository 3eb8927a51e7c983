package com.talbero.argo.web;

/** Stand-in for the host framework. */
public abstract class ArgoJSFWebTestCase {
}
