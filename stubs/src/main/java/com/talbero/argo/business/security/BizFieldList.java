package com.talbero.argo.business.security;

/** Stand-in for the host framework: BizFieldList. */
public class BizFieldList {
}
