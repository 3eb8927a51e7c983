/*
 * Applies a filter to job list data held in a map for one user context.
 */
package com.talbero.inventory.business.moves;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;

import java.util.Map;

public interface IJobListFilter {

    void cheJobListFilter(UserContext inUserContext, Map inJobListData) throws BizViolation;
}
