package com.talbero.argo.presentation.controller;

import com.talbero.framework.presentation.command.IBaseCommand;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: the form adding a hold or permission to an entity: the base
 * entity ("baseEntityGkey" attribute) or, without one, the first entity of the launching command.
 */
public class AddFlagFormController extends ArgoDefaultFormController {
    protected Serializable getBaseEntityGkey() {
        return (Serializable) getAttribute("baseEntityGkey");
    }

    protected Serializable getBaseEntityParentsGkey() {
        Object parent = getAttribute("parent");
        List<Serializable> source = parent instanceof IBaseCommand ? ((IBaseCommand) parent).getSource() : null;
        return source == null || source.isEmpty() ? null : source.get(0);
    }
}
