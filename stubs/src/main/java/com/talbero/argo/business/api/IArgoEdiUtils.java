package com.talbero.argo.business.api;

/** Stand-in for the host framework: EDI utilities of the host that a bean provides. */
public interface IArgoEdiUtils {

  String getEdiMessageTypeReleaseNbr(Long inLong);
}
