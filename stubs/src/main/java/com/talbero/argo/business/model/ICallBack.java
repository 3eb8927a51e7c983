package com.talbero.argo.business.model;

/** Stand-in for the host framework: the update an EDI posting context runs when it posts a field or property group. */
public interface ICallBack {

  void execute();
}
