package com.talbero.inventory.business.moves;

import com.talbero.framework.portal.UserContext;

import java.util.Map;

public interface IJobListFilter {

    void cheJobListFilter(UserContext inUserContext, Map inJobListData);
}
