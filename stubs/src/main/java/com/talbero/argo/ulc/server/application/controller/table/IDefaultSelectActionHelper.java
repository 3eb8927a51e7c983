package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the default select action helper (declared; its members are still to be written). */
public interface IDefaultSelectActionHelper {
}
