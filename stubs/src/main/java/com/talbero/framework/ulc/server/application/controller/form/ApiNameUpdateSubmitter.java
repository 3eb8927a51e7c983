package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;

import java.io.Serializable;

/** Stand-in for the host framework: updates through the named API. */
public class ApiNameUpdateSubmitter implements UpdateFormDataCommand.IUpdateSubmitter {
    private final String _apiName;

    public ApiNameUpdateSubmitter(String inApiName) {
        _apiName = inApiName;
    }

    public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.addCrudOperation(new CrudOperation(null, 2, inEntityName, inChanges, new Serializable[]{inPrimaryKey}));
        return CrudDelegate.executeBizRequest(request, _apiName);
    }
}
