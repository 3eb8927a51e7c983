package com.talbero.argo.zk.server.application.view.widget.factory;

import com.talbero.framework.metafields.MetafieldIdList;

/** Stand-in for the host framework: makes the web form widgets; the fields it lists get entity mapping widgets. */
public class ArgoZkFormWidgetFactory {
    /** The fields shown as entity mapping widgets; a subclass names them. */
    protected MetafieldIdList getEntityMappingWidgetList() {
        return new MetafieldIdList();
    }
}
