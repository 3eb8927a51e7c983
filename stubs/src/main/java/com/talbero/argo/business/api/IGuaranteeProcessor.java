package com.talbero.argo.business.api;

import com.talbero.argo.business.extract.Guarantee;

/** Stand-in for the host framework: what the module does when a guarantee is recorded: update the guarantee thru day and party of the unit's visit. */
public interface IGuaranteeProcessor {

  void updateUfvGuaranteeThruDayAndParty(Guarantee inGuarantee);
}
