package com.talbero.argo.business.security;

/** Stand-in for the host framework: MyListMutator. */
public class MyListMutator {
}
