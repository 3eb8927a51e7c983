package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.context.PresentationContextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: submits, without a form, the command's "source" keys to a
 * named API (the request's update target), with the entity name given as "entityname".
 */
public class SubmitWithoutFormCommand extends SubmitFormCommand {
    private final String _apiName;

    public SubmitWithoutFormCommand(String inApiName) {
        super(null, null);
        _apiName = inApiName;
    }

    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizRequest request = new BizRequest(PresentationContextUtils.getRequestContext().getUserContext());
        List<Serializable> source = (List<Serializable>) getAttribute("source");
        Serializable[] keys = source == null ? null : source.toArray(new Serializable[source.size()]);
        request.addCrudOperation(new CrudOperation(null, 2, inEntityName, inOutFieldChanges, keys));
        return CrudDelegate.executeBizRequest(request, _apiName);
    }
}
