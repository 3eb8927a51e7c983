package com.talbero.argo.business.security;

/** Stand-in for the host framework: an entity whose fields name business units, by role, for instance security. */
public interface ISecurable {

  BizFieldList getBizFieldList();
}
