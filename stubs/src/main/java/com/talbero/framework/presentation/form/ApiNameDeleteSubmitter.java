package com.talbero.framework.presentation.form;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;

import java.io.Serializable;

/** Stand-in for the host framework: deletes entities through the named API. */
public class ApiNameDeleteSubmitter implements DeleteFormDataCommand.IDeleteSubmitter {
    private final String _apiName;

    public ApiNameDeleteSubmitter(String inApiName) {
        _apiName = inApiName;
    }

    public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
        BizRequest request = new BizRequest(PresentationContextUtils.getRequestContext().getUserContext());
        request.addCrudOperation(new CrudOperation(null, 3, inEntityName, null, inPrimaryKeys));
        return new BizResponse[]{CrudDelegate.executeBizRequest(request, _apiName)};
    }
}
