/*
 * Builds a job list for a user from equipment data and a carrier visit id. Flags control whether a
 * mark is required, whether this is a vessel list, and whether only activated entries are
 * included.
 */
package com.talbero.inventory.business.moves;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.portal.IJobListResult;

import java.util.Map;

public interface IJobListHandler {

    IJobListResult getJobList(UserContext inUserContext, Map inCheMap, String inCarrierVisitId, boolean inRequireMark, boolean inIsVesselJobList, boolean inIncludeOnlyActivated) throws BizViolation;
}
