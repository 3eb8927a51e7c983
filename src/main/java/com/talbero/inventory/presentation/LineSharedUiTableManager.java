/*
 * Default shared table manager whose only change is to report "Argo" as its popup menu group
 * category.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;

public class LineSharedUiTableManager extends DefaultSharedUiTableManager {
    public String getPopupMenuGroupCategory() {
        return "Argo";
    }

}
