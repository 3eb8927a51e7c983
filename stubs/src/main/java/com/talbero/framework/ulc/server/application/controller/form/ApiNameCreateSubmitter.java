package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;

/** Stand-in for the host framework: creates through the named API. */
public class ApiNameCreateSubmitter implements CreateFormDataCommand.ICreateSubmitter {
    private final String _apiName;

    public ApiNameCreateSubmitter(String inApiName) {
        _apiName = inApiName;
    }

    public BizResponse submit(String inEntityName, FieldChanges inChanges) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.addCrudOperation(new CrudOperation(null, 1, inEntityName, inChanges, null));
        return CrudDelegate.executeBizRequest(request, _apiName);
    }
}
