package com.talbero.argo.business.model;

/** Stand-in for the host framework: the ICallBack interface. */
public interface ICallBack {
}
