package com.talbero.argo.presentation.controller;

import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.services.ulc.server.application.view.form.IRecordEventUiProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: a form recording an event of a type on the serviceable
 * entities, whose widgets the subclass builds for the event's field updates (those filled in
 * automatically with their default values); the desktop form showing it registers itself.
 */
public class DefaultConfigurableFormController extends ArgoDefaultFormController {
    protected String _eventTypeId;
    protected LogicalEntityIdentifier[] _verifiedServiceables;
    protected List<ICarinaWidget> _updateFieldWidgets = new ArrayList<ICarinaWidget>();
    protected Map<ICarinaWidget, Object> _autoUpdateFieldWidgets = new HashMap<ICarinaWidget, Object>();
    private IRecordEventUiProcessor _recordEventUiProcessor;

    public void setRecordEventUiProcessor(IRecordEventUiProcessor inProcessor) {
        _recordEventUiProcessor = inProcessor;
    }
}
