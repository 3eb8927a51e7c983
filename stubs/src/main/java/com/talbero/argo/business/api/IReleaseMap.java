package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.EdiReleaseMapCarrierMatchEnum;
import com.talbero.argo.business.atoms.EdiReleaseMapUnitMatchEnum;

/** Stand-in for the host framework: an EDI release map: what a release message code does (hold or release of a flag type) and how it matches units and carriers. */
public interface IReleaseMap {

  Long getEdirelmapFlagType();

  Boolean getEdirelmapIsHold();

  EdiReleaseMapCarrierMatchEnum getEdirelmapReleaseCarrierMatch();

  EdiReleaseMapUnitMatchEnum getEdirelmapUnitMatch();
}
