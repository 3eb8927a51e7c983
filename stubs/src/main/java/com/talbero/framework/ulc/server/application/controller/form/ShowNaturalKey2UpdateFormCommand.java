package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;

import java.io.Serializable;

/** Stand-in for the host framework: an update form whose entity the user gives by its natural key. */
public class ShowNaturalKey2UpdateFormCommand extends ShowUpdateFormCommand {
    public ShowNaturalKey2UpdateFormCommand(String inFormId, boolean inModal) {
        super(inFormId, inModal);
    }

    /** The primary key of the entity with the natural key, or null. */
    protected Serializable lookupPrimaryKey(Serializable inNaturalKey, IMetafieldFormView inFormView) {
        return null;
    }
}
